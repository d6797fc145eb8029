/*
 * Follows a shipper's goods from the list of goods being taken, to the trucks ordered on one
 * goods, to one truck, against the stub server's goods and orders. The lists are
 * ExpandableListViews read through ShipperTest helpers. Further tests check the status and
 * loading-date filters and lists that failed while down(true) held. The truck screen confirms
 * before it starts a phone call to the driver.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.pribedor.aiwuliu.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods being taken (GoodsChange), the trucks on one goods (GoodsSource_OrderList) and one truck (TruckInfo). */
public class GoodsChangeTest extends ShipperTest {

	@Test
	public void aGoodsLeadsToItsTrucksAndATruckToACallToItsDriver() throws Exception {
		// Two orders on goods 1, one weighed at 30 and 29.5 and one not weighed; they are the 2 in
		// the 2/5 count below.
		order("1", "30", "29.5");
		order("1", null, null);
		GoodsChange screen = tile(R.id.order_ll);
		ExpandableListView goods = list(screen);
		expectRows(goods, R.id.goodsName, "煤炭");
		View row = row(goods, 0);
		assertEquals("钦州", text(row, R.id.cfd));
		assertEquals("南宁", text(row, R.id.mdd));
		assertEquals("2025-01-01 00:00:00", text(row, R.id.BeginTime));
		assertEquals("2/5", text(row, R.id.getCount));

		tapRow(goods, 0);
		GoodsSource_OrderList orders = open(started(screen));
		ExpandableListView trucks = list(orders);
		expectRows(trucks, R.id.Status, "已下单", "卸货完成");
		row = row(trucks, 0);
		assertEquals("桂G12345", text(row, R.id.Cph));
		assertEquals("半挂车", text(row, R.id.type));
		assertEquals("张师傅（13800000001）", text(row, R.id.people));
		assertEquals("30", text(row, R.id.weight));

		tapRow(trucks, 0);
		TruckInfo truck = open(started(orders));
		await(() -> "桂G12345".equals(text(truck, R.id.PlateNumber)));
		assertEquals("张师傅", text(truck, R.id.name));
		assertEquals("半挂车", text(truck, R.id.Cx));
		assertEquals("13800000001", text(truck, R.id.phone));
		assertEquals("钦州车队", text(truck, R.id.enterprises));
		assertEquals("30", text(truck, R.id.weight));
		truck.findViewById(R.id.call_iv).performClick();
		// The call icon first raises a dialog with the number; only its positive button starts
		// ACTION_CALL.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打司机号码：\n13800000001", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = started(truck);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void onlyAuditedGoodsShowAndTheFiltersNarrowThem() throws Exception {
		// The unaudited 玉米 must never show. 矿石 gets one order carrying its whole weight of 20, and
		// it is the goods listed under 已结束. 化肥 starts on 2030-03-07.
		goods("MemId", "3", "Name", "玉米", "Audit", "0");
		Map<String, Object> done = goods("MemId", "3", "Name", "矿石", "Audit", "1");
		done.put("Weight", "20");
		order(done.get("Id"), "20", "20");
		goods("MemId", "3", "Name", "化肥", "Audit", "1").put("BeginTime", "2030-03-07T00:00:00");
		GoodsChange screen = tile(R.id.order_ll);
		ExpandableListView list = list(screen);
		expectRows(list, R.id.goodsName, "化肥", "矿石", "煤炭");
		pick(screen, R.id.status_ll, "抢单中");
		expectRows(list, R.id.goodsName, "化肥", "煤炭");
		pick(screen, R.id.status_ll, "已结束");
		expectRows(list, R.id.goodsName, "矿石");
		// The filters combine: 2030-03-07 under 已结束 lists nothing, since 化肥 is still under 抢单中.
		date(screen, R.id.zhrq_ll, 2030, 3, 7);
		expectRows(list, R.id.goodsName);
		// The all button clears both filters and resets the status label to 订单状态, so the same date
		// alone then yields 化肥.
		screen.findViewById(R.id.all_ll).performClick();
		expectRows(list, R.id.goodsName, "化肥", "矿石", "煤炭");
		assertEquals("订单状态", text(screen, R.id.status_tv));
		date(screen, R.id.zhrq_ll, 2030, 3, 7);
		expectRows(list, R.id.goodsName, "化肥");
	}

	@Test
	public void aListThatFailedToLoadIsRefreshedAndAFailedPageIsAskedForAgain() {
		// The ten new goods plus the seeded 煤炭 make eleven, one more than the first page of ten.
		for (int i = 1; i <= 10; i++) {
			goods("MemId", "3", "Name", "货物" + i, "Audit", "1");
		}
		login("13800000003", "123456");
		// The first load fails with 请求失败！, and after down(false) a pull-to-refresh fetches the
		// first page.
		down(true);
		GoodsChange screen = open(new Intent(app, GoodsChange.class));
		ExpandableListView list = list(screen);
		await(() -> "请求失败！".equals(toast()));
		down(false);
		refresh(list);
		await(() -> column(list, R.id.goodsName).size() == 10);

		ShadowToast.reset();
		down(true);
		loadMore(list);
		await(() -> "请求失败！".equals(toast()));
		down(false);
		// Advances the main looper by half a second before the retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		loadMore(list);
		await(() -> column(list, R.id.goodsName).size() == 11);
		// The retried page brings the eleventh row, the seeded 煤炭.
		assertEquals("煤炭", column(list, R.id.goodsName).get(10));
	}

	@Test
	public void theTrucksOfAGoodsThatFailedToLoadAreRefreshed() {
		order("1", null, null);
		// Fails the first load of goods 1's trucks; any toast means that attempt has ended.
		down(true);
		GoodsSource_OrderList screen = open(new Intent(app, GoodsSource_OrderList.class).putExtra("Id", "1"));
		ExpandableListView list = list(screen);
		await(() -> toast() != null);
		down(false);
		refresh(list);
		expectRows(list, R.id.Status, "已下单");
	}
}
