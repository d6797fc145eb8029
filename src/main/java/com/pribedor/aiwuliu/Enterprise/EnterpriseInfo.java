/*
 * Shows the signed-in enterprise user's company name, company telephone and audit state on a
 * screen titled 货主信息. onCreate loads the layout, wires the back image and then calls init. init
 * reads the user from settings and fills the text views. Clicks on the three ll rows and the back
 * image all reach onClick, which acts only on the back image by closing the screen.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;

/**
 * 货主信息
 */
public class EnterpriseInfo extends AbsActivity implements OnClickListener {

	private TextView telephone;
	private TextView state;
	private View ll3;
	private View ll1;
	private TextView enterprise_name;
	private TextView title;
	private ImageView back;
	private View ll2;
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_info);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("货主信息");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		enterprise_name = (TextView) findViewById(R.id.enterprise_name);
		state = (TextView) findViewById(R.id.state);
		status = (TextView) findViewById(R.id.status);
		telephone = (TextView) findViewById(R.id.telephone);

		ll1 = findViewById(R.id.ll1);
		ll2 = findViewById(R.id.ll2);
		ll3 = findViewById(R.id.ll3);

		// These rows share onClick, but their ids fall to its default branch, so clicking them
		// does nothing.
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);

		status.setText("货主");

		// The user is used without a null check, so settings must already hold an enterprise user
		// before this screen opens.
		EnterpriseObject eo = settings.getEnterpriseUser();
		enterprise_name.setText(eo.CompanyName);
		telephone.setText(eo.CompanyTelephone);
		// The audit label is set only when Audit is present; otherwise the layout's own text
		// stays. An Audit of "1" means audited and also switches to the highlighted background.
		if (eo.Audit != null) {
			if (eo.Audit.equals("1")) {
				state.setText("已审核");
				state.setBackgroundResource(R.drawable.radius_bg_yes);
			} else {
				state.setText("未审核");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			this.finish();
			break;
		default:
			break;
		}
	}
}
