/*
 * Tests the driver's goods search (GoodsSource) and a goods' detail (GoodsSource_More). The list
 * loads pages of 10 from the stub server. City buttons, a date and refresh each start it again
 * from the first page, and load-more appends the next page. A failed page must be requested again
 * and not skipped.
 */
package com.pribedor.aiwuliu.GoodsSourceInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.TruckScreens;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Finding goods: the list of audited goods with its filters, and one goods' detail. */
public class GoodsSourceTest extends TruckScreens {

	@Test
	public void theTileListsTheAuditedGoodsAndOpensTheirDetail() {
		// Truck type 2 is shown in the detail as 自卸车.
		server.store.find("goods", "Id", "1").put("NeedTruckTypeId", "2");
		// An unaudited goods stays out, leaving the seeded 煤炭 as the one row.
		goods("Audit", "0", "Name", "木材");
		GoodsSource source = tap(home("13800000001"), R.id.peihuo_ll);
		ExpandableListView list = (ExpandableListView) source.findViewById(R.id.wrong_list_view1);
		await(() -> groups(list) == 1);
		assertEquals("煤炭(散装)", text(row(list, 0), R.id.name));
		tapRow(list, 0);
		Intent detail = started(source);
		assertEquals("1", detail.getStringExtra("Id"));
		GoodsSource_More more = open(detail);
		await(() -> text(more, R.id.Hwmc).equals("煤炭"));
		assertEquals("自卸车", text(more, R.id.Zhcx));
		assertEquals("300吨", text(more, R.id.Sl));
		// With no order on it, the remainder equals the full 300.
		assertEquals("300.0吨", text(more, R.id.Sysl));
		assertEquals("0元", text(more, R.id.Phxxf));
		assertEquals("2025-01-01", text(more, R.id.Zhrq));
	}

	@Test
	public void citiesDatesRefreshAndLoadMoreChooseTheRows() {
		// A goods whose trucks for the day are all taken is left out.
		order(goods("NeedTruckNum", "1").get("Id").toString(), "1", null);
		for (int i = 0; i < 11; i++) {
			goods("DestinationCityId", "6", "BeginTime", "2025-02-01T00:00:00");
		}
		login("13800000001", "123456");
		GoodsSource source = open(new Intent(app, GoodsSource.class));
		ExpandableListView list = (ExpandableListView) source.findViewById(R.id.wrong_list_view1);
		await(() -> groups(list) == 10);
		loadMore(list);
		await(() -> groups(list) == 12);
		// Each city button reloads from the first page under its own filter.
		source.findViewById(R.id.nanning).performClick();
		await(() -> groups(list) == 1);
		source.findViewById(R.id.qinzhou).performClick();
		await(() -> groups(list) == 10);

		source.findViewById(R.id.select_rl).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(source, R.id.zprq).equals("2025-01-01") && groups(list) == 0);
		assertEquals(View.VISIBLE, source.findViewById(R.id.myempty).getVisibility());
		// selectAll clears the date label and reloads the unfiltered first page.
		source.findViewById(R.id.selectAll).performClick();
		assertEquals("", text(source, R.id.zprq));
		await(() -> groups(list) == 10);

		goods("Name", "钢材");
		// Refresh returns to page one. The new goods leads, and the count stays at one page of 10.
		refresh(list);
		await(() -> "钢材(散装)".equals(text(row(list, 0), R.id.name)));
		assertEquals(10, groups(list));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() {
		// Twenty new goods plus the seeded one make 21 rows, in pages of 10.
		for (int i = 0; i < 20; i++) {
			goods();
		}
		login("13800000001", "123456");
		GoodsSource source = open(new Intent(app, GoodsSource.class));
		ExpandableListView list = (ExpandableListView) source.findViewById(R.id.wrong_list_view1);
		await(() -> groups(list) == 10);
		// Port 1 on the local host refuses the connection, so the second page fails.
		MainServerRequest.serverHost = "http://127.0.0.1:1/";
		loadMore(list);
		await(() -> "请求失败！".equals(toast()));
		MainServerRequest.serverHost = server.url();
		// Advancing the main looper by a second lets the work scheduled after the failure run
		// before the retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		loadMore(list);
		// Twenty rows mean page two was fetched again. Had it been skipped, page three would have
		// added only 1 row.
		await(() -> groups(list) == 20);
	}
}
