/*
 * Drives the order screen against the server's store as a driver (13800000001) or a team
 * (13800000002). It checks the shown details and call intents, that paying starts Pay_Mode with
 * the fee, and which statuses still allow pay or cancel. Orders made with a null third argument
 * show 未付款, those with "0" or "50" show 已付款, and the stored status after each cancel is read back
 * with status.
 */
package com.pribedor.aiwuliu.CarUser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.TruckScreens;

import org.junit.Test;

/** One order: its details, calls to its contacts, paying and cancelling. */
public class AllotInfoTest extends TruckScreens {

	/** The order's screen, as the records open it, once loaded with that status. */
	private AllotInfo info(String orderId, String status) {
		// Waiting on status_tv means the order's reply has arrived before any field is read.
		AllotInfo info = open(new Intent(app, AllotInfo.class).putExtra("Id", orderId));
		await(() -> text(info, R.id.status_tv).equals(status));
		return info;
	}

	private void cancel(AllotInfo info) {
		info.findViewById(R.id.ll_Cancel).performClick();
		confirm("是否确定取消订单？");
	}

	@Test
	public void anOrderShowsItsGoodsAndCallsItsContacts() {
		String order = order("1", "1", "0");
		login("13800000001", "123456");
		AllotInfo info = info(order, "已付款");
		assertEquals("钦州港货运公司", text(info, R.id.enterprisesName));
		assertEquals("煤炭(吨)", text(info, R.id.goodsName));
		assertEquals("13800000003）", text(info, R.id.UpContactMenTel));
		assertEquals("桂G12345", text(info, R.id.plateNumber));
		info.findViewById(R.id.phone_iv).performClick();
		Intent call = started(info);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		info.findViewById(R.id.phone_iv2).performClick();
		assertEquals("tel:13800000004", started(info).getDataString());
	}

	@Test
	public void aDriverPaysOrCancelsOnlyAnOrderNotYetLoaded() {
		// Sets goods 1's fee to 50, which reaches Pay_Mode as goodsInfoPrice.
		api("StubAuditGoods?GoodId=1&InformationCost=50");
		String unpaid = order("1", "1", null);
		login("13800000001", "123456");
		AllotInfo info = info(unpaid, "未付款");
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_pay).getVisibility());
		info.findViewById(R.id.ll_pay).performClick();
		Intent pay = started(info);
		assertEquals(Pay_Mode.class.getName(), pay.getComponent().getClassName());
		assertEquals("50", pay.getStringExtra("goodsInfoPrice"));
		assertEquals(unpaid, pay.getStringExtra("Id"));
		cancel(info);
		await(() -> "订单已取消".equals(toast()));
		// A cancelled unpaid order ends with stored status 5.
		assertEquals("5", status(unpaid));

		// A paid order is cancelled without its fee back.
		String paid = order("1", "1", "50");
		info = info(paid, "已付款");
		assertEquals(View.GONE, info.findViewById(R.id.ll_pay).getVisibility());
		cancel(info);
		// A cancelled paid order ends with status 4, where the unpaid one ended at 5.
		await(() -> "4".equals(status(paid)));

		String loaded = order("1", "1", "50");
		// Weighing at the loading place moves the order to 装货完成. There cancel is hidden and ll_zh
		// shows.
		api("LocationTruckWeighed?OrderId=" + loaded + "&LocationWeight=30");
		info = info(loaded, "装货完成");
		assertEquals(View.GONE, info.findViewById(R.id.ll_Cancel).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_zh).getVisibility());
	}

	@Test
	public void aTeamCancelsItsTrucksOrderUnlessItHasBeenLoadedMeanwhile() {
		String free = order("1", "1", "0");
		login("13800000002", "123456");
		cancel(info(free, "已付款"));
		await(() -> "订单已取消".equals(toast()));
		assertEquals("5", status(free));

		String order = order("1", "1", "0");
		AllotInfo info = info(order, "已付款");
		// The order is loaded after the screen showed it, so the cancel button is still there but
		// the server refuses, and the status stays 2.
		api("LocationTruckWeighed?OrderId=" + order + "&LocationWeight=30");
		cancel(info);
		await(() -> "无法获取数据！该订单已装货或已取消，不能取消".equals(toast()));
		assertEquals("2", status(order));
	}
}
