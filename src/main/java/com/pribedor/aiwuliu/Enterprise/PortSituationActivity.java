/*
 * Shows a paged list of vehicles waiting at ports, which can be narrowed by city, then by wharf,
 * and by a keyword. Cities and wharfs are fetched into parallel name and id lists that feed one
 * reusable pick dialog, and the picked ids and search text are kept in fields. Each
 * GetWharfSituation call requests page pageIndex for the current wharfId and keyword, then appends
 * the parsed rows to list, which the adapter shows. Changing a filter or searching clears list and
 * resets pageIndex to 1 before fetching, while load-more raises pageIndex so pages accumulate. A
 * wharf can only be picked after a city.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.Queue.PortObject;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortSituationActivity extends AbsActivity implements View.OnClickListener{
	private TextView titleText;
	private View SelectDialogView;
	private ListView lView;
	private AbPullExpandableListView listView;
	private EnterprisePortAdapter adapter;
	/**
	 * Rows shown by the adapter; each successful page is appended here, and the list is cleared
	 * whenever a filter or the search changes.
	 */
	private List<PortObject> list = new ArrayList<PortObject>();
	private RelativeLayout select_rl,select_city_rl;
	private TextView select_port_tv,select_city_tv,search_tv;
	private EditText search_et;
	private ImageView search_iv;
	/**
	 * Trimmed text from search_et, sent with every page request, including load-more.
	 */
	private String search = "";
	/**
	 * Page number sent to the server, starting at 1; load-more increments it, a failed request
	 * decrements it, and any new query resets it.
	 */
	private int pageIndex = 1;

	/**
	 * "-1" means no wharf is picked; the city pick also checks it to decide whether the port label
	 * must go back to its prompt.
	 */
	private String wharfId="-1";
	/**
	 * Empty until a city is picked; while it is empty, showSelectDialog(2) returns without opening
	 * a dialog.
	 */
	private String cityId= "";
	/**
	 * cityIds.get(i) is the id of city.get(i); GetCityList fills both in the same order, so one
	 * picked position indexes both.
	 */
	private ArrayList<String> cityIds = new ArrayList<String>();
	private ArrayList<String>   wharfs = new ArrayList<String>();
	/**
	 * Parallel to wharfs in the same way, filled together by GetWharfList.
	 */
	private ArrayList<String>   wharfIds = new ArrayList<String>();
	private ArrayList<String>  city = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_port_situation);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("候车动态");
		initWidget();
	}
	private void initWidget() {
		select_rl = (RelativeLayout) findViewById(R.id.select_rl);
		select_city_rl  = (RelativeLayout)findViewById(R.id.select_city_rl);
		search_iv = (ImageView) findViewById(R.id.search_iv);
		search_tv = (TextView) findViewById(R.id.search_tv);
		search_et = (EditText) findViewById(R.id.search_et);
		select_rl.setOnClickListener(this);
		select_city_rl.setOnClickListener(this);
		search_iv.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		search_et.setOnClickListener(this);
		select_port_tv = (TextView) findViewById(R.id.select_port_tv);
		select_city_tv = (TextView) findViewById(R.id.select_city_tv);
		// Cities are fetched first so the city dialog has entries, then page 1 is requested with
		// no wharf ("-1") and an empty keyword.
		GetCityList();
		GetWharfSituation(wharfId,search);

		listView = (AbPullExpandableListView) findViewById(R.id.port_list_view);
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh does not fetch again; it only redraws the current rows and
				// reports their count.
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				showToast("当前显示总条数："+list.size());
			}
			@Override
			public void onLoadMore() {
				// Turning pull-load off for 500 ms keeps a second load-more from firing right
				// after this one.
				listView.setPullLoadEnable(false);
				new Handler().postDelayed(new Runnable(){		// 使用Handler做了一些延时的效果
					public void run()
					{
						listView.setPullLoadEnable(true);
					}
				}, 500);
				// The page is advanced before the request, so the server returns the next page and
				// its rows are appended to those already shown.
				pageIndex++;
				GetWharfSituation(wharfId,search);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		});
		adapter = new EnterprisePortAdapter(list,this);
		listView.setAdapter(adapter);
	}

	private void GetWharfSituation(String WharfId,String Keyword) {
		showProgressDialog();
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// A "ret" of "0" means success; any other value shows the server's "msg"
					// instead.
					if (s!=null&&s.has("ret")&&s.getString("ret").equals("0")){
						JSONArray array = s.getJSONArray("result");
						for(int i = 0;i<array.length();i++){
							JSONObject jsonObject = array.getJSONObject(i);
							PortObject object = new PortObject();
							object.CompanyName = jsonObject.getString("CompanyName");
							object.GoodName = jsonObject.getString("GoodName");
							object.WharfName = jsonObject.getString("WharfName");
							// The count is stored as display text, so "5" becomes "共（5辆）".
							object.QueuingCount="共（"+jsonObject.getString("QueuingCount")+"辆）";
							// Rows are appended, not replaced, so callers clear list themselves
							// when a new query starts.
							list.add(object);
						}
						adapter.notifyDataSetChanged();
					}else
						showToast(s.getString("msg"));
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
			}
		});
		server.GetWharfSituation(WharfId,Keyword,pageIndex+"");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.select_city_rl:
			showSelectDialog(1);
			break;
		case R.id.select_rl:
			showSelectDialog(2);
			break;
		case R.id.search_iv:
			/*
			 * 搜索
			 */
			search = search_et.getText().toString().trim();
			pageIndex=1;
			list.clear();
			GetWharfSituation(wharfId,search);
			InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_iv.getWindowToken(), 0);
			break;
		case R.id.search_tv:
			/*
			 * 搜索
			 */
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
	 * Type 1 lists cities and type 2 lists the wharfs of the picked city. The one inflated dialog
	 * view is reused, and its adapter and click listener are swapped on every call.
	 */
	public void showSelectDialog(final int type){
		ArrayAdapter<String> String_adapter = null;
		if(type==1){
			String_adapter = new ArrayAdapter<String>(this, R.layout.spinner,city);
		}else{
			if(cityId==null||cityId.length()==0){
				return;
			}
			String_adapter = new ArrayAdapter<String>(this, R.layout.spinner,wharfs);
		}
		// The dialog view is inflated only on first use and kept for later picks.
		if(SelectDialogView==null){
			SelectDialogView = mInflater.inflate(R.layout.select_dialog_view, null);
			lView = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}
		lView.setAdapter(String_adapter);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type==2){
					select_port_tv.setText(wharfs.get(position));
					select_port_tv.setTextColor(Color.BLACK);
					// The position indexes wharfIds because wharfs and wharfIds were filled in the
					// same order.
					wharfId = wharfIds.get(position);
					list.clear();pageIndex=1;
					// An empty keyword is sent because picking a port also clears the search text
					// below.
					GetWharfSituation(wharfId,"");
				}else if(type==1){
					select_city_tv.setText(city.get(position));
					select_city_tv.setTextColor(Color.BLACK);
					// If a port was already picked, its label goes back to the grey prompt, since
					// that wharf belongs to the previous city.
					if(!wharfId.equals("-1")){
						select_port_tv.setText("请选择港口");
						select_port_tv.setTextColor(Color.GRAY);
					}
					cityId = cityIds.get(position);
					// The new city's wharfs are requested, and wharfId is reset so no wharf from
					// the old city stays selected.
					GetWharfList(cityId);
					wharfId="-1";
				}
				search_et.setText("");search="";
				list.clear();pageIndex=1;
				adapter.notifyDataSetChanged();
				removeDialog();
			}
		});
		// For wharfs, an empty wharfIds means the city has no wharfs or its list has not arrived
		// yet, so a toast is shown instead of the dialog.
		if(type==2&&wharfIds.size()==0){
			showToast("尚未收录该城市的港口信息");
		}else
			showDialog(2,SelectDialogView);
	}
	/**
	 * Replaces wharfs and wharfIds with the Name and Id pairs the server returns for CityId; on
	 * failure the error is only logged and the previous lists stay.
	 */
	public void GetWharfList(String CityId){
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s.has("ret")&&s.getString("ret").equals("0")){
						JSONArray array = s.getJSONArray("result");
						wharfs.clear();
						wharfIds.clear();
						for(int i = 0;i<array.length();i++){
							wharfs.add(array.getJSONObject(i).getString("Name"));
							wharfIds.add(array.getJSONObject(i).getString("Id"));
						}
					}else
						showToast(s.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				Log.v("GetWharfList", s);
			}
		});
		server.GetWharfList(CityId);
	}


	/**
	 * Fills city and cityIds with the server's Name and Id pairs in matching order; on failure the
	 * error is only logged and the lists stay unchanged.
	 */
	public void GetCityList(){
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s.has("ret")&&s.getString("ret").equals("0")){
						JSONArray array = s.getJSONArray("result");
						city.clear();
						cityIds.clear();
						for(int i = 0;i<array.length();i++){
							city.add(array.getJSONObject(i).getString("Name"));
							cityIds.add(array.getJSONObject(i).getString("Id"));
						}
					}else
						showToast(s.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				Log.v("GetCityList", s);
			}
		});
		server.GetCityList();	
	}
}
