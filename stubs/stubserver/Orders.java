/*
 * Part of the replacement server (see StubServer): the orders, a truck taking a goods. Status: 0
 * unpaid, 1 ordered (paid), 2 loaded, 3 unloaded, 4 cancelled not refunded, 5 cancelled. Taking a goods
 * always makes an unpaid order; SetPayComplete, with at least the goods' information fee (the app
 * sends 0 for a free goods), makes it ordered. A truck has one live order (0 to 2) at a time; its
 * current order, the one to weigh in, is the ordered or loaded one. The loading weigh-in moves 1 to 2
 * and the unloading one 2 to 3. Cancelling is for orders not yet loaded: an unpaid or free one
 * becomes 5, a paid one 4. An order keeps the truck as it was when it was taken.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {

	/** The goods' fields that the order screens read with the order's. */
	private static final String[] GOODS_FIELDS = { "CompanyName", "UnitName", "LocationCityName", "Location",
			"DestinationCityName", "Destination", "PackingTypeName", "Packing", "Price", "BeginTime", "UpContactMen",
			"UpContactMenTel", "DownContactMen", "DownContactMenTel" };

	static void register(final StubServer s) {
		final Store store = s.store;
		s.add("TruckAddOrder", p -> take(store, p.get("GoodId"), p.account()));
		s.add("TruckTeamAddOrder", p -> {
			Map<String, Object> truck = store.find("accounts", "Id", p.get("TruckMemId"));
			try {
				return take(store, p.get("GoodId"), Trucks.truck(store, p.get("TruckMemId")));
			} catch (StubServer.Refused r) {
				throw new StubServer.Refused(StubServer.RET_FAIL, r.getMessage(), Collections.singletonMap(
						"PlateNumber", truck == null ? "" : truck.get("PlateNumber")));
			}
		});
		s.add("SetPayComplete", p -> {
			Map<String, Object> o = order(store, p.get("OrderId"));
			if (!"0".equals(o.get("Status"))) {
				throw new StubServer.Refused("该订单不是未付款订单");
			}
			if (Store.num(p.get("Amount")) + 0.005 < Store.num(o.get("InformationCost"))) {
				throw new StubServer.Refused("支付金额不足");
			}
			o.put("Status", "1");
			o.put("PayAmount", p.get("Amount"));
			o.put("PayType", p.get("PayType"));
			o.put("PayTime", Store.time());
			return StubServer.done("下单成功", Collections.singletonList(view(store, o)));
		});
		s.add("GetOrderDetail", p -> {
			p.account();
			return Collections.singletonList(view(store, order(store, p.get("OrderId"))));
		});
		s.add("GetMyTruckOrders", p -> list(store,
				Lists.where(store.table("orders"), "TruckMemId", p.account().get("Id")), p.filter("status"),
				p.get("pageIndex")));
		s.add("GetTruckOrders", p -> {
			List<Map<String, Object>> rows = Lists.where(store.table("orders"), "TruckTeamMemId",
					p.need("TruckTeamMemId", "请选择车队"));
			return list(store, Lists.where(rows, "TruckMemId", p.filter("TruckMemId")), p.filter("status"),
					p.get("pageIndex"));
		});
		s.add("GetGoodsOrderList", p -> list(store,
				Lists.where(store.table("orders"), "GoodId", p.need("GoodId", "请选择货源")), p.filter("Status"),
				p.get("pageIndex")));
		s.add("GetCompanyOrderList", p -> {
			List<Map<String, Object>> rows = Lists.where(store.table("orders"), "GoodId",
					p.need("GoodId", "请选择货源"));
			return views(store, Lists.newest(
					withStatus(Lists.onDay(rows, "LocationWeighedTime", p.get("iDateTime")), p.filter("Status"))));
		});
		s.add("TruckCancelOrder", p -> {
			Map<String, Object> o = live(store, p.account().get("Id"));
			if (o == null) {
				throw new StubServer.Refused("没有可取消的订单");
			}
			return cancel(o);
		});
		s.add("TruckTeamCancelOrder", p -> cancel(order(store, p.get("OrderId"))));
		s.add("GetTruckCurrentOrder", p -> current(store, p.account().get("Id")));
		s.add("TruckTeamGetTruckCurrentOrder", p -> current(store, p.need("TruckMemId", "请选择车辆")));
		s.add("LocationTruckWeighed", p -> {
			Map<String, Object> o = order(store, p.get("OrderId"));
			if (!"1".equals(o.get("Status"))) {
				throw new StubServer.Refused("该订单不在待装货状态");
			}
			String weight = weight(p, "LocationWeight");
			if (Store.num(Goods.goods(store, o.get("GoodId")).get("Packing")) > 3
					&& (p.get("ContainerSn") == null || p.get("ContainerFengSn") == null)) {
				throw new StubServer.Refused("集装箱货物请填写箱号和封号");
			}
			o.put("LocationWeight", weight);
			o.put("LocationWeighedTime", Store.time());
			o.put("ContainerSn", text(p.get("ContainerSn")));
			o.put("ContainerFengSn", text(p.get("ContainerFengSn")));
			o.put("ContainerSpec", p.get("ContainerSpec") == null ? "0" : p.get("ContainerSpec"));
			o.put("Status", "2");
			return StubServer.done("装货过磅登记成功", Collections.singletonList(view(store, o)));
		});
		s.add("DestinationTruckWeighed", p -> {
			Map<String, Object> o = order(store, p.get("OrderId"));
			if (!"2".equals(o.get("Status"))) {
				throw new StubServer.Refused("该订单不在待卸货状态");
			}
			o.put("DestinationWeight", weight(p, "DestinationWeight"));
			o.put("DestinationWeighedTime", Store.time());
			o.put("DestContainerSn", text(p.get("DestContainerSn")));
			o.put("DestContainerFengSn", text(p.get("DestContainerFengSn")));
			o.put("DestContainerSpec", p.get("DestContainerSpec") == null ? "0" : p.get("DestContainerSpec"));
			o.put("Status", "3");
			return StubServer.done("卸货过磅登记成功", Collections.singletonList(view(store, o)));
		});
	}

	/** The truck takes the goods: a new unpaid order, whose reply carries its Id and PlateNumber. */
	private static StubServer.Done take(Store store, String goodId, Map<String, Object> truck)
			throws StubServer.Refused {
		Map<String, Object> g = Goods.view(store, Goods.goods(store, goodId));
		if (!"1".equals(g.get("Audit"))) {
			throw new StubServer.Refused("该货源尚未审核");
		}
		if (!"1".equals(g.get("IsLoading"))) {
			throw new StubServer.Refused("该货源已运完");
		}
		if (Store.num(g.get("OrderCount")) >= Store.num(g.get("NeedTruckNum"))) {
			throw new StubServer.Refused("该货源今日用车数已满");
		}
		if (!"1".equals(truck.get("Audit"))) {
			throw new StubServer.Refused("车辆尚未审核，不能抢单");
		}
		if (live(store, truck.get("Id")) != null) {
			throw new StubServer.Refused("该车辆有未完成的订单");
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("GoodId", g.get("Id"));
		o.put("TruckMemId", truck.get("Id"));
		o.put("TruckTeamMemId", truck.get("TruckTeamMemId") == null ? "0" : truck.get("TruckTeamMemId"));
		o.put("PlateNumber", text(truck.get("PlateNumber")));
		o.put("TruckContactMem", text(truck.get("ContactMen")));
		o.put("TruckTelephone", text(truck.get("Telephone")));
		o.put("TruckTypeName", store.name("truckTypes", truck.get("TypeId")));
		o.put("CarLoad", text(truck.get("CarLoad")));
		o.put("BeAttached", text(truck.get("BeAttached")));
		o.put("InformationCost", g.get("InformationCost"));
		o.put("Status", "0");
		o.put("AddTime", Store.time());
		for (String time : new String[] { "PayTime", "CancelTime", "LocationWeighedTime", "DestinationWeighedTime" }) {
			o.put(time, "");
		}
		o.put("LocationWeight", "0");
		o.put("DestinationWeight", "0");
		o.put("ContainerSn", "");
		o.put("ContainerFengSn", "");
		o.put("ContainerSpec", "0");
		o.put("Remark", "");
		store.insert("orders", o);
		o.put("SerialNo", o.get("AddTime").toString().substring(0, 10).replace("-", "")
				+ String.format("%04d", Integer.parseInt((String) o.get("Id"))));
		boolean free = Store.num(o.get("InformationCost")) <= 0;
		return StubServer.done(free ? "抢单成功" : "抢单成功，请支付信息费",
				Collections.singletonList(view(store, o)));
	}

	private static StubServer.Done cancel(Map<String, Object> o) throws StubServer.Refused {
		String status = (String) o.get("Status");
		if (!"0".equals(status) && !"1".equals(status)) {
			throw new StubServer.Refused("该订单已装货或已取消，不能取消");
		}
		o.put("Status", "1".equals(status) && Store.num(o.get("InformationCost")) > 0 ? "4" : "5");
		o.put("CancelTime", Store.time());
		return StubServer.done("订单已取消", "");
	}

	static Map<String, Object> order(Store store, Object id) throws StubServer.Refused {
		Map<String, Object> o = store.find("orders", "Id", id);
		if (o == null) {
			throw new StubServer.Refused("订单不存在");
		}
		return o;
	}

	/** The truck's live order (unpaid, ordered or loaded), or null. */
	static Map<String, Object> live(Store store, Object truckId) {
		for (Map<String, Object> o : Lists.where(store.table("orders"), "TruckMemId", truckId)) {
			if (Store.num(o.get("Status")) <= 2) {
				return o;
			}
		}
		return null;
	}

	/** The truck's current order, the one to weigh in, in a list; an empty list when it has none. */
	private static List<Map<String, Object>> current(Store store, Object truckId) {
		Map<String, Object> o = live(store, truckId);
		return o == null || "0".equals(o.get("Status")) ? Collections.<Map<String, Object>>emptyList()
				: Collections.singletonList(view(store, o));
	}

	/** Page pageIndex of the orders with one of the statuses ("1,2,3"; null for all), newest first. */
	private static List<Map<String, Object>> list(Store store, List<Map<String, Object>> orders, String statuses,
			String pageIndex) {
		return views(store, Lists.page(Lists.newest(withStatus(orders, statuses)), pageIndex));
	}

	private static List<Map<String, Object>> withStatus(List<Map<String, Object>> orders, String statuses) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : orders) {
			if (statuses == null || Arrays.asList(statuses.split(",")).contains(o.get("Status"))) {
				found.add(o);
			}
		}
		return found;
	}

	private static List<Map<String, Object>> views(Store store, List<Map<String, Object>> orders) {
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : orders) {
			views.add(view(store, o));
		}
		return views;
	}

	/** An order with its goods and truck, as the order screens of every role read it. */
	static Map<String, Object> view(Store store, Map<String, Object> o) {
		Map<String, Object> g = Goods.view(store, store.find("goods", "Id", o.get("GoodId")));
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		for (String f : GOODS_FIELDS) {
			v.put(f, g.get(f));
		}
		v.put("GoodName", g.get("Name"));
		v.putAll(o);
		v.put("ContactMen", o.get("TruckContactMem"));
		v.put("telephone", o.get("TruckTelephone"));
		return v;
	}

	/** A weight that the weigh-in sends; refused unless it is a number above 0. */
	private static String weight(Params p, String name) throws StubServer.Refused {
		String w = p.need(name, "请输入重量");
		if (Store.num(w) <= 0) {
			throw new StubServer.Refused("重量格式不正确");
		}
		return w;
	}

	private static String text(Object v) {
		return v == null ? "" : v.toString();
	}
}
