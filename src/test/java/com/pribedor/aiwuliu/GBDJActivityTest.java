/*
 * Tests the weigh-in screen (GBDJActivity) for drivers and truck teams. weighIn() opens the screen
 * and waits until the current order's serial, or 暂无订单, appears. The same screen handles loading
 * while an order is paid (status 1) and unloading after loading (status 2), and unloading moves
 * the order to status 3. Each submission is checked in the stub store through saved(), and the
 * goods' remaining weight is checked through the API.
 */
package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pribedor.aiwuliu.CarUser.AllotRecoed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Weighing in: the loading weigh-in of the current order, then the unloading one. */
public class GBDJActivityTest extends TruckScreens {

	/** The weigh-in screen, once the current order (or none) has come. */
	private GBDJActivity weighIn(String order) {
		// The current order is fetched after opening, so nothing can be checked before its serial
		// shows.
		GBDJActivity gbdj = open(new Intent(app, GBDJActivity.class));
		await(() -> text(gbdj, R.id.select_order_tv).equals(order));
		return gbdj;
	}

	/** Submits, and waits for the server's answer to show. */
	private void submit(GBDJActivity gbdj, String told) {
		// The reply comes asynchronously. Waiting for its toast makes sure the store is updated
		// before it is read.
		gbdj.findViewById(R.id.checkin_btn).performClick();
		await(() -> told.equals(toast()));
	}

	private Map<String, Object> saved(String id) {
		return server.store.find("orders", "Id", id);
	}

	@Test
	public void aDriverWeighsInLoadingThenUnloadingAndTheGoodsTotalsFollow() {
		// A unit longer than one character, which the weight loses again on submitting.
		Map<String, Object> unit = new LinkedHashMap<String, Object>();
		unit.put("Name", "公斤");
		// A goods whose unit is 公斤. The screen shows 28.5公斤, yet the order must store the bare
		// 28.5.
		String goods = goods("Unit", server.store.insert("units", unit).get("Id").toString()).get("Id").toString();
		String id = order(goods, "1", "0");
		String serial = (String) saved(id).get("SerialNo");
		GBDJActivity gbdj = tap(home("13800000001"), R.id.guobang_ll);
		await(() -> text(gbdj, R.id.select_order_tv).equals(serial));
		assertEquals("过磅登记——装货", text(gbdj, R.id.titleText));
		gbdj.findViewById(R.id.checkin_btn).performClick();
		// Submitting with no weight entered is refused on the phone.
		assertEquals("请输入装货净重", toast());
		gbdj.findViewById(R.id.weight_rl).performClick();
		enter("28.5");
		assertEquals("28.5公斤", text(gbdj, R.id.select_weight_tv));
		submit(gbdj, "装货过磅登记成功");
		assertEquals(AllotRecoed.class.getName(), started(gbdj).getComponent().getClassName());
		assertEquals("28.5", saved(id).get("LocationWeight"));
		assertEquals("2", saved(id).get("Status"));
		// Loading 28.5 of the 300-ton goods leaves 300 − 28.5 = 271.5.
		assertTrue(api("GetGoodsInfo?GoodId=" + goods).contains("\"Surplus\":\"271.5\""));

		// The same order now opens in unloading mode and shows the loading weight it carries.
		GBDJActivity unload = weighIn(serial);
		assertEquals("过磅登记——卸货", text(unload, R.id.titleText));
		assertEquals("28.5公斤", text(unload, R.id.select_weight_tv));
		unload.findViewById(R.id.checkin_btn).performClick();
		enter("28");
		submit(unload, "卸货过磅登记成功");
		assertEquals("28", saved(id).get("DestinationWeight"));
		assertEquals("3", saved(id).get("Status"));
		// After unloading, the order is done, so the truck has no current order.
		weighIn("暂无订单");
	}

