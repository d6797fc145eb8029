/*
 * Shows the detail of one order whose id arrives in the launching intent's "Id" extra. init binds
 * every view and then calls getAllotInfo, which asks the shared MainServerRequest for the order
 * detail. Its success callback hands the first result object to fromJSON, which fills the views
 * and shows or hides the time rows. The order's Status then decides whether the pay and cancel
 * rows appear. onClick handles all taps: back, dialing either contact, opening Pay_Mode with
 * values cached by fromJSON, and a confirmed cancel routed by RoleId.
 */
package com.pribedor.aiwuliu.CarUser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Settings;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back image, both phone icons and the pay and cancel
 * rows, and onClick tells them apart by view id.
 */
public class AllotInfo extends AbsActivity implements View.OnClickListener {
	/**
	 * 返回图片
	 */
	private ImageView back;
	/**
	 * 标题
	 */
	private TextView title;
	private TextView Pay;
	private TextView BeginTime;
	private TextView PayTime;
	private TextView enterprisesName;
	private TextView goodsName;
	private TextView LocationWeight;
	private TextView DestinationWeight;
	private TextView UpContactMen;
	private TextView UpContactMenTel;
	private TextView DownContactMen;
	private TextView DownContactMenTel;
	private TextView orderId;
	private TextView AddTime;
	private TextView CancelTime;
	private TextView LocationWeighedTime;
	private TextView DestinationWeighedTime;
	private TextView status_tv;
	private ImageView phone_iv;
	private ImageView phone_iv2;
	private TextView Location;
	private TextView Destination;
	private TextView PackingTypeName;
	private TextView Price;
	private View ll_wfk;
	private View ll_pay;
	private View ll_zh;
	private View ll_xh;
	private View ll_qx;
	private View ll_xd;
	private View ll_Cancel;
	/**
	 * gName, gId and gPrice are set only by fromJSON and read only by the pay click, so they stay
	 * null until the detail has loaded.
	 */
	private String gName;
	private String gId;
	private String gPrice;

	private TextView truckContactMem;
	private TextView truckTelephone;
	private TextView plateNumber;

