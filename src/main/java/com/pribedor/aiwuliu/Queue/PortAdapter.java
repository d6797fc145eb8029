package com.pribedor.aiwuliu.Queue;

import android.content.Context;
import android.view.View;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.view.unit.GroupAdapter;

import java.util.List;

/**
 * The rows of the port situation: company, wharf, goods and waiting trucks of each queue, shown as
 * the caller has filled them. The list is kept by reference.
 */
public class PortAdapter extends GroupAdapter {

	private final List<PortObject> list;

	public PortAdapter(List<PortObject> list, Context context) {
		super(context, R.layout.port_situation_item);
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public PortObject getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	protected void bind(View row, int position) {
		PortObject port = list.get(position);
		text(row, R.id.company_tv, port.CompanyName);
		text(row, R.id.place_tv, port.WharfName);
		text(row, R.id.time_tv, port.GoodName);
		text(row, R.id.queue_state_tv, port.QueuingCount);
	}
}
