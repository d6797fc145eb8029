package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.ServerTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the shipper's screens' tests: the home's tiles, the pickers, the lists, the truck side's orders. */
public abstract class ShipperTest extends ServerTest {

	/** Logs the shipper in and opens the screen that the home's tile starts. */
	protected <T extends Activity> T tile(int id) {
		login("13800000003", "123456");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// the home's advert reply goes to whichever screen listens last: let it arrive first
		await(() -> withText(main.findViewById(R.id.mAbSlidingPlayView), "货主服务") != null);
		main.findViewById(id).performClick();
		return open(started(main));
	}

	/** Clicks view id of screen and picks item from the list dialog it opens. */
	protected static void pick(Activity screen, int id, String item) {
		ShadowDialog.reset();
		screen.findViewById(id).performClick();
		ListView[] list = new ListView[1];
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && (list[0] = (ListView) d.findViewById(R.id.listView1)) != null
					&& list[0].getCount() > 0;
		});
		for (int i = 0; i < list[0].getCount(); i++) {
			if (item.equals(list[0].getItemAtPosition(i))) {
				list[0].performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	/** Clicks view id of screen and sets the date picker it opens. */
	protected static void date(Activity screen, int id, int year, int month, int day) {
		ShadowDialog.reset();
		screen.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static ExpandableListView list(Activity screen) {
		return (ExpandableListView) screen.findViewById(R.id.wrong_list_view1);
	}

	/** The text of view id in each row of list. */
	protected static List<String> column(ExpandableListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	/** Waits for list to show rows whose view id reads texts. */
	protected static void expectRows(ExpandableListView list, int id, String... texts) {
		List<String> want = Arrays.asList(texts);
		try {
			await(() -> want.equals(column(list, id)));
		} catch (AssertionError e) {
			assertEquals(want, column(list, id));
			throw e;
		}
	}

	/** The view of row i, as the list draws it. */
	protected static View row(ExpandableListView list, int i) {
		return list.getExpandableListAdapter().getGroupView(i, false, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps row i. */
	protected static void tap(ExpandableListView list, int i) {
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
	}

	/** Taps the list's "load more" footer. */
	protected static void more(ExpandableListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down at its top. */
	protected static void pull(ExpandableListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** A copy of goods 1 under account memId, with its own name and audit. */
	protected Map<String, Object> goods(String memId, String name, String audit) {
		Map<String, Object> g = new LinkedHashMap<String, Object>(server.store.find("goods", "Id", "1"));
		g.put("MemId", memId);
		g.put("Name", name);
		g.put("Audit", audit);
		return server.store.insert("goods", g);
	}

	/** A second truck, in the seeded driver's image, with its own plate and phone; returns its Id. */
	protected String truck(String plate, String phone) {
		Map<String, Object> t = new LinkedHashMap<String, Object>(server.store.find("accounts", "Id", "1"));
		t.put("PlateNumber", plate);
		t.put("Account", phone);
		t.put("Telephone", phone);
		return (String) server.store.insert("accounts", t).get("Id");
	}

	/** The truck takes goodId and the order is paid; then weighed in at loading and at unloading, where given. */
	protected String order(String truckId, Object goodId, String loaded, String unloaded) throws Exception {
		String token = server.store.newToken(server.store.find("accounts", "Id", truckId));
		call("TruckAddOrder?GoodId=" + goodId + "&tokenKey=" + token);
		List<Map<String, Object>> orders = server.store.table("orders");
		String id = (String) orders.get(orders.size() - 1).get("Id");
		call("SetPayComplete?OrderId=" + id + "&Amount=0&PayType=1");
		if (loaded != null) {
			call("LocationTruckWeighed?OrderId=" + id + "&LocationWeight=" + loaded);
		}
		if (unloaded != null) {
			call("DestinationTruckWeighed?OrderId=" + id + "&DestinationWeight=" + unloaded);
		}
		return id;
	}

	/** The seeded driver's order. */
	protected String order(Object goodId, String loaded, String unloaded) throws Exception {
		return order("1", goodId, loaded, unloaded);
	}

	private void call(String query) throws Exception {
		try (InputStream in = new URL(server.url() + query).openStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(reply, reply.contains("\"ret\":\"0\""));
		}
	}
}
