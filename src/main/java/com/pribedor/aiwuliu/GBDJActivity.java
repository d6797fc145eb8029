/*
 * Runs the weighbridge registration screen, where a truck's current order is weighed at loading or
 * at unloading and the result is sent to the server. On start, role 1 loads the user's own current
 * order. Any other role first loads the team's truck list and then the order of the chosen truck.
 * Each order reply fills the shared order fields (id, packing, unit, mode) and the form, and its
 * Status picks loading or unloading mode. Dialogs fill the weight and container fields and set
 * matching flags, which check() reads before onClick submits to the loading or unloading call.
 */
package com.pribedor.aiwuliu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.aiwuliu.CarUser.AllotRecoed;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GBDJActivity extends AbsActivity implements OnClickListener {

	/**
	 * Clickable rows of the form. select_car_rl is hidden for role 1 and gets its click listener
	 * only on the other roles' path in initWidget.
	 */
	private RelativeLayout select_car_rl, order_rl, weight_rl,weight2_rl, xh_rl, fh_rl, xx_rl;

	/**
	 * Value views of those rows. The weight views hold the number followed by the unit, which
	 * onClick cuts off again by length on submit.
	 */
	private TextView select_car_tv, select_order_tv, select_weight_tv,select_weight2_tv, select_xh_tv, select_fh_tv, select_xx_tv;

	/**
	 * Packing code of the current order. Values above 3 show the container section and make box
	 * number, seal number and box type required when loading.
	 */
	private int Packing;

	/**
	 * Names and ids of packing types from GetPackingTypeList, kept index-aligned so one list
	 * position gives both a label and the ContainerSpec to send.
	 */
	private ArrayList<String> packingName = new ArrayList<String>();

	private ArrayList<String> packingId =new ArrayList<String>();

	private LinearLayout jzx_ll;

	private Button checkin_btn;

	/**
	 * Each is set when the matching value has been entered or chosen, and read by check() and the
	 * submit branch. Team order replies reset some of them for a new truck.
	 */
	boolean isSelectCar, isSelectXH, isSelectFH, isSelectXX,isSelectWeight1,isSelectWeight2;

	/**
	 * Gates every form row and the submit button. It is set only by an order reply whose result is
	 * not empty.
	 */
	private boolean hasOrder = false;//是否有订单

	private JSONArray array;

	/**
	 * Taken from UnitName, or 吨 when UnitName reads as the string null. Its length is also what
	 * gets cut from the weight text on submit.
	 */
	String unit;//单位

	/**
	 * Filled from the latest order reply. ContainerSpec comes from the order when unloading and
	 * from the packing list when loading.
	 */
	private String SerialNo ,OrderId, weight1,weight2,ContainerSpec;//订单序列号

	/**
	 * Starts true, so on the single-truck path any order whose Status is not 2 stays in loading
	 * mode.
	 */
	private boolean isLocationWeight=true;// true表示 装货仓库；false表示 卸货仓库

	private JSONArray jsonList;
	
	private TextView titleText;
	/**
	 * Plate numbers and member ids of the team's trucks, index-aligned. They are filled by
	 * getTrucklist and read by the truck picker.
	 */
	private ArrayList<String> listName=new ArrayList<>();
	private ArrayList<String> listId=new ArrayList<>();
	/**
	 * Set only by the truck dialog. The first truck, which getTrucklist loads on its own, is
	 * requested directly without setting this.
	 */
	private String truckID="-1";
	private JSONArray arrayTruckList;
	private String truckteamID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gbdj);
		titleText=(TextView) findViewById(R.id.titleText);
		titleText.setText("过磅登记");
		initWidget();
	}

	private void initWidget() {

		select_car_rl = (RelativeLayout) findViewById(R.id.select_car_rl);
		order_rl = (RelativeLayout) findViewById(R.id.order_rl);
		weight_rl = (RelativeLayout) findViewById(R.id.weight_rl);
		weight2_rl = (RelativeLayout) findViewById(R.id.weight2_rl);
		xh_rl = (RelativeLayout) findViewById(R.id.xh_rl);
		fh_rl = (RelativeLayout) findViewById(R.id.fh_rl);
		xx_rl = (RelativeLayout) findViewById(R.id.xx_rl);
		
		jzx_ll = (LinearLayout) findViewById(R.id.jzx_ll);

		checkin_btn = (Button) findViewById(R.id.checkin_btn);

		order_rl.setOnClickListener(this);
		weight_rl.setOnClickListener(this);
		weight2_rl.setOnClickListener(this);
		xh_rl.setOnClickListener(this);
		fh_rl.setOnClickListener(this);
		xx_rl.setOnClickListener(this);
		checkin_btn.setOnClickListener(this);

		select_car_tv = (TextView) findViewById(R.id.select_car_tv);
		select_order_tv = (TextView) findViewById(R.id.select_order_tv);
		select_weight_tv = (TextView) findViewById(R.id.select_weight_tv);
		select_weight2_tv=(TextView) findViewById(R.id.select_weight2_tv);
		select_xh_tv = (TextView) findViewById(R.id.select_xh_tv);
		select_fh_tv = (TextView) findViewById(R.id.select_fh_tv);
		select_xx_tv = (TextView) findViewById(R.id.select_xx_tv);
		// Role 1 weighs its own truck, so the truck row is hidden and the order is fetched at
		// once. Any other role picks from a truck list, and loading that list also requests the
		// first truck's order.
		if (settings.getRoleId()==1) {//普通货车
			select_car_rl.setVisibility(View.GONE);
			getOrder();
		} else {//车队
			select_car_rl.setOnClickListener(this);
			getTrucklist();
		}

	}

	/**
	 * Fetches the logged-in truck's current order with the session token and fills the form from
	 * the first entry of result. Only Status 2 switches to unloading mode; otherwise the form
	 * stays in loading mode with its fields empty.
	 */
	private void getOrder() {
		showProgressDialog();
		MainServerRequest serverRequest = MainServerRequest.getInstance();
		// The listener is set on the shared request object before the call at the end of the
		// method sends the request.
		serverRequest.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if (response.has("ret") && response.getString("ret").equals("0")){
						// With an empty result hasOrder stays false, so every row and the submit
						// button answer with a no-order toast.
						if(response.getJSONArray("result").length()==0){
							select_order_tv.setText("暂无订单");
							return ;
						}
						hasOrder=true;
						JSONObject json=response.getJSONArray("result").getJSONObject(0);
						SerialNo=json.getString("SerialNo");
						OrderId=json.getString("Id");
						Packing =json.getInt("Packing");
						if (!json.getString("UnitName").equals("null")) {
							unit=json.getString("UnitName");
						} else {
							unit="吨";
						}
						weight1=json.getString("LocationWeight");
						// Packing codes above 3 are container orders, so the box number, seal
						// number and box type rows are shown.
						if(Packing>3){
							jzx_ll.setVisibility(View.VISIBLE);
						}
						select_order_tv.setText(SerialNo);
						select_order_tv.setTextColor(Color.BLACK);
						
						// Status 2 is unloading. The loading weight, box number, seal number and
						// spec come from the server, and only the unloading weight is left to
						// enter.
						if(json.getInt("Status")==2){
							titleText.setText("过磅登记——卸货");
							isLocationWeight=false;
							weight2_rl.setVisibility(View.VISIBLE);
							//重量框
							select_weight_tv.setText(weight1+unit);//用发货重量初始化
							select_weight_tv.setTextColor(Color.BLACK);
							select_xh_tv.setText(json.getString("ContainerSn"));
							select_xh_tv.setTextColor(Color.BLACK);
							select_fh_tv.setText(json.getString("ContainerFengSn"));
							select_fh_tv.setTextColor(Color.BLACK);
							// The numeric spec is kept as text for the submit call. The switch
							// only picks its label, and an unknown code gets an empty label.
							ContainerSpec=json.getInt("ContainerSpec")+"";
							switch (json.getInt("ContainerSpec")) {
							case 1:
								select_xx_tv.setText("散装");
								break;
							case 2:
								select_xx_tv.setText("50公斤袋装");
								break;
							case 3:
								select_xx_tv.setText("吨袋");
								break;
							case 4:
								select_xx_tv.setText("20GP集装箱");
								break;
							case 5:
								select_xx_tv.setText("40GP集装箱");
								break;
							case 6:
								select_xx_tv.setText("40HQ集装箱");
								break;
							case 7:
								select_xx_tv.setText("40RH集装箱");
								break;
							default:
								select_xx_tv.setText("");
								break;
							}
							select_xx_tv.setTextColor(Color.BLACK);
						}else{
							if(json.getInt("Packing")==1){
								titleText.setText("过磅登记——装货");
							}
						}
						
					}else{
						// A non-zero ret closes the screen only when isLoginTimeOut reports a
						// session timeout.
						if(isLoginTimeOut(response)) finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					removeProgressDialog();
				}
			}
			
			@Override
			public void requestFailure(String message) {
				Log.v("GetTruckCurrentOrder", message);
				removeProgressDialog();
			}
		});
		serverRequest.GetTruckCurrentOrder(settings.getTokenKey());
	
	}

	@Override
	public void onClick(View view) {
		// Every form row except the truck row checks hasOrder first, so nothing can be edited
		// before an order is loaded.
		switch (view.getId()) {
		case R.id.select_car_rl:
			showSelectDialog(select_car_tv);
			break;
		case R.id.order_rl:
			if (!hasOrder) showToast("暂无订单");
			break;
		case R.id.weight_rl:
			if (!hasOrder) showToast("暂无订单");
			else showWeightDialog(1);
			break;
		case R.id.weight2_rl:
			if (!hasOrder) showToast("暂无订单");
			else showWeightDialog(2);
			break;
		case R.id.xh_rl:
			if (!hasOrder) showToast("暂无订单");
			else showBoxDialog(1);
			break;
		case R.id.fh_rl:
			if (!hasOrder) showToast("暂无订单");
			else showBoxDialog(2);
			break;
		case R.id.xx_rl:
			if (!hasOrder) showToast("暂无订单");
			else if(isLocationWeight){
				showSelectDialog(1);
			}
			break;
		case R.id.checkin_btn:
			// Only role 2 must have picked a truck. Other roles skip this test.
			if (settings.getRoleId() == 2 && !isSelectCar) {
				showToast("请选择车辆");
				return;
			}
			if(!hasOrder){
				showToast("暂无订单");
				return;
			}
			if(check()){
				// Weights are read back from the shown text, which ends in the unit. With unit 吨
				// and text 12.5吨, cutting unit.length() = 1 char leaves 12.5 to send.
				weight1=select_weight_tv.getText().toString().trim();
				weight2=select_weight2_tv.getText().toString().trim();
				// 提交时去掉重量末尾的单位
				if(Packing>3){
					if(isLocationWeight){
						LocationTruckWeighed(OrderId, weight1.substring(0, weight1.length()-unit.length()),
								select_xh_tv.getText().toString().trim(),
								select_fh_tv.getText().toString().trim(),ContainerSpec);
					}else{
						DestinationTruckWeighed(OrderId, weight2.substring(0, weight2.length()-unit.length()),
								select_xh_tv.getText().toString().trim(),
								select_fh_tv.getText().toString().trim(),ContainerSpec);
					}
				}else{
					if(isLocationWeight){//装货
						LocationTruckWeighed(OrderId, weight1.substring(0, weight1.length()-unit.length()), "", "", "0");
					}else{//卸货
						DestinationTruckWeighed(OrderId, weight2.substring(0, weight2.length()-unit.length()), "", "", "0");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Truck picker for team users. A tap shows the plate, stores that truck's member id and loads
	 * its current order, which resets the form for the new truck.
	 */
	public void showSelectDialog(final TextView select) {
		View SelectDialogView = mInflater.inflate(R.layout.select_dialog_view,	null);
		ListView listViewDialog = (ListView) SelectDialogView.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, listName);
		listViewDialog.setAdapter(adapter);
		listViewDialog.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select.setText(listName.get(position));
				truckID =listId.get(position);
				isSelectCar = true;
				jsonList = new JSONArray();
				TruckTeamGetTruckCurrentOrder(truckID);
				removeDialog();
			}
		});
		showDialog(2, SelectDialogView);
	}

	/**
	 * Loads one team truck's current order by member id. It runs after every truck change, so
	 * unlike getOrder it clears hasOrder on an empty result and resets fields and flags for the
	 * mode it picks.
	 */
	private void TruckTeamGetTruckCurrentOrder(String truckID){
		showProgressDialog();
		MainServerRequest serverRequest = MainServerRequest.getInstance();
		serverRequest.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if (response.has("ret") && response.getString("ret").equals("0")){
						if(response.getJSONArray("result").length()==0){
							hasOrder=false;
							select_order_tv.setText("暂无订单");
							return ;
						}
						hasOrder=true;
						JSONObject json=response.getJSONArray("result").getJSONObject(0);
						SerialNo=json.getString("SerialNo");
						OrderId=json.getString("Id");
						Packing =json.getInt("Packing");
						if (!json.getString("UnitName").equals("null")) {
							unit=json.getString("UnitName");
						} else {
							unit="吨";
						}
						weight1=json.getString("LocationWeight");
						if(Packing>3){
							jzx_ll.setVisibility(View.VISIBLE);
						}
						select_order_tv.setText(SerialNo);
						select_order_tv.setTextColor(Color.BLACK);
						// On the team path, Status 1 switches back to loading mode. The unloading
						// row is hidden and the fields are cleared to their hints, together with
						// their flags, so values from a previously chosen truck do not carry over.
						if(json.getInt("Status")==2){
							titleText.setText("过磅登记——卸货");
							isLocationWeight=false;
							weight2_rl.setVisibility(View.VISIBLE);
							// The unloading weight is cleared together with its flag, so a weight
							// typed for the previous truck is not submitted.
							select_weight2_tv.setText(null);
							isSelectWeight2=false;
							//重量框
							select_weight_tv.setText(weight1+unit);//用发货重量初始化
							select_weight_tv.setTextColor(Color.BLACK);
							select_xh_tv.setText(json.getString("ContainerSn"));
							select_xh_tv.setTextColor(Color.BLACK);
							select_fh_tv.setText(json.getString("ContainerFengSn"));
							select_fh_tv.setTextColor(Color.BLACK);
							ContainerSpec=json.getInt("ContainerSpec")+"";
							switch (json.getInt("ContainerSpec")) {
							case 1:
								select_xx_tv.setText("散装");
								break;
							case 2:
								select_xx_tv.setText("50公斤袋装");
								break;
							case 3:
								select_xx_tv.setText("吨袋");
								break;
							case 4:
								select_xx_tv.setText("20GP集装箱");
								break;
							case 5:
								select_xx_tv.setText("40GP集装箱");
								break;
							case 6:
								select_xx_tv.setText("40HQ集装箱");
								break;
							case 7:
								select_xx_tv.setText("40RH集装箱");
								break;
							default:
								select_xx_tv.setText("");
								break;
							}
							select_xx_tv.setTextColor(Color.BLACK);
						}else if(json.getInt("Status")==1){
							titleText.setText("过磅登记——装货");
							isLocationWeight=true;
							weight2_rl.setVisibility(View.GONE);
							select_weight_tv.setText(null);
							select_weight_tv.setHint("请输入装货净重");
							select_xh_tv.setText(null);
							select_xh_tv.setHint("请输入箱号");
							select_fh_tv.setText(null);
							select_fh_tv.setHint("请输入封号");
							select_xx_tv.setText(null);
							select_xx_tv.setHint("请选择箱型");
							isSelectWeight1=isSelectXH=isSelectFH=isSelectXX=false;
						}
						
					}else{
						if(isLoginTimeOut(response)) finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					removeProgressDialog();
				}
			}
			
			@Override
			public void requestFailure(String message) {
				Log.v("GetTruckCurrentOrder", message);
				removeProgressDialog();
			}
		});
		serverRequest.TruckTeamGetTruckCurrentOrder(truckID);
	
	}
	/**
	 * Loads the team's trucks into the index-aligned name and id lists. It then picks the first
	 * truck by showing its plate, requesting its order and marking a truck as selected.
	 */
	private void getTrucklist() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if(response!=null&&response.getString("ret").equals("0")){
						// result is read as text. An empty array reads as [] with two chars, so
						// any text shorter than three counts as no trucks.
						if(response.getString("result").length()<3){
							showToast("尚未添加车辆");
							return;
						}
						arrayTruckList = response.getJSONArray("result");
						for (int i = 0; i < arrayTruckList.length(); i++) {
							listName.add(arrayTruckList.getJSONObject(i).getString("PlateNumber"));
							listId.add(arrayTruckList.getJSONObject(i).getString("MemId"));
						}
						if(listId.size()>0){
							select_car_tv.setText(listName.get(0));
							select_car_tv.setTextColor(Color.BLACK);
							TruckTeamGetTruckCurrentOrder(listId.get(0));
							isSelectCar=true;
						}
					}else{
						if(isLoginTimeOut(response)) finish();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					removeProgressDialog();
				}
			}
			
			@Override
			public void requestFailure(String message) {
				//加载失败
				showToast(message);
				removeProgressDialog();
			}
		});
		request.GetMyTruckList(settings.getTokenKey(), "1");
	}

	/**
	 * Sends the loading weight and container data. On ret 0 it opens AllotRecoed and closes this
	 * screen, and the server's msg is toasted in both branches.
	 */
	private void LocationTruckWeighed(String OrderId, String LocationWeight, String ContainerSn,
			String ContainerFengSn, String ContainerSpec) {
		showProgressDialog();
		MainServerRequest server=MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if(response!=null&&response.has("ret")&&response.getString("ret").equals("0")){
						GBDJActivity.this.startActivity(new Intent(GBDJActivity.this, AllotRecoed.class));
						finish();
					}else{
						if(isLoginTimeOut(response)) finish();
					}
					showToast(response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					removeProgressDialog();
				}
			}
			
			@Override
			public void requestFailure(String message) {
				removeProgressDialog();
				showToast("请求失败！");
			}
		});
		server.LocationTruckWeighed(OrderId, LocationWeight, ContainerSn, ContainerFengSn, ContainerSpec);
	}
	/**
	 * Same flow as LocationTruckWeighed, but sends the unloading weight through the unloading
	 * call.
	 */
	private void DestinationTruckWeighed(String OrderId, String DestinationWeight, String ContainerSn,
			String ContainerFengSn, String ContainerSpec) {
		showProgressDialog();
		MainServerRequest server=MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if(response!=null&&response.has("ret")&&response.getString("ret").equals("0")){
						GBDJActivity.this.startActivity(new Intent(GBDJActivity.this, AllotRecoed.class));
						finish();
					}else{
						if(isLoginTimeOut(response)) finish();
					}
					showToast(response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					removeProgressDialog();
				}
			}
			
			@Override
			public void requestFailure(String message) {
				removeProgressDialog();
				showToast("请求失败！");
			}
		});
		server.DestinationTruckWeighed(OrderId, DestinationWeight, ContainerSn, ContainerFengSn, ContainerSpec);
	}

	/**
	 * Returns true only when the weight for the current mode has been entered, plus box number,
	 * seal number and box type for container orders in loading mode. A missing unloading weight
	 * also opens its dialog again.
	 */
	private boolean check() {
		if(isLocationWeight&&!isSelectWeight1){
			showToast("请输入装货净重");
		}else if(!isLocationWeight&&!isSelectWeight2){
			Toast.makeText(GBDJActivity.this, "请输入卸货净重", Toast.LENGTH_SHORT).show();
			showWeightDialog(2);
		}else{
			if (Packing > 3) {
				if (isLocationWeight && !isSelectXH) {
					showToast("请输入箱号");
					return false;
				} else if (isLocationWeight && !isSelectFH) {
					showToast("请输入封号");
					return false;
				} else if (isLocationWeight && !isSelectXX) {
					showToast("请选择箱型");
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Weight entry dialog. Type 1 is the loading weight and type 2 the unloading weight, and the
	 * chosen unit is shown beside the input.
	 */
	private void showWeightDialog(final int type) {
		// In unloading mode the loading weight comes from the order and stays fixed.
		if(type==1&&!isLocationWeight) return;
		
		View dialogView = mInflater.inflate(R.layout.weight_dialog, null);
		TextView textView1=(TextView)dialogView.findViewById(R.id.textView1);
		TextView textView2=(TextView)dialogView.findViewById(R.id.textView2);
		
		if(type==1){
			textView1.setText("装货净重");
		}else{
			textView1.setText("卸货净重");
		}
		textView2.setText(unit);
		final EditText editText1 = (EditText) dialogView.findViewById(R.id.editText1);
		Button button=(Button)dialogView.findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input is refused and the dialog stays open.
				if (editText1.getText().toString().trim().length() < 1) {
					showToast("数量不能为空");
				} else {
					if(type==1){
						// The unit is added to the shown text. On submit, it is cut off again.
						select_weight_tv.setText(editText1.getText() + unit);
						select_weight_tv.setTextColor(Color.BLACK);
						isSelectWeight1=true;
					}else{
						select_weight2_tv.setText(editText1.getText() + unit);
						select_weight2_tv.setTextColor(Color.BLACK);
						isSelectWeight2=true;
					}
					removeDialog();
				}
			}
		});
		showDialog(2, dialogView);
	}

	/**
	 * Text dialog for the box number (type 1) or the seal number (type 2). In unloading mode both
	 * come from the order, so it returns at once.
	 */
	private void showBoxDialog(final int type) {
		if(!isLocationWeight) return;
		
		View selectDialogView = mInflater.inflate(R.layout.box_dialog, null);
		Button ok = (Button) selectDialogView.findViewById(R.id.button1);
		final EditText editText = (EditText) selectDialogView.findViewById(R.id.editText1);
		TextView textView1=(TextView)selectDialogView.findViewById(R.id.textView1);
		if(type==1)textView1.setText("箱号");
		else textView1.setText("封号");
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editText.getText().toString().trim().length() < 1) {
					showToast("不能为空");
				} else {
					if(type==1){
						select_xh_tv.setText(editText.getText().toString().trim());
						select_xh_tv.setTextColor(Color.BLACK);
						isSelectXH = true;
					}else{
						select_fh_tv.setText(editText.getText().toString().trim());
						select_fh_tv.setTextColor(Color.BLACK);
						isSelectFH = true;
					}
					removeDialog();
				}
			}
		});
		showDialog(2, selectDialogView);
	}
	/**
	 * Box type picker. The dialog is built here but shown by GetPackingTypeList once the types
	 * arrive.
	 */
	private void showSelectDialog(int type) {
		View selectDialogView = mInflater.inflate(R.layout.select_dialog_view, null);
		GetPackingTypeList(selectDialogView);
		ListView lView = (ListView) selectDialogView.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, packingName);
		lView.setAdapter(adapter);
		lView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select_xx_tv.setText(packingName.get(position));
				select_xx_tv.setTextColor(Color.BLACK);
				isSelectXX = true;
				// ContainerSpec takes the packing id at the same index, and a container submit
				// sends that id.
				ContainerSpec=packingId.get(position);
				removeDialog();
			}
		});
	}

	/**
	 * Fetches the packing types, replaces both lists and then shows the dialog that was passed in.
	 * An error reply shows the server's msg instead.
	 */
	private void GetPackingTypeList(final View selectDialogView){
		MainServerRequest server=MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if(response!=null&&response.has("ret")&&response.getString("ret").equals("0")){
						JSONArray array = response.getJSONArray("result");
						packingName.clear();
						packingId.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							packingName.add(json.getString("Name"));
							packingId.add(json.getString("Id"));
						}
						// The dialog is shown only after the lists are filled. The adapter was
						// built on packingName before the reply, so it sees the new entries.
						showDialog(2, selectDialogView);
					}else{
						showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestFailure(String message) {
				
			}
		});
		server.GetPackingTypeList();
	}
}
