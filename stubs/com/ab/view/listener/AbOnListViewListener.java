/*
 * Stand-in for the AndBase library's pull-list listener, which no registry serves.
 */
package com.ab.view.listener;

public interface AbOnListViewListener {

	/** The list was pulled down at its top. */
	public void onRefresh();

	/** The list's "load more" footer was reached. */
	public void onLoadMore();
}
