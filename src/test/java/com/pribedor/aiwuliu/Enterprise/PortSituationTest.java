/*
 * Tests the ports' queue screen (PortSituationActivity) against queues inserted straight into the
 * stub store. It first lists the queues of every wharf, one row per company with a count. A picked
 * city then loads its wharf list, a picked wharf narrows the rows, and a keyword narrows them
 * further. Some steps change nothing visible, so replied() waits on the server's record of handled
 * methods instead of on the screen.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The wait at the ports (PortSituationActivity), reached by its intent. */
public class PortSituationTest extends ShipperTest {

	/**
	 * Inserts a queue of member 1 whose berth shares the wharf's id. A status of "1" is counted in
	 * the row's 共（n辆） text, and "2" is not.
	 */
	private void queue(String wharfId, String company, String goods, String status) {
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("MemId", "1");
		q.put("WharfId", wharfId);
		q.put("BerthId", wharfId);
		q.put("CompanyName", company);
		q.put("GoodName", goods);
		q.put("Status", status);
		server.store.insert("queues", q);
	}

	/** Waits for the screen to have the reply to method, which tells of no change that it shows. */
	private void replied(String method) {
		// The server marks the method as handled, and the extra 300 ms of wall time give its reply
		// time to reach the screen.
		await(() -> server.handled.contains(method));
		long replied = System.currentTimeMillis() + 300;
		await(() -> System.currentTimeMillis() > replied);
	}

	private PortSituationActivity open() {
		return open(new Intent(app, PortSituationActivity.class));
	}

	@Test
	public void theQueuesOfAllWharfsNarrowToAPickedWharfAndAKeyword() {
		queue("1", "钦州港货运公司", "煤炭", "1");
		queue("1", "钦州港货运公司", "煤炭", "1");
		queue("1", "北部湾粮油公司", "玉米", "1");
		queue("1", "北部湾粮油公司", "玉米", "2");
		queue("3", "广西矿业公司", "铁矿石", "1");
		PortSituationActivity screen = open();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.port_list_view);
		// Five queues make three rows. 钦州港货运公司 has two status-1 queues (共（2辆）), and 北部湾粮油公司 counts
		// only its status-1 one of two (共（1辆）).
		expectRows(list, R.id.company_tv, "钦州港货运公司", "北部湾粮油公司", "广西矿业公司");
		expectRows(list, R.id.queue_state_tv, "共（2辆）", "共（1辆）", "共（1辆）");
		// Row 2 is the wharf-3 queue. Its place names that wharf and time_tv shows the goods name.
		assertEquals("防城港第一码头", text(row(list, 2), R.id.place_tv));
		assertEquals("铁矿石", text(row(list, 2), R.id.time_tv));

		// The wharf list of the city must have arrived before a wharf can be picked from it.
		pick(screen, R.id.select_city_rl, "钦州");
		replied("GetWharfList");
		pick(screen, R.id.select_rl, "钦州港大榄坪码头");
		expectRows(list, R.id.company_tv, "钦州港货运公司", "北部湾粮油公司");
		((TextView) screen.findViewById(R.id.search_et)).setText("玉米");
		screen.findViewById(R.id.search_iv).performClick();
		expectRows(list, R.id.company_tv, "北部湾粮油公司");
		// A keyword holding & must still match. It has to reach the server as one value and not be
		// split at the &.
		queue("1", "粮油&物流公司", "大豆", "1");
		((TextView) screen.findViewById(R.id.search_et)).setText("粮油&物流");
		screen.findViewById(R.id.search_iv).performClick();
		expectRows(list, R.id.company_tv, "粮油&物流公司");
	}

	@Test
	public void theWharfPickerWaitsForACityThatHasWharfsAndLoadMoreAddsAPage() {
		// Twelve queues fill one page of 10 and a second page of 2. Here the rows run in insertion
		// order, so 公司12 ends the list.
		for (int i = 1; i <= 12; i++) {
			queue("1", "公司" + i, "煤炭", "1");
		}
		PortSituationActivity screen = open();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.port_list_view);
		await(() -> column(list, R.id.company_tv).size() == 10);
		loadMore(list);
		await(() -> column(list, R.id.company_tv).size() == 12);
		assertEquals("公司12", column(list, R.id.company_tv).get(11));

		// With no city picked, the wharf picker opens no dialog at all.
		ShadowDialog.reset();
		screen.findViewById(R.id.select_rl).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		pick(screen, R.id.select_city_rl, "钦州");
		replied("GetWharfList");
		// Clearing the record makes the next replied() wait for 南宁's own wharf list and not pass
		// on 钦州's.
		server.handled.clear();
		pick(screen, R.id.select_city_rl, "南宁");
		replied("GetWharfList");
		screen.findViewById(R.id.select_rl).performClick();
		assertEquals("尚未收录该城市的港口信息", toast());
	}

	@Test
	public void aPickedCityTakesAwayTheRowsShown() {
		queue("1", "钦州港货运公司", "煤炭", "1");
		PortSituationActivity screen = open();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.port_list_view);
		expectRows(list, R.id.company_tv, "钦州港货运公司");
		pick(screen, R.id.select_city_rl, "钦州");
		replied("GetWharfList");
		assertNull(withText(list, "钦州港货运公司"));
	}
}
