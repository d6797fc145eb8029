package com.pribedor.aiwuliu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Base of the app's screens: the stored settings, an inflater, the screen width, one toast, one
 * progress dialog and one custom dialog, and the check for an expired login.
 */
public class AbsActivity extends FragmentActivity {

	/** The "ret" the server answers when the token is missing or its login has expired. */
	public static final int RET_LOGIN_EXPIRED = 2;

	/** Set by the screens that listen to NetReceiver; MainServerRequest warns while it is false. */
	public static boolean hasNet = true;

	public Settings settings;
	public LayoutInflater mInflater;
	public int diaplayWidth;

	private Toast toast;
	private Dialog progressDialog;
	private Dialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new Settings(this);
		mInflater = LayoutInflater.from(this);
		diaplayWidth = getResources().getDisplayMetrics().widthPixels;
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/** Shows text for ms milliseconds; Toast.LENGTH_SHORT and LENGTH_LONG are taken as they are. */
	public void showToast(String text, int ms) {
		cancelToast();
		View view = mInflater.inflate(R.layout.toast_view, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		toast = new Toast(getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(ms > Toast.LENGTH_LONG ? Toast.LENGTH_LONG : ms);
		toast.show();
		if (ms > Toast.LENGTH_LONG) {
			final Toast shown = toast;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					shown.cancel();
				}
			}, ms);
		}
	}

	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public void showProgressDialog() {
		showProgressDialog("加载中...");
	}

	public void showProgressDialog(String message) {
		removeProgressDialog();
		View view = mInflater.inflate(R.layout.progress_view, null);
		((TextView) view.findViewById(R.id.progress_message)).setText(message);
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(view);
		progressDialog.show();
	}

	public void removeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** Shows view in the screen's one custom dialog; the same view may be shown again later. */
	public void showDialog(int id, View view) {
		removeDialog();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		customDialog = new Dialog(this, R.style.dialog);
		customDialog.setContentView(view);
		customDialog.show();
	}

	public void removeDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	/**
	 * True when the reply says that the login has expired or was never made: the user is told and
	 * the login screen opens, and the caller finishes its screen.
	 */
	public boolean isLoginTimeOut(JSONObject response) {
		if (response == null || response.optInt("ret", -1) != RET_LOGIN_EXPIRED) {
			return false;
		}
		showToast("登录已失效，请重新登录");
		startActivity(new Intent(this, LoginActivity.class));
		return true;
	}

	@Override
	protected void onDestroy() {
		removeProgressDialog();
		removeDialog();
		super.onDestroy();
	}
}
