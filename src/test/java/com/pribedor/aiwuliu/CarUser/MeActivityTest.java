/*
 * Drives the truck side's profile against the stub server shared through AccountTest. openMe logs
 * in, taps the home's profile tile and waits until the role label is filled, and each test then
 * reads labels, follows the started intents into MeInfoActivity or AboutEnterprise, or edits
 * server.store rows before opening. The avatar tests go through a popup whose camera or gallery
 * button starts another app, and ask captures that request so that receiveResult can answer it.
 * After each action the test reads the store's accounts, files and tokens, and the stored
 * settings, to check that the screen, the server and the device agree.
 */
package com.pribedor.aiwuliu.CarUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pribedor.aiwuliu.AboutEnterprise;
import com.pribedor.aiwuliu.AccountTest;
import com.pribedor.aiwuliu.LoginActivity;
import com.pribedor.aiwuliu.MainActivity;
import com.pribedor.aiwuliu.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The truck side's profile (roles 1 and 2), its details, avatar, about screen and log-out. */
public class MeActivityTest extends AccountTest {

	/** Logs in and opens the profile from the truck home's tile, once the server has answered. */
	private MeActivity openMe(String phone, String status) {
		MainActivity home = open(login(phone, "123456"));
		click(home, R.id.me_ll);
		MeActivity me = open(started(home));
		// Waiting on the role label lets the server's reply land before any other label is read.
		await(() -> status.equals(text(me, R.id.status_tv)));
		return me;
	}

	@Test
	public void eachTruckRoleSeesItsAccountAsTheServerHasIt() {
		// Setting the driver's Audit to 0 before logging in is what the 未审核 (unaudited) label
		// below checks against.
		server.store.find("accounts", "Id", "1").put("Audit", "0");
		MeActivity me = openMe("13800000001", "（司机）");
		assertEquals("张师傅", text(me, R.id.name_tv));
		assertEquals("13800000001", text(me, R.id.telephone_tv));
		assertEquals("桂G12345", text(me, R.id.cp_tv));
		assertEquals("未审核", text(me, R.id.state_tv));
		// The driver's my-trucks tile stays hidden; only the owner below sees it.
		assertEquals(View.GONE, me.findViewById(R.id.mycars_ll).getVisibility());
		click(me, R.id.meinfo_ll);
		MeInfoActivity info = open(started(me));
		assertEquals("司机", text(info, R.id.status_tv));
		assertEquals("桂G12345", text(info, R.id.cp_tv1));
		assertEquals("钦州车队", text(info, R.id.company_tv1));

		// A second login in the same test replaces the driver's session with the owner's, whose
		// plate label shows the team name instead of a plate.
		me = openMe("13800000002", "（车主）");
		assertEquals("李老板", text(me, R.id.name_tv));
		assertEquals("钦州车队", text(me, R.id.cp_tv));
		assertEquals("已审核", text(me, R.id.state_tv));
		assertEquals(View.VISIBLE, me.findViewById(R.id.mycars_ll).getVisibility());
		click(me, R.id.meinfo_ll);
		info = open(started(me));
		assertEquals("车主", text(info, R.id.status_tv));
		// The owner has no plate, so its info screen hides the plate row.
		assertEquals(View.GONE, info.findViewById(R.id.cpbh_ll).getVisibility());

		click(me, R.id.about_ll);
		AboutEnterprise about = open(started(me));
		assertEquals("版本号：1.0", text(about, R.id.version));
		// The back image finishes the about screen rather than starting another.
		click(about, R.id.fanhuiImage);
		assertTrue(about.isFinishing());
	}

