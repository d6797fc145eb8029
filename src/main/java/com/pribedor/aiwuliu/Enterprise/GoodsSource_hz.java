/*
 * Shows the signed-in user's goods as a paged, pull-to-refresh list filtered by order status and
 * loading date, and opens a detail screen when a row is tapped. Every filter change resets
 * pageIndex to 1, replaces jsonList with an empty array and calls onRequest. The success callback
 * appends the returned result rows to jsonList and, on page 1, binds a new adapter to that array,
 * because the old adapter still holds the previous array. Load-more only raises pageIndex, so
 * later pages are appended to the same jsonList and the existing adapter is notified. Both filters
 * live in fields (status, zhrqStr) and go out with every page request.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Settings;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSource_hz extends AbsActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private AbPullExpandableListView listView;
	private GoodsSource_hzAdapter gsa;
	private JSONArray array;
	/**
	 * Rows of every page loaded under the current filters; it is replaced, not cleared, whenever a
	 * filter change or refresh restarts at page 1.
	 */
	private JSONArray jsonList;// 为了下拉刷新用
	private int pageIndex = 1;
	/**
	 * Status filter sent to the server: "-1" is what the all button restores, and a picked dialog
	 * item stores its index, 0 to 2, as a string.
	 */
	private String status = "-1";
	private View all_ll, status_ll, zhrq_ll;
	/**
	 * Set only by updateDateDisplay, and cleared to empty by the all button and by every status
	 * pick, so picking a status drops any chosen date.
	 */
	private String zhrqStr = "";// 装货日期筛选条件
	private TextView status_tv, zhrq;
	private View SelectDialogView;
	private ListView listView2;
	private Settings setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodssource_list_hz);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("我的货物");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		jsonList = new JSONArray();
		setting = new Settings(this);
		init();
	}

	/**
	 * The label and zhrqStr are updated before the reload, so the new date goes out with the
	 * page-1 request under the current status.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {// 日期设置事件监听器

		// 当DatePickerDialog关闭时，更新日期显示
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			updateDateDisplay();
			pageIndex = 1;
			jsonList = new JSONArray();
			onRequest(status);
		}
	};

	/**
	 * Passed to showDialog by the date row and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;// 日期对话框ID
	/**
	 * Labels for the status picker; the picked index becomes status, and the adapter uses the same
	 * three words for a row's state.
	 */
	private String[] Audit = { "未审核", "进行中", "已完成" };

	private void init() {
		all_ll = findViewById(R.id.all_ll);
		all_ll.setOnClickListener(this);

		status_ll = findViewById(R.id.status_ll);
		status_ll.setOnClickListener(this);
		status_tv = (TextView) findViewById(R.id.status_tv);

		zhrq_ll = findViewById(R.id.zhrq_ll);
		zhrq_ll.setOnClickListener(this);
		zhrq = (TextView) findViewById(R.id.zhrq);
		// Seeds mYear, mMonth and mDay with today, so the date dialog first opens on the current
		// date.
		setDateTime();// 日期选择
		listView = (AbPullExpandableListView) findViewById(R.id.wrong_list_view1);
		listView.setEmptyView(findViewById(R.id.myempty));
		gsa = new GoodsSource_hzAdapter(GoodsSource_hz.this, jsonList);
		listView.setAdapter(gsa);
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-down restarts from page 1 with a fresh jsonList but keeps the current
				// filters.
				pageIndex = 1;
				jsonList = new JSONArray();
				onRequest(status);
				gsa.notifyDataSetChanged();
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				listView.setPullLoadEnable(false);// 为了防止重复请求
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setPullLoadEnable(true);
					}
				}, 500);// 延迟500毫秒，保证数据完成显示更新
				// Asks for the next page with unchanged filters; its rows are appended after the
				// ones already shown.
				pageIndex++;
				onRequest(status);
				gsa.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		});
		zhrqStr = "";
		onRequest(status);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				try {
					Intent intent = new Intent(GoodsSource_hz.this, GoodsSource_More_hz.class);
					Bundle bundle = new Bundle();
					// Group positions index jsonList directly because the adapter is bound to the
					// same array; a row without Id throws, the exception is caught, and nothing
					// opens.
					String goodsId = jsonList.getJSONObject(groupPosition).get("Id").toString();
					bundle.putString("Id", goodsId);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false keeps the list's default group handling; with no children
				// nothing expands.
				return false;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			this.finish();
			break;
		case R.id.all_ll://全部
			// Clears both filters and resets their labels, then reloads from page 1.
			zhrqStr = "";
			status = "-1";
			pageIndex = 1;
			zhrq.setText("装货日期");
			status_tv.setText("订单状态");
			jsonList = new JSONArray();
			onRequest(status);
			break;
		case R.id.status_ll://订单状态
			showSelectDialog(status_tv);
			break;
		case R.id.zhrq_ll://装货日期
			showDialog(DATE_DIALOG_ID);
			break;
		default:
			break;
		}
	}

	public void onRequest(String Status) {
		showProgressDialog("加载中…");
		MainServerRequest msr = MainServerRequest.getInstance();
		msr.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// Only ret "0" counts as success; any other response is checked for an expired
					// login, which closes this screen.
					if (s != null && s.getString("ret").equals("0")) {
						array = s.getJSONArray("result");

						for (int i = 0; i < array.length(); i++) {
							jsonList.put(array.getJSONObject(i));
						}
						// Page 1 means jsonList was just replaced, so a new adapter is bound to
						// it; later pages grow the array the current adapter already holds.
						if (pageIndex == 1) {
							gsa = new GoodsSource_hzAdapter(GoodsSource_hz.this, jsonList);
							listView.setAdapter(gsa);
						} else {
							gsa.notifyDataSetChanged();
						}
					} else {
						if (isLoginTimeOut(s)) {
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after success, error codes and JSON parse failures alike, so the
					// progress dialog opened in onRequest is removed in each case.
					removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String s) {
				// The failed page is asked for again by the next load-more.
				pageIndex--;
				removeProgressDialog();
				showToast("请求失败！");
				Log.v("", s);
			}
		});
		// Status "2" sends "1" as the second argument and "2" as the third; any other status,
		// including "-1", is sent in both places. The page goes as a string, e.g. page 3 becomes
		// "3".
		if (Status.equals("2")) {
			msr.GetGoodsList("-1", "1", Status, setting.getTokenKey(), pageIndex + "", zhrqStr);
		} else {
			msr.GetGoodsList("-1", Status, Status, setting.getTokenKey(), pageIndex + "", zhrqStr);
		}
	}

	public void showSelectDialog(TextView select) {
		// The dialog view is inflated once and reused; its adapter and click listener are set
		// again on each call.
		if (SelectDialogView == null) {
			SelectDialogView = mInflater.inflate(R.layout.select_dialog_view, null);
			listView2 = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, Audit);
		listView2.setAdapter(adapter);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select.setText(Audit[position]);
				removeDialog();
				// The position doubles as the status code: 0, 1 or 2 for the three labels.
				status = position + "";
				zhrqStr = "";
				pageIndex = 1;
				jsonList = new JSONArray();
				onRequest(status);
				zhrq.setText("装货日期");
			}
		});
		showDialog(2, SelectDialogView);
	}

	@Override
	protected Dialog onCreateDialog(int id) {// 完成日历选择框
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			// Dialogs shown through showDialog(int) are created once and then reused, so these
			// date fields set the picker only the first time.
			dialog = new DatePickerDialog(this, onDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void updateDateDisplay() {// 更新日期显示
		// Month is zero-based as in Calendar and DatePicker, hence the +1; month and day are
		// zero-padded, e.g. month index 2 and day 5 give "-03-05".
		zhrq.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
		// The filter reads back the displayed text, so it is sent in the same zero-padded form.
		zhrqStr = zhrq.getText().toString();
	}

	private void setDateTime() {// 当前日期和时间
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Selected date parts; mMonth is zero-based.
	 */
	int mYear;
	int mMonth;
	int mDay;
}
