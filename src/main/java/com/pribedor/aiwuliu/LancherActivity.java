package com.pribedor.aiwuliu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONObject;

/**
 * The launcher: shows the launch image for a moment, then opens the home of the stored login's
 * role when the server still knows its token, or the login screen.
 */
public class LancherActivity extends AbsActivity {

	/** How long the launch image shows, in milliseconds. */
	private static final int SHOW_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lancher);
		if (settings.getLancherImage() != null) {
			AbImageDownloader downloader = new AbImageDownloader(this);
			downloader.setLoadingImage(R.drawable.guide1);
			downloader.setErrorImage(R.drawable.guide1);
			downloader.setNoImage(R.drawable.guide1);
			downloader.display((ImageView) findViewById(R.id.imageLancher), settings.getLancherImage());
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}, SHOW_TIME);
	}

	private void start() {
		if (!settings.getIsLogin()) {
			open(new Intent(this, LoginActivity.class));
			return;
		}
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				open(response.optInt("ret", -1) == 0 ? LoginActivity.home(LancherActivity.this,
						settings.getRoleId()) : new Intent(LancherActivity.this, LoginActivity.class));
			}

			@Override
			public void requestFailure(String message) {
				open(new Intent(LancherActivity.this, LoginActivity.class));
			}
		});
		request.IsLogin(settings.getTokenKey());
	}

	private void open(Intent intent) {
		startActivity(intent);
		finish();
	}
}
