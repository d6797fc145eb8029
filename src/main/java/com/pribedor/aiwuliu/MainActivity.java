/*
 * Builds the truck side's home: a carousel of adverts fetched from the server, tiles that open the
 * other screens, an update check and periodic location tracking. While resumed it is registered
 * with NetReceiver, so its netState sets the shared hasNet flag. Each resume checks the stored
 * login and hands over to the login screen if there is none. Each location fix is saved to
 * settings. A driver (role 1) with a stored truck also sends the fix to the server on a separate
 * request object.
 */
package com.pribedor.aiwuliu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.pribedor.aiwuliu.CarUser.AllotRecoed;
import com.pribedor.aiwuliu.CarUser.CarObject;
import com.pribedor.aiwuliu.CarUser.MeActivity;
import com.pribedor.aiwuliu.GoodsSourceInfo.GoodsSource;
import com.pribedor.aiwuliu.Queue.QueueActivity;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;
import com.pribedor.aiwuliu.net.NetReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The truck side's home (drivers and truck teams): the advert carousel and the tiles of its jobs.
 * While shown it tracks the network state, and without a stored login it gives way to the login.
 */
public class MainActivity extends AbsActivity implements View.OnClickListener, NetReceiver.NetEventHandle {

	private AbSlidingPlayView mSlidingPlayView;
	private AbImageDownloader mAbImageDownloader;
	private final ArrayList<String> UrlLinks = new ArrayList<String>();
	private View callView;
	private LocationClient mLocClient;

	/** How often the truck's position is taken, in milliseconds. */
	private static final int LOCATION_SPAN = 60000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setWidth(diaplayWidth);
		// The carousel images are scaled to 5/7 of the screen width; a 1080-pixel width gives 5400
		// / 7 = 771 pixels with integer division.
		mAbImageDownloader.setHeight(diaplayWidth * 5 / 7);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.RIGHT);
		// Every tile is routed to onClick, which tells them apart by id.
		int[] tiles = { R.id.peihuo_ll, R.id.paidui_ll, R.id.guobang_ll, R.id.dingdan_ll, R.id.kehu_ll,
				R.id.me_ll, R.id.about, R.id.tel };
		for (int id : tiles) {
			findViewById(id).setOnClickListener(this);
		}
		getAdvertisement();
		new UpdateManager(this).checkUpdate();
		startLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen registers here and unregisters in onPause, so it gets net events only while
		// it is in front.
		NetReceiver.ehList.add(this);
		// This check runs on every resume, so a login cleared elsewhere sends the user to the
		// login screen on return.
		if (!settings.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetReceiver.ehList.remove(this);
	}

	/** As the shipper's home: only NET_NO warns, every connected type sets hasNet back to true. */
	@Override
	public void netState(NetReceiver.NetState netCode) {
		// Every state other than NET_NO counts as connected.
		hasNet = netCode != NetReceiver.NetState.NET_NO;
		if (!hasNet) {
			Toast.makeText(this, "没有网络信号!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Location updates stop with the screen.
		mLocClient.stop();
		super.onDestroy();
	}

	/** Keeps the truck's position: each fix is stored for the queue and, for a driver, sent to the server. */
	private void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stored as longitude=latitude, for example 116.4=39.9.
				settings.saveLocation(location.getLongitude() + "=" + location.getLatitude());
				CarObject car = settings.getCarUser();
				// Only a driver (role 1) with a stored truck sends the fix; for other roles it is
				// only stored.
				if (settings.getRoleId() != 1 || car == null) {
					return;
				}
				try {
					// The server takes an array; this one holds a single point.
					JSONObject position = new JSONObject().put("TruckMemId", car.Id)
							.put("Latitude", location.getLatitude()).put("Longitude", location.getLongitude());
					// A request of its own, so that no screen's listener receives the reply.
					new MainServerRequest().AddTruckLocation(new JSONArray().put(position).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivePoi(BDLocation poi) {
			}
		});
		// GPS is on, coordinates are bd09ll, and a fix is taken every LOCATION_SPAN (60 s).
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(LOCATION_SPAN);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// This asks for a fix right away instead of waiting for the first span.
		mLocClient.requestLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.peihuo_ll:
			startActivity(new Intent(this, GoodsSource.class));
			break;
		case R.id.paidui_ll:
			startActivity(new Intent(this, QueueActivity.class));
			break;
		case R.id.guobang_ll:
			startActivity(new Intent(this, GBDJActivity.class));
			break;
		case R.id.dingdan_ll:
			startActivity(new Intent(this, AllotRecoed.class));
			break;
		case R.id.me_ll:
			startActivity(new Intent(this, MeActivity.class));
			break;
		case R.id.kehu_ll:
			// The call dialog is built on first use and then reused.
			if (callView == null) {
				initDialog();
			}
			showDialog(2, callView);
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutEnterprise.class));
			break;
		case R.id.tel:
			// ACTION_CALL places the call directly, without stopping at the dialer.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
			break;
		default:
			break;
		}
	}

	private void getAdvertisement() {
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// On a nonzero ret the carousel stays empty and does not start playing.
					if (s.getInt("ret") != 0) {
						return;
					}
					JSONArray result = s.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject adver = result.getJSONObject(i);
						// Links are added in the same order as the pages, so
						// UrlLinks.get(position) is the tapped page's link.
						UrlLinks.add(adver.getString("UrlLink"));
						View page = mInflater.inflate(R.layout.play_view_item, null);
						((TextView) page.findViewById(R.id.mPlayText)).setText(adver.getString("Title"));
						mAbImageDownloader.display((ImageView) page.findViewById(R.id.mPlayImage),
								adver.getString("MinPic"));
						mSlidingPlayView.addView(page);
					}
					// Play starts only after every page has been added.
					mSlidingPlayView.startPlay();
					mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {
						@Override
						public void onClick(int position) {
							startActivity(new Intent(MainActivity.this, AdvertisementActivity.class)
									.putExtra("url", UrlLinks.get(position)));
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
			}
		});
		server.GetAdvertList("1");
	}

	private void initDialog() {
		callView = mInflater.inflate(R.layout.call_dialog, null);
		final TextView phone_tv = (TextView) callView.findViewById(R.id.phone_tv);
		callView.findViewById(R.id.call_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dials whatever number the dialog's phone_tv shows, then closes the dialog.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_tv.getText())));
				removeDialog();
			}
		});
		callView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog();
			}
		});
	}
}
