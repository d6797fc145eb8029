package com.pribedor.aiwuliu.Enterprise;

import android.content.Context;
import android.view.View;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.view.unit.JSONGroupAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live report's rows: each goods with how much of it is carried and how much is left.
 */
public class Goods_TableAdapter extends JSONGroupAdapter {

	public Goods_TableAdapter(Context context, JSONArray array) {
		super(context, array, R.layout.goods_table_item);
	}

	@Override
	protected void bind(View row, int position) throws JSONException {
		JSONObject goods = array.getJSONObject(position);
		String unit = goods.optString("UnitName");
		text(row, R.id.goodsId, goods.getString("Name"));
		text(row, R.id.goodsYl, goods.getString("CompletedWeight") + unit);
		text(row, R.id.goodsWl, goods.getString("Surplus") + unit);
	}
}
