/*
 * Loads one truck into editable fields, lets the user pick a truck type from a server list, and
 * sends either a save or a delete for it. All three requests go through the shared
 * MainServerRequest instance. Each one first sets its listener, then starts the call, and shows a
 * progress dialog until a reply arrives. The type's name is shown in Cx, while its id is kept in
 * CxId and sent on save. The save and delete replies share one listener that closes the screen on
 * ret "0".
 */
package com.pribedor.aiwuliu.CarUser;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One truck of the team, chosen by the "truckId" extra (its MemId): its fields can be edited and
 * saved with SaveTruck, or the truck deleted with DelTruck. Either success closes the screen.
 */
public class UpdataTruck extends AbsActivity implements View.OnClickListener {
	private TextView title, PlateNumber, CxId, Cx;
	private EditText name, phone, enterprises, weight;
	private ImageView back;
	private String truckId;
	private ArrayList<String> listCxName, listCxId;
	private ListView listView;
	private View SelectDialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_truck);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("修改车辆");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);

		// The launching intent must carry extras with truckId; that value is sent with the load,
		// save and delete requests.
		truckId = getIntent().getExtras().getString("truckId");
		PlateNumber = (TextView) findViewById(R.id.PlateNumber);
		name = (EditText) findViewById(R.id.name);
		CxId = (TextView) findViewById(R.id.CxId);
		Cx = (TextView) findViewById(R.id.Cx);
		Cx.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.phone);
		enterprises = (EditText) findViewById(R.id.enterprises);
		weight = (EditText) findViewById(R.id.weight);
		// The layout's call icon belongs to TruckInfo.
		findViewById(R.id.call_iv).setVisibility(View.GONE);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);

		// The fields start empty and are filled only when this reply arrives, so a save made
		// before then sends empty strings.
		getTruckInfo();
	}

	private void getTruckInfo() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// getString turns a numeric ret into text, so both 0 and "0" match here.
					if (s != null && s.getString("ret").equals("0")) {
						// Only the first element of result is read; any others are ignored.
						JSONObject obj = s.getJSONArray("result").getJSONObject(0);
						PlateNumber.setText(obj.optString("PlateNumber"));
						name.setText(obj.optString("ContactMen"));
						// CxId keeps the type's id, and only that id is sent on save; Cx shows the
						// name to the user.
						CxId.setText(obj.optString("TypeId"));
						Cx.setText(obj.optString("TruckTypeName"));
						phone.setText(obj.optString("Telephone"));
						enterprises.setText(obj.optString("BeAttached"));
						weight.setText(obj.optString("CarLoad"));
					} else if (isLoginTimeOut(s)) {
						finish();
					} else {
						showToast("出现异常：" + s.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog is removed outside the try, so it goes away even when parsing throws.
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String s) {
				showToast(s);
				removeProgressDialog();
			}
		});
		request.GetTruckInfo(truckId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.Cx:
			getCxList();
			break;
		case R.id.save:
			JSONObject json = new JSONObject();
			try {
				// The same fields as Register_AddCar sends; the pictures are not changed here.
				json.put("PlateNumber", PlateNumber.getText().toString());
				json.put("TypeId", CxId.getText().toString());
				json.put("ContactMen", name.getText().toString());
				json.put("Telephone", phone.getText().toString());
				json.put("BeAttached", enterprises.getText().toString());
				json.put("CarLoad", weight.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showProgressDialog("加载中…");
			// Save and delete share closeOnSuccess. It is set again before each call so that it
			// replaces whichever listener the last request left on the shared instance.
			MainServerRequest.getInstance().setListener(closeOnSuccess);
			MainServerRequest.getInstance().SaveTruck(json.toString(), settings.getTokenKey(), truckId);
			break;
		case R.id.delete:
			showProgressDialog("加载中…");
			MainServerRequest.getInstance().setListener(closeOnSuccess);
			MainServerRequest.getInstance().DelTruck(truckId, settings.getTokenKey());
			break;
		}
	}

	/** Shows the server's msg, and closes the screen when the save or delete succeeded. */
	private final MainServerListener closeOnSuccess = new MainServerListener() {
		// The dialog is removed first, so it is gone before finish or any toast.
		@Override
		public void requestSuccess(JSONObject s) {
			removeProgressDialog();
			try {
				if (s != null && s.getString("ret").equals("0")) {
					// showToast builds its toast on the application context, so this message can
					// still show after finish closes the screen.
					showToast(s.getString("msg"));
					finish();
				} else if (isLoginTimeOut(s)) {
					finish();
				} else {
					showToast("操作失败：" + s.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void requestFailure(String s) {
			removeProgressDialog();
			showToast("出现异常：" + s);
		}
	};

	/**
	 * The type list is fetched again on each tap of Cx, rather than cached.
	 */
	private void getCxList() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				removeProgressDialog();
				try {
					if (s != null && s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						// Both lists are rebuilt from the same elements in the same order, so
						// index i of each describes one type.
						listCxId = new ArrayList<String>();
						listCxName = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listCxId.add(array.getJSONObject(i).getString("Id"));
							listCxName.add(array.getJSONObject(i).getString("Name"));
						}
						// For example, a result of [{Id:"5",Name:"A"},{Id:"7",Name:"B"}] gives
						// names [A,B] and ids [5,7]; tapping row 1 sets Cx to B and CxId to 7.
						showSelectDialog();
					} else {
						showToast("车型列表获取失败：" + s.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				showToast("出现异常：" + s);
				removeProgressDialog();
			}
		});
		request.GetTruckTypeList();
	}

	/** The truck types to choose from: the name goes to Cx and the id to CxId. */
	private void showSelectDialog() {
		// The dialog view is inflated once and reused; showDialog detaches it from its earlier
		// parent before showing it again.
		if (SelectDialogView == null) {
			SelectDialogView = mInflater.inflate(R.layout.select_dialog_view, null);
			listView = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}
		// The adapter and click listener are replaced each time, so they read the lists of the
		// latest fetch.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner, listCxName));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cx.setText(listCxName.get(position));
				CxId.setText(listCxId.get(position));
				removeDialog();
			}
		});
		showDialog(2, SelectDialogView);
	}
}
