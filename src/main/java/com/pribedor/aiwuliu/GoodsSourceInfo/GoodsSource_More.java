/*
 * Shows the details of one goods item fetched by id, and lets the user order it. init requests the
 * item, and fromJSON fills the views and sets InformationCost, which gates the end button. For
 * RoleId "1", a confirmed click places a single order with TruckAddOrder. A charge of "0" or "0.0"
 * is then marked paid and the user is sent to AllotInfo; any other charge goes to Pay_Mode. For
 * RoleId "2", the click passes the charge, goods id and name on to GoodsSource_AddOrder to order
 * for several trucks. The orderId field carries the new order's id from the add-order reply to the
 * dialog buttons and setPayType.
 */
package com.pribedor.aiwuliu.GoodsSourceInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.CarUser.AllotInfo;
import com.pribedor.aiwuliu.CarUser.Pay_Mode;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Settings;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSource_More extends AbsActivity implements View.OnClickListener {

	private TextView shifadi;
	private TextView mudidi;
	private TextView hwmc;
	private TextView bz;
	private TextView sl;
	private TextView zhcx;
	private TextView mtycs;
	private TextView ybzcs;
	private TextView phxxf;
	private TextView zhrq;
	private TextView fbrq;
	private TextView sysl;
	private TextView yf;
	private ImageView back;
	private TextView title;
	private View end;
	private String goodsId;
	/**
	 * Set only by a successful onRequest or zero_Order reply, so setPayType and the dialog buttons
	 * read it only after that point.
	 */
	private String orderId;
	/**
	 * Stays "" until fromJSON fills it. A click on end before that does nothing, as no order can
	 * be priced yet.
	 */
	private String InformationCost = "";
	private String roleId;
	private Settings settings;
	/**
	 * The unit text is appended to weight and surplus, and used as the per-unit suffix of the
	 * price.
	 */
	private String unit = "";
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodssource_more);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("货源详情");
		back = (ImageView) findViewById(R.id.fanhuiImage);

		back.setOnClickListener(this);
		init();
		// Assigned after init(); it is read only in click handlers, which run after onCreate has
		// returned.
		settings = new Settings(this);
	}

	private void init() {
		shifadi = (TextView) findViewById(R.id.shifadi);
		mudidi = (TextView) findViewById(R.id.mudidi);
		hwmc = (TextView) findViewById(R.id.Hwmc);
		bz = (TextView) findViewById(R.id.Bz);
		sl = (TextView) findViewById(R.id.Sl);
		zhcx = (TextView) findViewById(R.id.Zhcx);
		mtycs = (TextView) findViewById(R.id.Mtycs);
		ybzcs = (TextView) findViewById(R.id.Ybzcs);
		phxxf = (TextView) findViewById(R.id.Phxxf);
		zhrq = (TextView) findViewById(R.id.Zhrq);
		fbrq = (TextView) findViewById(R.id.Fbrq);
		sysl = (TextView) findViewById(R.id.Sysl);
		yf = (TextView) findViewById(R.id.Yf);

		Bundle bundle = getIntent().getExtras();
		// The item id comes from the "Id" extra. It keys GetGoodsInfo and both add-order calls,
		// and is handed on as "goodsId" to GoodsSource_AddOrder.
		goodsId = bundle.getString("Id");

		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				try {
					// Only the first element of result fills the form.
					if (json != null && json.getString("ret").equals("0")) {
						JSONArray jsonArray = json.getJSONArray("result");
						fromJSON(jsonArray.getJSONObject(0));
					} else {
						showToast("获取失败：" + json.getString("msg").toString());
					}

				} catch (JSONException exception) {
					exception.printStackTrace();
				}
				// Runs after both the success and ret-failure branches; requestFailure removes the
				// dialog separately.
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String message) {
				Log.v("", message);
				removeProgressDialog();
			}
		});
		request.GetGoodsInfo(goodsId);
		// The button is live at once, but until fromJSON sets InformationCost, clicks stop at the
		// empty-string check.
		end = findViewById(R.id.end);
		end.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.end:
			if (InformationCost.equals("")) {
				break;
			}
			// RoleId "1" orders one truck directly after confirmation. "2" opens the multi-truck
			// screen instead. Any other value does nothing.
			roleId = settings.getCarUser().RoleId;
			if (roleId.equals("1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("确认");
				builder.setMessage("是否确定下单？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The same two exact texts pick the zero-charge path as in
								// GoodsSource_AddOrder.
								if (InformationCost.equals("0")
										|| InformationCost.equals("0.0")) {
									zero_Order();
								} else {
									onRequest();
								}
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
			} else if (roleId.equals("2")) {
				Intent intent = new Intent(this, GoodsSource_AddOrder.class);
				Bundle bundle = new Bundle();
				// GoodsSource_AddOrder multiplies this per-order charge by its number of
				// successful orders.
				bundle.putString("Price", InformationCost);
				bundle.putString("goodsId", goodsId);
				bundle.putString("goodsName", hwmc.getText() + "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}

	}

	private void onRequest() {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			public void requestSuccess(JSONObject json) {
				try {
					if (json != null && json.getString("ret").equals("0")) {
						JSONArray jsonArray = json.getJSONArray("result");
						// Stored in the field because the dialog button, not this callback, builds
						// the Pay_Mode intent.
						orderId = jsonArray.getJSONObject(0).get("Id")
								.toString();
						new AlertDialog.Builder(GoodsSource_More.this)
								.setTitle("系统提示")
								.setMessage(
										jsonArray
												.getJSONObject(0)
												.getString("PlateNumber")
												+ "："
												+ json.getString("msg")
														.toString())
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// A single order, so goodsInfoPrice is
												// InformationCost unchanged.
												Intent intent = new Intent(
														GoodsSource_More.this,
														Pay_Mode.class);
												Bundle bundle = new Bundle();
												bundle.putString("Id", orderId);
												bundle.putString("goodsName",
														hwmc.getText() + "");
												bundle.putString(
														"goodsInfoPrice",
														InformationCost);
												intent.putExtras(bundle);
												startActivity(intent);
												finish();
											}
										}).show();
					} else {
						// A failure reply closes the screen either at once on a login timeout or
						// after the user confirms the failure dialog.
						if (isLoginTimeOut(json)) {
							finish();
						} else {
							new AlertDialog.Builder(GoodsSource_More.this)
									.setTitle("系统提示")
									.setMessage(
											"抢单失败："
													+ json.getString("msg")
															.toString())
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
						}

					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			public void requestFailure(String message) {
				showToast("操作失败," + message);
			}
		});
		// Places the order with the goods id and the stored token key.
		request.TruckAddOrder(goodsId, settings.getTokenKey());
	}

	/**
	 * Sends the same request as onRequest and differs only on success: the order is marked paid
	 * and the user goes to AllotInfo rather than Pay_Mode.
	 */
	public void zero_Order() {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			public void requestSuccess(JSONObject json) {
				try {
					if (json != null && json.getString("ret").equals("0")) {
						JSONArray jsonArray = json.getJSONArray("result");
						orderId = jsonArray.getJSONObject(0).get("Id")
								.toString();
						new AlertDialog.Builder(GoodsSource_More.this)
								.setTitle("系统提示")
								.setMessage(
										jsonArray
												.getJSONObject(0)
												.getString("PlateNumber")
												+ "：抢单成功")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// setPayType reads the orderId just stored above, so
												// it must run after that assignment.
												setPayType();
												finish();
												Intent intent = new Intent(
														GoodsSource_More.this,
														AllotInfo.class);
												intent.putExtra("Id", orderId);
												startActivity(intent);
											}
										}).show();
					} else {
						if (isLoginTimeOut(json)) {
							finish();
						} else {
							new AlertDialog.Builder(GoodsSource_More.this)
									.setTitle("系统提示")
									.setMessage(
											"抢单失败："
													+ json.getString("msg")
															.toString())
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
						}

					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			public void requestFailure(String message) {
				showToast("操作失败," + message);
			}
		});
		request.TruckAddOrder(goodsId, settings.getTokenKey());
	}

	/**
	 * Marks orderId paid with InformationCost, which is "0" or "0.0" on this path, and "1", then
	 * toasts the server's msg on either ret value.
	 */
	private void setPayType() {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			public void requestSuccess(JSONObject json) {
				try {
					if (json != null && json.getString("ret").equals("0")) {
						json.getJSONArray("result");
						showToast(json.getString("msg").toString());
					} else {
						showToast(json.getString("msg").toString());
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			public void requestFailure(String message) {
				showToast("操作失败," + message);
			}
		});
		request.SetPayComplete(orderId, InformationCost, "1");
	}

	/**
	 * Fields are read in order, and a missing key throws, which stops filling at that point. Views
	 * after it, and InformationCost if not yet reached, keep their previous values.
	 */
	private void fromJSON(JSONObject data) {
		try {
			shifadi.setText(data.get("LocationCityName").toString());
			mudidi.setText(data.get("DestinationCityName").toString());
			hwmc.setText(data.get("Name").toString());
			bz.setText(data.get("PackingTypeName").toString());
			unit = data.get("UnitName") + "";
			sl.setText(data.get("Weight").toString() + unit);
			zhcx.setText(data.get("NeedTruckTypeName").toString());
			mtycs.setText(data.get("NeedTruckNum").toString());
			ybzcs.setText(data.get("OrderCount").toString());
			// Cleared first, so if the InformationCost lookup throws the field stays "" and the
			// end button stays inert.
			InformationCost = "";
			InformationCost = data.get("InformationCost").toString();
			phxxf.setText(InformationCost + "元");
			String zhTime = data.get("BeginTime").toString()
					.replace("T", " ");
			// BeginTime, with "T" replaced by a space, is cut to its first ten characters, so any
			// time part after them is dropped. AddTime below is shown whole.
			zhrq.setText(zhTime.substring(0, 10));
			String time = data.get("AddTime").toString()
					.replace("T", " ");
			fbrq.setText(time);
			sysl.setText(data.get("Surplus").toString() + unit);
			price = data.get("Price").toString();
			// Shown as "price元/unit"; for example Price "200" with an empty unit shows "200元/".
			yf.setText(price + "元/" + unit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