	@Test
	public void aContainerLoadNeedsItsBoxSealAndTypeWhichTheUnloadingKeeps() {
		// Packing "4" makes a container load. Its box number, seal and type are checked one at a
		// time after the weight.
		String id = order(goods("Packing", "4").get("Id").toString(), "1", "0");
		login("13800000001", "123456");
		GBDJActivity gbdj = weighIn((String) saved(id).get("SerialNo"));
		assertEquals(View.VISIBLE, gbdj.findViewById(R.id.jzx_ll).getVisibility());
		gbdj.findViewById(R.id.weight_rl).performClick();
		enter("25");
		gbdj.findViewById(R.id.checkin_btn).performClick();
		assertEquals("请输入箱号", toast());
		gbdj.findViewById(R.id.xh_rl).performClick();
		enter("TGHU1234567");
		gbdj.findViewById(R.id.checkin_btn).performClick();
		assertEquals("请输入封号", toast());
		gbdj.findViewById(R.id.fh_rl).performClick();
		enter("F0001");
		gbdj.findViewById(R.id.checkin_btn).performClick();
		assertEquals("请选择箱型", toast());
		// The type 20GP is stored as spec "4" and shown back at unloading as 20GP集装箱.
		pick(gbdj, R.id.xx_rl, "20GP");
		submit(gbdj, "装货过磅登记成功");
		assertEquals("TGHU1234567", saved(id).get("ContainerSn"));
		assertEquals("F0001", saved(id).get("ContainerFengSn"));
		assertEquals("4", saved(id).get("ContainerSpec"));

		GBDJActivity unload = weighIn((String) saved(id).get("SerialNo"));
		assertEquals("TGHU1234567", text(unload, R.id.select_xh_tv));
		assertEquals("20GP集装箱", text(unload, R.id.select_xx_tv));
		unload.findViewById(R.id.weight2_rl).performClick();
		enter("24.9");
		submit(unload, "卸货过磅登记成功");
		// The unloading copies the box number and type into the destination's fields.
		assertEquals("TGHU1234567", saved(id).get("DestContainerSn"));
		assertEquals("4", saved(id).get("DestContainerSpec"));
	}

	@Test
	public void aTeamWeighsInTheCurrentOrderOfTheTruckItPicks() {
		String second = truck("桂G67890", "13800000005");
		// An unpaid order on the second truck, which the weigh-in must pass over.
		String unpaid = order("1", second, null);
		String id = order("1", "1", "0");
		login("13800000002", "123456");
		GBDJActivity gbdj = weighIn((String) saved(id).get("SerialNo"));
		assertEquals("桂G12345", text(gbdj, R.id.select_car_tv));
		pick(gbdj, R.id.select_car_rl, "桂G67890");
		// An unpaid order is not yet to be weighed.
		await(() -> text(gbdj, R.id.select_order_tv).equals("暂无订单"));
		gbdj.findViewById(R.id.weight_rl).performClick();
		assertEquals("暂无订单", toast());
		assertEquals("0", status(unpaid));
		// Picking the first truck again fetches its paid order, and that order can be weighed.
		pick(gbdj, R.id.select_car_rl, "桂G12345");
		await(() -> text(gbdj, R.id.select_order_tv).equals(saved(id).get("SerialNo")));
		gbdj.findViewById(R.id.weight_rl).performClick();
		enter("30");
		submit(gbdj, "装货过磅登记成功");
		assertEquals("2", status(id));
	}

	@Test
	public void aWeightEnteredForOneTruckIsNotSubmittedForTheNextOne() {
		String other = order("1", truck("桂G67890", "13800000005"), "0");
		String id = order("1", "1", "0");
		login("13800000002", "123456");
		GBDJActivity gbdj = weighIn((String) saved(id).get("SerialNo"));
		gbdj.findViewById(R.id.weight_rl).performClick();
		enter("30");
		// Switching trucks must drop the weight entered for the first one. Otherwise 30 would be
		// submitted for the other truck's order, which stays at status 1.
		pick(gbdj, R.id.select_car_rl, "桂G67890");
		await(() -> text(gbdj, R.id.select_order_tv).equals(saved(other).get("SerialNo")));
		gbdj.findViewById(R.id.checkin_btn).performClick();
		assertEquals("请输入装货净重", toast());
		assertEquals("1", status(other));
	}
}