	@Test
	public void aNewAvatarFromTheGalleryOrTheCameraIsUploadedAndShownNextTime() {
		MeActivity me = openMe("13800000001", "（司机）");
		Map<String, Object> driver = server.store.find("accounts", "Id", "1");
		// Gallery first, then camera. Each pass must add a file, so the expected URL uses the file
		// count after the upload: upload1.png, then upload2.png.
		for (boolean camera : new boolean[] { false, true }) {
			// Reset so that the await waits for this pass's toast, not the success toast left by
			// the first pass.
			ShadowToast.reset();
			click(me, R.id.head_iv);
			pick(me, camera);
			await(() -> "头像上传成功".equals(toast()));
			assertEquals(server.root() + "files/upload" + server.store.files.size() + ".png", driver.get("MinPic"));
		}
		assertEquals(2, server.store.files.size());
		// The settings' cached car user must hold the last upload's URL as well as the server row.
		assertEquals(driver.get("MinPic"), settings.getCarUser().MinPic);

		// Reopening the profile loads the stored MinPic, and the await holds until the head view
		// draws a bitmap 100 pixels wide.
		ImageView head = (ImageView) openMe("13800000001", "（司机）").findViewById(R.id.head_iv);
		await(() -> {
			Drawable shown = head.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 100;
		});
	}

	/** Taps the popup's camera or gallery button, and returns what the screen asked of that app. */
	private Intent ask(MeActivity me, boolean camera) {
		click(me, R.id.head_iv);
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.doCamera_btn : R.id.doPhoto_btn).performClick();
		// The popup's button starts an external activity; getNextStartedActivity hands back that
		// intent so that the test can answer it.
		return shadowOf(me).getNextStartedActivity();
	}

	/** Natively drawn, as on a device, a picture that is not there decodes to nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatIsNotThereIsToldAndOneTakenWhileTheScreenWasRecreatedIsUploaded() throws Exception {
		login("13800000001", "123456");
		// Built through a controller rather than from the home, so that recreate can be called on
		// it later.
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
		await(() -> "（司机）".equals(text(me.get(), R.id.status_tv)));
		// The gallery's app answers a picture that its provider does not find; the camera saves none.
		for (boolean camera : new boolean[] { false, true }) {
			ShadowToast.reset();
			// The gallery's answer points at a content URI that no provider serves, and the
			// camera's answer has null data and no file at its output path; both must end in the
			// not-found toast.
			shadowOf(me.get()).receiveResult(ask(me.get(), camera), Activity.RESULT_OK,
					camera ? null : new Intent().setData(Uri.parse("content://nothing/picture.png")));
			await(() -> "未在存储卡中找到这个文件".equals(toast()));
		}

		Intent ask = ask(me.get(), true);
		// Recreating between the request and its result checks that the camera's output path
		// survives into the new instance, which me.get() now returns.
		me.recreate();
		await(() -> "（司机）".equals(text(me.get(), R.id.status_tv)));
		// Writes a 40×30 PNG where the camera was told to save its photo, as the camera app would.
		File file = new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		shadowOf(me.get()).receiveResult(ask, Activity.RESULT_OK, null);
		await(() -> "头像上传成功".equals(toast()));
	}

	@Test
	public void loggingOutEndsTheTokenOnTheServerAndTheHomeGivesWayToTheLogin() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				login("13800000002", "123456")).setup();
		click(home.get(), R.id.me_ll);
		MeActivity me = open(started(home.get()));
		// The home is paused as if behind the profile, so that the resume below runs after the
		// log-out.
		home.pause();
		await(() -> "（车主）".equals(text(me, R.id.status_tv)));
		String token = settings.getTokenKey();
		click(me, R.id.loginout_btn);
		confirm("是否确定退出？");
		await(me::isFinishing);
		assertFalse(settings.getIsLogin());
		// The token read before log-out must be gone from the server's map, so the log-out call
		// reached the server.
		assertFalse(server.store.tokens.containsKey(token));
		home.resume();
		// Resumed without a login, the home starts LoginActivity and finishes itself.
		assertEquals(LoginActivity.class.getName(), started(home.get()).getComponent().getClassName());
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void anExpiredLoginSendsTheProfileToTheLoginScreen() {
		MainActivity home = open(login("13800000001", "123456"));
		// Clearing every server token turns the stored login into an expired one before the
		// profile's first request.
		server.store.tokens.clear();
		click(home, R.id.me_ll);
		MeActivity me = open(started(home));
		// The profile's refused call makes it start the login screen, show the expiry toast and
		// finish.
		Intent next = started(me);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", toast());
		assertTrue(me.isFinishing());
	}
}
