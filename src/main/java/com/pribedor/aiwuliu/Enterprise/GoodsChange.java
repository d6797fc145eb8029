/*
 * Shows a paged, filterable list of goods orders fetched from the server and opens an order's
 * detail screen when a group row is tapped. The status and loading-date filters and the page
 * number are kept in fields, and `onRequest` reads them for each query. Any filter change resets
 * the page to 1 and starts a fresh `jsonList`. Replies are appended to `jsonList`. A page-1 reply
 * rebinds a new adapter to the current `jsonList`, and later pages only notify the existing
 * adapter.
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
import com.pribedor.aiwuliu.AbsSubActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Settings;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单列表
 */
public class GoodsChange extends AbsSubActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;
	private View all_ll;
	private View zhrq_ll;
	private TextView zhrq;
	/**
	 * One-based page number sent to the server; load-more increments it, and every filter change
	 * or refresh sets it back to 1.
	 */
	private int pageIndex = 1;
	private View status_ll;
	private TextView status_tv;
	/**
	 * A row's index here becomes the `status` string, so picking the second entry gives "1".
	 */
	private String[] Status = { "抢单中", "已结束" };
	private JSONArray array;
	/**
	 * Accumulates the rows of every loaded page; the adapter keeps the array it was built with
	 * until a page-1 reply builds a new adapter.
	 */
	private JSONArray jsonList;
	private AbPullExpandableListView listView;
	private GoodsChange_Adapter gca;
	/**
	 * "-1" is the default and means no status filter.
	 */
	private String status = "-1";//提单状态
	/**
	 * Empty until a date is picked; `updateDateDisplay` then fills it in year-month-day form.
	 */
	private String zhrqStr = "";	//装货日期
	private View SelectDialogView;
	private ListView listView2;
	private Settings setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodschange);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("抢单列表");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		jsonList = new JSONArray();
		setting = new Settings(GoodsChange.this);
		all_ll = findViewById(R.id.all_ll);
		zhrq_ll = findViewById(R.id.zhrq_ll);
		zhrq = (TextView) findViewById(R.id.zhrq);
		status_ll = findViewById(R.id.status_ll);
		status_tv = (TextView) findViewById(R.id.status_tv);
		all_ll.setOnClickListener(this);
		zhrq_ll.setOnClickListener(this);
		status_ll.setOnClickListener(this);

		/* 获取当前的日期 */
		setDateTime();

		listView = (AbPullExpandableListView) findViewById(R.id.wrong_list_view1);
		listView.setEmptyView(findViewById(R.id.myempty));
		gca = new GoodsChange_Adapter(GoodsChange.this, jsonList);
		listView.setAdapter(gca);
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts from page 1 with an empty list; the reply for page 1 rebinds
				// the adapter to that new list.
				pageIndex = 1;
				jsonList = new JSONArray();
				onRequest(status);
				gca.notifyDataSetChanged();
				listView.stopRefresh();
			}
			@Override
			public void onLoadMore() {
				// Turns off pull-to-load for 500 ms so one gesture cannot queue several page
				// requests.
				listView.setPullLoadEnable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setPullLoadEnable(true);
					}
				}, 500);
				pageIndex++;
				onRequest(status);
				gca.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		});
		
		zhrqStr = "";
		onRequest(status);
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				try {
					Intent intent = new Intent(GoodsChange.this,GoodsSource_OrderList.class);
					Bundle bundle=new Bundle();
					// `groupPosition` indexes `jsonList`, and that row's "Id" is passed to the
					// detail screen under the key "Id".
					String goodsId = jsonList.getJSONObject(groupPosition).get("Id").toString();
					bundle.putString("Id", goodsId);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Returning false lets the expandable list also run its own group-click handling.
				return false;
			}
		});
	}

	/**
	 * Each call sets its listener on the shared request instance before sending; the reply goes
	 * to that listener.
	 */
	public void onRequest(String Status) {
		showProgressDialog("加载中…");
		MainServerRequest msr = MainServerRequest.getInstance();
		msr.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// A "ret" of "0" marks success, and the "result" rows are appended after those
					// already held.
					if (s!=null&&s.getString("ret").equals("0")) {
						array = s.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							jsonList.put(array.getJSONObject(i));
						}
						// On page 1 `jsonList` may have been replaced by a filter reset, so a new
						// adapter is created for it instead of notifying the old one.
						if (pageIndex == 1) {
							gca = new GoodsChange_Adapter(GoodsChange.this, jsonList);
							listView.setAdapter(gca);
						} else {
							gca.notifyDataSetChanged();
						}
	
					} else {
						// For any other reply, the screen closes only if `isLoginTimeOut` reports
						// the session expired.
						if(isLoginTimeOut(s))
							finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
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
		// Maps the local status to the server's code: "0" sends "1" and "1" sends "2"; anything
		// else, such as the default "-1", sends "-1". For example, picking the second status entry
		// sets `status` to "1", so "2" is sent.
		if (Status.equals("0")) {
			msr.GetGoodsList("-1","1","1",
					setting.getTokenKey(),
					pageIndex + "",
					zhrqStr);
		} else{
			if(Status.equals("1")){
				msr.GetGoodsList("-1","1","2",
						setting.getTokenKey(),
						pageIndex + "",
						zhrqStr);
			}else{
				msr.GetGoodsList("-1","1","-1",
						setting.getTokenKey(),
						pageIndex + "",
						zhrqStr);
			}
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.all_ll:
			// Clears both filters and restores the placeholder labels before reloading the first
			// page.
			zhrqStr = "";
			status = "-1";
			pageIndex = 1;
			status_tv.setText("订单状态");
			zhrq.setText("装货日期");
			jsonList = new JSONArray();
			onRequest(status);
			break;
		case R.id.status_ll:
			showSelectDialog(status_tv);
			break;
		case R.id.zhrq_ll:
			showDialog(DATE_DIALOG_ID);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择订单状态
	 */
	public void showSelectDialog(final TextView select) {
		// The dialog view and its list are inflated only once and reused on later openings.
		if (SelectDialogView == null) {
			SelectDialogView = mInflater.inflate(R.layout.select_dialog_view,null);
			listView2 = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(GoodsChange.this, R.layout.spinner,Status);
		listView2.setAdapter(adapter);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {//选择订单状态回调
				select.setText(Status[position]);	//当前订单状态
				zhrq.setText("装货日期");
				removeDialog();
				// Choosing a status also drops any date filter, so the two filters are not
				// combined through this path.
				status = position+"";
				pageIndex = 1;
				zhrqStr = "";
				jsonList = new JSONArray();
				onRequest(status);
			}
		});
		showDialog(2, SelectDialogView);
	}

	//获取当前日期
	int mYear;
	int mMonth;
	int mDay;

	/**
	 * Id passed to `showDialog`; `onCreateDialog` builds the date picker for it.
	 */
	private static final int DATE_DIALOG_ID = 1;
		
	//装载日期选择器监听事件
	DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date, shows it, and reloads from page 1 using the kept status
			// filter.
			mYear=year;
			mMonth=monthOfYear;
			mDay=dayOfMonth;
			updateDateDisplay();
			pageIndex = 1;
			jsonList = new JSONArray();
			onRequest(status);
		}
		
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens at `mYear`/`mMonth`/`mDay`, which `setDateTime` fills with today's
			// date during `init`.
			return new DatePickerDialog(this,onDateSetListener, mYear, mMonth, mDay);
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	//设置装载日期
	private void updateDateDisplay() {
		// Calendar months start at 0, so 1 is added before padding. For example, month index 2
		// with day 7 prints as "-03-07" after the year.
		zhrq.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
		// The displayed text doubles as the date filter sent to the server.
		zhrqStr = zhrq.getText().toString();
	}

	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		// Records today's date as the date picker's starting value.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
}
