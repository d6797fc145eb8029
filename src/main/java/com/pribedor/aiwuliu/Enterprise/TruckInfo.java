/*
 * Shows the details of one truck in read-only fields, with a map link and a dial button. onCreate
 * reads the truck id from the "truckId" extra, and init disables the fields, hides save and
 * delete, and calls getTruckInfo. getTruckInfo fills the fields through fromJSON from the first
 * result entry. Tapping the map area requests the truck's location and opens LocationAct with its
 * coordinates and plate number. Tapping the call icon asks for confirmation, then dials the number
 * shown in the phone field.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.Location.LocationAct;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckInfo  extends AbsActivity  implements View.OnClickListener{
	private TextView title,PlateNumber,CxId,Cx,location;
	private EditText name,phone, enterprises,weight;
	private LinearLayout info_ll;
	private ImageView back,call_iv,map;
	private View map_ll;
	private JSONObject json;
	private String truckId;
	private ArrayList listCxName,listCxId; 
	private Button save, delete;

	private ListView listView;
	private View SelectDialogView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_truck);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("车辆信息");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		
		location = (TextView) findViewById(R.id.login_tv);
		location.setText("地图");
		location.setVisibility(View.VISIBLE);		
		map_ll = findViewById(R.id.map_ll);
		map_ll.setOnClickListener(this);
		map  = (ImageView) findViewById(R.id.map);
		map.setVisibility(View.VISIBLE);
		
		Bundle bundle = getIntent().getExtras();
		// truckId is used again by getTruckLocation, so it has to be set before init runs.
		truckId = bundle.getString("truckId");
		init();
	}

	private void init() {
		info_ll = (LinearLayout) findViewById(R.id.info_ll);
		// The fields are disabled and the edit buttons hidden because this screen only displays
		// the truck.
		info_ll.setVisibility(View.GONE);
		json = new JSONObject();
		PlateNumber = (TextView) findViewById(R.id.PlateNumber);
		name = (EditText) findViewById(R.id.name);
		name.setEnabled(false);
		CxId = (TextView) findViewById(R.id.CxId);
		Cx = (TextView) findViewById(R.id.Cx);
		call_iv = (ImageView) findViewById(R.id.call_iv);
		call_iv.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.phone);
		phone.setEnabled(false);
		enterprises = (EditText) findViewById(R.id.enterprises);
		enterprises.setEnabled(false);
		weight = (EditText) findViewById(R.id.weight);
		weight.setEnabled(false);
		save = (Button) findViewById(R.id.save);
		save.setVisibility(View.INVISIBLE);
		delete = (Button) findViewById(R.id.delete);
		delete.setVisibility(View.INVISIBLE);

		getTruckInfo(truckId);
	}

	private void getTruckInfo(String TruckMemId) {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// "ret" is compared here as the string "0", while getTruckLocation reads it as
					// an int.
					if(s!=null&&s.getString("ret").equals("0")){
						JSONArray array = s.getJSONArray("result");
						// Only the first entry of "result" is shown.
						fromJSON(array.getJSONObject(0));
					}else
						showToast("出现异常："+s.getString("msg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The progress dialog is removed after success, a server error or an exception
				// alike.
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String s) {
				showToast(s);
				removeProgressDialog();
			}
		});
		request.GetTruckInfo(TruckMemId);		
	}

	private void fromJSON(JSONObject obj) {
		try {
			// get(...).toString() turns non-string values such as a numeric CarLoad into text; a
			// missing key throws JSONException, and the remaining fields are left unfilled.
			PlateNumber.setText(obj.get("PlateNumber").toString());
			name.setText(obj.get("ContactMen").toString());
			Cx.setText(obj.get("TruckTypeName").toString());
			phone.setText(obj.get("Telephone").toString());
			enterprises.setText(obj.get("BeAttached").toString());
			weight.setText(obj.get("CarLoad").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.map_ll:
			getTruckLocation();
			break;
		case R.id.call_iv:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("拨号");
			// The confirmation shows the same trimmed phone text that call() dials.
			builder.setMessage("是否拨打司机号码：\n"+phone.getText().toString().trim());
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					call();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
	}
	private void call(){
		// ACTION_CALL places the call directly, without opening the dialer, and needs the
		// CALL_PHONE permission.
		Intent call = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone.getText().toString().trim()));
		startActivity(call);
	}
	
	private void getTruckLocation() {  
		showProgressDialog("加载中…");
		MainServerRequest sRequest = MainServerRequest.getInstance();
		sRequest.setListener(new MainServerListener() { 
			@Override
			public void requestSuccess(JSONObject s) { 
				try {
					// "ret" is read as an int here; if it is missing or not 0, nothing is opened
					// and no message is shown.
					if(s!=null&&(s.has("ret")&&s.getInt("ret")==0)){
						JSONArray jsonArray = s.getJSONArray("result");
						// An empty result means no position is stored for this truck.
						if(jsonArray.length()>0){
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							Intent intent = new Intent(TruckInfo.this, LocationAct.class);
							Bundle bundle = new Bundle();
							// Latitude and Longitude from the first entry go into the extras under
							// "latitude" and "longitude", together with the plate number already
							// on screen.
							bundle.putDouble("latitude", jsonObject.getDouble("Latitude"));
							bundle.putDouble("longitude", jsonObject.getDouble("Longitude"));
							bundle.putString("PlateNumber", PlateNumber.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							removeProgressDialog();
							showToast("尚未有该车辆定位信息");
						}
					}
				} catch (JSONException e) { 
					e.printStackTrace();
				}finally{
					// The dialog is removed on every path, including after LocationAct has been
					// started.
					removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String s) { 
				Log.e("getTruckLocation",s);
				removeProgressDialog();
			}
		});
		sRequest.GetTruckLocationList(truckId);
	}
}
