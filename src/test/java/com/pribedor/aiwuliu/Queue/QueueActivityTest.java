/*
 * Drives QueueActivity and its three queue pages (load, unload, mine) and the wharf waiting screen
 * against records kept by the test server. openQueue logs the driver in with an optional device
 * position and taps the home's 排队 tile. It then builds the activity from that intent through a
 * kept controller, so a test can recreate it later. page finds a queue page's fragment by the tag
 * the pager gives it. pick and choose tap a row and then the named item in the list dialog it
 * opens. queued writes a place straight into the server's queues table, so lists have data without
 * going through the form.
 */
package com.pribedor.aiwuliu.Queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.MainActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.ServerTest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The queue at the port, opened from the truck home's 排队 tile. */
public class QueueActivityTest extends ServerTest {

	/**
	 * The activity under test; reassigned after recreate, because the controller then holds a new
	 * instance.
	 */
	private QueueActivity queue;
	private ActivityController<QueueActivity> controller;

	/** Opens the queue screen from the driver's home, which finds the truck at the position given, or none. */
	private void openQueue(String latitude, String longitude) {
		// Keeps the previous property values; the finally block restores them even if login or the
		// wait fails.
		String[] was = { System.getProperty("stub.latitude"), System.getProperty("stub.longitude") };
		MainActivity home;
		try {
			property("stub.latitude", latitude);
			property("stub.longitude", longitude);
			home = open(login("13800000001", "123456"));
			// With no position given, no fix is expected, so the wait ends at once.
			await(() -> latitude == null || settings.getLocation() != null);
		} finally {
			property("stub.latitude", was[0]);
			property("stub.longitude", was[1]);
		}
		home.findViewById(R.id.paidui_ll).performClick();
		controller = Robolectric.buildActivity(QueueActivity.class, started(home)).setup();
		queue = controller.get();
		// The city, company and goods lists load from the server. Picks and suggestions made
		// before they arrive would find nothing.
		await(() -> !queue.city.isEmpty() && !queue.companyValues.isEmpty() && !queue.goodValues.isEmpty());
	}

