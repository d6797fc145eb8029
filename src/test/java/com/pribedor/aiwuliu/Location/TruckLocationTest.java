/*
 * Checks that a truck's position reaches a shipper's map. The system properties stub.latitude and
 * stub.longitude set where the device is. Logging in as the driver opens a home screen that stores
 * the fix in settings and sends it to the server's locations table. The shipper then opens
 * TruckInfo for truck 1, and its map tile starts LocationAct with the newest fix. The before and
 * after methods save and restore those properties and the static LocationAct.plateNumber, so one
 * test's position does not leak into the next.
 */
package com.pribedor.aiwuliu.Location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.pribedor.aiwuliu.Enterprise.TruckInfo;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.ServerTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Where a truck is: reported by the truck side's home, shown on the shipper's truck screen. */
public class TruckLocationTest extends ServerTest {

	/**
	 * Property values found before the test, null when unset, so the after method can put back
	 * exactly what was there.
	 */
	private String latitude, longitude;

	@Before
	public void keepPosition() {
		latitude = System.getProperty("stub.latitude");
		longitude = System.getProperty("stub.longitude");
	}

	@After
	public void restorePosition() {
		put("stub.latitude", latitude);
		put("stub.longitude", longitude);
		// The field is static, so it would otherwise carry this test's plate into later tests in
		// the same JVM.
		LocationAct.plateNumber = null;
	}

	private static void put(String key, String value) {
		// System.setProperty throws on a null value, so an unset property is restored by clearing
		// it.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** Where the truck's location device says it is. */
	private static void moveTo(String lat, String lon) {
		System.setProperty("stub.latitude", lat);
		System.setProperty("stub.longitude", lon);
	}

	private int positions() {
		// Holds the store's lock while counting, because the server writes the table from its own
		// thread while the test polls.
		synchronized (server.store) {
			return server.store.table("locations").size();
		}
	}

	/** The shipper's screen of truck 1 (the driver's), opened as GoodsSource_OrderList opens it. */
	private TruckInfo shippersTruckInfo() {
		login("13800000003", "123456");
		TruckInfo truck = open(new Intent(app, TruckInfo.class).putExtra("truckId", "1"));
		await(() -> "桂G12345".equals(text(truck, R.id.PlateNumber)));
		return truck;
	}

	@Test
	public void theDriversPositionOpensOnTheShippersMap() {
		moveTo("21.683", "108.625");
		open(login("13800000001", "123456"));
		await(() -> positions() == 1);
		// Settings keep longitude first, then latitude, joined by '='.
		assertEquals("108.625=21.683", settings.getLocation());
		moveTo("21.95", "108.62");
		// Advancing the main looper by a minute lets the home's timed report run again, which adds
		// the second row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		await(() -> positions() == 2);

		TruckInfo truck = shippersTruckInfo();
		truck.findViewById(R.id.map_ll).performClick();
		Intent map = started(truck);
		assertEquals(LocationAct.class.getName(), map.getComponent().getClassName());
		// The map opens at the later fix (21.95, 108.62), not the first one.
		assertEquals(21.95, map.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(108.62, map.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals("桂G12345", map.getStringExtra("PlateNumber"));

		LocationAct shown = open(map);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("桂G12345", LocationAct.plateNumber);
		assertEquals(1, markers(shown));
		// A fix comes every ten seconds; the map still shows one marker.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, markers(shown));
	}

	/**
	 * Counts only CustomOverlay layers on the map view, so other overlays do not change the count.
	 */
	private static int markers(LocationAct map) {
		int marked = 0;
		for (Object layer : ((MapView) map.findViewById(R.id.bmapView)).getOverlays()) {
			marked += layer instanceof CustomOverlay ? 1 : 0;
		}
		return marked;
	}

	@Test
	public void aTeamsFixIsKeptButNoTrucksSoTheTruckHasNoPosition() {
		moveTo("21.683", "108.625");
		open(login("13800000002", "123456"));
		await(() -> "108.625=21.683".equals(settings.getLocation()));

		TruckInfo truck = shippersTruckInfo();
		truck.findViewById(R.id.map_ll).performClick();
		await(() -> "尚未有该车辆定位信息".equals(toast()));
		assertFalse(server.handled.contains("AddTruckLocation"));
		assertNull(shadowOf(truck).getNextStartedActivity());
	}
}
