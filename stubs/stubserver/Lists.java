/*
 * Part of the replacement server (see StubServer): the reference lists of data.json, the adverts,
 * and the version of the app that the server publishes.
 */
package stubserver;

import java.util.ArrayList;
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
	static List<Map<String, Object>> where(List<Map<String, Object>> rows, String field, String value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (value == null || value.equals(r.get(field))) {
				found.add(r);
			}
		}
		return found;
	}
}
