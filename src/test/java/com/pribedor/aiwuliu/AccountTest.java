package com.pribedor.aiwuliu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account screens' tests: SMS codes, forms, and pictures from the camera or the gallery. */
public abstract class AccountTest extends ServerTest {

	/** The gallery's content provider: a picture's URI path is its file's path. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private int pictures;

	@Before
	public void setUpDevices() {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Taps the SMS button and returns the code the server sent to phone. */
	protected String smsCode(Activity screen, int button, String phone) {
		click(screen, button);
		await(() -> "发送成功".equals(toast()));
		return (String) server.store.find("smsCodes", "Telephone", phone).get("Code");
	}

	/** Uploads a picture through the screen's button, waiting for the server's done. */
	protected void upload(Activity screen, int button, boolean camera) {
		ShadowToast.reset();
		click(screen, button);
		pick(screen, camera);
		await(() -> "上传成功".equals(toast()));
	}

	/**
	 * Picks a new small PNG in the popup the screen shows, from the camera (which writes it where
	 * the screen asked) or from the gallery, and hands it back as those apps would.
	 */
	protected void pick(Activity screen, boolean camera) {
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.doCamera_btn : R.id.doPhoto_btn).performClick();
		Intent ask = shadowOf(screen).getNextStartedActivity();
		File file = camera ? new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(app.getFilesDir(), "picture" + ++pictures + ".png");
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.ORANGE.getRGB());
		try {
			file.getParentFile().mkdirs();
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK,
				camera ? null : new Intent().setData(Uri.parse("content://gallery" + file.getPath())));
	}
}
