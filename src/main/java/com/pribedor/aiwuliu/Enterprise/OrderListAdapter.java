/*
 * Shows one group row per JSON object in the given array, inside an expandable list that never has
 * children. getGroupView inflates the row once, keeps its text views in a ViewHolder tag for
 * reuse, and fills them from the object's plate, status, truck type, contact, load and company
 * keys. The numeric Status picks a label from State.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 这个适配器是根据车主的状态不同来显示那个订单
 */
public class OrderListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private JSONArray array=new JSONArray();
	/**
	 * Labels for status codes 0 to 5, in order; a code is used directly as the index.
	 */
	private String State[]={"未付款","已下单","装货完成","卸货完成","已取消，未退款","已取消"};
	
	public OrderListAdapter(Context context,JSONArray array){
		this.context=context;
		this.array=array;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getGroupCount() {
		return array.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports zero children, so rows never expand and the child methods are not
		// used.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null when the position has no JSON object, because the exception is caught.
		JSONObject json=null;
		try {
			 json=array.getJSONObject(groupPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given; otherwise the holder saved in
		// its tag gives the same text views.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.truckitem, null);
			holder.Cph=(TextView)convertView.findViewById(R.id.Cph);
			holder.Status=(TextView)convertView.findViewById(R.id.Status);
			holder.type=(TextView)convertView.findViewById(R.id.type);
			holder.people=(TextView)convertView.findViewById(R.id.people);
			holder.weight=(TextView)convertView.findViewById(R.id.weight);
			holder.enterprise=(TextView)convertView.findViewById(R.id.enterprise);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		try {
			holder.Cph.setText(array.getJSONObject(groupPosition).get("PlateNumber").toString());
			// Status is turned into a string and parsed, so both 2 and "2" give index 2, the third
			// label.
			int num=Integer.parseInt(""+array.getJSONObject(groupPosition).get("Status"));
			holder.Status.setText(State[num]);
			holder.type.setText(array.getJSONObject(groupPosition).get("TruckTypeName").toString());
			String peo=array.getJSONObject(groupPosition).get("ContactMen").toString()+"（"+array.getJSONObject(groupPosition).get("TruckTelephone").toString()+"）";
			holder.people.setText(peo);
			holder.weight.setText(array.getJSONObject(groupPosition).get("CarLoad").toString());
			holder.enterprise.setText(array.getJSONObject(groupPosition).get("BeAttached").toString());//挂靠公司
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
