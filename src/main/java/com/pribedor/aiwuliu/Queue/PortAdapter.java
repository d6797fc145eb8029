package com.pribedor.aiwuliu.Queue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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
		((TextView) row.findViewById(R.id.company_tv)).setText(port.CompanyName);
		((TextView) row.findViewById(R.id.place_tv)).setText(port.WharfName);
		((TextView) row.findViewById(R.id.time_tv)).setText(port.GoodName);
		((TextView) row.findViewById(R.id.queue_state_tv)).setText(port.QueuingCount);
	}
}
