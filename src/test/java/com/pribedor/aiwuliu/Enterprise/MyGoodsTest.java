/*
 * Tests the shipper's own goods list (GoodsSource_hz) and one goods' detail (GoodsSource_More_hz)
 * against the stub server. Each test seeds goods and orders in the store through the ShipperTest
 * helpers. It then opens the screen from the home tile or by intent. Replies come in
 * asynchronously, so each check waits through expectRows or await until the rows or fields read as
 * expected. Without the wait, a check could run before the reply has reached the screen.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.pribedor.aiwuliu.R;

import java.util.Map;

import org.junit.Test;

/** The shipper's own goods (GoodsSource_hz) and one goods' detail (GoodsSource_More_hz). */
public class MyGoodsTest extends ShipperTest {

	@Test
	public void myGoodsListsOnlyMineAndATapOpensTheDetail() throws Exception {
		// Another member's audited goods, so it can only be missing from the list because the list
		// keeps the logged-in shipper's own goods.
		goods("MemId", "99", "Name", "别家货物", "Audit", "1");
		// One paid order that loaded 30 on the shipper's 煤炭. It brings the remainder to 300 − 30 =
		// 270.0 and accounts for the 1s checked below.
		order("1", "30", null);
		GoodsSource_hz screen = tile(R.id.mygoods_ll);
		ExpandableListView list = list(screen);
		expectRows(list, R.id.name, "煤炭");
		View row = row(list, 0);
		assertEquals("(散装)", text(row, R.id.bz));
		assertEquals("钦州", text(row, R.id.shifadi));
		assertEquals("南宁", text(row, R.id.mudidi));
		assertEquals("300吨", text(row, R.id.zongliang));
		assertEquals("270.0吨", text(row, R.id.shengyushuliang));
		assertEquals("1", text(row, R.id.yzczs));
		assertEquals("1", text(row, R.id.jrzcs));
		assertEquals("2025-01-01", text(row, R.id.time));
		assertEquals("进行中", text(row, R.id.state));

		// Tapping the row starts the detail screen, whose intent started() hands to open(). The
		// detail loads its own fields, so the first one is awaited.
		tapRow(list, 0);
		GoodsSource_More_hz detail = open(started(screen));
		await(() -> "煤炭".equals(text(detail, R.id.Hwmc)));
		assertEquals("钦州港大榄坪码头", text(detail, R.id.cfdd));
		assertEquals("南宁市江南区", text(detail, R.id.mddd));
		assertEquals("300吨", text(detail, R.id.Sl));
		assertEquals("270.0吨", text(detail, R.id.Sysl));
		assertEquals("80元/吨", text(detail, R.id.Yf));
		assertEquals("赵经理（13800000004）", text(detail, R.id.xhlxr));
		assertEquals("1", text(detail, R.id.Ybzcs));
		assertEquals("2025-01-01", text(detail, R.id.Zhrq));
		assertEquals("2025-01-01 08:00:00", text(detail, R.id.Fbrq));
	}

	@Test
	public void theStatusAndDateFiltersNarrowTheListAndAllClearsThem() throws Exception {
		// An unaudited goods with a loading date of 2030-03-07. Only the status and date filters
		// below can single it out.
		goods("MemId", "3", "Name", "玉米", "Audit", "0").put("BeginTime", "2030-03-07T00:00:00");
		// A goods of weight 20 whose order weighs 20 at loading and at unloading. That puts
		// nothing left to carry and gives the state 已完成.
		Map<String, Object> done = goods("MemId", "3", "Name", "矿石", "Audit", "1");
		done.put("Weight", "20");
		order(done.get("Id"), "20", "20");
		GoodsSource_hz screen = tile(R.id.mygoods_ll);
		ExpandableListView list = list(screen);
		// Rows come newest first, so the goods just inserted lead and the seeded 煤炭 is last.
		expectRows(list, R.id.name, "矿石", "玉米", "煤炭");
		expectRows(list, R.id.state, "已完成", "未审核", "进行中");
		pick(screen, R.id.status_ll, "未审核");
		expectRows(list, R.id.name, "玉米");
		pick(screen, R.id.status_ll, "进行中");
		expectRows(list, R.id.name, "煤炭");
		pick(screen, R.id.status_ll, "已完成");
		expectRows(list, R.id.name, "矿石");
		// The status filter 已完成 is still set, and 矿石 does not load on 2030-03-07, so both filters
		// together leave no row.
		date(screen, R.id.zhrq_ll, 2030, 3, 7);
		expectRows(list, R.id.name);
		// all_ll drops both filters and puts the labels back. A date picked afterwards therefore
		// acts alone and finds 玉米.
		screen.findViewById(R.id.all_ll).performClick();
		expectRows(list, R.id.name, "矿石", "玉米", "煤炭");
		assertEquals("订单状态", text(screen, R.id.status_tv));
		assertEquals("装货日期", text(screen, R.id.zhrq));
		date(screen, R.id.zhrq_ll, 2030, 3, 7);
		expectRows(list, R.id.name, "玉米");
	}

	@Test
	public void loadMoreAddsTheNextPageAndRefreshStartsAgain() {
		// Eleven new goods plus the seeded 煤炭 make 12, of which the first page holds the ten
		// newest.
		for (int i = 1; i <= 11; i++) {
			goods("MemId", "3", "Name", "货物" + i, "Audit", "1");
		}
		GoodsSource_hz screen = tile(R.id.mygoods_ll);
		ExpandableListView list = list(screen);
		expectRows(list, R.id.name, "货物11", "货物10", "货物9", "货物8", "货物7", "货物6", "货物5", "货物4", "货物3", "货物2");
		// The next page brings the two that remain, and the oldest, 煤炭, comes last at index 11.
		loadMore(list);
		await(() -> column(list, R.id.name).size() == 12);
		assertEquals("煤炭", column(list, R.id.name).get(11));
		// Refresh starts again from page one. The list shrinks back to 10 rows and the goods added
		// just now comes first.
		goods("MemId", "3", "Name", "新货物", "Audit", "1");
		refresh(list);
		await(() -> column(list, R.id.name).size() == 10 && "新货物".equals(column(list, R.id.name).get(0)));
	}

	@Test
	public void aListThatFailedToLoadIsRefreshed() {
		login("13800000003", "123456");
		// down(true) sends the first load to a failing path, so the list starts empty with the
		// 请求失败！ toast. A later refresh must load it again.
		down(true);
		GoodsSource_hz screen = open(new Intent(app, GoodsSource_hz.class));
		await(() -> "请求失败！".equals(toast()));
		down(false);
		refresh(list(screen));
		expectRows(list(screen), R.id.name, "煤炭");
	}

	@Test
	public void aShortLoadingDateIsShownWhole() {
		// The loading date is stored in a short form, unlike the full timestamps of the seeded
		// goods. The detail must show it as stored.
		String id = (String) goods("MemId", "3", "Name", "玉米", "BeginTime", "2030-3-7").get("Id");
		GoodsSource_More_hz detail = open(new Intent(app, GoodsSource_More_hz.class).putExtra("Id", id));
		await(() -> "玉米".equals(text(detail, R.id.Hwmc)));
		assertEquals("2030-3-7", text(detail, R.id.Zhrq));
		assertEquals("2025-01-01 08:00:00", text(detail, R.id.Fbrq));
	}
}
