/*
 * Shows the user's truck queuing records in a pull-to-refresh expandable list. onCreate sets the
 * layout and title; initWidget then builds the adapter over the record list and asks the server
 * for the records. Pull-to-refresh and load-more both refetch the whole set rather than a further
 * page. GetTruckQueuingRecordSet installs a listener on the shared MainServerRequest instance and
 * then sends the token, so the listener is set again before every call. When ret is "0", the list
 * is replaced with the parsed records.
 */
package com.pribedor.aiwuliu.Order;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order Activity
 */
public class OrderActivity extends AbsActivity implements View.OnClickListener {

	private TextView titleText;
	private AbPullExpandableListView listView;
	/**
	 * Backing list given to the adapter; it is replaced wholesale on each successful response.
	 */
	private List<OrderObject> list = new ArrayList<OrderObject>(); // 排队记录列表
	private OrderAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("排队记录");

		initWidget();
	}

	private void initWidget() {

		this.listView = (AbPullExpandableListView) this
				.findViewById(R.id.order_list_view);
		this.listView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// The success callback notifies the adapter again once the records are parsed.
				GetTruckQueuingRecordSet();
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				GetTruckQueuingRecordSet();
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();

				// A second stopLoadMore is queued on this thread's handler to run 1000 ms later.
				Handler mHander = new Handler();
				mHander.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.stopLoadMore();

					}
				}, 1000);
			}
		});

		adapter = new OrderAdapter(list, this);
		this.listView.setAdapter(adapter);

		GetTruckQueuingRecordSet();

	}

	private void GetTruckQueuingRecordSet() {
		this.showProgressDialog();
		final MainServerRequest server = MainServerRequest.getInstance();
		// setListener replaces whatever listener the singleton held, so this callback serves the
		// request sent below.
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject result) {
				try {
					// Success needs a non-null result whose ret is the string "0"; any other reply
					// is checked for an expired login.
					if (result != null && result.has("ret")
							&& result.getString("ret").equals("0")) {
						JSONArray jsonArray = result.getJSONArray("result");
						// The list is cleared only after the result array has been read, so a
						// rejected fetch keeps the current list; a JSONException partway through
						// the loop leaves the list partly filled.
						list.clear();
						OrderObject object;
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject jsonObject = jsonArray
									.getJSONObject(index);
							object = new OrderObject();
							object.fromJson(jsonObject);
							list.add(object);
						}
						adapter.notifyDataSetChanged();
					} else {
						if (isLoginTimeOut(result)) {
							// An expired login closes the screen.
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The dialog is removed on every success-callback path, parse failure
					// included.
					removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String error) {
				Log.e("GetTruckQueuingRecordSet", error);
				removeProgressDialog();
			}
		});
		// The request carries the token key stored in settings.
		server.GetTruckQueuingRecordSet(this.settings.getTokenKey());
	}

	@Override
	public void onClick(View v) {

	}

}
