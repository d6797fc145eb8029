/*
 * Part of the replacement server (see StubServer): the trucks. A truck is its driver's account (role
 * 1): its TruckMemId (MemId) is that account's Id, it logs in with the truck's phone once it has set a
 * password through ReSetPassWord, and a team's trucks have TruckTeamMemId = the team account's Id.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Trucks {

	/** The fields of a truck that the truck forms send. */
	private static final String[] FIELDS = { "PlateNumber", "TypeId", "ContactMen", "Telephone", "BeAttached",
			"CarLoad", "pics" };

	static void register(final StubServer s) {
		final Store store = s.store;
		s.add("SaveTruck", p -> {
			Map<String, Object> form = p.json("strJson");
			String id = p.get("TruckMemId");
			Map<String, Object> truck;
			if (id == null || "0".equals(id)) {
				Map<String, Object> owner = store.accountOfToken(p.get("tokenKey"));
				boolean team = owner != null && "2".equals(owner.get("RoleId"));
				truck = new LinkedHashMap<String, Object>();
				truck.put("Password", "");
				truck.put("RoleId", "1");
				truck.put("Audit", "0");
				truck.put("Status", "1");
				truck.put("MinPic", "");
				truck.put("RegistTime", Store.time());
				truck.put("TruckTeamMemId", team ? owner.get("Id") : "0");
				truck.put("TruckTeamName", team ? owner.get("TruckTeamName") : "");
			} else {
				truck = truck(store, id);
				Object me = p.account().get("Id");
				if (!me.equals(truck.get("TruckTeamMemId")) && !me.equals(truck.get("Id"))) {
					throw new StubServer.Refused("无权修改该车辆");
				}
			}
			Accounts.checkPhone(store, form.get("Telephone"), truck.get("Id"));
			Map<String, Object> same = store.find("accounts", "PlateNumber", form.get("PlateNumber"));
			if (same != null && !same.get("Id").equals(truck.get("Id"))) {
				throw new StubServer.Refused("该车牌号已存在");
			}
			for (String f : FIELDS) {
				if (form.containsKey(f)) {
					truck.put(f, form.get(f));
				}
			}
			truck.put("Account", truck.get("Telephone"));
			truck.put("TruckTelephone", truck.get("Telephone"));
			boolean added = truck.get("Id") == null;
			if (added) {
				store.insert("accounts", truck).put("TruckId", truck.get("Id"));
			}
			return StubServer.done(added ? "车辆已添加，请等待审核" : "保存成功",
					Collections.singletonList(view(store, truck)));
		});
		s.add("GetTruckInfo", p -> Collections.singletonList(view(store, truck(store, p.get("TruckMemId")))));
		s.add("GetMyTruckList", p -> {
			List<Map<String, Object>> trucks = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : Lists.where(Lists.where(store.table("accounts"), "TruckTeamMemId",
					p.account().get("Id")), "Audit", p.filter("audit"))) {
				trucks.add(view(store, t));
			}
			return trucks;
		});
		s.add("DelTruck", p -> {
			Map<String, Object> truck = truck(store, p.get("TruckMemId"));
			if (!p.account().get("Id").equals(truck.get("TruckTeamMemId"))) {
				throw new StubServer.Refused("无权删除该车辆");
			}
			if (Orders.live(store, truck.get("Id")) != null) {
				throw new StubServer.Refused("该车辆有未完成的订单，不能删除");
			}
			store.table("accounts").remove(truck);
			store.tokens.values().removeIf(truck.get("Id")::equals);
			Map<String, Object> place = Queues.live(store, truck.get("Id"));
			if (place != null) {
				place.put("Status", "2");
			}
			return StubServer.done("删除成功", "");
		});
	}

	/** The truck (driver account) with that Id; refused when there is none. */
	static Map<String, Object> truck(Store store, Object id) throws StubServer.Refused {
		Map<String, Object> t = store.find("accounts", "Id", id);
		if (t == null || !"1".equals(t.get("RoleId"))) {
			throw new StubServer.Refused("车辆不存在");
		}
		return t;
	}

	/** A truck as the truck lists and screens read it. */
	static Map<String, Object> view(Store store, Map<String, Object> truck) {
		Map<String, Object> v = Store.shown(truck);
		v.put("MemId", truck.get("Id"));
		v.put("TruckTypeName", store.name("truckTypes", truck.get("TypeId")));
		return v;
	}
}
