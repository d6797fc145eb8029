/*
 * Shows a report for one goods item: the figures passed in the launching intent, a list of orders
 * fetched from the server, and the summed loading, unloading and difference weights of those
 * orders. onCreate reads the extras and sets up the date row, then init builds the list and calls
 * getData. getData first requests the goods info and, only when that reply has ret "0", requests
 * the order list filtered by zhrqStr. The order reply fills the shared array, the adapter and the
 * totals, and tapping a row fills a detail dialog from that same array. Picking a date stores it
 * in zhrqStr and runs getData again.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo_Table extends AbsActivity implements View.OnClickListener {

	private TextView Count;
	private TextView Yushu;
	private TextView Name;
	private TextView zh_count;
	private TextView xh_count;
	private TextView bc_count;


	private TextView title;
	private ImageView back;
	private TextView select_date;
	private View select_rl;

	/**
	 * Picker state, with mMonth zero-based as in Calendar; it seeds the date dialog and is
	 * formatted by updateDateDisplay.
	 */
	int mYear;
	int mMonth;
	int mDay;


	private AbPullExpandableListView listView;
	private GoodsInfo_TableAdapter goodsInfo_tableAdapter;
	/**
	 * Order rows from the last successful load; the adapter and the row-click dialog both index
	 * into it by group position, so it stays null until the first order reply with ret "0".
	 */
	private JSONArray array;
	/**
	 * Per-row loading, unloading and difference weights, overwritten on each pass of the totals
	 * loop.
	 */
	private double zh_num;
	private double xh_num;
	private double bc_num;
	/**
	 * Running sums over all rows; getData resets them to 0 before each load.
	 */
	private double zhsl_count;
	private double xhsl_count;
	private double bcsl_count;
	private View goodsDialog;
	private static final int DATE_DIALOG_ID = 1;
	private String goodsId = "";
	private String goodsName = "";
	private String goodsCount = "";
	private String goodsYs = "";
	private String goodsUnit = "";
	/**
	 * Date filter sent with the order list request; it stays empty until a date is picked.
	 */
	private String zhrqStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsinfo_table);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("报表详情");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		// getCount must run before init, since getData sends goodsId and the totals handler writes
		// goodsUnit into the count views that getCount looks up.
		getCount();
		init();
	}

	private void getCount() {
		Bundle bundle = this.getIntent().getExtras();
		goodsId = bundle.getString("Id");
		goodsName = bundle.getString("Name");
		goodsCount = bundle.getString("CompletedWeight");
		goodsYs = bundle.getString("Surplus");
		goodsUnit = bundle.getString("unitName");

		Count = (TextView) findViewById(R.id.Count);
		Yushu = (TextView) findViewById(R.id.Yushu);
		Count.setText(goodsCount + " " + goodsUnit);
		Yushu.setText(goodsYs + " " + goodsUnit);
		Name = (TextView) findViewById(R.id.Name);
		Name.setText(goodsName);
		zh_count = (TextView) findViewById(R.id.zh_count);
		xh_count = (TextView) findViewById(R.id.xh_count);
		bc_count = (TextView) findViewById(R.id.bc_count);
		
		select_date = (TextView) findViewById(R.id.select_date);

		select_rl = findViewById(R.id.select_rl);
		select_rl.setOnClickListener(this);
		// setDateTime shows today's date and also writes it into zhrqStr, but the next line clears
		// it, so the first load is sent with an empty date while the row still shows today.
		setDateTime();
		zhrqStr = "";
	}

	private void init() {
		listView = (AbPullExpandableListView) findViewById(R.id.wrong_list_view1);
		listView.setEmptyView(findViewById(R.id.myempty));
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});
		getData();

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				try {
					goodsDialog = mInflater.inflate(
							R.layout.goodsinfo_dialog, null);
					// groupPosition indexes array directly, matching the adapter, which makes one
					// group per array element.
					JSONObject ob = array.getJSONObject(groupPosition);
					initDialog(ob);
					showDialog(2, goodsDialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the click to the list's default handling; the adapter
				// reports no children, so nothing expands.
				return false;
			}
		});
	}

	/**
	 * Fills the freshly inflated goodsDialog from one order row, so it must run after the inflate.
	 * A missing key makes json.get throw, which is caught, and every field after it stays as
	 * inflated.
	 */
	private void initDialog(JSONObject json) {
		try {
			TextView BeginTime = (TextView) goodsDialog
					.findViewById(R.id.BeginTime);
			TextView SerialNo = (TextView) goodsDialog
					.findViewById(R.id.SerialNo);
			TextView PlateNumber = (TextView) goodsDialog
					.findViewById(R.id.PlateNumber);
			TextView GoodName = (TextView) goodsDialog
					.findViewById(R.id.GoodName);
			TextView LocationCityName = (TextView) goodsDialog
					.findViewById(R.id.LocationCityName);
			TextView DestinationCityName = (TextView) goodsDialog
					.findViewById(R.id.DestinationCityName);
			TextView telephone = (TextView) goodsDialog
					.findViewById(R.id.telephone);
			TextView LocationWeight = (TextView) goodsDialog
					.findViewById(R.id.LocationWeight);
			TextView DestinationWeight = (TextView) goodsDialog
					.findViewById(R.id.DestinationWeight);
			TextView LocationWeighedTime = (TextView) goodsDialog
					.findViewById(R.id.LocationWeighedTime);
			TextView DestinationWeighedTime = (TextView) goodsDialog
					.findViewById(R.id.DestinationWeighedTime);
			TextView Bangcha = (TextView) goodsDialog
					.findViewById(R.id.Bangcha);
			TextView Remark = (TextView) goodsDialog.findViewById(R.id.Remark);
			// 按钮
			Button cancel = (Button) goodsDialog.findViewById(R.id.cancel);
			// The cancel button reports to this activity's onClick, which closes the dialog
			// through removeDialog.
			cancel.setOnClickListener(this);

			String text = json.get("BeginTime").toString();
			// Keeps the first ten characters, the date part of a "yyyy-MM-dd..." value. A shorter
			// value is kept whole.
			BeginTime.setText(text.substring(0, Math.min(10, text.length())));

			text = json.get("SerialNo") + "";
			SerialNo.setText(text);
			text = json.get("PlateNumber") + "";
			PlateNumber.setText(text);
			text = json.get("GoodName") + "";
			GoodName.setText(text);
			text = json.get("LocationCityName") + "";
			LocationCityName.setText(text);
			text = json.get("DestinationCityName") + "";
			DestinationCityName.setText(text);
			String unit = json.get("UnitName") + "";
			text = json.get("telephone") + "";
			telephone.setText(text);

			// Weight and unit are joined with no space between them, and a JSON null weight shows
			// as the text "null" followed by the unit.
			text = json.get("LocationWeight")+unit+"";
			LocationWeight.setText(text);
			text = json.get("DestinationWeight")+unit+"";
			DestinationWeight.setText(text);
			text = json.get("LocationWeighedTime") + "";
			LocationWeighedTime.setText(text);
			text = json.get("DestinationWeighedTime") + "";
			DestinationWeighedTime.setText(text);
			
			String lw = json.get("LocationWeight") + "";
			String dw = json.get("DestinationWeight") + "";
			// A JSON null weight becomes the string "null" and counts as 0, as in the totals.
			double num = Double.parseDouble(lw.equals("null") ? "0" : lw)
					- Double.parseDouble(dw.equals("null") ? "0" : dw);
			// A positive difference means more was loaded than unloaded and is shown with a minus
			// sign: loading 30 and unloading 28.5 give "-1.5", while loading 28 and unloading 30
			// give "+2.0".
			if(num > 0){
				Bangcha.setText("-" +num);
			}else if(num<0){
				num = Math.abs(num);
				Bangcha.setText("+" +num);
			}else{
				Bangcha.setText(num+"");
			}
			
			// JSONObject.NULL.equals(null) is true, so empty remarks are skipped
			if (!json.get("Remark").equals(null)) {
				String Rem = json.get("Remark") + "";
				Remark.setText(Rem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs two requests in sequence, the order list only after the goods info reply succeeds, and
	 * removes the progress dialog once either step ends.
	 */
	private void getData() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if (response != null
							&& response.getString("ret").equals("0")) {
						showProgressDialog("加载中…");
						MainServerRequest msr = MainServerRequest.getInstance();
						msr.setListener(new MainServerListener() {
							@Override
							public void requestSuccess(JSONObject response) {
								try {
									if (response != null
											&& response.getString("ret")
													.equals("0")) {
										array = response.getJSONArray("result");
										goodsInfo_tableAdapter = new GoodsInfo_TableAdapter(
												GoodsInfo_Table.this, array);
										// A new adapter is built over the new array on every load,
										// so the list always reflects the latest reply.
										listView.setAdapter(goodsInfo_tableAdapter);
										zh_num = 0;
										zhsl_count = 0;
										xh_num = 0;
										xhsl_count = 0;
										bc_num = 0;
										bcsl_count = 0;

										// Null weights count as 0. Rows (10, 9.5) and (null, 2)
										// give loading 10.0, unloading 11.5 and difference 0.5 +
										// -2.0 = -1.5, which the handler shows as "+1.5".
										for (int i = 0; i < array.length(); i++) {
											if (array.getJSONObject(i)
													.get("LocationWeight")
													.toString().equals("null")) {
												zh_num = 0;
											} else {
												zh_num = Double
														.parseDouble(""
																+ array.getJSONObject(
																		i).get(
																		"LocationWeight"));
											}

											if (array.getJSONObject(i)
													.get("DestinationWeight")
													.toString().equals("null")) {
												xh_num = 0;
											} else {
												xh_num = Double
														.parseDouble(""
																+ array.getJSONObject(
																		i).get(
																		"DestinationWeight"));
											}
											bc_num = zh_num - xh_num;
											zhsl_count = zhsl_count + zh_num;
											xhsl_count = xhsl_count + xh_num;
											bcsl_count = bcsl_count + bc_num;
										}
										// Handler() binds to the looper of the thread that creates
										// it, so the message posted from the new thread is handled
										// back on the reply callback's thread, where the views are
										// set.
										final Handler handler = new Handler() {
											@Override
											public void handleMessage(
													Message msg) {
												super.handleMessage(msg);
												if (msg.what == 1) {
													zh_count.setText(zhsl_count+ goodsUnit);
													xh_count.setText(xhsl_count+ goodsUnit);

													if(bcsl_count>0){
														bc_count.setText("-"
																+ bcsl_count
																+ goodsUnit);
													}else if(bcsl_count<0){
														// Writes the absolute value back into bcsl_count;
														// getData zeroes it again before the next sum.
														bcsl_count = Math.abs(bcsl_count);
														bc_count.setText("+"+ bcsl_count
																+ goodsUnit);
													}else{
														bc_count.setText(bcsl_count+ goodsUnit);
													}
												}
											}
										};
										// The thread only posts message 1; the totals are already
										// summed before it starts.
										Thread thread = new Thread(
												new Runnable() {
													@Override
													public void run() {
														Message message = new Message();
														message.what = 1;
														handler.sendMessage(message);
													}
												});
										thread.start();

									} else if (isLoginTimeOut(response)){
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									// The finally block removes the progress dialog on every
									// outcome of the order reply, including a JSON error.
									removeProgressDialog();
								}
							}
							@Override
							public void requestFailure(String error) {
								removeProgressDialog();
								showToast("请求失败！");
								Log.v("", error);
							}
						});
						msr.GetCompanyOrderList(goodsId, "2,3", zhrqStr);
						// The order list's reply removes the progress dialog.
						return;
					}else if (isLoginTimeOut(response)){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when the goods reply is not ret "0" or parsing it throws, so the dialog
				// shown at the start of getData is removed here.
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String error) {
				Log.v("", error);
				removeProgressDialog();
			}
		});
		request.GetGoodsInfo(goodsId);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.select_rl:
			// Activity.showDialog builds the date dialog through onCreateDialog only the first
			// time for this id and reuses it after that.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.cancel:
			removeDialog();
			break;
		default:
			break;
		}
	}

	/** 选择日期后执行，并重新加载数据 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
				int dayOfMonth) {
			/* 赋值 */
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			/* 显示 */
			updateDateDisplay();
			// updateDateDisplay must run first, since it sets zhrqStr, which getData sends as the
			// new filter.
			getData();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, onDateSetListener, mYear,
					mMonth, mDay);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** 更新日期显示 */
	private void updateDateDisplay() {
		// mMonth is zero-based, so one is added, and a month or day under 10 gets a leading zero:
		// mMonth 2 and mDay 7 give "-03-07" after the year.
		select_date.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
		// The request filter is read back from the shown text, so the two match after every pick.
		zhrqStr = select_date.getText() + "";
	}

	/** 设置日期 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

}
