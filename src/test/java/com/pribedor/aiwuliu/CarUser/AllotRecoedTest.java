/*
 * Checks the records list against the server's store: paging by ten, pull to refresh, the status
 * and truck filters and how they combine, opening one order, and a lost login while fetching
 * trucks.
 */
package com.pribedor.aiwuliu.CarUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.TruckScreens;

import org.junit.Test;

/** Order records, with their truck and status filters. */
public class AllotRecoedTest extends TruckScreens {

	@Test
	public void aDriversRecordsFilterByStatusAndLoadPageByPage() {
		// Eleven cancelled orders plus one paid one make twelve, two more than the first page of
		// ten.
		for (int i = 0; i < 11; i++) {
			api("TruckTeamCancelOrder?OrderId=" + order("1", "1", null));
		}
		String paid = order("1", "1", "0");
		AllotRecoed records = tap(home("13800000001"), R.id.dingdan_ll);
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.AllotRecord_ListView);
		await(() -> groups(list) == 10);
		// Row 0 is the paid order, made last; tapRow below confirms it by its Id.
		assertEquals("已付款", text(row(list, 0), R.id.Status));
		assertEquals("桂G12345", text(records, R.id.truck_tv));
		loadMore(list);
		await(() -> groups(list) == 12);
		// Refresh drops the loaded second page and starts again from ten.
		refresh(list);
		await(() -> groups(list) == 10);

		pick(records, R.id.status_ll, "已付款");
		await(() -> groups(list) == 1);
		assertEquals("已付款", text(records, R.id.status_tv));
		pick(records, R.id.status_ll, "装货完成");
		await(() -> groups(list) == 0);
		// all_ll clears the status filter and sets the label back to 订单状态.
		records.findViewById(R.id.all_ll).performClick();
		await(() -> groups(list) == 10);
		assertEquals("订单状态", text(records, R.id.status_tv));

		tapRow(list, 0);
		Intent info = started(records);
		assertEquals(AllotInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(paid, info.getStringExtra("Id"));
	}

	@Test
	public void aTeamsRecordsFilterByTruck() {
		String second = truck("桂G67890", "13800000005");
		order("1", "1", "0");
		order("1", second, null);
		login("13800000002", "123456");
		AllotRecoed records = open(new Intent(app, AllotRecoed.class));
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.AllotRecord_ListView);
		await(() -> groups(list) == 2);
		pick(records, R.id.truck_ll, "桂G67890");
		await(() -> groups(list) == 1);
		assertEquals("桂G67890", text(row(list, 0), R.id.cph));
		assertEquals("未付款", text(row(list, 0), R.id.Status));
		// The filters combine: the second truck's only order is unpaid, so adding 已付款 leaves none.
		pick(records, R.id.status_ll, "已付款");
		await(() -> groups(list) == 0);
	}

	@Test
	public void aTruckListThatDoesNotComeOpensNoPicker() {
		order("1", "1", "0");
		login("13800000002", "123456");
		AllotRecoed records = open(new Intent(app, AllotRecoed.class));
		await(() -> groups((ExpandableListView) records.findViewById(R.id.AllotRecord_ListView)) == 1);
		// Dropping every token makes the truck list request fail as logged out. The screen then
		// shows the toast and finishes instead of opening the picker.
		server.store.tokens.clear();
		records.findViewById(R.id.truck_ll).performClick();
		await(() -> "登录已失效，请重新登录".equals(toast()));
		assertTrue(records.isFinishing());
	}
}
