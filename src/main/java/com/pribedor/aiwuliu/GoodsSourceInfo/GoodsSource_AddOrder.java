/*
 * Lets a user pick several trucks from their own truck list and place one order per picked truck
 * on a single goods item, then route on to payment. init loads the trucks through the shared
 * MainServerRequest and wires row clicks only once data arrives; each click keeps the list of
 * checked MemIds, the count and the running price in step. onClick sends one add-order request per
 * checked MemId. Every reply adds a line to msg and bumps processedCount, and the reply that makes
 * the count equal list.size() shows a summary dialog. On a price of "0" or "0.0", confirming that
 * dialog marks each order paid and opens AllotRecoed; on any other price it opens Pay_Mode with
 * the collected order ids.
 */
package com.pribedor.aiwuliu.GoodsSourceInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.CarUser.AllotRecoed;
import com.pribedor.aiwuliu.CarUser.Pay_Mode;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSource_AddOrder extends AbsActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView title;
	private AddOrderAdapter addOrder;
	private View OK;
	private TextView checkCount;
	private TextView price;
	private ListView listView;
	private int checkNum = 0; // 记录选中的条目数量
	/**
	 * Always checkNum times the parsed goods price, so it tracks the checked count rather than
	 * being summed per click.
	 */
	private double priceCount = 0;
	private String goodsPrice;
	private String goodsId;
	private String goodsName;
	private JSONArray array;
	/**
	 * MemId values of the checked rows, in the order they were checked. Its size is both the
	 * number of requests onClick sends and the count processedCount must reach.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Gathers one line per reply for the summary dialog and is emptied when that dialog is
	 * confirmed.
	 */
	private String msg = "";
	/**
	 * Counts replies, failed requests included, which requestFailure counts and then hands on to
	 * requestSuccess as a null reply. The summary dialog appears only when this reaches
	 * list.size(), so a reply that throws first never counts.
	 */
	int processedCount = 0;
	/**
	 * Ids from successful replies only. Their count sets the Pay_Mode total, and on the zero-price
	 * path each id is marked paid.
	 */
	private List<String> orderId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodssource_addorder);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("抢单列表");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		OK = findViewById(R.id.OK);
		OK.setOnClickListener(this);
		init();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		goodsPrice = bundle.getString("Price");
		goodsId = bundle.getString("goodsId");
		goodsName = bundle.getString("goodsName");
		checkCount = (TextView) findViewById(R.id.checkCount);
		price = (TextView) findViewById(R.id.price);
		listView = (ListView) findViewById(R.id.AddOrder_list);
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				try {
					// A ret of "0" means success. Item clicks are wired only after the adapter
					// exists, so taps before the reply have no listener.
					if (json != null && json.getString("ret").equals("0")) {
						array = json.getJSONArray("result");
						addOrder = new AddOrderAdapter(
								GoodsSource_AddOrder.this, array);
						listView.setAdapter(addOrder);
						listView.setEnabled(true);
						lvOnItemClick();
					} else {
						// Any other reply leaves the list without an adapter. Only a login
						// timeout, as judged by isLoginTimeOut, closes the screen.
						if (isLoginTimeOut(json)) {
							finish();
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					return;
				} finally {
					// Runs on every path, including the early return from the catch, so the
					// progress dialog never stays up after a reply.
					removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String message) {
				showToast("出现异常：" + message);
				removeProgressDialog();
			}
		});
		request.GetMyTruckList(settings.getTokenKey(), "1");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			this.finish();
			break;
		case R.id.OK:
			// Only the exact texts "0" and "0.0" take the zero-price path; for example "0.00"
			// still goes through onRequest.
			if (goodsPrice.equals("0") || goodsPrice.equals("0.0")) {
				// With nothing checked, no request is sent and no dialog ever appears.
				for (int i = 0; i < list.size(); i++)
					zero_Order(list.get(i));
			} else {
				for (int i = 0; i < list.size(); i++)
					onRequest(list.get(i));
			}
			break;
		}
	}

	@SuppressWarnings("static-access")
	private void lvOnItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				try {
					AddOrderAdapter.ViewHolder holder = (AddOrderAdapter.ViewHolder) view
							.getTag();
					// A tap anywhere on the row flips its checkbox. The new state is stored in the
					// adapter's selection map under the row position.
					holder.checkbox.toggle();
					addOrder.getIsSelected().put(position,
							holder.checkbox.isChecked());
					if (holder.checkbox.isChecked()) {
						checkNum++;
						list.add(addOrder.getItem(position).getString("MemId"));
					} else {
						checkNum--;
						// List.remove(Object) drops the first MemId equal to this one.
						list.remove(addOrder.getItem(position).getString(
								"MemId"));
					}
					// Example: three rows checked at price "50" gives 3 × 50.0 = 150.0, shown as
					// "￥150.0元". At price "0", priceCount keeps its last value, which starts at 0.
					if (!goodsPrice.equals("0") && goodsPrice != null) {
						double priceDle = Double.parseDouble(goodsPrice);
						priceCount = checkNum * priceDle;
					}
					checkCount.setText(checkNum + "");
					price.setText("￥" + priceCount + "元");
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});
	}

	private void onRequest(String id) {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			public void requestSuccess(JSONObject json) {
				try {
					// On success, result is an array whose first element gives Id and PlateNumber,
					// and the dialog line reads "PlateNumber：msg".
					if (json != null && json.getString("ret").equals("0")) {
						orderId.add(json.getJSONArray("result")
								.getJSONObject(0).get("Id").toString());
						msg = msg
								+ json.getJSONArray("result")
										.getJSONObject(0)
										.getString("PlateNumber").toString()
								+ "：" + json.getString("msg").toString() + '\n';
						processedCount++;
					} else if (json != null) {
						msg = msg
								+ json.getJSONObject("result")
										.getString("PlateNumber").toString()
								+ "：" + json.getString("msg").toString() + '\n';
						processedCount++;
					}
					// Only the reply that brings processedCount up to list.size() builds the
					// dialog.
					if (processedCount == list.size()) {
						new AlertDialog.Builder(GoodsSource_AddOrder.this)
								.setTitle("系统提示")
								.setMessage(msg)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												msg = "";
												if (orderId.size() > 0) {
													Intent intent = new Intent(
															GoodsSource_AddOrder.this,
															Pay_Mode.class);
													Bundle bundle = new Bundle();
													bundle.putString(
															"goodsName",
															goodsName);
													// Only successful orders are charged. Example: price
													// "50" with 2 ids in orderId gives "100.0" as
													// goodsInfoPrice.
													double payPrice = Double
															.parseDouble(goodsPrice)
															* orderId.size();
													bundle.putString(
															"goodsInfoPrice",
															payPrice
																	+ "");
													bundle.putParcelableArrayList(
															"orderIdList",
															(ArrayList) orderId);
													intent.putExtras(bundle);
													startActivity(intent);
												}
												// The screen closes whether or not any order
												// succeeded; Pay_Mode opens only when at least one
												// did.
												orderId.clear();
												finish();
											}
										}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void requestFailure(String message) {
				Log.v("", message);
				// This line has no plate number. Passing null to requestSuccess skips both parsing
				// branches and runs only the completion check.
				msg = msg + "操作失败," + message + '\n';
				processedCount++;
				requestSuccess(null);
			}
		});
		request.TruckTeamAddOrder(goodsId, id);
	}

	public void zero_Order(String id) {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			public void requestSuccess(JSONObject json) {
				try {
					if (json != null && json.getString("ret").equals("0")) {
						JSONArray jsonArray = json.getJSONArray("result");
						orderId.add(jsonArray.getJSONObject(0).get("Id")
								.toString());
						msg = msg
								+ json.getJSONArray("result")
										.getJSONObject(0)
										.getString("PlateNumber").toString()
								+ "：抢单成功" + '\n';
						processedCount++;
					} else if (json != null) {
						msg = msg
								+ json.getJSONObject("result")
										.getString("PlateNumber").toString()
								+ "：" + json.getString("msg").toString() + '\n';
						processedCount++;
					}
					if (processedCount == list.size()) {
						new AlertDialog.Builder(GoodsSource_AddOrder.this)
								.setTitle("系统提示")
								.setMessage(msg)
								// 设置显示的内容
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												msg = "";
												// Sends one SetPayComplete per successful order
												// before finishing and opening AllotRecoed.
												for (int i = 0; i < orderId
														.size(); i++) {
													setPayType(orderId.get(i));
												}
												orderId.clear();
												finish();
												Intent intent = new Intent(
														GoodsSource_AddOrder.this,
														AllotRecoed.class);
												startActivity(intent);
											}
										}).show();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			public void requestFailure(String message) {
				showToast("操作失败," + message);
				msg = msg + "操作失败," + message + '\n';
				processedCount++;
				requestSuccess(null);
			}
		});
		request.TruckTeamAddOrder(goodsId, id);
	}

	/**
	 * Sends SetPayComplete for one order id with goodsPrice and "1". A reply's ret is read but
	 * changes nothing; only a transport failure is shown, as a toast.
	 */
	private void setPayType(String Id) {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			public void requestSuccess(JSONObject json) {
				if (json != null) {
					try {
						json.getString("ret");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void requestFailure(String message) {
				showToast("操作失败," + message);
			}
		});
		request.SetPayComplete(Id, goodsPrice, "1");
	}
}
