/*
 * Checks the queue-record screen against records that the test creates directly through the server
 * API. The test queues the same place twice, leaving the first record ended and the second active,
 * and expects the active one listed first. It then ends the second record, refreshes the list and
 * expects row 0 to show it as ended.
 */
package com.pribedor.aiwuliu.Order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.TruckScreens;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Queue records, reached by the screen's intent. */
public class OrderActivityTest extends TruckScreens {

	@Test
	public void theTrucksQueueRecordsShowNewestFirst() {
		login("13800000001", "123456");
		// The place is one AddQueuing request with its JSON URL-encoded in UTF-8. Sending it,
		// exiting and sending it again leaves two records.
		String place = "AddQueuing?TypeId=1&tokenKey=" + settings.getTokenKey() + "&strJson=" + URLEncoder.encode(
				"{\"CityId\":\"6\",\"WharfId\":\"1\",\"WharfAreaId\":\"1\",\"BerthId\":\"1\","
						+ "\"QueuingCompanyName\":\"钦州港货运公司\",\"QueuingGoodName\":\"煤炭\"}",
				StandardCharsets.UTF_8);
		api(place);
		api("ExitQueuing?tokenKey=" + settings.getTokenKey());
		api(place);
		OrderActivity records = open(new Intent(app, OrderActivity.class));
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.order_list_view);
		// Waits for both records, since the list fills from the server after the screen opens.
		await(() -> groups(list) == 2);
		assertEquals("排队记录", text(records, R.id.titleText));
		// Row 0 holds the second, still active record, so the list is newest first.
		assertEquals("钦州港货运公司 煤炭", text(row(list, 0), R.id.company_tv));
		assertEquals("排队中", text(row(list, 0), R.id.queue_state_tv));
		assertEquals("已结束", text(row(list, 1), R.id.queue_state_tv));

		api("ExitQueuing?tokenKey=" + settings.getTokenKey());
		// The list does not follow server changes until refresh reloads it.
		refresh(list);
		await(() -> text(row(list, 0), R.id.queue_state_tv).equals("已结束"));
	}
}
