/*
 * Tests taking an order from a goods' detail (GoodsSource_More) against the stub server. A
 * driver's tap places one order for the driver's own truck. A team's tap opens
 * GoodsSource_AddOrder to pick several trucks and is told the outcome for each. A goods with an
 * information fee leaves each new order unpaid at status 0 and leads to Pay_Mode. A free goods is
 * marked paid and leads to the order or the team's records. Network failures are checked before
 * the detail has loaded and while the orders are sent.
 */
package com.pribedor.aiwuliu.GoodsSourceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pribedor.aiwuliu.CarUser.AllotInfo;
import com.pribedor.aiwuliu.CarUser.AllotRecoed;
import com.pribedor.aiwuliu.CarUser.Pay_Mode;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.TruckScreens;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Taking an order: a driver from the goods' detail, a team for several of its trucks. */
public class GoodsSource_MoreTest extends TruckScreens {

	/** The detail of goods, as the list opens it, once it has loaded. */
	private GoodsSource_More detail(String goodId) {
		// The detail shows nothing until the goods has loaded. Tapping before then would find no
		// fee to decide on.
		GoodsSource_More more = open(new Intent(app, GoodsSource_More.class).putExtra("Id", goodId));
		await(() -> text(more, R.id.Hwmc).equals("煤炭"));
		return more;
	}

