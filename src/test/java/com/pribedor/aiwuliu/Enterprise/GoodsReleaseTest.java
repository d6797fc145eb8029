/*
 * Fills in the goods release form, checks the row the stub server stores, then checks the form's
 * validation and failures. FIELDS and VALUES are parallel arrays: entry i of VALUES is typed into
 * view FIELDS[i]. The pickers are chosen by their labels, and the stored row holds their ids. A
 * driver then opens the released goods' detail screen and reads the same goods back.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pribedor.aiwuliu.GoodsSourceInfo.GoodsSource_More;
import com.pribedor.aiwuliu.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Releasing a goods (GoodsSource_Release). */
public class GoodsReleaseTest extends ShipperTest {

	/**
	 * Must stay the same length and order as VALUES, because the loops index both by i.
	 */
	private static final int[] FIELDS = { R.id.Cfdxq, R.id.Mddxq, R.id.Hwmc, R.id.Zl, R.id.Mtycs, R.id.Yj, R.id.zhlxr,
			R.id.zhlxhm, R.id.xhlxr, R.id.xhlxhm };
	private static final String[] VALUES = { "钦州港勒沟码头", "柳州市柳南区", "玉米", "500", "3", "60", "王经理",
			"13800000003", "刘经理", "13800000005" };

	private static void type(GoodsSource_Release form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	@Test
	public void aFilledFormReleasesAnUnauditedGoods() {
		GoodsSource_Release form = tile(R.id.release_ll);
		pick(form, R.id.ll_cfd, "钦州");
		pick(form, R.id.ll_mdd, "柳州");
		pick(form, R.id.ll_hwlx, "粮食");
		pick(form, R.id.ll_bzfs, "50公斤袋装");
		pick(form, R.id.ll_dw, "吨");
		pick(form, R.id.ll_zpcx, "半挂车");
		// The unit label follows the chosen 吨, so waiting on it shows the pickers have been
		// applied.
		await(() -> "/ 吨".equals(text(form, R.id.unit)));
		for (int i = 0; i < FIELDS.length; i++) {
			type(form, FIELDS[i], VALUES[i]);
		}
		date(form, R.id.zprq, 2030, 3, 7);
		assertEquals("2030-03-07", text(form, R.id.zprq));
		// Cleared so that only the dialog raised by this submit is found.
		ShadowAlertDialog.reset();
		form.findViewById(R.id.OK).performClick();
		AlertDialog[] done = new AlertDialog[1];
		await(() -> (done[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
		assertEquals("发布成功，请等待审核", shadowOf(done[0]).getMessage().toString());

		List<Map<String, Object>> goods = server.store.table("goods");
		// The last goods row is the one just released.
		Map<String, Object> g = goods.get(goods.size() - 1);
		assertEquals("3", g.get("MemId"));
		// Released goods start unaudited. Each picker stores an id, not its label: 钦州 becomes city
		// 6, 柳州 city 2, and 半挂车 truck type 1.
		assertEquals("0", g.get("Audit"));
		assertEquals("6", g.get("LocationCityId"));
		assertEquals("2", g.get("DestinationCityId"));
		assertEquals("3", g.get("TypeId"));
		assertEquals("2", g.get("Packing"));
		assertEquals("1", g.get("Unit"));
		assertEquals("玉米", g.get("Name"));
		assertEquals("500", g.get("Weight"));
		assertEquals("3", g.get("NeedTruckNum"));
		assertEquals("1", g.get("NeedTruckTypeId"));
		assertEquals("刘经理", g.get("DownContactMen"));
		// The picked date is stored as midnight of that day.
		assertEquals("2030-03-07T00:00:00", g.get("BeginTime"));
		// The form stays open until the success dialog's positive button is pressed.
		assertFalse(form.isFinishing());
		done[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(form::isFinishing);

		// As a driver, the detail screen reads the new goods' name and truck type back from the
		// store.
		login("13800000001", "123456");
		GoodsSource_More detail = open(new Intent(app, GoodsSource_More.class).putExtra("Id", (String) g.get("Id")));
		await(() -> "玉米".equals(text(detail, R.id.Hwmc)));
		assertEquals("半挂车", text(detail, R.id.Zhcx));
	}

	@Test
	public void emptyFieldsAreCaughtInScreenOrderBeforeAnyCall() {
		GoodsSource_Release form = tile(R.id.release_ll);
		form.findViewById(R.id.OK).performClick();
		assertEquals("请选择出发城市", toast());
		pick(form, R.id.ll_cfd, "钦州");
		form.findViewById(R.id.OK).performClick();
		assertEquals("请输入出发地详情", toast());
		pick(form, R.id.ll_mdd, "柳州");
		pick(form, R.id.ll_hwlx, "粮食");
		pick(form, R.id.ll_bzfs, "散装");
		for (int i = 0; i < FIELDS.length; i++) {
			type(form, FIELDS[i], VALUES[i]);
		}
		form.findViewById(R.id.OK).performClick();
		assertEquals("请选择计量单位", toast());
		pick(form, R.id.ll_dw, "件");
		// Clearing one typed field after the pickers are set checks that field on its own, here
		// the unloading contact's number.
		type(form, R.id.xhlxhm, "");
		form.findViewById(R.id.OK).performClick();
		assertEquals("请输入卸货联系人号码", toast());
		type(form, R.id.xhlxhm, "13800000005");
		type(form, R.id.zprq, "");
		form.findViewById(R.id.OK).performClick();
		assertEquals("请选择装配日期", toast());
		// None of the refused submits reached the save call.
		assertFalse(server.handled.contains("SaveGoodsInfo"));

		// a login the server no longer knows closes the form for the login screen
		date(form, R.id.zprq, 2030, 3, 7);
		// Every field is now valid, but with no known tokens the save is refused as an expired
		// login.
		server.store.tokens.clear();
		form.findViewById(R.id.OK).performClick();
		await(form::isFinishing);
		assertEquals("登录已失效，请重新登录", toast());
	}

	@Test
	public void aListThatFailsOpensNoPickerWithTheListBefore() {
		GoodsSource_Release form = tile(R.id.release_ll);
		pick(form, R.id.ll_cfd, "钦州");
		// Registers a handler that refuses the goods-type list with 系统繁忙; the toast joins the
		// list's name and the server's message.
		server.add("GetGoodTypeList", p -> {
			throw new StubServer.Refused("系统繁忙");
		});
		ShadowDialog.reset();
		form.findViewById(R.id.ll_hwlx).performClick();
		await(() -> "货物类型,获取失败：系统繁忙".equals(toast()));
		// A failed list opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
