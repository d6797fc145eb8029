/*
 * Shows the details of one goods source, fetched from the server by the id passed in the starting
 * intent. onCreate sets the title and back button, then init binds the detail TextViews, shows a
 * progress dialog, registers a listener on the shared MainServerRequest and sends the request. A
 * reply with ret equal to "0" passes the first element of result to fromJSON, which writes each
 * field into its view, and a login timeout closes the screen. The progress dialog is removed after
 * every reply, success or failure.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSource_More_hz extends AbsActivity implements
		View.OnClickListener {
	private String goodsId;
	private TextView shifadi;
	private TextView mudidi;
	private TextView cfdd;
	private TextView mddd;
	private TextView hwlx;
	private TextView hwmc;
	private TextView bz;
	private TextView sl;
	private TextView zhlxr;
	private TextView xhlxr;
	private TextView zhcx;
	private TextView mtycs;
	private TextView ybzcs;
	private TextView zhrq;
	private TextView fbrq;
	private TextView sysl;
	private TextView yf;
	private TextView title;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goodssource_more_hz);
		title = (TextView) this.findViewById(R.id.titleText);
		title.setText("货源详情");
		back = (ImageView) this.findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		init();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.fanhuiImage:
			finish();
			break;
		}
	}
	/**
	 * Views are bound here before the request is sent, because fromJSON writes into them when the
	 * reply arrives.
	 */
	private void init() {
		shifadi = (TextView) findViewById(R.id.shifadi);
		mudidi = (TextView) findViewById(R.id.mudidi);
		cfdd = (TextView) findViewById(R.id.cfdd);
		mddd = (TextView) findViewById(R.id.mddd);
		hwlx = (TextView) findViewById(R.id.hwlx);
		hwmc = (TextView) findViewById(R.id.Hwmc);
		bz = (TextView) findViewById(R.id.Bz);
		sl = (TextView) findViewById(R.id.Sl);
		zhlxr = (TextView) findViewById(R.id.zhlxr);
		xhlxr = (TextView) findViewById(R.id.xhlxr);
		zhcx = (TextView) findViewById(R.id.Zhcx);
		// This row stays hidden; fromJSON still sets its text, but it is never shown.
		zhcx.setVisibility(View.GONE);
		mtycs = (TextView) findViewById(R.id.Mtycs);
		ybzcs = (TextView) findViewById(R.id.Ybzcs);
		zhrq = (TextView) findViewById(R.id.Zhrq);
		fbrq = (TextView) findViewById(R.id.Fbrq);
		sysl = (TextView) findViewById(R.id.Sysl);
		yf = (TextView) findViewById(R.id.Yf);
		// The activity must be started with a Bundle extra named Id; without extras, getExtras()
		// returns null and this line throws.
		goodsId = this.getIntent().getExtras().getString("Id");
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject object) {
				try {
					if ((object != null)
							&& (object.getString("ret").equals("0"))) {
						fromJSON(object.getJSONArray("result").getJSONObject(0));
					} else if (isLoginTimeOut(object)) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This sits after the try/catch, so the dialog is dismissed even when the reply is
				// malformed.
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String exceptionMessage) {
				Log.v("", exceptionMessage);
				removeProgressDialog();
			}
		});
		request.GetGoodsInfo(goodsId);
	}
	/**
	 * fromJSON resets this at the start of each call, so units from an earlier reply are not
	 * appended again.
	 */
	private String unit = "";

	/**
	 * Each get throws JSONException on a missing key, which ends the method at that point: views
	 * already filled keep their new text and the rest keep their old text. For example, Weight 20,
	 * Surplus 5, Price 300 and UnitName 吨 show as "20吨", "5吨" and "300元/吨".
	 */
	private void fromJSON(JSONObject json) {
		try {
			shifadi.setText(json.get("LocationCityName").toString());
			mudidi.setText(json.get("DestinationCityName").toString());
			cfdd.setText(json.get("Location").toString());
			mddd.setText(json.get("Destination").toString());
			hwmc.setText(json.get("Name").toString());
			hwlx.setText(json.get("GoodTypeName").toString());
			unit = "";
			unit += json.get("UnitName");
			bz.setText(json.get("PackingTypeName").toString());
			sl.setText(json.get("Weight") + unit);
			sysl.setText(json.get("Surplus") + unit);
			yf.setText(json.get("Price") + "元/"+ unit);
			// Each contact line reads as the name followed by the phone number in full-width
			// brackets, as in name（phone）.
			zhlxr.setText(json.get("UpContactMen") + "（"+json.get("UpContactMenTel") + "）");
			xhlxr.setText(json.get("DownContactMen") + "（"+json.get("DownContactMenTel") + "）");
			zhcx.setText(json.get("NeedTruckTypeName").toString());
			mtycs.setText(json.get("NeedTruckNum").toString());
			ybzcs.setText(json.get("OrderCount").toString());
			// Keeps the first 10 characters, "yyyy-MM-ddTHH:mm:ss" → "yyyy-MM-dd"; a shorter
			// string is kept whole.
			String beginTime = json.get("BeginTime").toString();
			zhrq.setText(beginTime.substring(0, Math.min(10, beginTime.length())));
			// Only the T separator is replaced, so "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd
			// HH:mm:ss" with the time kept.
			String addTime = json.get("AddTime").toString().replace("T", " ");
			fbrq.setText(addTime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
