/*
 * Shows the logged-in user's trucks as groups in a pull-to-refresh expandable list, loaded through
 * MainServerRequest.GetMyTruckList with the session token. onCreate wires the title bar and an
 * "添加" action, then init sets up the list and sends the first request. Each successful reply
 * replaces the array field and builds a new MyTruckAdapter from it. Tapping a group reads that
 * same array to open the edit screen for that truck. Pull-to-refresh and load-more both send the
 * same request again.
 */
package com.pribedor.aiwuliu.CarUser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Register_AddCar;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTruck extends AbsActivity implements OnClickListener{
	
	private TextView title;
	private ImageView back;		/*titleBar*/
	private int pageIndex =1;/*首次调用需设置为1*/
	private AbPullExpandableListView listView;
	private TextView login_tv;
	private MyTruckAdapter mta;
	private JSONArray jsonList;
	private JSONArray array;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodssource_orderlist);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("我的车辆");// 标题
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		login_tv = (TextView) findViewById(R.id.login_tv);
		login_tv.setVisibility(View.VISIBLE);
		login_tv.setText("添加"+"   ");
		login_tv.setOnClickListener(this);
		init();
	
	}
	   
	private void init(){
		listView = (AbPullExpandableListView)findViewById(R.id.wrong_list_view1);
		// The empty view appears whenever the list has no adapter or the adapter reports no
		// groups, so it also shows before the first reply arrives.
		listView.setEmptyView(findViewById(R.id.myempty));
		  
		//设置监听器
		listView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
		    public void onRefresh() {
				// Pull-down is switched off here and switched back on by the delayed task 5000 ms
				// later, so a second pull inside that window does nothing.
				listView.setPullRefreshEnable(false);//暂时禁用下拉刷新
				new Handler().postDelayed(new Runnable() {//延时操作
			          @Override
			          public void run() {
			        	  listView.setPullRefreshEnable(true);//操作完成后 启动下拉刷新
			          }
			        }, 5000);
				pageIndex=1;//重新查询首页数据
				jsonList=new JSONArray();

				getTruckList();
				mta.notifyDataSetChanged();
				//记得要停止
				listView.stopRefresh();
				
			}

			@Override
			public void onLoadMore() {
				// Same pattern as refresh, but loading more is blocked for only 500 ms.
				listView.setPullLoadEnable(false);//停止加载
				new Handler().postDelayed(new Runnable() {//延时操作
				          @Override
			          public void run() {
			        	  listView.setPullLoadEnable(true);
			          }
			        }, 500);
				pageIndex++;//页数加一
				getTruckList();
				mta.notifyDataSetChanged();
				//记得要停止
				listView.stopLoadMore();
			}

		});
		getTruckList();
		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				try {
					Intent intent = new Intent(MyTruck.this,UpdataTruck.class);
					Bundle bundle =new Bundle();
					// groupPosition indexes the array from the latest successful reply, and that
					// row's "MemId" is passed on as "truckId". A missing key or an out-of-range
					// position throws, the exception is only printed, and nothing opens.
					String truckId = array.getJSONObject(groupPosition).get("MemId").toString();
					bundle.putString("truckId", truckId);	
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				// Returning false lets the list also run its default expand or collapse for the
				// tapped group.
				return false;
			}
			
		});
	}
	
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.fanhuiImage:
				this.finish();
				break;
			case R.id.login_tv:
				// The add screen replaces this one, because this activity finishes, so leaving the
				// add screen does not come back to the truck list.
				startActivity(new Intent(MyTruck.this,Register_AddCar.class));
				this.finish();
				break;
			}
			
		}
		private void getTruckList(){
			// Both callbacks remove this dialog. On success the removal comes after the try/catch,
			// so a parsing error still dismisses it.
			showProgressDialog("加载中…");
			MainServerRequest request = MainServerRequest.getInstance();
			request.setListener(new MainServerListener() {
				
				@Override
				public void requestSuccess(JSONObject object) {
					
					try {
						// Only "ret" equal to "0" counts as success. Any other value goes to the
						// login-timeout check, which closes this screen when the login has expired.
						if(object!=null && object.getString("ret").equals("0")){
							// This result feeds both the new adapter and the group-click lookup,
							// so the two always refer to the same rows.
							array = object.getJSONArray("result");
							mta = new MyTruckAdapter(MyTruck.this, array);
							listView.setAdapter(mta);
							listView.setEnabled(true);
						}
						else if(isLoginTimeOut(object)){
							MyTruck.this.finish();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					removeProgressDialog();
				}
				
				@Override
				public void requestFailure(String msg) {
					
					showToast(msg);
					removeProgressDialog();
				}
			});
			
			// The request carries the stored token key and the fixed argument "-1".
			request.GetMyTruckList(settings.getTokenKey(),"-1");
			
		}
}
