package com.pribedor.aiwuliu.Order;

import android.content.Context;
import android.view.View;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.view.unit.GroupAdapter;

import java.util.List;

/**
 * The queue records: company and goods, place, time and whether the truck is still queuing.
 */
public class OrderAdapter extends GroupAdapter {

	private final List<OrderObject> list;

	public OrderAdapter(List<OrderObject> list, Context context) {
		super(context, R.layout.order_item);
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public OrderObject getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	protected void bind(View row, int position) {
		OrderObject order = list.get(position);
		text(row, R.id.company_tv, s(order.CompanyName) + " " + s(order.GoodName));
		text(row, R.id.place_tv, s(order.CityName) + s(order.WharfName) + s(order.WharfAreaName)
				+ s(order.BerthName));
		text(row, R.id.time_tv, s(order.AddTime));
		// Status 1 is a record still in the queue (as QueueFragment reads it).
		text(row, R.id.queue_state_tv, "1".equals(order.Status) ? "排队中" : "已结束");
	}

	private static String s(String value) {
		return value == null ? "" : value;
	}
}
