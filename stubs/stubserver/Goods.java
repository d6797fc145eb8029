/*
 * Part of the replacement server (see StubServer): the shippers' goods. A goods starts unaudited with
 * no information fee; StubAuditGoods?GoodId=..&InformationCost=.. is the back office's audit. Its
 * counts and totals come from its orders: AllOrderCount the orders taken (status 0 to 3), OrderCount
 * those taken today (held against NeedTruckNum, the trucks wanted a day), CompletedWeight the weight
 * loaded (status 2 and 3), Surplus what is left of Weight; IsLoading is 0 while unaudited, then 1,
 * and 2 once nothing is left.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Goods {

	static void register(final StubServer s) {
		final Store store = s.store;
		s.add("SaveGoodsInfo", p -> {
			Map<String, Object> shipper = p.account();
			Map<String, Object> g = p.json("strJson");
			g.remove("AlreadyOrderCount");
			g.put("BeginTime", g.get("BeginTime") + "T00:00:00");
			g.put("MemId", shipper.get("Id"));
			g.put("CompanyName", shipper.get("CompanyName"));
			g.put("AddTime", Store.time().replace(' ', 'T'));
			g.put("Audit", "0");
			g.put("InformationCost", "0");
			store.insert("goods", g);
			return StubServer.done("发布成功，请等待审核", Collections.singletonList(view(store, g)));
		});
		s.add("GetGoodsList", p -> {
			List<Map<String, Object>> rows = store.table("goods");
			if (p.get("tokenKey") != null) {
				Map<String, Object> a = p.account();
				if ("3".equals(a.get("RoleId"))) {
					rows = Lists.where(rows, "MemId", a.get("Id"));
				}
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : Lists.where(Lists.where(rows, "DestinationCityId",
					p.filter("DestinationCityId")), "Audit", p.filter("Audit"))) {
				views.add(view(store, g));
			}
			views = Lists.onDay(Lists.where(views, "IsLoading", p.filter("IsLoading")), "BeginTime", p.get("dateTime"));
			return Lists.page(Lists.newest(views), p.get("pageIndex"));
		});
		s.add("GetGoodsInfo", p -> Collections.singletonList(view(store, goods(store, p.get("GoodId")))));
		s.add("StubAuditGoods", p -> {
			Map<String, Object> g = goods(store, p.get("GoodId"));
			g.put("Audit", "1");
			if (p.get("InformationCost") != null) {
				g.put("InformationCost", p.get("InformationCost"));
			}
			return Collections.singletonList(view(store, g));
		});
	}

	/** The goods with that Id; refused when there is none. */
	static Map<String, Object> goods(Store store, Object id) throws StubServer.Refused {
		Map<String, Object> g = store.find("goods", "Id", id);
		if (g == null) {
			throw new StubServer.Refused("货源不存在");
		}
		return g;
	}

	/** A goods with its names, counts and totals, as the goods screens of both sides read it. */
	static Map<String, Object> view(Store store, Map<String, Object> g) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(g);
		v.put("LocationCityName", store.name("cities", g.get("LocationCityId")));
		v.put("DestinationCityName", store.name("cities", g.get("DestinationCityId")));
		v.put("GoodTypeName", store.name("goodTypes", g.get("TypeId")));
		v.put("PackingTypeName", store.name("packingTypes", g.get("Packing")));
		v.put("UnitName", store.name("units", g.get("Unit")));
		v.put("NeedTruckTypeName", store.name("truckTypes", g.get("NeedTruckTypeId")));
		String today = Store.time().substring(0, 10);
		int all = 0, ofToday = 0;
		double loaded = 0;
		for (Map<String, Object> o : Lists.where(store.table("orders"), "GoodId", g.get("Id"))) {
			int status = (int) Store.num(o.get("Status"));
			if (status <= 3) {
				all++;
				ofToday += ((String) o.get("AddTime")).startsWith(today) ? 1 : 0;
			}
			if (status == 2 || status == 3) {
				loaded += Store.num(o.get("LocationWeight"));
			}
		}
		double surplus = Math.max(0, Store.num(g.get("Weight")) - loaded);
		v.put("AllOrderCount", String.valueOf(all));
		v.put("OrderCount", String.valueOf(ofToday));
		v.put("CompletedWeight", String.valueOf(loaded));
		v.put("Surplus", String.valueOf(surplus));
		v.put("IsLoading", !"1".equals(g.get("Audit")) ? "0" : surplus > 0 ? "1" : "2");
		return v;
	}
}
