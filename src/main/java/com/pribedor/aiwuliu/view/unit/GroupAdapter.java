/*
 * Subclasses supply getGroupCount, getGroup and bind. getGroupView inflates the layout or reuses a
 * recycled row and hands it to bind. Every child method reports none, so no group ever expands
 * into children.
 */
package com.pribedor.aiwuliu.view.unit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import org.json.JSONException;

/**
 * An ExpandableListAdapter whose groups are plain rows with no children, each shown in one layout.
 */
public abstract class GroupAdapter extends BaseExpandableListAdapter {

	protected final Context context;
	private final LayoutInflater inflater;
	private final int layout;

	protected GroupAdapter(Context context, int layout) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
	}

	/** Sets the text of the TextView id in row. */
	protected static void text(View row, int id, CharSequence text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/** Fills row, a view of the layout, with the group at position. */
	protected abstract void bind(View row, int position) throws JSONException;

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row still holds another group's text, so bind has to set every view it uses.
		View row = convertView != null ? convertView : inflater.inflate(layout, parent, false);
		try {
			bind(row, groupPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and shift when rows move, hence hasStableIds returns false.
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
