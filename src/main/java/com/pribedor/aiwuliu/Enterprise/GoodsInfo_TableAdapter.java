/*
 * Adapts the order rows to an expandable list in which each array element is one group with no
 * children. getGroupView fills a recycled row through ViewHolder with the plate number, both
 * weights with their unit, the signed difference and a status label, striping rows by position.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo_TableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor's array, which is held by reference rather than copied.
	 */
	private JSONArray array = new JSONArray();
	/**
	 * Unit of the row being drawn; getGroupView sets it from that row before building any of its
	 * texts.
	 */
	private String unit = "";
	/**
	 * Labels indexed by the row's Status value, so values 0 to 5 map to these entries in order.
	 */
	private String[] State = new String[] { "未付款", "已下单", "装货完成", "卸货完成",
			"已取消，未退款", "已取消" };
	@SuppressWarnings("unused")
	private Context context;

	public GoodsInfo_TableAdapter(Context context, JSONArray array) {
		super();
		this.context = context;
		this.array = array;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports zero children, so rows have nothing to expand.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		JSONObject json = null;
		try {
			// An out-of-range position throws, is caught, and null is returned.
			json = array.getJSONObject(groupPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int getGroupCount() {
		return array.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only when the list has no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.goodsinfo_table_item, null);
			holder.git_ll = convertView.findViewById(R.id.git_ll);
			holder.cph = (TextView) convertView.findViewById(R.id.Cph);
			holder.zh = (TextView) convertView.findViewById(R.id.Zh);
			holder.xh = (TextView) convertView.findViewById(R.id.Xh);
			holder.bc = (TextView) convertView.findViewById(R.id.Bc);
			holder.status = (TextView) convertView.findViewById(R.id.Status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Set on every call because a recycled row keeps its old background: even positions
			// get the d5d5d5 color, odd ones white.
			if(groupPosition%2 == 0) {
				holder.git_ll.setBackgroundResource(R.color.d5d5d5);
			} else {
				holder.git_ll.setBackgroundResource(R.color.white);
			}
			unit = array.getJSONObject(groupPosition).get("UnitName") + "";
			String cph = array.getJSONObject(groupPosition).get("PlateNumber")
					+ "";
			holder.cph.setText(cph);

			String zh = array.getJSONObject(groupPosition).get(
					"LocationWeight")
					+ unit + "";
			holder.zh.setText(zh);

			String xh = array.getJSONObject(groupPosition).get(
					"DestinationWeight")
					+ unit + "";
			holder.xh.setText(xh);

			String LocationWeight = array.getJSONObject(groupPosition).get(
					"LocationWeight")
					+ "";
			String DestinationWeight = array.getJSONObject(groupPosition).get(
					"DestinationWeight")
					+ "";
			double num = 0;
			// Parsing is skipped only when both weights are exactly "0". A "null" weight counts
			// as 0, as in the report's totals.
			if (!LocationWeight.equals("0") || !DestinationWeight.equals("0")) {
				num = Double.parseDouble(LocationWeight.equals("null") ? "0" : LocationWeight)
						- Double.parseDouble(DestinationWeight.equals("null") ? "0" : DestinationWeight);
			}

			// Same sign rule as the report dialog: a loading weight above the unloading weight is
			// shown with a minus sign.
			if (num > 0) {
				holder.bc.setText("-" + num + unit);
			} else if (num < 0) {
				num = Math.abs(num);
				holder.bc.setText("+" + num + unit);
			} else {
				holder.bc.setText(num + unit);
			}

			// A Status that is not a number, or falls outside 0 to 5, throws into the catch below,
			// and the status view keeps whatever text it already had.
			int num1 = Integer.parseInt(array.getJSONObject(groupPosition).get(
					"Status")
					+ "");
			holder.status.setText(State[num1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewHolder {
		View git_ll;
		TextView cph;
		TextView zh;
		TextView xh;
		TextView bc;
		TextView status;
	}
}
