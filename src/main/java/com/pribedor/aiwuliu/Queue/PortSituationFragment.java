/*
 * Shows a paged, searchable list of port queue entries and lets the user filter it by port.
 * initWidget wires the views and the pull-to-refresh list, then requests page 1. GetWharfSituation
 * sends the port id, keyword and pageIndex to the server and appends each returned entry to list,
 * which PortAdapter renders. A keyword search or a port choice clears list and resets pageIndex to
 * 1 before fetching again, while load-more increments pageIndex so the next page is appended. The
 * port picker fills two parallel lists of names and ids through GetWharfList and reuses them once
 * they hold entries.
 */
package com.pribedor.aiwuliu.Queue;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortSituationFragment extends Fragment implements
		View.OnClickListener  {
	private View view;
	private QueueActivity activity;
	private AbPullExpandableListView listView;
	private PortAdapter adapter;
	private List<PortObject> list = new ArrayList<PortObject>();
	private EditText search_et;
	private ImageView search_iv;
	private TextView search_tv;
	private String search = "";
	private RelativeLayout select_rl;
	private TextView select_port_tv;
	/**
	 * Starts at 1 and is sent as a string with each request; it is reset to 1 whenever the filter
	 * changes, because results are appended rather than replaced.
	 */
	private int pageIndex=1;//分页，页码
	/**
	 * Initial port id, sent until the user picks a port from the dialog.
	 */
	private String wharfId = "-1";
	/**
	 * Parallel to wharfIds: the name at index i belongs to the id at index i, and both are cleared
	 * and refilled together.
	 */
	private ArrayList<String> wharfs = new ArrayList<String>();
	private ArrayList<String> wharfIds = new ArrayList<String>();
	// 下拉窗口
	private View SelectDialogView;
	private ListView lView;

	public PortSituationFragment(QueueActivity activity) {
		this.activity = activity;
	}

	public PortSituationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Overwrites any activity passed to the constructor, so the host activity is used even
		// after the fragment is recreated through the no-argument constructor.
		activity = (QueueActivity) getActivity();
		view = inflater.inflate(R.layout.port_situation_fragment, null);
		initWidget();
		return view;
	}

	private void initWidget() {
		// 搜索
		select_rl = (RelativeLayout) view.findViewById(R.id.select_rl);
		search_iv = (ImageView) view.findViewById(R.id.search_iv);
		search_tv = (TextView) view.findViewById(R.id.search_tv);
		search_et = (EditText) view.findViewById(R.id.search_et);
		select_rl.setOnClickListener(this);
		search_iv.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		search_et.setOnClickListener(this);
		select_port_tv = (TextView) view.findViewById(R.id.select_port_tv);
		GetWharfSituation(wharfId,search);

		// listview加载
		listView = (AbPullExpandableListView) view.findViewById(R.id.port_list_view);

		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh only redraws entries already in list and fetches nothing new.
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
			}
			@Override
			public void onLoadMore() {
				// Pull-to-load is turned off for 500 ms so that a repeated pull cannot raise
				// pageIndex twice in quick succession.
				listView.setPullLoadEnable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setPullLoadEnable(true);
					}
				}, 500);

				pageIndex+=1;
				/**
				 * 加载更多
				 */
				GetWharfSituation(wharfId, search);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		});

		adapter = new PortAdapter(list, activity);// 留空，后面再加载
		listView.setAdapter(adapter);
	}

	/**
	 * 获取港口信息
	 */
	private void GetWharfSituation(String WharfId,String Keyword) {
		activity.showProgressDialog();
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject json) {
				try {
					// Only "ret" equal to "0" counts as success, and each entry becomes a
					// PortObject whose text fields already carry their display labels.
					if (json != null && json.has("ret")&& json.getString("ret").equals("0")) {
						JSONArray array = json.getJSONArray("result");
						for(int i = 0; i < array.length(); i ++) {
							JSONObject object = array.getJSONObject(i);
							PortObject port = new PortObject();
							port.CompanyName = object.getString("CompanyName");
							port.GoodName = "货物："+ object.getString("GoodName");
							port.WharfName = "港口："+ object.getString("WharfName");
							// For example, a QueuingCount of "12" is shown as "等待车辆:共（12辆)".
							port.QueuingCount = "等待车辆:共（"+ object.getString("QueuingCount") +"辆)";
							list.add(port);
						}
						adapter.notifyDataSetChanged();
					}else{
						activity.showToast(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					activity.removeProgressDialog();
				}
			}
			@Override
			public void requestFailure(String error) {
				activity.removeProgressDialog();
			}
		});

		// The listener above must be set before this call, because the response is delivered to
		// whichever listener the shared request object holds.
		server.GetWharfSituation(WharfId,Keyword,pageIndex+"");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.select_rl:// 选择港口
			showSelectDialog();
			break;
			
		case R.id.search_iv:// 搜索
			search = search_et.getText().toString().trim();
			// The list is cleared and the page reset before fetching, otherwise the new search
			// results would be appended after the old ones.
			list.clear();
			pageIndex = 1;

			GetWharfSituation(wharfId, search);
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
			break;
			
		case R.id.search_tv:// 搜索
			search = search_et.getText().toString().trim();
			pageIndex=1;
			list.clear();
			GetWharfSituation(wharfId,search);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 显示港口筛选窗口
	 */
	public void showSelectDialog() {
		// An empty cache triggers a fetch, and GetWharfList opens the dialog only once its
		// response arrives; a filled cache opens the dialog at once.
		if (wharfIds.size() == 0 || wharfs.size() == 0) {
			// 没有缓存时先获取港口列表
			GetWharfList("6");
			if (SelectDialogView == null) {
				SelectDialogView = activity.mInflater.inflate(
						R.layout.select_dialog_view, null);
				lView = (ListView) SelectDialogView
						.findViewById(R.id.listView1);
			}

			// The adapter wraps the same wharfs list that GetWharfList later fills, so the rows
			// appear once that response is stored.
			ArrayAdapter<String> String_adapter = new ArrayAdapter<String>(
					activity, R.layout.spinner, wharfs);
			lView.setAdapter(String_adapter);
			lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					select_port_tv.setText(wharfs.get(position));
					select_port_tv.setTextColor(Color.BLACK);

					// position indexes both parallel lists, which keeps the displayed name and the
					// stored id in step.
					wharfId = wharfIds.get(position);
					// Choosing a port drops any keyword, so the new port is listed unfiltered from
					// page 1.
					search_et.setText("");
					search = "";
					list.clear();
					pageIndex = 1;

					GetWharfSituation(wharfId,"");
					activity.removeDialog();
				}
			});

		} else {
			// 有缓存直接显示
			activity.showDialog(2, SelectDialogView);
		}
	}
	
	/**
	 * 根据城市id获取港口列表
	 */
	public void GetWharfList(String CityId) {
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject json) {
				try {
					if (json.has("ret")
							&& json.getString("ret").equals("0")) {
						JSONArray array = json.getJSONArray("result");
						// Both lists are cleared before the loop so that a repeated fetch cannot
						// leave duplicate entries.
						wharfs.clear();
						wharfIds.clear();
						for (int i = 0; i < array.length(); i++) {
							wharfs.add(array.getJSONObject(i).getString("Name"));
							wharfIds.add(array.getJSONObject(i).getString("Id"));
						}
						activity.showDialog(2, SelectDialogView);
					}else{
						activity.showToast(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestFailure(String error) {
				// A failed request is only logged, so the cache stays empty and the next tap on
				// the selector fetches the list again.
				Log.v("GetWharfList", error);
			}
		});
		server.GetWharfList(CityId);
	}

}
