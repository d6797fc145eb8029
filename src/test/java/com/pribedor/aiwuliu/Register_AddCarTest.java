/*
 * Tests adding a truck from a team account through Register_AddCar. fill types the plate, driver,
 * type, phone and load, and the tests upload pictures and accept the user agreement before
 * submitting. The first test follows the new truck account from the server store to the driver's
 * first login, where a password reset by SMS code sets the driver's password. The others check the
 * order of form errors and a duplicate plate. They also cover a type list the server refuses and
 * pictures that cannot be found.
 */
package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Adding a truck: as a team's 我的车辆 opens it, and as registration goes on to it. */
public class Register_AddCarTest extends AccountTest {

	/** Fills the form up to its pictures: plate, driver, the type 自卸车, phone and load. */
	private void fill(Register_AddCar screen, String plate, String driver, String phone, String load) {
		type(screen, R.id.user_CarLicense, plate);
		type(screen, R.id.user_name, driver);
		// The type is chosen from the list dialog the Cx row opens.
		pick(screen, R.id.Cx, "自卸车");
		type(screen, R.id.user_followPhone, phone);
		type(screen, R.id.Ds, load);
	}

	@Test
	public void aTeamAddsATruckWhoseDriverThenLogsIn() {
		login("13800000002", "123456");
		Register_AddCar screen = open(new Intent(app, Register_AddCar.class));
		click(screen, R.id.province);
		// The province picker's gd button sets the prefix 粤.
		ShadowDialog.getLatestDialog().findViewById(R.id.gd).performClick();
		fill(screen, "B12345", "刘师傅", "13900000008", "25");
		assertEquals("粤", text(screen, R.id.province));
		assertEquals("自卸车", text(screen, R.id.Cx));
		upload(screen, R.id.user_DataImg1, false);
		upload(screen, R.id.user_DataImg2, true);
		click(screen, R.id.registerText);
		// Tapping the agreement link starts AI_Protocol; its back button closes it.
		AI_Protocol agreement = open(started(screen));
		assertEquals("用户协议", text(agreement, R.id.titleText));
		assertNotNull(withText(agreement.getWindow().getDecorView(), app.getString(R.string.protocol11)));
		click(agreement, R.id.fanhuiImage);
		assertTrue(agreement.isFinishing());
		click(screen, R.id.checkbox);
		click(screen, R.id.user_End);
		// Success is shown as a dialog, and closing it finishes the form.
		confirm("添加成功：车辆已添加，请等待审核");
		assertTrue(screen.isFinishing());

		// The plate is stored with its province prefix: 粤 + B12345.
		Map<String, Object> truck = server.store.find("accounts", "PlateNumber", "粤B12345");
		assertEquals("1", truck.get("RoleId"));
		// The truck belongs to the team that added it, account 2, and waits for audit (Audit 0).
		assertEquals("2", truck.get("TruckTeamMemId"));
		assertEquals("2", truck.get("TypeId"));
		assertEquals("0", truck.get("Audit"));
		// Picture URLs are joined by a comma in upload order.
		assertEquals(server.root() + "files/upload1.png," + server.root() + "files/upload2.png", truck.get("pics"));

		// The new driver has no password yet, so one is set through the SMS reset before logging
		// in.
		ResetPasswordActivity reset = open(new Intent(app, ResetPasswordActivity.class));
		type(reset, R.id.editText1, "13900000008");
		type(reset, R.id.editText2, smsCode(reset, R.id.get_verify_code, "13900000008"));
		type(reset, R.id.editText3, "drv.123");
		type(reset, R.id.editText4, "drv.123");
		click(reset, R.id.modify_btn);
		started(reset);
		assertEquals(MainActivity.class.getName(), login("13900000008", "drv.123").getComponent().getClassName());
		assertEquals(1, settings.getRoleId());
		assertEquals("粤B12345", settings.getCarUser().PlateNumber);
	}

	@Test
	public void theFormIsCheckedAndATakenPlateIsRefused() {
		login("13800000002", "123456");
		Register_AddCar screen = open(new Intent(app, Register_AddCar.class));
		click(screen, R.id.user_End);
		// Each tap shows the first check that fails, in form order, until only the agreement is
		// left.
		assertEquals("请选择车牌号", toast());
		type(screen, R.id.user_CarLicense, "G12345");
		type(screen, R.id.user_name, "刘");
		click(screen, R.id.user_End);
		assertEquals("名称不符合规范，2-10个中英文字符、数字", toast());
		type(screen, R.id.user_name, "刘师傅");
		click(screen, R.id.user_End);
		assertEquals("请选择车辆型号", toast());
		fill(screen, "G12345", "刘师傅", "", "");
		click(screen, R.id.user_End);
		assertEquals("请输入联系号码", toast());
		type(screen, R.id.user_followPhone, "13900000008");
		click(screen, R.id.user_End);
		assertEquals("请输入核载重量", toast());
		type(screen, R.id.Ds, "25");
		upload(screen, R.id.user_DataImg1, true);
		click(screen, R.id.user_End);
		assertEquals("请上传图片", toast());
		upload(screen, R.id.user_DataImg2, false);
		click(screen, R.id.user_End);
		assertEquals("请阅读且同意注册协议内容,方可完成注册", toast());
		// None of the refused submissions reached the server.
		assertFalse(server.handled.contains("SaveTruck"));

		click(screen, R.id.checkbox);
		click(screen, R.id.user_End);
		confirm("添加失败：该车牌号已存在");
		assertFalse(screen.isFinishing());
		// The duplicate plate adds no account; the three existing ones remain.
		assertEquals(3, server.store.table("accounts").size());
	}

	@Test
	public void aRefusedTypeListOpensAnEmptyPickerAndAnUploadFillsTheSlotPickedForIt() {
		login("13800000002", "123456");
		Register_AddCar screen = open(new Intent(app, Register_AddCar.class));
		// From here the type list request is refused with a server message, which the toast shows
		// after its own prefix.
		server.add("GetTruckTypeList", p -> {
			throw new StubServer.Refused("暂无车型");
		});
		click(screen, R.id.Cx);
		await(() -> "车型列表获取失败：暂无车型".equals(toast()));
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).getCount());

		click(screen, R.id.user_DataImg1);
		// The picture is picked while slot 1 is the target. Tapping slot 2 afterwards does not
		// move the upload, so only iv1 gets the bitmap.
		pick(screen, false);
		click(screen, R.id.user_DataImg2);
		await(() -> "上传成功".equals(toast()));
		assertTrue(((ImageView) screen.findViewById(R.id.iv1)).getDrawable() instanceof BitmapDrawable);
		assertFalse(((ImageView) screen.findViewById(R.id.iv2)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureTheGalleryCannotPlaceOrTheCameraDidNotSaveIsNotFound() {
		login("13800000002", "123456");
		Register_AddCar screen = open(new Intent(app, Register_AddCar.class));
		for (boolean camera : new boolean[] { false, true }) {
			ShadowToast.reset();
			click(screen, R.id.user_DataImg1);
			shadowOf(app).getLatestPopupWindow().getContentView()
					.findViewById(camera ? R.id.doCamera_btn : R.id.doPhoto_btn).performClick();
			// The gallery answers with a content URI that resolves to no file, and the camera with
			// no data. Both end in the same toast.
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
					camera ? null : new Intent().setData(Uri.parse("content://nowhere/picture.png")));
			assertEquals("未在存储卡中找到这个文件", toast());
		}
		// A missing picture is never uploaded.
		assertFalse(server.handled.contains("UploadFile"));
	}
}
