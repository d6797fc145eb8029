package com.pribedor.aiwuliu.CarUser;

import android.content.Context;
import android.view.View;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.view.unit.JSONGroupAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The team's trucks: plate number, audit state, truck type, contact, load and attached company.
 */
public class MyTruckAdapter extends JSONGroupAdapter {

	public MyTruckAdapter(Context context, JSONArray array) {
		super(context, array, R.layout.truckitem);
	}

	@Override
	protected void bind(View row, int position) throws JSONException {
		JSONObject truck = array.getJSONObject(position);
		text(row, R.id.Cph, truck.optString("PlateNumber"));
		// "1" means audited, any other value not audited.
		text(row, R.id.Status, "1".equals(truck.optString("Audit")) ? "已审核" : "未审核");
		text(row, R.id.type, truck.optString("TruckTypeName"));
		text(row, R.id.people, truck.optString("ContactMen") + "（" + truck.optString("Telephone") + "）");
		text(row, R.id.weight, truck.optString("CarLoad"));
		text(row, R.id.enterprise, truck.optString("BeAttached"));
	}
}
