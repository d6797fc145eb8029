/*
 * Turns each JSON object in the array it is given into one row of an expandable list, with no
 * child rows under any group. Row views are reused through a ViewHolder kept in the view's tag,
 * and each row's numeric Status field is shown as the label at that index.
 */
package com.pribedor.aiwuliu.CarUser;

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

public class AllotRecordAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private JSONArray array=new JSONArray();
	/**
	 * The numeric Status of a record is the index into this array, so "0" shows the first label
	 * and "5" the last.
	 */
	private String []Status={"未付款","已付款","装货完成","卸货完成","已取消,未退款","已取消"};
	
	public AllotRecordAdapter(Context context,JSONArray array) {   
		this.context=context;
		// The caller's array is kept, not copied, so getGroupCount reads its current length and
		// rows appended later appear once the adapter is notified.
		this.array=array;
		inflater = LayoutInflater.from(context);
		
    } 
	
	static class ViewHolder{
		TextView SerialNo;
    	TextView LocationCityName;
    	TextView DestinationCityName;
    	TextView GoodsName;
    	TextView PlateNumber;
    	TextView addTime;
    	TextView Status; 
	}
	  

	@Override
	public int getGroupCount() {
		return array.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children, groups never open to show anything.
		return 0;
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		// On an out-of-range position or a non-object entry this prints the trace and returns
		// null.
		JSONObject json = null;
		try {
			json = array.getJSONObject(groupPosition);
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
		
        // The id is the position itself; hasStableIds is false, so ids aren't relied on across
        // changes.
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
		// A view is inflated and its TextViews looked up only when no recycled view is passed in.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.allot_record_item, null);
			holder.SerialNo = (TextView)convertView.findViewById(R.id.orderId);
            holder.Status = (TextView) convertView.findViewById(R.id.Status);
            holder.LocationCityName= (TextView) convertView.findViewById(R.id.cfd);
            holder.DestinationCityName = (TextView) convertView.findViewById(R.id.mdd);
            holder.PlateNumber = (TextView) convertView.findViewById(R.id.cph);
            holder.GoodsName= (TextView) convertView.findViewById(R.id.goodsName);
            holder.addTime = (TextView) convertView.findViewById(R.id.addTime);                    
            convertView.setTag(holder); 
				
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key throws, the catch takes it, and the fields after it keep whatever text the
		// reused view last had.
		try {  
			holder.SerialNo.setText(array.getJSONObject(groupPosition).get("SerialNo").toString());
			holder.LocationCityName.setText(array.getJSONObject(groupPosition).get("LocationCityName").toString());
			holder.DestinationCityName.setText(array.getJSONObject(groupPosition).get("DestinationCityName").toString());
			holder.PlateNumber.setText(array.getJSONObject(groupPosition).get("PlateNumber").toString());
			holder.GoodsName.setText(array.getJSONObject(groupPosition).get("GoodName").toString());
			holder.addTime.setText(array.getJSONObject(groupPosition).get("AddTime").toString());
      
			// "3" parses to 3 and shows Status[3]; a value outside 0 to 5 throws an index error
			// that the catch below takes.
			int status=Integer.parseInt(array.getJSONObject(groupPosition).get("Status").toString());
			holder.Status.setText(Status[status]);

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
