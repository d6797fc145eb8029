/*
 * Stand-in for the AndBase library's pull-to-refresh list, which no registry serves: an
 * ExpandableListView that asks for a refresh when it is pulled down at its top, and for more rows
 * when its footer is tapped.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullExpandableListView extends ExpandableListView {

	/** How far, in pixels, the list must be pulled down for a refresh. */
	private static final int PULL_DISTANCE = 100;

	private AbOnListViewListener listener;
	private final TextView header;
	private final TextView footer;
	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float downY = -1;

	public AbPullExpandableListView(Context context) {
		this(context, null);
	}

	public AbPullExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context, "下拉刷新");
		footer = row(context, "点击加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadEnable && !loading && listener != null) {
					loading = true;
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		header.setVisibility(GONE);
	}

	private static TextView row(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 20, 0, 20);
		return row;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("点击加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			boolean pulled = downY >= 0 && ev.getY() - downY > PULL_DISTANCE
					&& getFirstVisiblePosition() == 0;
			downY = -1;
			if (pulled && refreshEnable && !refreshing && listener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				header.setVisibility(VISIBLE);
				listener.onRefresh();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
