/*
 * Shows the user agreement layout under its title; the back image only closes the screen.
 */
package com.pribedor.aiwuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The registration agreement.
 */
public class AI_Protocol extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		((TextView) findViewById(R.id.titleText)).setText("用户协议");
		findViewById(R.id.fanhuiImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
