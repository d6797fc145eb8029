/*
 * Keeps a static reference to the running Application for global lookup. At process start it reads
 * Settings and starts the Baidu map engine only when the stored role id is 1. initEngineManager
 * creates the BMapManager once and initializes it with strKey, showing a toast if init returns
 * false. MyGeneralListener turns two network error codes into toasts and records the permission
 * result in m_bKeyRight.
 */
package com.pribedor.aiwuliu;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MyApplication extends Application {

	private static MyApplication mInstance = null;
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is stored first so the listeners, which call getInstance, find it.
		mInstance = this;
		Settings settings = new Settings(this);
		// The map engine is started here only for role id 1.
		if (settings.getRoleId()==1) {
			initEngineManager(this);
		}
	}

	public void initEngineManager(Context context) {
		// The manager is created only once, but init runs again on every call.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(
					MyApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}

	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Any code other than these two is ignored.
			if (iError == 2) {
				Toast.makeText(MyApplication.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(MyApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// A nonzero permission code marks the key as wrong, and zero marks it as right.
			if (iError != 0) {
				MyApplication.getInstance().m_bKeyRight = false;
			} else {
				MyApplication.getInstance().m_bKeyRight = true;
			}
		}
	}
}
