/*
 * Rows open selection dialogs run by the hosting QueueActivity, and the confirm button hands every
 * chosen and typed value to that activity's queue method. onCreateView inflates the layout, takes
 * the host from getActivity and wires the rows and text fields in initWidget. The company and
 * goods fields get dropdown adapters built over the activity's companyValues and goodValues lists.
 * The city dialog always opens; the wharf, area and berth dialogs open only when the host's
 * matching list has entries.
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

/**
 * A form for choosing city, wharf, area, berth, company and goods. Every dialog and data list
 * comes from the QueueActivity that holds it.
 */
public class LoadingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity. It is set again in onCreateView, so a fragment built with the empty
	 * constructor, as the system does when it recreates one, still ends up with its host.
	 */
	private QueueActivity activity;

	private RelativeLayout city_rl;
	private RelativeLayout wharf_rl;
	private RelativeLayout wharfArea_rl;
	private RelativeLayout wharfBerth_rl;
	private RelativeLayout company_rl,goodName_rl;
	private Button confirm_queue_btn;

	private View view;
	public TextView select_city_tv;
	public TextView select_wharf_tv;
	public TextView select_wharfArea_tv;
	public TextView select_wharfBerth_tv;
	public AutoCompleteTextView company_actv,good_actv;
	public LoadingFragment(QueueActivity activity) {
		this.activity = activity;
	}

	public LoadingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a QueueActivity, or this cast throws ClassCastException.
		activity = (QueueActivity) getActivity();
		// Inflated without a parent, so the layout params on the XML root are not applied.
		view = inflater.inflate(R.layout.loading_fragment, null);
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
		good_actv = (AutoCompleteTextView) view
				.findViewById(R.id.good_actv);
	
		
		// The adapters keep companyValues and goodValues by reference, so names that the activity
		// adds later are offered too.
		getDataAutoCompleteTextView();
		
	}
	/**
	 * 实例化公司名称和货物名称
	 */
	private void getDataAutoCompleteTextView() {
		// 公司名称
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_dropdown_item_1line,
				activity.companyValues);
		company_actv
				.setAdapter(adapter);
		// Threshold 0, together with the focus listener, opens the list as soon as the field gains
		// focus, before any text is typed.
		company_actv
				.setThreshold(0);// android:completionThreshold=""属性设置
		company_actv
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						// Only gaining focus opens the list; losing focus does nothing.
						if (hasFocus) {
							company_actv.showDropDown();
						}
					}
				});

		// 货物名称
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity,
				android.R.layout.simple_dropdown_item_1line,
				activity.goodValues);
		// Same setup as the company field, over goodValues.
		good_actv.setAdapter(adapter1);
		good_actv.setThreshold(0);// android:completionThreshold=""属性设置
		good_actv
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							good_actv.showDropDown();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The last argument tells showSelectDialog which level to choose: 0 city, 1 wharf, 2 area,
		// 3 berth. All four text views are passed each time.
		switch (v.getId()) {
		case R.id.city_rl:
			activity.showSelectDialog(select_city_tv, select_wharf_tv,
					select_wharfArea_tv, select_wharfBerth_tv, 0);
			break;
		case R.id.wharf_rl:
			// The click does nothing while the host's list for this level is empty; the area and
			// berth rows below follow the same rule.
			if (activity.wharf.size() != 0) {
				activity.showSelectDialog(select_city_tv, select_wharf_tv,
						select_wharfArea_tv, select_wharfBerth_tv, 1);
			}
			break;
		case R.id.wharfArea_rl:
			if (activity.wharfArea.size() != 0) {
				activity.showSelectDialog(select_city_tv, select_wharf_tv,
						select_wharfArea_tv, select_wharfBerth_tv, 2);
			}
			break;
		case R.id.wharfBerth_rl:
			if (activity.wharfBerth.size() != 0) {
				activity.showSelectDialog(select_city_tv, select_wharf_tv,
						select_wharfArea_tv, select_wharfBerth_tv, 3);
			}
			break;
		case R.id.confirm_queue_btn:
			// Submits the four selections and both typed names, with the fixed argument "1".
			activity.queue(select_city_tv, select_wharf_tv,
					select_wharfArea_tv, select_wharfBerth_tv, company_actv,good_actv,
					"1");
			break;
		}
	}

}
