package com.pribedor.aiwuliu.Queue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.sliding.AbSlidingTabView;
import com.pribedor.aiwuliu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue tab: the loading form, the unloading form and the user's own queue (page 2) under a
 * row of tab titles.
 */
public class QueueSituationFragment extends Fragment {

	/** QueueFragment listens to its page changes. */
	public AbSlidingTabView mAbSlidingTabView;
	private QueueActivity activity;

	public QueueSituationFragment(QueueActivity activity) {
		this.activity = activity;
	}

	public QueueSituationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (QueueActivity) getActivity();
		View view = inflater.inflate(R.layout.queue_situation_fragment, null);
		mAbSlidingTabView = (AbSlidingTabView) view.findViewById(R.id.mAbSlidingTabView);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new LoadingFragment(activity));
		fragments.add(new UnloadingFragment(activity));
		fragments.add(new QueueFragment(activity));
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("装货排队");
		tabTexts.add("卸货排队");
		tabTexts.add("我的排队");
		mAbSlidingTabView.addItemViews(fragments, tabTexts);
		return view;
	}
}