	@Test
	public void aDriverTakesAFreeGoodsAndGoesStraightToItsPaidOrder() {
		login("13800000001", "123456");
		GoodsSource_More more = detail("1");
		more.findViewById(R.id.end).performClick();
		confirm("是否确定下单？");
		confirm("桂G12345：抢单成功");
		Intent order = started(more);
		assertEquals(AllotInfo.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("Id"));
		// A goods with no fee is marked paid at once, so the order reaches status 1 with no
		// payment step.
		await(() -> "1".equals(status("1")));
		AllotInfo info = open(order);
		await(() -> text(info, R.id.status_tv).equals("已付款"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_Cancel).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.ll_pay).getVisibility());
	}

	@Test
	public void aGoodsWithAnInformationFeeLeavesTheOrderUnpaidForPayment() {
		// Gives goods 1 a fee of 50, which the detail shows and the payment screen receives.
		api("StubAuditGoods?GoodId=1&InformationCost=50");
		login("13800000001", "123456");
		GoodsSource_More more = detail("1");
		assertEquals("50元", text(more, R.id.Phxxf));
		more.findViewById(R.id.end).performClick();
		confirm("是否确定下单？");
		confirm("桂G12345：抢单成功，请支付信息费");
		Intent pay = started(more);
		assertEquals(Pay_Mode.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("Id"));
		assertEquals("50", pay.getStringExtra("goodsInfoPrice"));
		assertEquals("0", status("1"));
		assertFalse(server.handled.contains("SetPayComplete"));

		// The driver's truck now has a live order: a second one is refused.
		GoodsSource_More again = detail("1");
		again.findViewById(R.id.end).performClick();
		confirm("是否确定下单？");
		confirm("抢单失败：该车辆有未完成的订单");
		await(again::isFinishing);
	}

	@Test
	public void aTeamTakesTheGoodsForThePickedTrucksAndIsToldOfEach() {
		String second = truck("桂G67890", "13800000005");
		truck("桂G00000", "13800000006");
		// An unaudited truck of the team does not appear in the picker, so the picker lists two
		// trucks.
		server.store.find("accounts", "PlateNumber", "桂G00000").put("Audit", "0");
		// The first truck already holds an order on another goods, which is what gets it refused.
		String busy = order(goods().get("Id").toString(), "1", "0");
		login("13800000002", "123456");
		GoodsSource_More more = detail("1");
		more.findViewById(R.id.end).performClick();
		Intent pick = started(more);
		assertEquals("0", pick.getStringExtra("Price"));
		assertEquals("煤炭", pick.getStringExtra("goodsName"));
		GoodsSource_AddOrder add = open(pick);
		ListView trucks = (ListView) add.findViewById(R.id.AddOrder_list);
		await(() -> trucks.getAdapter() != null);
		assertEquals(2, trucks.getCount());
		for (int i = 0; i < 2; i++) {
			trucks.performItemClick(trucks.getAdapter().getView(i, null, trucks), i, i);
		}
		assertEquals("2", text(add, R.id.checkCount));
		add.findViewById(R.id.OK).performClick();
		String told = confirm();
		assertTrue(told.contains("桂G12345：该车辆有未完成的订单\n") && told.contains("桂G67890：抢单成功\n"));
		assertEquals(AllotRecoed.class.getName(), started(add).getComponent().getClassName());
		// The one new order takes the next id after the busy one. It belongs to the second truck,
		// which leaves two orders in the store.
		String taken = String.valueOf(Integer.parseInt(busy) + 1);
		await(() -> "1".equals(status(taken)));
		assertEquals(second, server.store.find("orders", "Id", taken).get("TruckMemId"));
		assertEquals(2, server.store.table("orders").size());
	}

	@Test
	public void aTeamPaysTheFeeOfAllItsNewOrdersTogether() {
		truck("桂G67890", "13800000005");
		api("StubAuditGoods?GoodId=1&InformationCost=20");
		login("13800000002", "123456");
		GoodsSource_More more = detail("1");
		more.findViewById(R.id.end).performClick();
		GoodsSource_AddOrder add = open(started(more));
		ListView trucks = (ListView) add.findViewById(R.id.AddOrder_list);
		await(() -> trucks.getAdapter() != null);
		for (int i = 0; i < 2; i++) {
			trucks.performItemClick(trucks.getAdapter().getView(i, null, trucks), i, i);
		}
		// Two trucks at a fee of 20 each make 2 × 20 = 40.0, which is passed on as the amount to
		// pay.
		assertEquals("￥40.0元", text(add, R.id.price));
		add.findViewById(R.id.OK).performClick();
		String told = confirm();
		assertTrue(told.contains("桂G12345：抢单成功，请支付信息费\n") && told.contains("桂G67890：抢单成功，请支付信息费\n"));
		Intent pay = started(add);
		assertEquals(Pay_Mode.class.getName(), pay.getComponent().getClassName());
		assertEquals("40.0", pay.getStringExtra("goodsInfoPrice"));
		// Robolectric hands the intent over unparcelled, so the screen's clear() after starting it
		// empties the ids here; a device copies them first. Both orders wait for their payment.
		assertTrue(pay.getExtras().containsKey("orderIdList"));
		assertEquals("0", status("1"));
		assertEquals("0", status("2"));
	}

	@Test
	public void aTeamTakesNothingBeforeTheFeeIsKnownAndIsToldOfAnOrderLostOnTheNetwork() {
		login("13800000002", "123456");
		MainServerRequest.serverHost = "http://127.0.0.1:1/";
		GoodsSource_More unknown = open(new Intent(app, GoodsSource_More.class).putExtra("Id", "1"));
		// With the server unreachable, loading fails. Once its dialog is gone, the detail still
		// knows no fee, so tapping starts no screen.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		unknown.findViewById(R.id.end).performClick();
		assertNull(shadowOf(unknown).getNextStartedActivity());

		// The loss is checked for a goods with a fee and for a free one. The host comes back for
		// loading and goes again just before the orders are sent.
		for (String fee : new String[] { "20", "0" }) {
			api("StubAuditGoods?GoodId=1&InformationCost=" + fee);
			MainServerRequest.serverHost = server.url();
			GoodsSource_More more = detail("1");
			more.findViewById(R.id.end).performClick();
			GoodsSource_AddOrder add = open(started(more));
			ListView trucks = (ListView) add.findViewById(R.id.AddOrder_list);
			await(() -> trucks.getAdapter() != null);
			trucks.performItemClick(trucks.getAdapter().getView(0, null, trucks), 0, 0);
			MainServerRequest.serverHost = "http://127.0.0.1:1/";
			add.findViewById(R.id.OK).performClick();
			// Either way, the team is told the operation failed, and the picker closes.
			assertTrue(confirm().startsWith("操作失败,"));
			assertTrue(add.isFinishing());
		}
	}
}
