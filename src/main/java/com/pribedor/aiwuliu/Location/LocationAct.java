/*
 * Shows a map centred on a latitude and longitude passed in the starting intent, and marks that
 * point with a bitmap label that carries the intent's plate number. onCreate sets up the shared
 * map manager, the map view and a location client that reports a fix about every ten seconds. Each
 * fix goes to MyLocationListenner, which updates accuracy and direction on the location overlay,
 * pans to the point on the first fix, and rebuilds the label layer through getPoint and
 * drawBitmap. Latitude and longitude are set only from the intent, so fixes never move the drawn
 * point. The lifecycle methods forward pause, resume, save, restore and destroy to the map view,
 * and destroy also stops the client.
 */
package com.pribedor.aiwuliu.Location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pribedor.aiwuliu.MyApplication;
import com.pribedor.aiwuliu.R;

public class LocationAct extends AbActivity {

	/**
	 * Last plate number read by getPoint. It is static, so every instance shares it and it keeps
	 * its value for the life of the process.
	 */
	public static String plateNumber;
	LocationClient mLocClient;
	/**
	 * Position read from the intent extras in onCreate; later fixes change only its accuracy and
	 * direction.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	MyLocationOverlay myLocationOverlay = null;
	MyLocationMapView mMapView = null;
	CustomOverlay itemOverlay = null;

	private MapController mMapController = null;

	/**
	 * Cleared after the first fix, so the map pans to the point only once.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 使用地图sdk前需先初始化BMapManager.
		// BMapManager是全局的，可为多个MapView共用，它需要地图模块创建前创建，
		// 并在地图地图模块销毁后销毁，只要还有地图模块在使用，BMapManager就不应该销毁
		MyApplication app = MyApplication.getInstance();
		// The manager lives on the application object and is shared by all map views, so it is
		// created and initialised only when no earlier screen has done so.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this.getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */

			app.mBMapManager.init(MyApplication.strKey,
					new MyApplication.MyGeneralListener());
		}

		try {
			setContentView(R.layout.activity_location);
		} catch (Exception e) {
			Log.e("setContentView", e.getMessage());
			// Without its layout there is no map to set up: the screen closes.
			finish();
			return;
		}


		CharSequence titleLable = "定位功能";
        
		this.setTitle(titleLable);

		// 获取地图控件引用
		mMapView = (MyLocationMapView)findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		mLocClient = new LocationClient(this);
		locData = new LocationData();
		// 得到传入的位置
		locData.latitude = getIntent().getExtras().getDouble("latitude");
		locData.longitude = getIntent().getExtras().getDouble("longitude");
		
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span is in milliseconds: 10000 asks for a fix about every 10 seconds, and each fix
		// triggers getPoint.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 显示当前位置
		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mMapView.refresh();
		// 请求定位
		mLocClient.requestLocation();
	}

	/**
	 * Asks the client for an immediate fix and tells the user that locating is under way;
	 * mLocClient must already exist, so this needs onCreate to have passed the layout step.
	 */
	public void requestLocClick() {
		mLocClient.requestLocation();
		Toast.makeText(LocationAct.this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves the overlay unchanged.
			if (location == null)
				return;
			// 更新数据
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// 第一次定位时，移动到定位点
			if (isFirstLoc) {
				Log.d("LocationOverlay", "receive location, animate to it");
				// GeoPoint takes integer microdegrees, so a latitude of 31.2304 becomes 31230400;
				// the cast drops digits beyond the sixth decimal.
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				myLocationOverlay
						.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
			}
			isFirstLoc = false;
			// Runs on every fix, not only the first, so the label layer is rebuilt each time.
			getPoint();

		}

		/**
		 * 设置覆盖物
		 */
		public void getPoint() {
			// 准备map视图上打点的位置

			double mLat1 = locData.latitude;
			double mLon1 = locData.longitude;
			GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
			// The plate number is read from the intent on each call; it becomes the label text and
			// is also kept in the static field.
			String PlateNumber = getIntent().getExtras().getString("PlateNumber");
			plateNumber = PlateNumber;
			// 准备要添加的覆盖物
			Drawable mark = drawBitmap(PlateNumber);
			// 设置位置
			mark.setBounds(0, 0, mark.getIntrinsicWidth(),
					mark.getIntrinsicHeight());
			// 创建OverlayItem
			OverlayItem item1 = new OverlayItem(p1, null, null);
			// 为item1设置图案
			item1.setMarker(mark);
			// 创建覆盖物层, in place of the previous fix's layer, so the map keeps one marker
			mMapView.getOverlays().remove(itemOverlay);
			itemOverlay = new CustomOverlay(
					mark, mMapView, LocationAct.this);
			// 将项目层添加到MapView中
			mMapView.getOverlays().add(itemOverlay);
			// 为覆盖物层添加OverlayItem
			itemOverlay.addItem(item1);
			// Refreshing makes both the removed old layer and the added new one take effect on
			// screen.
			mMapView.refresh();
		}

		/**
		 * DRAW自定义的view
		 */
		public Drawable drawBitmap(String title) {
			// 创建bitmap
			Bitmap bmp = Bitmap.createBitmap(166, 126,
					Bitmap.Config.ARGB_8888);
			// 创建Canvas并将bmp附在上面
			Canvas canvas = new Canvas(bmp);
			// The label layout is inflated without a parent, then measured with EXACTLY specs of
			// 166 by 126 pixels, so it fills the bitmap whatever sizes its XML gives.
			LayoutInflater inflaterMapListBtn = (LayoutInflater) LocationAct.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflaterMapListBtn.inflate(R.layout.custom_text_view, null);
			// 设置文本值
			TextView tv_driverName = (TextView) v
					.findViewById(R.id.driver_location_name);
			tv_driverName.setText(title);

			// With the cache enabled, getDrawingCache below returns the laid-out view as a bitmap,
			// which is copied onto bmp at 0,0.
			v.setDrawingCacheEnabled(true);
			v.measure(
					View.MeasureSpec.makeMeasureSpec(canvas.getWidth(),
							View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(canvas.getHeight(),
							View.MeasureSpec.EXACTLY));
			// 设置view布局的位置
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			Paint paint = new Paint();
			// 将view画到bitmap上
			canvas.drawBitmap(v.getDrawingCache(), 0, 0, paint);
			Drawable drawable = new BitmapDrawable(bmp);
			return drawable;
		}

		/**
		 * Point-of-interest results are not used.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The null checks cover an onCreate that finished early after a layout failure, before the
		// client and the map view were set.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mMapView != null) {
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 // The map view writes its own state into the same bundle, and onRestoreInstanceState
		 // hands it back.
		 mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		 mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so the menu has no items.
		return true;
	}


}