	private static void property(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** The view of a page of the queue tab: 0 loading, 1 unloading, 2 my queue. */
	private View page(int position) {
		// Child 1 of the sliding tab view is the pager. The fragment tag
		// "android:switcher:<pagerId>:<position>" is the one FragmentPagerAdapter gives each page.
		View pager = ((ViewGroup) queue.f1.mAbSlidingTabView).getChildAt(1);
		Fragment page = queue.fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
		return page.getView();
	}

	/** Taps row and, in the list that opens, the item named name. */
	private static void pick(View row, String name) {
		row.performClick();
		choose((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1), name);
	}

	private static void choose(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				// The item is clicked with no row view; position and id are both its index.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when the dialog does not list the name.
		fail(name + " is not offered");
	}

	private static void type(View form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** Taps 确认排队 and returns the toast or the dialog's title and message. */
	private static String confirm(View form) {
		// Clears earlier dialogs and toasts, so only what this tap produces is returned.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		form.findViewById(R.id.confirm_queue_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog is reported as "title: message"; with no dialog the latest toast is returned
		// instead.
		return dialog == null ? toast() : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** A place in a queue of city 6, as the server keeps it. */
	private Map<String, Object> queued(String memId, int number, String wharfId, String berthId, String company) {
		// Every value is a string, as the server keeps them.
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		String[][] fields = { { "MemId", memId }, { "TypeId", "1" }, { "CityId", "6" }, { "WharfId", wharfId },
				{ "WharfAreaId", "1" }, { "BerthId", berthId }, { "CompanyName", company }, { "GoodName", "煤炭" },
				{ "Number", String.valueOf(number) }, { "AddTime", "2026-01-01 08:00:00" }, { "Status", "1" } };
		for (String[] f : fields) {
			q.put(f[0], f[1]);
		}
		// The tests use the returned map after inserting it. They read it once the server has
		// acted and change it in place, which relies on it being the row the server keeps.
		return server.store.insert("queues", q);
	}

	private static String row(ExpandableListView list, int group, int id) {
		// Builds a fresh group view from the adapter, so it reads the data and not whatever row is
		// on screen.
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aTruckNearTheWharfQueuesToLoadWithSuggestedNames() {
		// This position gives a distance of 1 km to the port in the confirm dialog.
		openQueue("21.6965", "108.625");
		View form = page(0);
		pick(form.findViewById(R.id.city_rl), "钦州");
		await(() -> !queue.wharf.isEmpty());
		pick(form.findViewById(R.id.wharf_rl), "钦州港大榄坪码头");
		await(() -> !queue.wharfArea.isEmpty());
		pick(form.findViewById(R.id.wharfArea_rl), "一号作业区");
		await(() -> !queue.wharfBerth.isEmpty());
		pick(form.findViewById(R.id.wharfBerth_rl), "2号泊位");
		assertEquals("2号泊位", ((TextView) form.findViewById(R.id.select_wharfBerth_tv)).getText().toString());
		for (String[] name : new String[][] { { "货运", "钦州港货运公司" }, { "玉", "玉米" } }) {
			AutoCompleteTextView field = (AutoCompleteTextView) form
					.findViewById("玉".equals(name[0]) ? R.id.good_actv : R.id.company_actv);
			field.requestFocus();
			field.setText(name[0]);
			// Waits until the typed fragment matches exactly one suggestion and its popup is open,
			// so selection index 0 is that name.
			await(() -> field.getAdapter().getCount() == 1 && field.isPopupShowing());
			field.setListSelection(0);
			field.performCompletion();
			assertEquals(name[1], field.getText().toString());
		}
		// Within range, the dialog asks for confirmation before anything is sent.
		assertEquals("排队: 当前距离港口1公里\n是否进行排队", confirm(form));
		answer(AlertDialog.BUTTON_POSITIVE);
		await(() -> "排队成功".equals(toast()));
		Map<String, Object> place = server.store.table("queues").get(0);
		assertEquals("1", place.get("TypeId"));
		// MemId 1 is the driver; wharf 1, area 1, berth 2; Number 1 because the queue was empty.
		assertEquals("1 1 1 2 钦州港货运公司 玉米 1", place.get("MemId") + " " + place.get("WharfId") + " "
				+ place.get("WharfAreaId") + " " + place.get("BerthId") + " " + place.get("CompanyName") + " "
				+ place.get("GoodName") + " " + place.get("Number"));
		// Once queued, the company field is locked.
		assertFalse(form.findViewById(R.id.company_actv).isEnabled());
	}

	@Test
	public void theUnloadingFormChecksInOrderAndRefusesBeyondThirtyKilometres() {
		openQueue(null, null);
		// Without a fix, opening the screen already warns.
		assertEquals("获取当前作位置失败，请重启软件并允许软件获取位置", toast());
		withText(queue.f1.mAbSlidingTabView, "卸货排队").performClick();
		View form = page(1);
		assertEquals("请选择城市", confirm(form));
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.wharf_rl).performClick();
		// Tapping the wharf row before a city is chosen opens no new dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
		pick(form.findViewById(R.id.city_rl), "钦州");
		await(() -> !queue.wharf.isEmpty());
		assertEquals("请选择港口", confirm(form));
		pick(form.findViewById(R.id.wharf_rl), "钦州港大榄坪码头");
		await(() -> !queue.wharfArea.isEmpty());
		assertEquals("请选择作业区", confirm(form));
		// Another city undoes the wharf.
		pick(form.findViewById(R.id.city_rl), "防城港");
		await(() -> queue.wharf.contains("防城港第一码头"));
		// The wharf label goes back to its prompt when the city changes.
		assertEquals("请选择港口", ((TextView) form.findViewById(R.id.select_wharf_tv)).getText().toString());
		assertEquals("请选择港口", confirm(form));
		pick(form.findViewById(R.id.wharf_rl), "防城港第一码头");
		await(() -> !queue.wharfArea.isEmpty());
		pick(form.findViewById(R.id.wharfArea_rl), "一号作业区");
		await(() -> !queue.wharfBerth.isEmpty());
		assertEquals("请选择泊位", confirm(form));
		pick(form.findViewById(R.id.wharfBerth_rl), "1号泊位");
		type(form, R.id.company_actv, "  ");
		assertEquals("请输入公司名称", confirm(form));
		type(form, R.id.company_actv, "广西矿业公司");
		assertEquals("请输入货物名称", confirm(form));
		type(form, R.id.good_actv, "铁矿石");
		// Without a stored position nothing is offered.
		assertEquals("获取当前作位置失败，请重启软件并允许软件获取位置", confirm(form));
		// A fix 31 km away is refused and one 30 km away is accepted, so 30 km is still in range.
		settings.saveLocation("108.345=21.8923");
		assertEquals("不可排队提示: 当前距离港口31公里\n距离港口30公里范围内才能排队", confirm(form));
		settings.saveLocation("108.345=21.8833");
		assertEquals("排队: 当前距离港口30公里\n是否进行排队", confirm(form));
		// Nothing is sent until the dialog's positive button is tapped.
		assertFalse(server.handled.contains("AddQueuing"));
		answer(AlertDialog.BUTTON_POSITIVE);
		await(() -> "排队成功".equals(toast()));
		Map<String, Object> place = server.store.table("queues").get(0);
		// TypeId 2 is the unloading queue; city 7, wharf 3 and berth 5 are the ids the server
		// gives 防城港, 防城港第一码头 and 1号泊位.
		assertEquals("2 7 3 5 广西矿业公司 铁矿石", place.get("TypeId") + " " + place.get("CityId") + " "
				+ place.get("WharfId") + " " + place.get("BerthId") + " " + place.get("CompanyName") + " "
				+ place.get("GoodName"));
	}

	@Test
	public void myPlaceShowsTheWaitingTrucksAndReQueuingMovesItToTheEndUntilILeave() {
		// Three places at wharf 1, berth 1, with numbers 1 to 3 (the driver's is 2), and one at
		// berth 2.
		queued("5", 1, "1", "1", "北部湾粮油公司");
		Map<String, Object> mine = queued("1", 2, "1", "1", "钦州港货运公司");
		queued("6", 3, "1", "1", "北部湾粮油公司");
		queued("7", 4, "1", "2", "北部湾粮油公司");
		openQueue(null, null);
		withText(queue.f1.mAbSlidingTabView, "我的排队").performClick();
		ExpandableListView list = (ExpandableListView) page(2).findViewById(R.id.queue_list_view);
		await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("钦州 钦州港大榄坪码头 1号泊位 一号作业区 钦州港货运公司 煤炭", row(list, 0, R.id.city_tv) + " "
				+ row(list, 0, R.id.port_tv) + " " + row(list, 0, R.id.berth_tv) + " " + row(list, 0, R.id.job_tv)
				+ " " + row(list, 0, R.id.enterprise_tv) + " " + row(list, 0, R.id.goods_tv));
		// Shows the driver's number and, in brackets, the waiting count.
		assertEquals("2（2辆车在等待）", row(list, 0, R.id.queue_tv));

		page(2).findViewById(R.id.afresh_btn).performClick();
		await(() -> "重新取号成功".equals(toast()));
		// Re-queuing sets the old place's Status to 2.
		assertEquals("2", mine.get("Status"));
		// The new number, 4, is past the last number in use, while the waiting count stays 2.
		assertEquals("4（2辆车在等待）", row(list, 0, R.id.queue_tv));
		assertEquals("钦州", row(list, 0, R.id.city_tv));

		page(2).findViewById(R.id.cancel_btn).performClick();
		await(() -> "取消成功".equals(toast()));
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// After cancelling, no place with Status 1 is left for the driver.
		for (Map<String, Object> q : server.store.table("queues")) {
			assertFalse("1".equals(q.get("MemId")) && "1".equals(q.get("Status")));
		}
	}

	@Test
	public void withoutAPlaceMyQueueSaysNotQueuedAndAsksTheServerNothingMore() {
		openQueue(null, null);
		withText(queue.f1.mAbSlidingTabView, "我的排队").performClick();
		await(() -> "尚未排队".equals(toast()));
		// Both buttons answer locally with the same toast when there is no place.
		for (int button : new int[] { R.id.afresh_btn, R.id.cancel_btn }) {
			ShadowToast.reset();
			page(2).findViewById(button).performClick();
			assertEquals("尚未排队", toast());
		}
		// Runs anything still posted to the main looper before checking that the server got no
		// request.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.handled.contains("ReQueuing") || server.handled.contains("ExitQueuing"));
	}

	@Test
	public void theWaitAtEachWharfOfQinzhouByWharfKeywordAndPage() {
		// Eleven places at wharf 1, spread over berths 1 to 3 (i % 3), companies 公司0 to 公司10.
		// Three more at wharf 2, berth 4, and the last of those is set to Status 2.
		for (int i = 0; i < 11; i++) {
			queued(String.valueOf(10 + i), 1, "1", String.valueOf(1 + i % 3), "公司" + i);
		}
		queued("30", 1, "2", "4", "北部湾粮油公司");
		queued("31", 2, "2", "4", "北部湾粮油公司");
		queued("32", 3, "2", "4", "北部湾粮油公司").put("Status", "2");
		openQueue(null, null);
		queue.findViewById(R.id.radio1).performClick();
		await(() -> queue.f2.getView() != null);
		View screen = queue.f2.getView();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.port_list_view);
		// The first page shows ten groups.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 10);
		assertEquals("公司0 港口：钦州港大榄坪码头 货物：煤炭 等待车辆:共（1辆)", row(list, 0, R.id.company_tv) + " "
				+ row(list, 0, R.id.place_tv) + " " + row(list, 0, R.id.time_tv) + " "
				+ row(list, 0, R.id.queue_state_tv));

		ListAdapter rows = list.getAdapter();
		// The flat adapter's last view is the load-more row. Tapping it fetches the next page: 11
		// + 1 = 12 groups, with wharf 2's group counting 2 trucks because the Status 2 place is
		// left out.
		rows.getView(rows.getCount() - 1, null, list).performClick();
		await(() -> list.getExpandableListAdapter().getGroupCount() == 12);
		assertEquals("北部湾粮油公司 等待车辆:共（2辆)", row(list, 11, R.id.company_tv) + " "
				+ row(list, 11, R.id.queue_state_tv));

		type(screen, R.id.search_et, "公司1");
		screen.findViewById(R.id.search_tv).performClick();
		// The keyword 公司1 matches both 公司1 and 公司10.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("公司10", row(list, 1, R.id.company_tv));

		screen.findViewById(R.id.select_rl).performClick();
		// A one-element array, so the lambda can store the dialog it finds.
		Dialog[] dialog = new Dialog[1];
		await(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
				&& dialog[0].findViewById(R.id.listView1) != null);
		ListView wharfs = (ListView) dialog[0].findViewById(R.id.listView1);
		// Qinzhou offers two wharfs.
		assertEquals(2, wharfs.getAdapter().getCount());
		choose(wharfs, "钦州港勒沟码头");
		await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("港口：钦州港勒沟码头 等待车辆:共（2辆)", row(list, 0, R.id.place_tv) + " "
				+ row(list, 0, R.id.queue_state_tv));
		// Choosing a wharf clears the keyword.
		assertEquals("", ((TextView) screen.findViewById(R.id.search_et)).getText().toString());
	}

	@Test
	public void afterARotationTheScreenComesBackWithItsTabsAndForms() {
		queued("1", 2, "1", "1", "钦州港货运公司");
		openQueue(null, null);
		queue.findViewById(R.id.radio1).performClick();
		await(() -> queue.f2.getView() != null);
		queue.findViewById(R.id.radio0).performClick();
		withText(queue.f1.mAbSlidingTabView, "卸货排队").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating simulates a rotation. The new instance must reload its lists and restore its
		// pages, as the checks below show.
		controller.recreate();
		queue = controller.get();
		await(() -> !queue.city.isEmpty());
		withText(queue.f1.mAbSlidingTabView, "我的排队").performClick();
		ExpandableListView list = (ExpandableListView) page(2).findViewById(R.id.queue_list_view);
		await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("钦州 钦州港货运公司", row(list, 0, R.id.city_tv) + " " + row(list, 0, R.id.enterprise_tv));
		pick(page(1).findViewById(R.id.city_rl), "钦州");
		await(() -> !queue.wharf.isEmpty());
		queue.findViewById(R.id.radio1).performClick();
		ExpandableListView wait = (ExpandableListView) queue.f2.getView().findViewById(R.id.port_list_view);
		await(() -> wait.getExpandableListAdapter().getGroupCount() == 1);
	}
}
