/*
 * Part of the replacement server (see StubServer): where the trucks are. AddTruckLocation takes
 * jsonAry, a JSON array of positions of one truck, each {"TruckMemId", "Latitude", "Longitude"}
 * (TruckMemId: the driver account's Id); they are kept in the table "locations" with their AddTime.
 */
package stubserver;

import java.util.Map;

class Locations {

	static void register(final StubServer s) {
		final Store store = s.store;
		s.add("AddTruckLocation", p -> {
			for (Map<String, Object> position : p.jsonRows("jsonAry")) {
				position.put("AddTime", Store.time());
				store.insert("locations", position);
			}
			return "";
		});
		s.add("GetTruckLocationList", p -> Lists.newest(
				Lists.where(store.table("locations"), "TruckMemId", p.need("TruckMemId", "请选择车辆"))));
	}
}
