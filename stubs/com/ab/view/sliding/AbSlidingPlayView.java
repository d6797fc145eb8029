/*
 * Stand-in for the AndBase library's carousel, which no registry serves: pages in a ViewPager that
 * turn by themselves once started, with a row of page marks below them.
 */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends LinearLayout {

	/** How long a page stays before the next one turns in, in milliseconds. */
	private static final int PLAY_DELAY = 5000;

	private final List<View> pages = new ArrayList<View>();
	private final ViewPager pager;
	private final LinearLayout pageLine;
	private final Handler handler = new Handler();
	private AbOnItemClickListener itemClickListener;
	private boolean playing;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (playing && pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
				handler.postDelayed(this, PLAY_DELAY);
			}
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markPage(position);
			}
		});
		pageLine = new LinearLayout(context);
		super.addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(pageLine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Adds view as the next page; a tap on it goes to the item click listener with its position. */
	@Override
	public void addView(View view) {
		final int position = pages.size();
		pages.add(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(position);
				}
			}
		});
		TextView mark = new TextView(getContext());
		mark.setText("●");
		mark.setPadding(4, 0, 4, 0);
		pageLine.addView(mark);
		pager.getAdapter().notifyDataSetChanged();
		markPage(pager.getCurrentItem());
	}

	private void markPage(int position) {
		for (int i = 0; i < pageLine.getChildCount(); i++) {
			((TextView) pageLine.getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	public void setPageLineHorizontalGravity(int gravity) {
		pageLine.setGravity(gravity);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void startPlay() {
		handler.removeCallbacks(turn);
		playing = true;
		handler.postDelayed(turn, PLAY_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		playing = false;
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
