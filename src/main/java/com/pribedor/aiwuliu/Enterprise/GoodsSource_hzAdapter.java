/*
 * Binds each JSON object of a shared array to one collapsed row of an expandable list whose rows
 * have no children. The array reference passed in is kept, not copied, so the owning activity adds
 * rows by appending to that array and calling notifyDataSetChanged. Row views are recycled through
 * a ViewHolder stored in the view's tag. Each bind fills the row with the name, packing, route,
 * quantities with their unit, dates and a state label, all read from the object at the group
 * position.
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

public class GoodsSource_hzAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor's array, so the group count and row data follow whatever the
	 * caller appends to it.
	 */
	private JSONArray array = new JSONArray();
	private String goodsId = "";

	public GoodsSource_hzAdapter(Context context, JSONArray array) {
		this.context = context;
		this.array = array;
		this.inflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return array.length();
	}

	public int getChildrenCount(int groupPosition) {
		// No group has children, so rows never expand.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// An out-of-range index or a non-object entry throws; the exception is caught and null is
		// returned.
		JSONObject json = null;
		try {
			json = array.getJSONObject(groupPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions; hasStableIds returning false tells the list not to rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)// 第一次显示view时，convertView为空
		{
			// A new row inflates the layout and caches its eleven text views in the holder, so
			// recycled rows skip the lookups.
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.goodssource_item_hz, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);//货物名称
			holder.bz = (TextView) convertView.findViewById(R.id.bz);//包装类型

			holder.shifadi = (TextView) convertView.findViewById(R.id.shifadi);//发货地
			holder.mudidi = (TextView) convertView.findViewById(R.id.mudidi);//目的地

			holder.zongliang = (TextView) convertView.findViewById(R.id.zongliang);//总量

			holder.shengyushuliang = (TextView) convertView.findViewById(R.id.shengyushuliang);//剩余数量
			holder.yzczs = (TextView) convertView.findViewById(R.id.yzczs);//已装车数
			holder.jrzcs = (TextView) convertView.findViewById(R.id.jrzcs);//今日装车数

			holder.time = (TextView) convertView.findViewById(R.id.time);//开始时间
			holder.time2 = (TextView) convertView.findViewById(R.id.time2);//添加时间
			holder.state = (TextView) convertView.findViewById(R.id.state);//状态

			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}
		// Any missing key or bad value is caught below and stops the filling of every field after
		// it.
		try {
			holder.name.setText(array.getJSONObject(groupPosition).get("Name").toString());
			holder.bz.setText("(" + array.getJSONObject(groupPosition).get("PackingTypeName").toString() + ")");

			holder.shifadi.setText(array.getJSONObject(groupPosition).get("LocationCityName").toString());
			holder.mudidi.setText(array.getJSONObject(groupPosition).get("DestinationCityName").toString());
			// unit is reset for each row before UnitName is appended, so it follows the total and
			// the remainder once each, e.g. Weight "30" with unit "t" shows "30t".
			unit="";
			unit += array.getJSONObject(groupPosition).get("UnitName");

			holder.zongliang.setText(array.getJSONObject(groupPosition).get("Weight").toString() + unit);
			holder.shengyushuliang.setText(array.getJSONObject(groupPosition).get("Surplus").toString() + unit);

			holder.yzczs.setText(array.getJSONObject(groupPosition).get("AllOrderCount").toString());
			holder.jrzcs.setText(array.getJSONObject(groupPosition).get("OrderCount").toString());

			// After the T becomes a space, the first ten characters keep only the date part, e.g.
			// "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd"; a value shorter than ten characters
			// throws.
			String beginTime = array.getJSONObject(groupPosition).get("BeginTime").toString().replace("T", " ").substring(0, 10);
			holder.time.setText(beginTime);

			String addTime = array.getJSONObject(groupPosition).get("AddTime").toString().replace("T", " ");
			holder.time2.setText(addTime);

			// IsLoading "2" overrides Audit and shows completed; otherwise Audit 0 and 1 select
			// the first two labels, and any other value leaves the previous text in place.
			int sta = Integer.parseInt(array.getJSONObject(groupPosition).get("Audit").toString());
			if (array.getJSONObject(groupPosition).get("IsLoading").toString().equals("2")) {
				holder.state.setText("已完成");
			} else {
				switch (sta) {
				case 0:
					holder.state.setText("未审核");
					break;
				case 1:
					holder.state.setText("进行中");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Scratch holder for the current row's unit; used only inside getGroupView.
	 */
	private String unit = "";

	class ViewHolder {
		TextView name, bz, shifadi, mudidi, zongliang, yzczs, jrzcs, shengyushuliang, time, time2, state;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
