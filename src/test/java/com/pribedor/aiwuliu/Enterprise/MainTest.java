package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.AdvertisementActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shipper's home. */
public class MainTest extends ServerTest {

	private Main openMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void theLoggedOutHomeOpensAndShowsTheNameOnceLoggedIn() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_tv).getVisibility());
		main.findViewById(R.id.release_ll).performClick();
		assertEquals("请先登录或者注册", toast());
		login("13800000003", "123456");
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_name).getVisibility());
		assertEquals("王经理  ", text(main, R.id.login_name));
	}

	@Test
	public void theCarouselComesFromTheServerAndATapOpensTheAdvert() {
		login("13800000003", "123456");
		Main main = openMain();
		View[] page = new View[1];
		await(() -> (page[0] = withText(main.findViewById(R.id.mAbSlidingPlayView), "货主服务")) != null);
		((View) page[0].getParent()).performClick();
		Intent advert = started(main);
		assertEquals(AdvertisementActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("http://www.company.example/shipper", advert.getStringExtra("url"));
	}

	@Test
	public void aSecondBackPressWithinThreeSecondsLeavesTheApp() {
		Main main = openMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNetworkBroadcastReachesTheHome() {
		openMain();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		try {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(AbsActivity.hasNet);
		} finally {
			AbsActivity.hasNet = true;
		}
	}

	@Test
	public void aNewerVersionOnTheServerIsOffered() {
		openMain();
		await(() -> server.handled.contains("GetVersion"));
		long replied = System.currentTimeMillis() + 300;
		await(() -> System.currentTimeMillis() > replied);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.store.version.put("VersionCode", "2");
		server.store.version.put("VersionName", "1.1");
		openMain();
		AlertDialog[] offer = new AlertDialog[1];
		await(() -> (offer[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
		assertEquals("软件更新", shadowOf(offer[0]).getTitle().toString());
	}
}
