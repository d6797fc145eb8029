package com.pribedor.aiwuliu.Enterprise;

import android.content.Context;

import com.pribedor.aiwuliu.Queue.PortAdapter;
import com.pribedor.aiwuliu.Queue.PortObject;

import java.util.List;

/**
 * The shipper's port situation rows, in the same layout as the driver's.
 */
public class EnterprisePortAdapter extends PortAdapter {

	public EnterprisePortAdapter(List<PortObject> list, Context context) {
		super(list, context);
	}
}
