/*
 * Shows the driver detail screen by loading its layout when the activity is created; it holds no
 * other state or behaviour.
 */
package com.pribedor.aiwuliu.Location;

import android.app.Activity;
import android.os.Bundle;

import com.pribedor.aiwuliu.R;

public class DriverDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_detail);
	}

}