	/**
	 * Holds the Status field of the first result as a string, for example "0", and is compared as
	 * a string rather than as a number.
	 */
	private String Status;
	private String OrderId = "";
	/**
	 * Read from the stored car user in init; the cancel dialog uses it to pick which cancel
	 * request to send.
	 */
	private String RoleId;

	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allot_info);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("配货详情");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		init();
	}

	/**
	 * Every view is bound before getAllotInfo runs, because the response callback writes into
	 * these fields and would hit null references if it ran earlier.
	 */
	private void init() {
		// getExtras() must be non-null, so this activity has to be started with a bundle that
		// holds "Id".
		OrderId = this.getIntent().getExtras().getString("Id");
		settings = new Settings(this);
		RoleId = settings.getCarUser().RoleId;
		status_tv = (TextView) findViewById(R.id.status_tv);
		Pay = (TextView) findViewById(R.id.Pay);
		PayTime = (TextView) findViewById(R.id.PayTime);
		enterprisesName = (TextView) findViewById(R.id.enterprisesName);
		goodsName = (TextView) findViewById(R.id.goodsName);
		LocationWeight = (TextView) findViewById(R.id.LocationWeight);
		LocationWeighedTime = (TextView) findViewById(R.id.LocationWeighedTime);
		DestinationWeight = (TextView) findViewById(R.id.DestinationWeight);
		LocationWeight = (TextView) findViewById(R.id.LocationWeight);
		UpContactMenTel = (TextView) findViewById(R.id.UpContactMenTel);
		UpContactMen = (TextView) findViewById(R.id.UpContactMen);
		DownContactMen = (TextView) findViewById(R.id.DownContactMen);
		DownContactMenTel = (TextView) findViewById(R.id.DownContactMenTel);
		orderId = (TextView) findViewById(R.id.orderId);
		DestinationWeighedTime = (TextView) findViewById(R.id.DestinationWeighedTime);
		AddTime = (TextView) findViewById(R.id.AddTime);
		CancelTime = (TextView) findViewById(R.id.CancelTime);
		Location = (TextView) findViewById(R.id.Location);
		Destination = (TextView) findViewById(R.id.Destination);
		PackingTypeName = (TextView) findViewById(R.id.PackingTypeName);
		Price = (TextView) findViewById(R.id.Price);
		BeginTime = (TextView) findViewById(R.id.BeginTime);
		truckContactMem = (TextView) findViewById(R.id.truckContactMem);
		truckTelephone = (TextView) findViewById(R.id.truckTelephone);
		plateNumber = (TextView) findViewById(R.id.plateNumber);

		ll_zh = findViewById(R.id.ll_zh);
		ll_xh = findViewById(R.id.ll_xh);
		ll_qx = findViewById(R.id.ll_qx);
		ll_xd = findViewById(R.id.ll_xd);
		ll_wfk = findViewById(R.id.ll_wfk);
		ll_pay = findViewById(R.id.ll_pay);
		ll_pay.setOnClickListener(this);
		ll_Cancel = findViewById(R.id.ll_Cancel);
		ll_Cancel.setOnClickListener(this);

		phone_iv = (ImageView) findViewById(R.id.phone_iv);
		phone_iv.setOnClickListener(this);
		phone_iv2 = (ImageView) findViewById(R.id.phone_iv2);
		phone_iv2.setOnClickListener(this);
		getAllotInfo(OrderId);
	}

	/**
	 * Shows a progress dialog, registers a listener on the singleton request object, and then
	 * sends the order id with the stored token key.
	 */
	private void getAllotInfo(String OrderId) {
		this.showProgressDialog("加载中…");
		MainServerRequest msr = MainServerRequest.getInstance();

		msr.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// A response counts as successful only when ret is "0". Only element 0 of the
					// result array is used.
					if (s != null && s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");

						fromJSON(array.getJSONObject(0));
						Status = array.getJSONObject(0).get("Status") + "";

						// Status "0" shows both pay and cancel, and Status "1" shows cancel only.
						// Any other value leaves both rows in their layout state.
						if (Status.equals("0")) {
							ll_pay.setVisibility(View.VISIBLE);
							ll_Cancel.setVisibility(View.VISIBLE);
						}
						if (Status.equals("1")) {
							ll_Cancel.setVisibility(View.VISIBLE);
						}

					} else if (isLoginTimeOut(s)) {
						AllotInfo.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AllotInfo.this.removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String s) {
				AllotInfo.this.removeProgressDialog();
				AllotInfo.this.showToast("请求失败！");
				Log.v("", s);
			}
		});
		msr.GetOrderDetail(OrderId, settings.getTokenKey());
	}

	/**
	 * 车主取消订单
	 */
	private void truckCancelOrder() {
		MainServerRequest msr = MainServerRequest.getInstance();

		msr.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s != null && s.getString("ret").equals("0")) {
						AllotInfo.this.showToast(s.getString("msg"));
					} else if (isLoginTimeOut(s)) {
						AllotInfo.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AllotInfo.this.removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String s) {
				AllotInfo.this.removeProgressDialog();
				AllotInfo.this.showToast("请求失败！");
				Log.v("", s);
			}
		});
		msr.TruckCancelOrder(settings.getTokenKey());
	}

	/**
	 * 车队取消订单
	 */
	private void truckTeamCancelOrder() {
		MainServerRequest msr = MainServerRequest.getInstance();

		msr.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s != null && s.getString("ret").equals("0")) {
						AllotInfo.this.showToast(s.getString("msg"));
					} else {
						AllotInfo.this.showToast("无法获取数据！"
								+ (s != null ? s.getString("msg") : ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the try/catch, so the dialog is removed even when building the
				// toast throws JSONException.
				AllotInfo.this.removeProgressDialog();
			}

			@Override
			public void requestFailure(String s) {
				AllotInfo.this.removeProgressDialog();
				AllotInfo.this.showToast("请求失败！");
				Log.v("", s);
			}
		});
		msr.TruckTeamCancelOrder(OrderId);
	}

	/**
	 * Each value is read with get(...).toString(), so a missing key throws JSONException, and
	 * every field after it is left unfilled. The "null" string checks below cover values that are
	 * present but JSON null.
	 */
	private void fromJSON(JSONObject obj) {

		// Indexed by the numeric Status, so Status 3 shows statusStr[3]. The array covers codes 0
		// through 5.
		String[] statusStr = { "未付款", "已付款", "装货完成", "卸货完成", "已取消,未退款", "已取消" };

		try {
			String unit = obj.get("UnitName") + "";
			enterprisesName.setText(obj.get("CompanyName").toString());

			gName = obj.get("GoodName").toString();
			int status = Integer.parseInt(obj.get("Status").toString());
			status_tv.setText(statusStr[status]);
			// The unit is appended in brackets. With GoodName "coal" and UnitName "t" this shows
			// "coal(t)", and a Price of "120" shows "120元/t".
			String name = obj.get("GoodName").toString() + "(" + unit + ")";
			goodsName.setText(name);
			LocationWeight.setText(obj.get("LocationWeight").toString() + "("
					+ unit + ")/");
			DestinationWeight.setText(obj.get("DestinationWeight").toString()
					+ "(" + unit + ")");
			PayTime.setText(obj.get("PayTime").toString());
			String location = obj.get("LocationCityName").toString() + "-"
					+ obj.get("Location").toString();
			Location.setText(location);
			String destination = obj.get("DestinationCityName").toString()
					+ "-" + obj.get("Destination").toString();
			Destination.setText(destination);
			PackingTypeName.setText(obj.get("PackingTypeName").toString());
			Price.setText(obj.get("Price").toString() + "元/" + unit);
			// Keeps the first ten characters, so BeginTime needs at least ten characters.
			// StringIndexOutOfBoundsException is not caught here.
			BeginTime.setText(obj.get("BeginTime").toString().substring(0, 10));
			// Names end with an opening full-width bracket and phone numbers end with a closing
			// one, so the paired views read as name（phone）. onClick strips the closing bracket
			// before dialing.
			UpContactMen.setText(obj.get("UpContactMen").toString() + "（");
			UpContactMenTel.setText(obj.get("UpContactMenTel").toString() + "）");
			DownContactMen.setText(obj.get("DownContactMen").toString() + "（");
			DownContactMenTel.setText(obj.get("DownContactMenTel").toString()
					+ "）");

			gId = obj.get("Id").toString();
			orderId.setText(obj.get("SerialNo").toString());
			plateNumber.setText(obj.get("PlateNumber").toString());
			truckContactMem.setText(obj.get("TruckContactMem").toString()
					+ "（");
			truckTelephone.setText(obj.get("TruckTelephone").toString() + "）");

			// InformationCost is cached for Pay_Mode and shown with a 元 suffix.
			gPrice = obj.get("InformationCost").toString();
			Pay.setText(gPrice + "元");

			AddTime.setText(obj.get("AddTime").toString());
			// Each of these time rows is hidden when its value equals the fixed default timestamp
			// string, the text "null", or an empty string. Otherwise the row is shown and its time
			// text is set.
			if (obj.get("PayTime").toString().equals("1900-01-01 00:00:00")
					|| obj.get("PayTime").toString().equals("null")
					|| obj.get("PayTime").toString().equals("")) {
				ll_xd.setVisibility(View.GONE);
			} else {
				ll_xd.setVisibility(View.VISIBLE);
				PayTime.setText(obj.get("PayTime").toString());
			}

			if (obj.get("CancelTime").toString()
					.equals("1900-01-01 00:00:00")
					|| obj.get("CancelTime").toString().equals("null")
					|| obj.get("CancelTime").toString().equals("")) {
				ll_qx.setVisibility(View.GONE);
			} else {
				ll_qx.setVisibility(View.VISIBLE);
				CancelTime.setText(obj.get("CancelTime").toString());
			}

			if (obj.get("LocationWeighedTime").toString()
					.equals("1900-01-01 00:00:00")
					|| obj.get("LocationWeighedTime").toString().equals("null")
					|| obj.get("LocationWeighedTime").toString().equals("")) {
				ll_zh.setVisibility(View.GONE);
			} else {
				ll_zh.setVisibility(View.VISIBLE);
				LocationWeighedTime.setText(obj.get("LocationWeighedTime")
						.toString());
			}

			if (obj.get("DestinationWeighedTime").toString()
					.equals("1900-01-01 00:00:00")
					|| obj.get("DestinationWeighedTime").toString()
							.equals("null")
					|| obj.get("DestinationWeighedTime").toString().equals("")) {
				ll_xh.setVisibility(View.GONE);
			} else {
				ll_xh.setVisibility(View.VISIBLE);
				DestinationWeighedTime.setText(obj.get("DestinationWeighedTime")
						.toString());
			}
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
		case R.id.phone_iv:
			// ACTION_CALL places the call directly rather than opening the dialer, which Android
			// allows only when the app holds the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ UpContactMenTel.getText().toString().replace("）", "").trim()));
			startActivity(intent);
			break;
		case R.id.phone_iv2:
			Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ DownContactMenTel.getText().toString().replace("）", "").trim()));
			startActivity(intent2);
			break;
		case R.id.ll_pay:
			// Passes the cached price, goods name and order Id. If this is tapped before the
			// detail has loaded, all three are null.
			Intent intent3 = new Intent(AllotInfo.this, Pay_Mode.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("goodsInfoPrice", gPrice);
			bundle2.putString("goodsName", gName);
			bundle2.putString("Id", gId);
			intent3.putExtras(bundle2);
			startActivity(intent3);
			break;
		case R.id.ll_Cancel:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认");
			builder.setMessage("是否确定取消订单？");
			builder.setPositiveButton("是",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// RoleId "1" sends the truck owner cancel and "2" sends the fleet
							// cancel. Any other role only gets a toast saying it has no
							// permission.
							if (RoleId.equals("1")) {
								truckCancelOrder();
							} else if (RoleId.equals("2")) {
								truckTeamCancelOrder();
							} else {
								AllotInfo.this.showToast("您没有权限取消订单");
							}
						}
					});
			// A null listener means the negative button just dismisses the dialog without sending
			// any request.
			builder.setNegativeButton("取消", null);
			builder.show();

			break;
		default:
			break;
		}
	}

}
