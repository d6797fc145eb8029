/*
 * Stand-in for the AndBase library's image downloader, which no registry serves: it fetches a
 * picture's URL on a background thread and shows it in an ImageView, with a picture for loading,
 * for a failure and for a missing URL.
 */
package com.ab.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AbImageDownloader {

	/** Type 1 scales the picture to the width and height set; other types keep its size. */
	public static final int SCALE = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int width;
	private int height;
	private int type;
	private int loadingImage;
	private int errorImage;
	private int noImage;

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	public void setNoImage(int resId) {
		noImage = resId;
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.trim().length() == 0) {
			view.setImageResource(noImage);
			return;
		}
		view.setImageResource(loadingImage);
		view.setTag(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					if (bitmap != null && type == SCALE && width > 0 && height > 0) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap shown = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(view.getTag())) {
							return;
						}
						if (shown != null) {
							view.setImageBitmap(shown);
						} else {
							view.setImageResource(errorImage);
						}
					}
				});
			}
		}).start();
	}
}
