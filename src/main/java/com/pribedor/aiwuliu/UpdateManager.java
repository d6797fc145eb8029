/*
 * Checks the server's published version against the installed versionCode and, when the server's
 * is higher, asks the user whether to update. On yes it downloads the package with its own
 * AsyncHttpClient into the external cache and starts the system installer on it. checkUpdate is
 * the only entry: the notice dialog leads to the download dialog, whose cancel button and download
 * callbacks share client and context.
 */
package com.pribedor.aiwuliu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Compares the installed version with the one the server publishes and, when the server's is
 * newer, offers to download and install it.
 */
public class UpdateManager {

	/**
	 * Used for the package lookup, both dialogs, the toasts and the installer start, and as the
	 * key under which client's requests are cancelled.
	 */
	private final Context context;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		// A request of its own, so that the shared instance's listener is left to the screen.
		MainServerRequest request = new MainServerRequest();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					// Only ret 0 is read as a version record. Any other ret, a failed request or a
					// missing key ends the check with no dialog.
					if (response.getInt("ret") == 0) {
						JSONObject version = response.getJSONObject("result");
						// Example: a server VersionCode of 12 against an installed 11 shows the
						// notice; 11 or lower shows nothing.
						if (version.getInt("VersionCode") > installedVersionCode()) {
							showNoticeDialog(version.getString("VersionName"), version.getString("Url"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String message) {
			}
		});
		request.GetVersion();
	}

	private int installedVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 makes any positive server VersionCode count as newer.
			return 0;
		}
	}

	private void showNoticeDialog(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("发现新版本 " + versionName + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog(String url) {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.update_progress);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("正在更新").setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stops the running download, since every request client makes here is
						// tied to context.
						client.cancelRequests(context, true);
					}
				}).show();
		File apk = new File(context.getExternalCacheDir(), "aiwuliu.apk");
		client.get(context, url, new FileAsyncHttpResponseHandler(apk) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// totalSize is not above 0 when the server sends no length, and the bar then stays
				// where it is. Example: 512 of 2048 bytes gives 25.
				if (totalSize > 0) {
					progress.setProgress(bytesWritten * 100 / totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				dialog.dismiss();
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because context may be no activity, and starting an activity from outside
				// an activity's task requires a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				dialog.dismiss();
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
