package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the truck side's tests: the home, lists, dialogs, and setting up goods, trucks and orders. */
public abstract class TruckScreens extends ServerTest {

	/** Logs in and opens the truck home once its carousel has come, so that no reply is left for the next screen. */
	protected MainActivity home(String phone) {
		MainActivity home = open(login(phone, "123456"));
		await(() -> withText(home.findViewById(R.id.mAbSlidingPlayView), "车主服务") != null);
		return home;
	}

	/** Taps a tile or row of screen and opens the screen that it starts. */
	protected static <T extends Activity> T tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return open(started(screen));
	}

	/** Calls the server as a back office or another device would, and returns the reply. */
	protected String api(String query) {
		try (InputStream in = new URL(server.url() + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The Id of the order that a reply holds. */
	protected static String id(String reply) {
		return reply.replaceAll("(?s).*?\"Id\":\"(\\d+)\".*", "$1");
	}

	/** A new audited goods like the seeded one, with fields changed as name, value pairs. */
	protected Map<String, Object> goods(String... fields) {
		Map<String, Object> g = new LinkedHashMap<String, Object>(server.store.find("goods", "Id", "1"));
		for (int i = 0; i < fields.length; i += 2) {
			g.put(fields[i], fields[i + 1]);
		}
		return server.store.insert("goods", g);
	}

	/** A new audited truck of the team (Id 2), as its own driver account. */
	protected String truck(String plate, String phone) {
		Map<String, Object> t = new LinkedHashMap<String, Object>(server.store.find("accounts", "Id", "1"));
		t.put("PlateNumber", plate);
		t.put("Telephone", phone);
		t.put("Account", phone);
		return (String) server.store.insert("accounts", t).get("Id");
	}

	/** Truck takes goods (through the team's call) and, when paid is not null, pays that amount: the order's Id. */
	protected String order(String goodId, String truckId, String paid) {
		String id = id(api("TruckTeamAddOrder?GoodId=" + goodId + "&TruckMemId=" + truckId));
		if (paid != null) {
			api("SetPayComplete?OrderId=" + id + "&Amount=" + paid + "&PayType=1");
		}
		return id;
	}

	protected String status(String orderId) {
		return (String) server.store.find("orders", "Id", orderId).get("Status");
	}

	protected static int groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		return a == null ? 0 : a.getGroupCount();
	}

	/** The view of one group row of list, as its adapter draws it. */
	protected static View row(ExpandableListView list, int group) {
		return list.getExpandableListAdapter().getGroupView(group, false, null, list);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static void tapRow(ExpandableListView list, int group) {
		list.performItemClick(null, group + list.getHeaderViewsCount(), 0);
	}

	protected static void refresh(ExpandableListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	protected static void loadMore(ExpandableListView list) {
		ListAdapter rows = list.getAdapter();
		View footer = rows.getView(rows.getCount() - 1, null, list);
		assertEquals("点击加载更多", ((TextView) footer).getText().toString());
		footer.performClick();
	}

	/** Answers the latest alert with its positive button, after checking its message. */
	protected static void yes(String message) {
		assertEquals(message, yes());
	}

	/** Answers the latest alert with its positive button, and returns its message. */
	protected static String yes() {
		AlertDialog[] alert = new AlertDialog[1];
		await(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && alert[0].isShowing());
		alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return shadowOf(alert[0]).getMessage().toString();
	}

	/** The screen's own dialog (AbsActivity.showDialog), once it shows. */
	protected static Dialog dialog() {
		Dialog[] d = new Dialog[1];
		await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
				&& d[0].findViewById(R.id.progress_message) == null);
		return d[0];
	}

	/** Picks the entry with that text in the screen's list dialog. */
	protected static void pick(String entry) {
		ListView list = (ListView) dialog().findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Types text into the screen's input dialog (weight, box or seal number) and confirms it. */
	protected static void enter(String text) {
		Dialog d = dialog();
		((TextView) d.findViewById(R.id.editText1)).setText(text);
		d.findViewById(R.id.button1).performClick();
	}
}
