/*
 * Part of the replacement server (see StubServer): the queues at the wharfs' berths. Each place has a
 * Number, one more than the last number given at that berth; Status 1 while queuing, 2 once left or
 * given up for a new place. An account holds one live place at a time; ReQueuing gives it up for a new
 * number at the end of the same queue. QueuingCount of a live place is the count of live places in
 * its berth's queue, its own included (the screen shows one less, as the other trucks waiting).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Queues {

	static void register(final StubServer s) {
		final Store store = s.store;
		s.add("AddQueuing", p -> {
			Map<String, Object> a = p.account();
			if (live(store, a.get("Id")) != null) {
				throw new StubServer.Refused("您已在排队中，请勿重复排队");
			}
			Map<String, Object> form = p.json("strJson");
			Map<String, Object> q = new LinkedHashMap<String, Object>();
			q.put("MemId", a.get("Id"));
			q.put("PlateNumber", a.get("PlateNumber") == null ? "" : a.get("PlateNumber"));
			q.put("TypeId", p.get("TypeId"));
			for (String f : new String[] { "CityId", "WharfId", "WharfAreaId", "BerthId" }) {
				q.put(f, form.get(f));
			}
			q.put("CompanyName", form.get("QueuingCompanyName"));
			q.put("GoodName", form.get("QueuingGoodName"));
			suggest(store, "queuingCompanies", q.get("CompanyName"));
			suggest(store, "queuingGoods", q.get("GoodName"));
			return StubServer.done("排队成功", Collections.singletonList(view(store, place(store, q))));
		});
		s.add("GetMyQueuing", p -> {
			Map<String, Object> q = live(store, p.account().get("Id"));
			return q == null ? Collections.emptyList() : Collections.singletonList(view(store, q));
		});
		s.add("ReQueuing", p -> {
			Map<String, Object> q = mine(store, p);
			q.put("Status", "2");
			return StubServer.done("重新取号成功",
					Collections.singletonList(view(store, place(store, new LinkedHashMap<String, Object>(q)))));
		});
		s.add("ExitQueuing", p -> {
			mine(store, p).put("Status", "2");
			return StubServer.done("已退出排队", "");
		});
		s.add("GetTruckQueuingRecordSet", p -> {
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			Object me = p.account().get("Id");
			for (Map<String, Object> q : Lists.newest(Lists.where(store.table("queues"), "MemId", me))) {
				records.add(view(store, q));
			}
			return records;
		});
		s.add("GetWharfSituation", p -> {
			String keyword = p.get("Keyword");
			Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> q : Lists.where(Lists.where(store.table("queues"), "Status", "1"), "WharfId",
					p.filter("WharfId"))) {
				String wharf = store.name("wharfs", q.get("WharfId"));
				if (keyword != null && !wharf.contains(keyword) && !q.get("CompanyName").toString().contains(keyword)
						&& !q.get("GoodName").toString().contains(keyword)) {
					continue;
				}
				Map<String, Object> g = groups.computeIfAbsent(
						q.get("WharfId") + "/" + q.get("CompanyName") + "/" + q.get("GoodName"), k -> {
							Map<String, Object> n = new LinkedHashMap<String, Object>();
							n.put("WharfId", q.get("WharfId"));
							n.put("WharfName", wharf);
							n.put("CompanyName", q.get("CompanyName"));
							n.put("GoodName", q.get("GoodName"));
							n.put("QueuingCount", "0");
							return n;
						});
				g.put("QueuingCount", String.valueOf((int) Store.num(g.get("QueuingCount")) + 1));
			}
			return Lists.page(new ArrayList<Map<String, Object>>(groups.values()), p.get("pageIndex"));
		});
	}

	/** The account's live place, or null. */
	static Map<String, Object> live(Store store, Object memId) {
		List<Map<String, Object>> places = Lists.where(Lists.where(store.table("queues"), "MemId", memId), "Status",
				"1");
		return places.isEmpty() ? null : places.get(0);
	}

	private static Map<String, Object> mine(Store store, Params p) throws StubServer.Refused {
		Map<String, Object> q = live(store, p.account().get("Id"));
		if (q == null) {
			throw new StubServer.Refused("尚未排队");
		}
		return q;
	}

	/** Adds q as a new live place at the end of its berth's queue. */
	private static Map<String, Object> place(Store store, Map<String, Object> q) {
		int last = 0;
		for (Map<String, Object> other : Lists.where(store.table("queues"), "BerthId", q.get("BerthId"))) {
			last = Math.max(last, (int) Store.num(other.get("Number")));
		}
		q.put("Number", String.valueOf(last + 1));
		q.put("AddTime", Store.time());
		q.put("Status", "1");
		return store.insert("queues", q);
	}

	/** A place with its names and its queue's count, as the queue screens read it. */
	private static Map<String, Object> view(Store store, Map<String, Object> q) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(q);
		v.put("CityName", store.name("cities", q.get("CityId")));
		v.put("WharfName", store.name("wharfs", q.get("WharfId")));
		v.put("WharfAreaName", store.name("wharfAreas", q.get("WharfAreaId")));
		v.put("BerthName", store.name("wharfBerths", q.get("BerthId")));
		int count = Lists.where(Lists.where(store.table("queues"), "BerthId", q.get("BerthId")), "Status", "1")
				.size();
		v.put("QueuingCount", String.valueOf("1".equals(q.get("Status")) ? count : 0));
		return v;
	}

	/** Adds a name that a truck typed to the suggestions of that list. */
	private static void suggest(Store store, String list, Object name) {
		if (name != null && store.find(list, "Name", name) == null) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("Name", name);
			store.insert(list, row);
		}
	}
}
