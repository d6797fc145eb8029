/*
 * Part of the replacement server (see StubServer): the reference lists of data.json, the adverts,
 * the version of the app that the server publishes, and the helpers that filter and page the rows
 * of every area.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Lists {

	static void register(final StubServer s) {
		final Store store = s.store;
		list(s, "GetCityList", "cities");
		list(s, "GetGoodTypeList", "goodTypes");
		list(s, "GetPackingTypeList", "packingTypes");
		list(s, "GetTruckTypeList", "truckTypes");
		list(s, "GetUnitList", "units");
		list(s, "GetIndustryInList", "industries");
		list(s, "GetQueuingCompanyList", "queuingCompanies");
		list(s, "GetQueuingGoodList", "queuingGoods");
		s.add("GetWharfList", p -> where(store.table("wharfs"), "CityId", p.filter("CityId")));
		s.add("GetWharfAreaList", p -> where(store.table("wharfAreas"), "WharfId", p.get("WharfId")));
		s.add("GetWharfBerthList", p -> where(store.table("wharfBerths"), "WharfAreaId", p.get("WharfAreaId")));
		s.add("GetAdvertList", p -> where(store.table("adverts"), "TypeId", p.get("TypeId")));
		s.add("GetVersion", p -> {
			Map<String, Object> v = new LinkedHashMap<String, Object>(store.version);
			v.put("Url", s.root() + "files/" + v.remove("File"));
			return v;
		});
	}

	private static void list(StubServer s, String method, final String table) {
		s.add(method, p -> s.store.table(table));
	}

	/** The rows whose field has value; all rows when value is null. */
	static List<Map<String, Object>> where(List<Map<String, Object>> rows, String field, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (value == null || value.equals(r.get(field))) {
				found.add(r);
			}
		}
		return found;
	}

	/** The rows whose date field falls on day ("yyyy-MM-dd"); all rows when day is null. */
	static List<Map<String, Object>> onDay(List<Map<String, Object>> rows, String field, String day) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (day == null || String.valueOf(r.get(field)).startsWith(day)) {
				found.add(r);
			}
		}
		return found;
	}

	/** The rows, newest (last added) first. */
	static <T> List<T> newest(List<T> rows) {
		List<T> copy = new ArrayList<T>(rows);
		Collections.reverse(copy);
		return copy;
	}

	/** Page pageIndex (from 1; a missing one reads as 1) of rows, ten to a page. */
	static <T> List<T> page(List<T> rows, String pageIndex) {
		int from = Math.min(rows.size(), Math.max(0, (int) Store.num(pageIndex) - 1) * 10);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + 10)));
	}
}
