package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.ServerTest;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the shipper's screens' tests: the home's tiles, the date picker, the lists, the truck side's orders. */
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
		for (int i = 0; i < groups(list); i++) {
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

	/** The truck takes goodId and the order is paid; then weighed in at loading and at unloading, where given. */
	protected String order(String truckId, Object goodId, String loaded, String unloaded) {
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
	protected String order(Object goodId, String loaded, String unloaded) {
		return order("1", goodId, loaded, unloaded);
	}

	/** Makes the app's requests fail, as while the server is down, or work again. */
	protected void down(boolean down) {
		MainServerRequest.serverHost = down ? server.root() + "down/" : server.url();
	}

	/** Calls the server, which must answer ok. */
	private void call(String query) {
		String reply = api(query);
		assertTrue(reply, reply.contains("\"ret\":\"0\""));
	}
}
