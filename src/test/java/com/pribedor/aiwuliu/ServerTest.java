package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.aiwuliu.net.MainServerRequest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the tests that run screens against the replacement server, started afresh for each test
 * on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected StubServer server;
	protected Application app;
	protected Settings settings;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		MainServerRequest.serverHost = server.url();
		app = RuntimeEnvironment.getApplication();
		settings = new Settings(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, failing after ten seconds. */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the server's reply");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through the login screen, as a person would, and returns the home it opens. */
	protected Intent login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editText1)).setText(phone);
		((TextView) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return started(login);
	}

	/** Waits for the next activity that screen starts, and returns its intent. */
	protected static Intent started(Activity screen) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Builds and shows the activity that intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the latest toast, from the app's own toast view. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first view under root that shows text, or null. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Calls the server as a back office or another device would, and returns the reply. */
	protected String api(String query) {
		try (InputStream in = new URL(server.url() + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A copy of the seeded goods (Id 1), with fields changed as name, value pairs. */
	protected Map<String, Object> goods(String... fields) {
		Map<String, Object> g = new LinkedHashMap<String, Object>(server.store.find("goods", "Id", "1"));
		for (int i = 0; i < fields.length; i += 2) {
			g.put(fields[i], fields[i + 1]);
		}
		return server.store.insert("goods", g);
	}

	/** A second truck, in the seeded driver's image, with its own plate and phone; returns its Id. */
	protected String truck(String plate, String phone) {
		Map<String, Object> t = new LinkedHashMap<String, Object>(server.store.find("accounts", "Id", "1"));
		t.put("PlateNumber", plate);
		t.put("Telephone", phone);
		t.put("Account", phone);
		return (String) server.store.insert("accounts", t).get("Id");
	}

	protected static int groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		return a == null ? 0 : a.getGroupCount();
	}

	/** The view of one group row of list, as its adapter draws it. */
	protected static View row(ExpandableListView list, int group) {
		return list.getExpandableListAdapter().getGroupView(group, false, null, list);
	}

	protected static void tapRow(ExpandableListView list, int group) {
		list.performItemClick(null, group + list.getHeaderViewsCount(), 0);
	}

	/** Pulls the list down at its top. */
	protected static void refresh(ExpandableListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** Taps the list's "load more" footer. */
	protected static void loadMore(ExpandableListView list) {
		ListAdapter rows = list.getAdapter();
		View footer = rows.getView(rows.getCount() - 1, null, list);
		assertEquals("点击加载更多", ((TextView) footer).getText().toString());
		footer.performClick();
	}

	/** Taps view id of screen and picks the entry with that text in the list dialog it opens. */
	protected static void pick(Activity screen, int id, String entry) {
		ShadowDialog.reset();
		screen.findViewById(id).performClick();
		ListView[] list = new ListView[1];
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && (list[0] = (ListView) d.findViewById(R.id.listView1)) != null
					&& list[0].getCount() > 0;
		});
		for (int i = 0; i < list[0].getCount(); i++) {
			if (entry.equals(String.valueOf(list[0].getItemAtPosition(i)))) {
				list[0].performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Answers the latest alert with its positive button, after checking its message. */
	protected static void confirm(String message) {
		assertEquals(message, confirm());
	}

	/** Waits for an alert, taps its positive button and returns its message. */
	protected static String confirm() {
		AlertDialog[] alert = new AlertDialog[1];
		await(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && alert[0].isShowing());
		alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(alert[0]).getMessage().toString();
	}
}
