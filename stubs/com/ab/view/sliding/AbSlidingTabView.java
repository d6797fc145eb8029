/*
 * Stand-in for the AndBase library's tab view, which no registry serves: a row of tab titles over a
 * ViewPager of fragments, held by the activity's fragment manager; a tap on a title turns to its page.
 */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingTabView extends LinearLayout {

	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final LinearLayout tabLine;
	private final ViewPager pager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public AbSlidingTabView(Context context) {
		this(context, null);
	}

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabLine = new LinearLayout(context);
		pager = new ViewPager(context);
		// FragmentPagerAdapter puts the pages in the container with this id.
		pager.setId(View.generateViewId());
		pager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		addView(tabLine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** Adds the fragments as pages, each under the tab title of the same index. */
	public void addItemViews(List<Fragment> pages, List<String> tabTexts) {
		for (int i = 0; i < pages.size(); i++) {
			final int position = fragments.size();
			fragments.add(pages.get(i));
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabLine.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pager.getAdapter().notifyDataSetChanged();
		markTab(pager.getCurrentItem());
	}

	private void markTab(int position) {
		for (int i = 0; i < tabLine.getChildCount(); i++) {
			((TextView) tabLine.getChildAt(i)).setTextColor(i == position ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
		}
	}

	/** The listener hears the page changes; the tab titles follow them in any case. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
}
