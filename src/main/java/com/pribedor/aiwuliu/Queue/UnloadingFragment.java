/*
 * Shows a form for choosing the unloading location and cargo, then asks the activity to place the
 * user in the queue. City, wharf, wharf area and berth are chosen through the activity's select
 * dialog, using a level index from 0 to 3. Company and goods are typed into auto-complete fields
 * whose suggestions come from the activity's value lists. The confirm button passes all six fields
 * to the activity's queue method with the argument "2". All data and dialogs live in the activity,
 * and this fragment only wires the views to it.
 */
package com.pribedor.aiwuliu.Queue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.view.unit.ArrayAdapter;

public class UnloadingFragment extends Fragment implements View.OnClickListener {

	private View view;
	/**
	 * These views are public, so code outside the fragment can read or set the chosen values.
	 */
	public TextView select_city_tv, select_wharfArea_tv, select_wharf_tv,
			select_wharfBerth_tv;
	public AutoCompleteTextView company_actv, good_actv;
	private RelativeLayout city_rl, wharf_rl, wharfArea_rl, wharfBerth_rl,
			company_rl, goodName_rl;
	private Button confirm_queue_btn;
	private QueueActivity activity;

	public UnloadingFragment(QueueActivity activity){
		this.activity = activity;
	}

	public UnloadingFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken from the attached activity rather than the constructor argument, so a fragment
		// rebuilt through the no-argument constructor still works.
		activity = (QueueActivity) getActivity();
		view = inflater.inflate(R.layout.unloading_fragment, null);
		initWidget();
		return view;
	}

	private void initWidget() {
		city_rl = (RelativeLayout) view.findViewById(R.id.city_rl);
		wharf_rl = (RelativeLayout) view.findViewById(R.id.wharf_rl);
		wharfArea_rl = (RelativeLayout) view.findViewById(R.id.wharfArea_rl);
		wharfBerth_rl = (RelativeLayout) view.findViewById(R.id.wharfBerth_rl);
		company_rl = (RelativeLayout) view.findViewById(R.id.company_rl);
		goodName_rl = (RelativeLayout) view.findViewById(R.id.goodName_rl);
		confirm_queue_btn = (Button) view.findViewById(R.id.confirm_queue_btn);
		city_rl.setOnClickListener(this);
		wharf_rl.setOnClickListener(this);
		wharfArea_rl.setOnClickListener(this);
		wharfBerth_rl.setOnClickListener(this);
		company_rl.setOnClickListener(this);
		goodName_rl.setOnClickListener(this);
		confirm_queue_btn.setOnClickListener(this);

		select_city_tv = (TextView) view.findViewById(R.id.select_city_tv);
		select_wharf_tv = (TextView) view.findViewById(R.id.select_wharf_tv);
		select_wharfArea_tv = (TextView) view
				.findViewById(R.id.select_wharfArea_tv);
		select_wharfBerth_tv = (TextView) view
				.findViewById(R.id.select_wharfBerth_tv);
		company_actv = (AutoCompleteTextView) view
				.findViewById(R.id.company_actv);
		good_actv = (AutoCompleteTextView) view.findViewById(R.id.good_actv);
		getDataAutoCompleteTextView();
	}

	/**
	 * Builds one adapter per field over the activity's companyValues and goodValues lists, so
	 * these lists must be ready before the view is created.
	 */
	private void getDataAutoCompleteTextView() {
		// 初始化AutoCompleteTextView中获取的数据
		ArrayAdapter<String> companyAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_dropdown_item_1line, activity.companyValues);
		company_actv.setAdapter(companyAdapter);
		// Android treats a threshold of zero or less as one. The focus listener below therefore
		// opens the full list with showDropDown, without waiting for typing.
		company_actv.setThreshold(0);
		company_actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					company_actv.showDropDown();
				}
			}

		});

		ArrayAdapter<String> goodAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_dropdown_item_1line, activity.goodValues);
		good_actv.setAdapter(goodAdapter);
		good_actv.setThreshold(0);
		good_actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					good_actv.showDropDown();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_rl:
			activity.showSelectDialog(select_city_tv, select_wharf_tv,
					select_wharfArea_tv, select_wharfBerth_tv, 0);
			break;
		case R.id.wharf_rl:
			// The wharf row does nothing while the activity's wharf list is empty. The area and
			// berth rows below follow the same rule with their own lists.
			if (activity.wharf.size() == 0)
				return;
			// All four text views go to every call, and only the last argument picks the level: 0
			// city, 1 wharf, 2 wharf area, 3 berth.
			activity.showSelectDialog(select_city_tv, select_wharf_tv,
					select_wharfArea_tv, select_wharfBerth_tv, 1);
			break;
		case R.id.wharfArea_rl:
			if (activity.wharfArea.size() == 0)
				return;
			activity.showSelectDialog(select_city_tv, select_wharf_tv,
					select_wharfArea_tv, select_wharfBerth_tv, 2);
			break;
		case R.id.wharfBerth_rl:
			if (activity.wharfBerth.size() == 0)
				return;
			activity.showSelectDialog(select_city_tv, select_wharf_tv,
					select_wharfArea_tv, select_wharfBerth_tv, 3);
			break;
		case R.id.confirm_queue_btn:
			// Sends the four chosen place views and the two typed fields. This fragment does no
			// checks of its own before queuing.
			activity.queue(select_city_tv, select_wharf_tv, select_wharfArea_tv,
					select_wharfBerth_tv, company_actv, good_actv, "2");
			break;

		default:
			break;
		}
	}
}
