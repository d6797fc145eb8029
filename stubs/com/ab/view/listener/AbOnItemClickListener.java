/*
 * Stand-in for the AndBase library's carousel click listener, which no registry serves.
 */
package com.ab.view.listener;

public interface AbOnItemClickListener {

	/** The page at position was tapped. */
	public void onClick(int position);
}
