/*
 * Adapts a JSONArray of goods-source entries to an expandable list that has groups only. Each
 * group row is one array entry, and no child rows are ever reported. The array reference given to
 * the constructor is kept as is. Rows appended to it by its owner appear after
 * notifyDataSetChanged. getGroupView reuses recycled rows through a ViewHolder tag and fills each
 * field from the entry's JSON keys.
 */
package com.pribedor.aiwuliu.GoodsSourceInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;

import org.json.JSONArray;

public class GoodsSourceAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten with the Id of every row as it is bound. Nothing in this class reads it back.
     */
    private String goodsId = "";
    /**
     * Unit name of the row being bound. It is reused as the suffix for weight, surplus and price
     * within that same call.
     */
    private String unit = "";
    private JSONArray array = new JSONArray();

    public GoodsSourceAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the ten TextViews of one inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView name, shifadi, mudidi, zongliang, shengyushuliang, price, mtycs,
                ybzcs, time, time2;
    }

    /**
     * One group per array entry. An empty array lets the list show its empty view.
     */
    public int getGroupCount() {
        return array.length();
    }

    /**
     * Zero children for every group, so getChild, getChildId and getChildView are never needed for
     * real rows.
     */
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    /**
     * Returns null, so callers cannot get the entry through getGroup. It must be read from the
     * array by position.
     */
    public Object getGroup(int groupPosition) {
        return null;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * With hasStableIds false, the position-based ids from getGroupId are not treated as stable
     * when the data changes.
     */
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("NewApi")
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder attached with setTag. A recycled row gets its
        // holder back from getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.goodssource_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.shifadi = (TextView) convertView.findViewById(R.id.shifadi);
            holder.mudidi = (TextView) convertView.findViewById(R.id.mudidi);
            holder.zongliang = (TextView) convertView
                    .findViewById(R.id.zongliang);
            holder.shengyushuliang = (TextView) convertView
                    .findViewById(R.id.shengyushuliang);
            holder.price = (TextView) convertView.findViewById(R.id.prise);
            holder.mtycs = (TextView) convertView.findViewById(R.id.mtycs);
            holder.ybzcs = (TextView) convertView.findViewById(R.id.ybzcs);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.time2 = (TextView) convertView.findViewById(R.id.time2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any missing key or failed lookup is caught here. The row keeps whatever text was set
        // before the failure, including text left over from a recycled row.
        try {
            holder.name.setText(array.getJSONObject(groupPosition).get("Name")
                    + "(" + array.getJSONObject(groupPosition).get("PackingTypeName")
                    + ")");
            holder.shifadi.setText(array.getJSONObject(groupPosition)
                    .get("LocationCityName").toString());
            holder.mudidi.setText(array.getJSONObject(groupPosition)
                    .get("DestinationCityName").toString());
            // Concatenating with "" turns a JSON null or a missing unit name into text instead of
            // calling toString on it.
            unit = array.getJSONObject(groupPosition).get("UnitName") + "";
            holder.zongliang.setText(array.getJSONObject(groupPosition)
                    .get("Weight").toString() + unit);
            holder.shengyushuliang.setText(array.getJSONObject(groupPosition)
                    .get("Surplus").toString() + unit);
            holder.price.setText("￥"
                    + array.getJSONObject(groupPosition).get("Price")
                    .toString() + "/" + unit);
            holder.mtycs.setText(array.getJSONObject(groupPosition)
                    .get("NeedTruckNum").toString());
            holder.ybzcs.setText(array.getJSONObject(groupPosition)
                    .get("OrderCount").toString());
            String beginTime = array.getJSONObject(groupPosition)
                    .get("BeginTime").toString().replace("T", " ");
            // Keeps the first ten characters, which is the date part of a value shaped like
            // yyyy-MM-ddTHH:mm:ss. A shorter value throws and is caught below.
            beginTime = beginTime.substring(0, 10);
            holder.time.setText(beginTime);
            String addTime = array.getJSONObject(groupPosition).get("AddTime")
                    .toString().replace("T", " ");
            holder.time2.setText(addTime);
            goodsId = array.getJSONObject(groupPosition).get("Id").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Never called for real rows, since every group reports zero children.
     */
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        return null;

    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
