/*
 * Shows a one-page list of goods as a real-time report and opens a per-goods report screen when a
 * row is tapped. getData sends a single GetGoodsList request for page 1 with status "-1" and no
 * date, appends the result rows to jsonList and binds a new Goods_TableAdapter to it. The
 * pull-view callbacks do nothing and pageIndex never changes, so the list loads once each time the
 * screen is created. A tapped row's Id, Name, CompletedWeight, Surplus and UnitName are read from
 * jsonList at the group position and passed on as string extras.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods_Table extends AbsActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private AbPullExpandableListView listView;
	private Goods_TableAdapter goods_tableAdapter;
	private JSONArray array;
	/**
	 * Group clicks index into this array, because the adapter is built on this same array.
	 */
	private JSONArray jsonList;//为了下拉刷新用
	/**
	 * Never advanced in this class, so getData always takes the page-1 branch.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_table); 
		title = (TextView) findViewById(R.id.titleText);
		title.setText("实时报表");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		jsonList = new JSONArray();
		listView = (AbPullExpandableListView) findViewById(R.id.wrong_list_view1);
		listView.setEmptyView(findViewById(R.id.myempty));
		// The listener is set, but refresh and load-more leave the list unchanged.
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
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				try {
					Intent intent = new Intent(Goods_Table.this, GoodsInfo_Table.class);//实时报表结果
					Bundle bundle = new Bundle();
				// Each key read throws if the key is missing; the exception is caught and no
				// screen opens.
				String goodsId = jsonList.getJSONObject(
							groupPosition).get("Id").toString();
					String goodsName = jsonList.getJSONObject(
							groupPosition).get("Name").toString();
					String Count = jsonList.getJSONObject(
							groupPosition).get("CompletedWeight").toString();
					String Yushu = jsonList.getJSONObject(
							groupPosition).get("Surplus").toString();
					String unitName = jsonList.getJSONObject(
							groupPosition).get("UnitName").toString();
					bundle.putString("Id", goodsId);
					bundle.putString("Name", goodsName);
					bundle.putString("CompletedWeight", Count);
					bundle.putString("Surplus", Yushu);
					bundle.putString("unitName", unitName);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false keeps the default group-click handling.
				return false;
			}
		});
	}

	private void getData() {
		showProgressDialog("加载中…");
		MainServerRequest msr = MainServerRequest.getInstance();
		msr.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// Only ret "0" counts as success; an expired login closes the screen.
					if (s != null && s.getString("ret").equals("0")) {
						array = s.getJSONArray("result");

						for (int i = 0; i < array.length(); i++) {
							jsonList.put(array.getJSONObject(i));
						}
						// Always true here, so each success builds a new adapter.
						if (pageIndex == 1) {
							goods_tableAdapter = new Goods_TableAdapter(
									Goods_Table.this, jsonList);
							listView.setAdapter(goods_tableAdapter);
						} else {
							goods_tableAdapter.notifyDataSetChanged();
						}
					} else {
						if (isLoginTimeOut(s)) {
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Clears the progress dialog whether parsing succeeds or not.
					removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String s) {
				removeProgressDialog();
				showToast("请求失败！");
				Log.v("", s);
			}
		});
		// Sends "1" as the second argument, "-1" as the status and an empty date; settings is not
		// declared here, so it comes from AbsActivity.
		msr.GetGoodsList("-1", "1", "-1", settings.getTokenKey() , pageIndex + "", "");
	}

	/**
	 * Only the back image is handled; it closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			this.finish();
			break;
		}
	}

}
