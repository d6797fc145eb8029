/*
 * Lists the trucks of a JSON array as rows that each hold a checkbox and a plate number. The
 * checked state lives in a static map keyed by position, not in the views. getView reads that map,
 * so a row shows its state again after scrolling recycles it. The screen changes entries through
 * getIsSelected and then redraws.
 */
package com.pribedor.aiwuliu.GoodsSourceInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's trucks as checkable rows, each showing its plate number. The checked state of each
 * position is kept in the map of getIsSelected, which the screen updates on each tap.
 */
public class AddOrderAdapter extends BaseAdapter {
	/**
	 * The map is static, so it is shared by every instance, and each new adapter replaces it.
	 */
	private static Map<Integer, Boolean> isSelected;
	private JSONArray array;
	private LayoutInflater inflater;

	public AddOrderAdapter(Context context, JSONArray array) {
		this.array = array;
		inflater = LayoutInflater.from(context);
		// Every position starts unchecked, and the map holds exactly one entry per element of the
		// array.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < array.length(); i++) {
			isSelected.put(i, false);
		}
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows get a ViewHolder in their tag; recycled rows reuse it and skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.caritem, parent, false);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.Cph = (TextView) convertView.findViewById(R.id.Cph);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Cph.setText(getItem(position).optString("PlateNumber"));
		// Boolean.TRUE.equals shows a missing or null entry as unchecked.
		holder.checkbox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox checkbox;
		TextView Cph;
	}
}
