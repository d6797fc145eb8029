/*
 * Shows a read-only summary of the stored profile: role, review state, phone, plate number and
 * fleet name, chosen by the role held in settings. Each field is filled once from settings when
 * the screen is created, with no server request. The rows are registered for clicks, but onClick
 * acts only on the back image.
 */
package com.pribedor.aiwuliu.CarUser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;

public class MeInfoActivity extends AbsActivity implements View.OnClickListener {

	private TextView status_tv;// 状态（司机/车主）
	private TextView state_tv;// 审核状态
	private TextView telephone_tv;// 联系电话
	private TextView cp_tv;// 车牌号
	private TextView company_tv;
	private LinearLayout jslx_ll, telephone_ll, cpbh_ll, company_ll,
			qxcl_ll;
	private TextView qxcl_tv;
	private TextView titleText;
	ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_info);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("个人信息");
		backImageView = (ImageView) findViewById(R.id.fanhuiImage);
		backImageView.setOnClickListener(this);
		initWidget();
	}

	/**
	 * Views are bound before initData fills them. The listeners are attached afterwards.
	 */
	private void initWidget() {
		status_tv = (TextView) findViewById(R.id.status_tv);
		state_tv = (TextView) findViewById(R.id.state_tv);
		telephone_tv = (TextView) findViewById(R.id.telephone_tv);
		cp_tv = (TextView) findViewById(R.id.cp_tv1);
		company_tv = (TextView) findViewById(R.id.company_tv1);
		qxcl_tv = (TextView) findViewById(R.id.qxcl_tv);
		jslx_ll = (LinearLayout) findViewById(R.id.jslx_ll);
		telephone_ll = (LinearLayout) findViewById(R.id.telephone_ll);
		cpbh_ll = (LinearLayout) findViewById(R.id.cpbh_ll);
		company_ll = (LinearLayout) findViewById(R.id.company_ll);
		qxcl_ll = (LinearLayout) findViewById(R.id.qxcl_ll);
		initData();
		jslx_ll.setOnClickListener(this);
		telephone_ll.setOnClickListener(this);
		cpbh_ll.setOnClickListener(this);
		company_ll.setOnClickListener(this);
		qxcl_ll.setOnClickListener(this);
	}

	/**
	 * Role 1 shows the driver record and role 2 the owner record. Any other role leaves the layout
	 * defaults. Any exception is caught silently, and views not yet filled keep their defaults.
	 */
	private void initData() {
		try {
			if (settings.getRoleId() == 1 && settings.getCarUser() != null) {
				CarObject car = settings.getCarUser();
				status_tv.setText("司机");
				if (car.Telephone != null&&!car.Telephone.equals("null")) {
					telephone_tv.setText(car.Telephone);
				} else {
					telephone_tv.setText("");
				}
				if (car.Audit.equals("1")) {
					state_tv.setText("已审核");
					// Only the approved state gets a different background. The unapproved state
					// keeps the layout's default.
					state_tv.setBackgroundResource(R.drawable.radius_bg_yes);
				} else {
					state_tv.setText("未审核");
				}
				// A missing fleet name hides the whole company row, whereas a missing phone number
				// is shown as blank.
				if (car.TruckTeamName != null&&!car.TruckTeamName.equals("null")) {
					company_tv.setText(car.TruckTeamName);
				} else {
					company_ll.setVisibility(View.GONE);
				}
				if (car.PlateNumber != null&&!car.PlateNumber.equals("null")) {
					cp_tv.setText(car.PlateNumber);
				} else {
					cp_tv.setText("");
				}

			} else if (settings.getRoleId() == 2
					&& settings.getTruckTeamUser() != null) {
				UserObject user = settings.getTruckTeamUser();
				status_tv.setText("车主");
				if (user.Telephone != null&&!user.Telephone.equals("null")) {
					telephone_tv.setText(user.Telephone);
				} else {
					telephone_tv.setText("");
				}
				if (user.Audit.equals("1")) {
					state_tv.setText("已审核");
					state_tv.setBackgroundResource(R.drawable.radius_bg_yes);
				} else {
					state_tv.setText("未审核");
				}
				// Owners have no plate number, so that row is hidden.
				cpbh_ll.setVisibility(View.GONE);
				if (user.TruckTeamName != null&&!user.TruckTeamName.equals("null")) {
					company_tv.setText(user.TruckTeamName);
				} else {
					company_ll.setVisibility(View.GONE);
				}
			} 
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.jslx_ll:
			break;
		case R.id.telephone_ll:
			break;
		case R.id.cpbh_ll:
			break;
		case R.id.company_ll:
			break;
		case R.id.qxcl_ll:
			break;
		default:
			break;
		}
	}

}
