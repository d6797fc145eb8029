/*
 * Filtering builds a new list of matches from a copy of objects and points shown at it. shown
 * starts as objects itself, and getCount, getItem and getView all read shown.
 */
package com.pribedor.aiwuliu.view.unit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter for AutoCompleteTextView whose filter keeps the items that contain the typed text
 * anywhere, not only at their start. The list is kept by reference, so items added later are
 * offered too.
 */
public class ArrayAdapter<T> extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final int resource;
	private final List<T> objects;
	private List<T> shown;

	public ArrayAdapter(Context context, int resource, List<T> objects) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.objects = objects;
		// Until the first filter, shown is objects itself. After one it is a snapshot, so items
		// added later appear only when the filter runs again.
		this.shown = objects;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public T getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView, since both recycled and new rows are cast to it.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(resource, parent, false));
		view.setText(String.valueOf(getItem(position)));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Null gives empty text, which every item contains, so all items match.
				String text = constraint == null ? "" : constraint.toString().toLowerCase();
				List<T> matches = new ArrayList<T>();
				// Works on a copy because Filter runs this on a worker thread while the screen may
				// add to objects.
				for (T item : new ArrayList<T>(objects)) {
					// Case is ignored on both sides: typing port keeps Qinzhou Port and drops
					// Beihai.
					if (String.valueOf(item).toLowerCase().contains(text)) {
						matches.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				shown = (List<T>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
