/*
 * Pays an order's information fee through Pay_Mode and then the Alipay option. Each test sets
 * PayService's answer, and the answer goes back to unpaid after each test. One test shows that a
 * failed answer leaves the screen open and the order unpaid. The other shows that a team's
 * payment, given as a list of order Ids, marks every order with its share of the total.
 */
package com.pribedor.aiwuliu.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.PayService;
import com.pribedor.aiwuliu.CarUser.Pay_Mode;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.TruckScreens;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Paying the information fee: Pay_Mode, then the payment service, which answers unpaid unless a test sets it. */
public class PayDemoActivityTest extends TruckScreens {

	@After
	public void unpaid() {
		// Puts the answer back so that a paid answer set by one test does not carry into the next.
		PayService.setPaid(false);
	}

	/** The payment screen, reached from Pay_Mode opened with extras as the ordering screens put them. */
	private PayDemoActivity pay(Bundle extras) {
		Pay_Mode mode = open(new Intent(app, Pay_Mode.class).putExtras(extras));
		// Pay_Mode shows the price extra between ￥ and 元.
		assertEquals("￥" + extras.getString("goodsInfoPrice") + "元", text(mode, R.id.goodsPrice));
		return tap(mode, R.id.ll_zfb);
	}

	@Test
	public void onlyAPaidAnswerMarksTheOrderPaid() {
		// Auditing sets the goods' information fee to 50 before the order is taken.
		api("StubAuditGoods?GoodId=1&InformationCost=50");
		// Left unpaid, so only the payment screen can set the order's status.
		String order = order("1", "1", null);
		Bundle extras = new Bundle();
		extras.putString("Id", order);
		extras.putString("goodsName", "煤炭");
		extras.putString("goodsInfoPrice", "50");
		PayDemoActivity pay = pay(extras);
		assertEquals("煤炭", text(pay, R.id.product_subject));
		assertEquals("￥50元", text(pay, R.id.product_price));
		pay.findViewById(R.id.pay).performClick();
		assertEquals("支付失败", toast());
		assertFalse(pay.isFinishing());
		PayService.setPaid(true);
		pay.findViewById(R.id.pay).performClick();
		assertEquals("支付成功", toast());
		// Status "1" marks the order paid. The update comes from a server call, hence the await.
		await(() -> "1".equals(status(order)));
		assertEquals("50", server.store.find("orders", "Id", order).get("PayAmount"));
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void aTeamsPaymentMarksEachOfItsOrdersWithItsShare() {
		api("StubAuditGoods?GoodId=1&InformationCost=20");
		ArrayList<String> orders = new ArrayList<String>(Arrays.asList(order("1", "1", null),
				order("1", truck("桂G67890", "13800000005"), null)));
		Bundle extras = new Bundle();
		extras.putString("goodsName", "煤炭");
		// A total of 40.0 over two orders. Each order should record 20.0, the total divided by the
		// number of orders, as the last assert checks.
		extras.putString("goodsInfoPrice", "40.0");
		// Raw cast, because putParcelableArrayList expects Parcelable elements and these are
		// String Ids.
		extras.putParcelableArrayList("orderIdList", (ArrayList) orders);
		PayService.setPaid(true);
		pay(extras).findViewById(R.id.pay).performClick();
		await(() -> "1".equals(status(orders.get(0))) && "1".equals(status(orders.get(1))));
		assertEquals("20.0", server.store.find("orders", "Id", orders.get(1)).get("PayAmount"));
	}
}
