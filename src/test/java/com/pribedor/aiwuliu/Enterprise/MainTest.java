/*
 * Checks the shipper's home, Main, against the stub server: its logged-out and logged-in headers,
 * the carousel loaded from the server, the double back press that exits, the no-network warnings
 * delivered through a connectivity broadcast, and the update offer when the server reports a newer
 * version. The network test changes the static NetReceiver.ehList and AbsActivity.hasNet, and sets
 * hasNet back so that later tests start with a network.
 */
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
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.AdvertisementActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.ServerTest;
import com.pribedor.aiwuliu.net.NetReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
		// Pausing and resuming after the login refreshes the header with the stored name.
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_name).getVisibility());
		// The label holds the name followed by two spaces.
		assertEquals("王经理  ", text(main, R.id.login_name));
	}

	@Test
	public void theCarouselComesFromTheServerAndATapOpensTheAdvert() {
		login("13800000003", "123456");
		Main main = openMain();
		View[] page = new View[1];
		// The text sits in a child view; its parent is the one that takes the tap.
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
		// A second press right after the first finishes the home.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** Sets the network's state, as the system would, and tells the app of it. */
	private void network(NetworkInfo active) {
		ShadowToast.reset();
		// A null active network means no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast before the toast is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutANetworkBothHomesAndTheShippersCallsWarn() {
		NetReceiver.ehList.clear(); // the homes that earlier tests left open
		// Kept so that the network can be restored later.
		NetworkInfo up = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		login("13800000003", "123456");
		ActivityController<Main> shipper = Robolectric.buildActivity(Main.class).setup();
		await(() -> withText(shipper.get().findViewById(R.id.mAbSlidingPlayView), "货主服务") != null);
		shipper.pause().resume(); // back from another screen
		try {
			network(null);
			assertTrue(ShadowToast.showedToast("没有网络信号!"));
			ShadowToast.reset();
			// A screen opened from the home while offline also warns.
			shipper.get().findViewById(R.id.mygoods_ll).performClick();
			open(started(shipper.get()));
			assertTrue(ShadowToast.showedToast("没有网络信号!"));
			network(up);
			assertTrue(AbsActivity.hasNet);
			// The shipper's home is paused before the truck side's home opens; the next drop must
			// still warn and clear hasNet.
			shipper.pause();

			open(login("13800000002", "123456"));
			network(null);
			assertTrue(ShadowToast.showedToast("没有网络信号!"));
			assertFalse(AbsActivity.hasNet);
		} finally {
			// hasNet is static, so it is set back for later tests even when an assertion fails.
			AbsActivity.hasNet = true;
		}
	}

	@Test
	public void aNewerVersionOnTheServerIsOffered() {
		openMain();
		await(() -> server.handled.contains("GetVersion"));
		// Waits a further 300 ms after the version call was handled, so that a dialog which was
		// going to appear would have.
		long replied = System.currentTimeMillis() + 300;
		await(() -> System.currentTimeMillis() > replied);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising the server's version code and name makes the next home offer an update.
		server.store.version.put("VersionCode", "2");
		server.store.version.put("VersionName", "1.1");
		openMain();
		AlertDialog[] offer = new AlertDialog[1];
		await(() -> (offer[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
		assertEquals("软件更新", shadowOf(offer[0]).getTitle().toString());
	}
}
