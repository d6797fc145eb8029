/*
 * Checks the shipper's weighing reports. Goods_Table lists audited goods with their loaded and
 * remaining weights, and GoodsInfo_Table lists one goods' weighed orders with load, unload and
 * their difference, totals over them and a date filter that recounts them. A tapped order opens a
 * dialog with its details. The last test builds the row adapter directly to check a null unload
 * weight drawn in a recycled view.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.pribedor.aiwuliu.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The live report (Goods_Table) and one goods' report (GoodsInfo_Table). */
public class GoodsTableTest extends ShipperTest {

	/** Opens the report of the shipper's first goods from the home's tile. */
	private GoodsInfo_Table report() {
		Goods_Table table = tile(R.id.total_ll);
		expectRows(list(table), R.id.goodsId, "煤炭");
		tapRow(list(table), 0);
		return open(started(table));
	}

	/**
	 * Waits until both the load and unload totals show, then checks the difference label.
	 */
	private static void totals(GoodsInfo_Table report, String loaded, String unloaded, String difference) {
		await(() -> loaded.equals(text(report, R.id.zh_count)) && unloaded.equals(text(report, R.id.xh_count)));
		assertEquals(difference, text(report, R.id.bc_count));
	}

	@Test
	public void theReportListsTheWeighedOrdersWithTheirTotalsAndAnOrdersDialog() throws Exception {
		goods("MemId", "3", "Name", "玉米", "Audit", "0");
		// Three orders: one loaded 30 and unloaded 29.5, one loaded 20 only, and one on a new
		// truck with neither weight, which the report leaves out.
		String unloaded = order("1", "30", "29.5");
		order("1", "20", null);
		order(truck("桂G54321", "13800000006"), "1", null, null);
		Goods_Table table = tile(R.id.total_ll);
		expectRows(list(table), R.id.goodsId, "煤炭");
		// Loaded sums the two weighed loads, 30 + 20 = 50.0吨.
		assertEquals("50.0吨", text(row(list(table), 0), R.id.goodsYl));
		assertEquals("250.0吨", text(row(list(table), 0), R.id.goodsWl));

		tapRow(list(table), 0);
		GoodsInfo_Table report = open(started(table));
		assertEquals("煤炭", text(report, R.id.Name));
		assertEquals("50.0 吨", text(report, R.id.Count));
		assertEquals("250.0 吨", text(report, R.id.Yushu));
		ExpandableListView list = list(report);
		expectRows(list, R.id.Status, "装货完成", "卸货完成");
		assertEquals("[20吨, 30吨]", column(list, R.id.Zh).toString());
		assertEquals("[0吨, 29.5吨]", column(list, R.id.Xh).toString());
		// The difference is unload minus load, with a missing unload counted as 0: 0 − 20 = −20.0
		// and 29.5 − 30 = −0.5.
		assertEquals("[-20.0吨, -0.5吨]", column(list, R.id.Bc).toString());
		// Totals: loads 20 + 30 = 50.0, unloads 0 + 29.5 = 29.5, difference 29.5 − 50 = −20.5.
		totals(report, "50.0吨", "29.5吨", "-20.5吨");

		tapRow(list, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The root view of the cancel button is the dialog's whole content, which holds the other
		// labels.
		View order = dialog.findViewById(R.id.cancel).getRootView();
		assertEquals(server.store.find("orders", "Id", unloaded).get("SerialNo"), text(order, R.id.SerialNo));
		assertEquals("桂G12345", text(order, R.id.PlateNumber));
		assertEquals("13800000001", text(order, R.id.telephone));
		assertEquals("2025-01-01", text(order, R.id.BeginTime));
		assertEquals("29.5吨", text(order, R.id.DestinationWeight));
		assertEquals("-0.5", text(order, R.id.Bangcha));
		order.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aGainIsSignedPlusAndTheDateFilterRecountsTheTotals() throws Exception {
		// An unload above the load gives a difference with a plus sign: 30.5 − 30 = +0.5.
		order("1", "30", "30.5");
		GoodsInfo_Table report = report();
		ExpandableListView list = list(report);
		expectRows(list, R.id.Bc, "+0.5吨");
		totals(report, "30.0吨", "30.5吨", "+0.5吨");
		tapRow(list, 0);
		assertEquals("+0.5", text(ShadowDialog.getLatestDialog().findViewById(R.id.cancel).getRootView(), R.id.Bangcha));

		// A date with no orders empties the list and zeroes every total, and picking today brings
		// the order back.
		date(report, R.id.select_rl, 2030, 3, 7);
		expectRows(list, R.id.Bc);
		totals(report, "0.0吨", "0.0吨", "0.0吨");
		Calendar today = Calendar.getInstance();
		// Calendar months count from 0, so one is added for the 1-based month that date takes.
		date(report, R.id.select_rl, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH));
		expectRows(list, R.id.Bc, "+0.5吨");
		totals(report, "30.0吨", "30.5吨", "+0.5吨");
	}

	@Test
	public void aRowWithANullUnloadWeightIsDrawnWholeInARecycledView() throws Exception {
		// Row 0 has both weights; row 1 has a JSON null DestinationWeight and status 2.
		GoodsInfo_TableAdapter rows = new GoodsInfo_TableAdapter(app, new JSONArray("[{\"UnitName\":\"吨\","
				+ "\"PlateNumber\":\"桂G12345\",\"LocationWeight\":30,\"DestinationWeight\":29.5,\"Status\":3},"
				+ "{\"UnitName\":\"吨\",\"PlateNumber\":\"桂G54321\",\"LocationWeight\":20,"
				+ "\"DestinationWeight\":null,\"Status\":2}]"));
		View row = rows.getGroupView(0, false, null, new FrameLayout(app));
		// Passing row 0's view as convertView must return that same view, refilled for row 1, so
		// no label keeps row 0's value.
		assertEquals(row, rows.getGroupView(1, false, row, new FrameLayout(app)));
		assertEquals("桂G54321", text(row, R.id.Cph));
		// The null unload counts as 0, so 0 − 20 = −20.0吨.
		assertEquals("-20.0吨", text(row, R.id.Bc));
		assertEquals("装货完成", text(row, R.id.Status));
	}
}
