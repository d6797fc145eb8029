/*
 * Binds each goods object of the array into a goodschange_item row through JSONGroupAdapter's text
 * helper.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.content.Context;
import android.view.View;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.view.unit.JSONGroupAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of the goods being taken: each goods with its route, loading date and orders taken.
 */
public class GoodsChange_Adapter extends JSONGroupAdapter {

	public GoodsChange_Adapter(Context context, JSONArray array) {
		super(context, array, R.layout.goodschange_item);
	}

	@Override
	protected void bind(View row, int position) throws JSONException {
		JSONObject goods = array.getJSONObject(position);
		// getString throws JSONException when a key is missing, and bind passes that exception on
		// to its caller.
		text(row, R.id.goodsName, goods.getString("Name"));
		text(row, R.id.cfd, goods.getString("LocationCityName"));
		text(row, R.id.mdd, goods.getString("DestinationCityName"));
		// The date-time separator T is shown as a space.
		text(row, R.id.BeginTime, goods.getString("BeginTime").replace("T", " "));
		// For example, an AllOrderCount of 3 with a NeedTruckNum of 10 shows as 3/10.
		text(row, R.id.getCount, goods.getString("AllOrderCount") + "/" + goods.getString("NeedTruckNum"));
	}
}
