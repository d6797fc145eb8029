/*
 * Lists the truck orders placed against one goods source in a paged, pull-to-refresh expandable
 * list, and opens a truck's details when a row is tapped. getList asks the shared
 * MainServerRequest for page pageIndex of the orders for goodsId, with the fixed argument "1,2,3",
 * and appends each returned object to jsonList. A refresh resets pageIndex to 1 and starts a new
 * jsonList, and a load-more increments pageIndex. jsonList, pageIndex and the adapter are shared
 * by the pull callbacks, the server callbacks and the group click handler, which reads TruckMemId
 * from the tapped row.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import org.json.JSONObject;

public class GoodsSource_OrderList extends AbsActivity implements
		View.OnClickListener {
	private View OK;
	private TextView title;
	private int pageIndex = 1;
	private String goodsId;
	/**
	 * Holds only the page from the latest reply, while jsonList holds every page loaded so far.
	 */
	private JSONArray array;
	private JSONArray jsonList;
	private OrderListAdapter ola;
	private ImageView back;
	private AbPullExpandableListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goodssource_orderlist);
		title = (TextView) this.findViewById(R.id.titleText);
		title.setText("车辆列表");
		back = (ImageView) this.findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		// This is created before init because the first adapter is built on it.
		jsonList = new JSONArray();
		init();
	}

	private void init() {
		goodsId = GoodsSource_OrderList.this.getIntent().getExtras()
				.getString("Id");
		listView = (AbPullExpandableListView) this
				.findViewById(R.id.wrong_list_view1);
		listView.setEmptyView(this.findViewById(R.id.myempty));
		ola = new OrderListAdapter(GoodsSource_OrderList.this, jsonList);
		listView.setAdapter(ola);
		// 设置监听器
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh is turned off for 5000 ms after each refresh, and load-more
				// below is turned off for 500 ms, which limits repeated pulls.
				listView.setPullRefreshEnable(false);
				Handler mHandler = new Handler();
				// 在指定的延时后发送新的消息
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setPullRefreshEnable(true);
					}
				}, 5000);
				pageIndex = 1;
				// A new array replaces the old rows, and getList's page-1 branch then builds a new
				// adapter over this array.
				jsonList = new JSONArray();
				getList();
				ola.notifyDataSetChanged();
				listView.stopRefresh();

			}

			@Override
			public void onLoadMore() {
				listView.setPullLoadEnable(false);
				Handler mHandler = new Handler();
				// 在指定的延时后发送新的消息
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setPullLoadEnable(true);
					}
				}, 500);
				// With pages 1 and 2 loaded, this asks for page 3; if that request fails,
				// requestFailure sets pageIndex back to 2.
				pageIndex += 1;
				getList();
				ola.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		});
		getList();
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				try {
					Intent intent = new Intent(GoodsSource_OrderList.this,
							TruckInfo.class);
					Bundle b = new Bundle();
					String truckId = jsonList.getJSONObject(groupPosition)
							.get("TruckMemId").toString();
					b.putString("truckId", truckId);
					intent.putExtras(b);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the list's own expand and collapse handling in place
				// after the detail screen is started.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		}
	}

	private void getList() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject object) {
				try {
					if ((object != null)
							&& (object.getString("ret").equals("0"))) {
						array = object.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							jsonList.put(array.getJSONObject(i));
						}
						// Page 1 follows a first load or a refresh, so the adapter is rebuilt over
						// the current jsonList; later pages only append rows and notify.
						if (pageIndex == 1) {
							ola = new OrderListAdapter(
									GoodsSource_OrderList.this, jsonList);
							listView.setAdapter(ola);
						} else {
							ola.notifyDataSetChanged();
						}
					} else {
						// A null reply also reaches this branch and throws on object.getString, so
						// it ends in the catch without a toast.
						showToast("出现异常：" + object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String exceptionMessage) {
				// The failed page is asked for again by the next load-more.
				pageIndex--;
				showToast(exceptionMessage);
				removeProgressDialog();
			}
		});
		request.GetGoodsOrderList(goodsId, "1,2,3", pageIndex + "");
	}
}
