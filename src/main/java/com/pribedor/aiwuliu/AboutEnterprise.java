/*
 * Shows the about screen with a back image that closes it and a label filled with the installed
 * package's versionName after a fixed prefix.
 */
package com.pribedor.aiwuliu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About the app: its version, what it does, and the service phone.
 */
public class AboutEnterprise extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.titleText)).setText("关于我们");
		findViewById(R.id.fanhuiImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView version = (TextView) findViewById(R.id.version);
		try {
			version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setText("");
		}
	}
}
