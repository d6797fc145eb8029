package com.pribedor.aiwuliu.view.unit;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A GroupAdapter over a JSONArray of objects, kept by reference, so rows that the screen appends
 * show after notifyDataSetChanged.
 */
public abstract class JSONGroupAdapter extends GroupAdapter {

	protected final JSONArray array;

	protected JSONGroupAdapter(Context context, JSONArray array, int layout) {
		super(context, layout);
		this.array = array;
	}

	@Override
	public int getGroupCount() {
		return array.length();
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return array.optJSONObject(groupPosition);
	}
}
