package com.pribedor.aiwuliu;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the truck side's tests: the home, dialogs, and setting up orders. */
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

	/** The Id of the order that a reply holds. */
	protected static String id(String reply) {
		return reply.replaceAll("(?s).*?\"Id\":\"(\\d+)\".*", "$1");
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

	/** Types text into the screen's input dialog (weight, box or seal number), once it shows, and confirms it. */
	protected static void enter(String text) {
		Dialog[] d = new Dialog[1];
		await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
				&& d[0].findViewById(R.id.progress_message) == null);
		((TextView) d[0].findViewById(R.id.editText1)).setText(text);
		d[0].findViewById(R.id.button1).performClick();
	}
}
