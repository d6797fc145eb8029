/*
 * Shows a paged list of the signed-in user's order records and lets the user filter it by order
 * status and, for role "2", by truck. The role read from Settings picks the request: role "1" uses
 * onRequest_1 with the token, and role "2" uses onRequest_2 with a truck id and the user's Id as
 * team id. Both handlers append each page to jsonList, which the adapter wraps, and they share
 * pageIndex, status and truckID with the refresh, dialog and click handlers. Every filter change
 * sets pageIndex to 1 and starts a new jsonList before requesting, so the next success builds a
 * new adapter.
 */
package com.pribedor.aiwuliu.CarUser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllotRecoed extends AbsActivity implements View.OnClickListener {

	private AbPullExpandableListView listView;   
	private AllotRecordAdapter ara;   
	/**
	 * A row's position here is the status number sent when it is picked in showStateDialog, so
	 * picking the third entry sends "2".
	 */
	private String []State={"未付款","已付款","装货完成","卸货完成","已取消，未退款","已取消"};
	private Settings settings;
	private String truckteamID;
	/**
	 * Stays "-1" until a truck is picked in showSelectDialog, and the all_ll click puts it back to
	 * "-1".
	 */
	private String truckID="-1";
	private TextView title;
	private ImageView back;
	private JSONArray array;
	private JSONArray arrayTruckList;
	/**
	 * Holds every page loaded so far; the adapter keeps this same reference, so rows appended for
	 * later pages show once notifyDataSetChanged runs.
	 */
	private JSONArray jsonList ;
	private String roleId;
	private ListView listViewDialog;
	private View SelectDialogView;  
	/**
	 * listName and listId are filled in the same loop, so index i in both comes from the same
	 * truck entry.
	 */
	private ArrayList<String> listName;
	private ArrayList<String> listId;
	private View all_ll;
	private View status_ll;
	private TextView status_tv;
	private View truck_ll;
	private TextView truck_tv;
	/**
	 * One-based page number sent with each request.
	 */
	int pageIndex=1;
	/**
	 * Sent as text; -1 until a state is picked, and the all_ll click puts it back to -1.
	 */
	int status=-1;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.allot_record);  
        title= (TextView) findViewById(R.id.titleText);
        title.setText("配货记录");
        back = (ImageView)findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
        all_ll=findViewById(R.id.all_ll);
        all_ll.setOnClickListener(this);
        truck_ll=findViewById(R.id.truck_ll);
        truck_tv=(TextView) findViewById(R.id.truck_tv);
        truck_ll.setOnClickListener(this);
        status_ll=findViewById(R.id.status_ll);
        status_tv=(TextView) findViewById(R.id.status_tv);
        status_ll.setOnClickListener(this);
        settings=new Settings(this);
        roleId=settings.getEnterpriseUser().RoleId;
        // The user's own Id is what onRequest_2 receives as the team id.
        truckteamID=settings.getEnterpriseUser().Id;
        jsonList=new JSONArray();
        init(roleId);
		
    } 
    private void init(String RoleId){
		
	    // Only roles "1" and "2" send a request; for any other role the list stays empty.
	    if(RoleId=="2"||RoleId.equals("2")){
	    		onRequest_2(truckID, truckteamID, status+"");
	    }
	    else if(RoleId=="1"||RoleId.equals("1")){
		    	onRequest_1(status+"");
	    }
	   
		listView =(AbPullExpandableListView)findViewById(R.id.AllotRecord_ListView);
		listView.setEmptyView(findViewById(R.id.myempty));
		listView.setAbOnListViewListener(new AbOnListViewListener() {  
  			@Override  
  			public void onRefresh() {  
  				// Pull refresh is switched off for 5000 ms, so a second pull can't start within
  				// that time.
  				listView.setPullRefreshEnable(false);	                
  				new Handler().postDelayed(new Runnable() {  
  					public void run() { 	                       
  						listView.setPullRefreshEnable(true);
     	                    } 
                    }, 5000); 
 	                // Starting again at page 1 with a new array makes the success handler build a
 	                // new adapter instead of appending.
 	                pageIndex=1;
 	                jsonList = new JSONArray();
 	 	            if(roleId=="2"||roleId.equals("2")){
 	 	       		onRequest_2(truckID, truckteamID, status+"");
 	 	       }
 	 	       else if(roleId=="1"||roleId.equals("1")){
 	 	   	    	 onRequest_1(status+"");
 		    	}
 	 	        ara.notifyDataSetChanged();
  				listView.stopRefresh();  
  			}  
            
  			@Override  
  			public void onLoadMore() {  
  				// Load-more is switched off for 500 ms to hold back repeated triggers.
  				listView.setPullLoadEnable(false);                
  				new Handler().postDelayed(new Runnable() {  
  					public void run() {  
  						listView.setPullLoadEnable(true);  
  	                    } 
                    }, 500);
  				// From page 3, for example, this asks for page 4, and the failure handlers step
  				// back to 3.
  				pageIndex++;
  				if(roleId=="2"||roleId.equals("2")){
	 	       		onRequest_2(truckID, truckteamID, status+"");
	 	 	       }
	 	 	       else if(roleId=="1"||roleId.equals("1")){
	 	 	   	    	 onRequest_1(status+"");
	 		    	}
	 	 	   ara.notifyDataSetChanged();
  				  listView.stopLoadMore();   
  			}  
  		
  		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
	        	 

  			//点击进入配货信息界面
  			@Override  
  			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) { 
  				try {  
  					Intent intent = new Intent();
  					intent.setClass(AllotRecoed.this, AllotInfo.class);
  					Bundle bundle=new Bundle();
  					// groupPosition indexes the rows the adapter shows, which stay its own array
  					// when a new jsonList has been started for a request that then failed.
  					String orderId=ara.getGroup(groupPosition).get("Id").toString();
  					bundle.putString("Id", orderId);				
  					intent.putExtras(bundle);
  					startActivity(intent);
  				} catch (JSONException e) {  
  					e.printStackTrace();  
  				}  
  				// Returning false leaves the click to the default group handling, which has
  				// nothing to expand because the adapter reports no children.
  				return false;  
  			}  
        });
	        
	}
    /**
     * Sends the token, the status filter and pageIndex, and appends the returned result array to
     * jsonList.
     */
    private void onRequest_1(String Status) { 
	    showProgressDialog("加载中…");	                      
	    MainServerRequest msr = MainServerRequest.getInstance();                
	    msr.setListener(new MainServerListener()  {    
	       @Override
	       public void requestSuccess(JSONObject response) {
	             try {
               		
	                	if (response != null && response.getString("ret").equals("0")) {
	                		array=response.getJSONArray("result");
	                		for(int i=0;i<array.length();i++){
	                    	    	jsonList.put(array.getJSONObject(i));
	                    	    }
	                    	  
	                           // Page 1 gets a new adapter over the new jsonList; later pages only
	                           // notify, since the adapter already shares jsonList.
	                           if(pageIndex==1)
	                           {
	                               ara = new AllotRecordAdapter(AllotRecoed.this,jsonList);
	                           	   listView.setAdapter(ara);                          
	                           }
	                   		   else{
	                   			ara.notifyDataSetChanged();	                   		   }
	                   		  // The truck label takes the first row of this page; on an empty page
	                   		  // getJSONObject(0) throws, the catch below takes it, and the dialog
	                   		  // is still removed.
	                   		  truck_tv.setText(array.getJSONObject(0).getString("PlateNumber").toString());
	                  	} else {
		              	 // Other non-zero replies end here without a message unless isLoginTimeOut
		              	 // reports true, which closes the activity.
		              	 if (isLoginTimeOut(response)) {			
	                              finish();
	                           }
	                    }
	             } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	                // Placed after the catch so the dialog goes away on parse errors too.
	                removeProgressDialog();
	            }
	            
	            @Override
	            public void requestFailure(String error) {             
	                removeProgressDialog();
	                // A page that never came is asked for again by the next load-more.
	                if(pageIndex>1) pageIndex--;
	                showToast("请求失败！");
	                Log.v("", error);
	            }
	        });
	        
	     msr.GetMyTruckOrders(settings.getTokenKey(),Status, pageIndex+"");
	  }
	/**
	 * Sends truck id, team id, status and pageIndex with no token; the reply is handled as in
	 * onRequest_1, but the truck label is left alone.
	 */
	public  void onRequest_2(String TruckId, String TruckteamId,String status){	
	    showProgressDialog("加载中…");	                      
	    MainServerRequest msr = MainServerRequest.getInstance();                
	    msr.setListener(new MainServerListener()  {    
	        @Override
	        public void requestSuccess(JSONObject response) {
	           try {
             		
	                	if (response != null && response.getString("ret").equals("0")) {
	                		array=response.getJSONArray("result");
	                 	    	
	                	    for(int i=0;i<array.length();i++){
	                	    	jsonList.put(array.getJSONObject(i));
	                	    }
	                		
		                    if(pageIndex==1)
		                    {
		                        ara = new AllotRecordAdapter(AllotRecoed.this,jsonList);
		                    	listView.setAdapter(ara);                          
                        	}
                		    else{
                			ara.notifyDataSetChanged();	                   		  
                		    }
	                	} else {
	                        	// The server's msg text is shown next to the fixed text.
	                        	showToast("无法获取数据！" + response.getString("msg")); 
		              	
	                    }
	             } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            	removeProgressDialog();
	            }
	            
	            @Override
	            public void requestFailure(String error) {             
	                removeProgressDialog();
	                // A page that never came is asked for again by the next load-more.
	                if(pageIndex>1) pageIndex--;
	                showToast("请求失败！");
	                Log.v("", error);
	            }
	        });
	        
	        msr.GetTruckOrders(TruckId, TruckteamId,status,pageIndex+"");
	        	 
	    }
    /**
     * Fetches the truck list, then opens the picker after the catch once a truck list has come.
     */
    private void getTrucklist() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject response) {
				try {					
					if (response != null&& response.getString("ret").equals("0")) {		
						// Both lists are rebuilt on each success, so the picker shows only the
						// latest fetch.
						arrayTruckList=response.getJSONArray("result");
						listName= new ArrayList<String>();
						listId=new ArrayList<String>();
						for(int i=0;i<arrayTruckList.length();i++){
							listName.add(arrayTruckList.getJSONObject(i).getString("PlateNumber"));
							listId.add(arrayTruckList.getJSONObject(i).getString("MemId"));
						}			
					} else if(isLoginTimeOut(response)){							
							finish();							
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeProgressDialog();
				// listName keeps the previous fetch's names when this reply isn't "0", so the
				// picker then opens with that older list.
				if(listName!=null) showSelectDialog(truck_tv);
			}
			
			@Override
			public void requestFailure(String error) {
				showToast(error);
				removeProgressDialog();
			}
		});
		request.GetMyTruckList(settings.getTokenKey(),"1");
	}
    /**
     * Shares SelectDialogView and listViewDialog with showStateDialog; the view is inflated only
     * on the first call of either method.
     */
    public void showSelectDialog(final TextView select){
		if(SelectDialogView == null){
	    	SelectDialogView = mInflater.inflate(R.layout.select_dialog_view,null);
			listViewDialog = (ListView)SelectDialogView.findViewById(R.id.listView1);
		}
		// A new adapter each time, so the list reflects the current listName.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AllotRecoed.this, R.layout.spinner,
				listName);
		listViewDialog.setAdapter(adapter);
		
		// Replaces whatever click listener showStateDialog set on the shared list.
		listViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select.setText(listName.get(position));	
				// listId at the same position gives the id matching the plate shown.
				truckID =listId.get(position);
				pageIndex=1;
				status=-1;
				jsonList = new JSONArray();
	 	        // "-1" is passed directly, matching the status just reset above.
	 	        onRequest_2(truckID, truckteamID,"-1");
	 	        status_tv.setText("订单状态");
				removeDialog();
			}
		});
		showDialog(2,SelectDialogView);
	}
    public void showStateDialog(final TextView select){
		if(SelectDialogView == null){
	    	SelectDialogView = mInflater.inflate(R.layout.select_dialog_view,null);
			listViewDialog = (ListView)SelectDialogView.findViewById(R.id.listView1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AllotRecoed.this, R.layout.spinner,
				State);
		listViewDialog.setAdapter(adapter);
		
		// Replaces whatever click listener showSelectDialog set on the shared list.
		listViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				status_tv.setText(State[position]);	
				pageIndex=1;
				// status becomes the picked index, and truckID is kept, so for role "2" the truck
				// filter still holds.
				status=position;

				jsonList = new JSONArray();
				if(roleId=="2"||roleId.equals("2")){
		    		onRequest_2(truckID, truckteamID, status+"");
		    }
		    else if(roleId=="1"||roleId.equals("1")){
			    	onRequest_1(status+"");
			    }
				removeDialog();
			}
		});
		showDialog(2,SelectDialogView);
	}
    
    
	
	@Override
	public void onClick(View v) {
		// all_ll clears both filters, truck_ll opens the truck picker, and status_ll opens the
		// state picker.
		switch(v.getId()){
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.all_ll:
			pageIndex=1;
			status=-1;
			status_tv.setText("订单状态");
			truck_tv.setText("车牌");
			jsonList = new JSONArray();
			if(roleId=="2"||roleId.equals("2")){
				// Only role "2" sends a truck id, so only it needs the reset.
				truckID="-1";
				onRequest_2(truckID, truckteamID,status+"");
			}else if(roleId=="1"||roleId.equals("1")){
				onRequest_1(status+"");
			}
			break;
		case R.id.truck_ll:
			// The truck filter has effect only for role "2"; other roles ignore this click.
			if(roleId=="2"||roleId.equals("2")){
				getTrucklist();
			}
			break;
		case R.id.status_ll:
			showStateDialog(status_tv);
			break;
		}
		
	}
}
