/*
 * Tests shipper registration, reached from the login screen's register button and its shipper
 * choice in the dialog. openFilled() fills every text field, the industry and the agreement box,
 * and leaves the pictures and the SMS code to each test. The tests then follow the form's checks
 * in order until the server registers the account. They look at what the store holds afterwards,
 * down to the names of the uploaded files.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pribedor.aiwuliu.AccountTest;
import com.pribedor.aiwuliu.LoginActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Registering a shipper, from the login screen's 注册 and its 我是货主. */
public class Register_EnterpriseTest extends AccountTest {

	/**
	 * A number not held by any seeded account. The store has three accounts before registering, as
	 * the refused attempt shows.
	 */
	private static final String PHONE = "13900000007";

	/** Opens the form and fills it with good values, the industry in row 0 included, but no pictures. */
	private Register_Enterprise openFilled() {
		// The register button opens a choice dialog, and its item 1 starts the shipper's form.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Register_Enterprise screen = open(started(login));
		type(screen, R.id.Enterprise_Name, "北海港贸");
		type(screen, R.id.Enterprise_address, "北海市海城区");
		type(screen, R.id.id_card_et, "450702199001011234");
		type(screen, R.id.Enterprise_Contacts, "周经理");
		type(screen, R.id.Enterprise_Phone, PHONE);
		type(screen, R.id.Enterprise_pwd, "ship.123");
		type(screen, R.id.Enterprise_pwd2, "ship.123");
		// The picked industry, 物流运输, is the picker's row 0, and the account stores it as
		// IndustryIn "1".
		pick(screen, R.id.Enterprise_Industry, "物流运输");
		click(screen, R.id.checkbox);
		return screen;
	}

	@Test
	public void aShipperRegistersWithItsPapersAndGoesOnToLogIn() {
		Register_Enterprise screen = openFilled();
		assertEquals("物流运输", text(screen, R.id.Enterprise_Industry));
		type(screen, R.id.Enterprise_Code, smsCode(screen, R.id.SMS_Code, PHONE));
		// Uploads are numbered in the order they reach the server. The company's paper becomes
		// upload1, and the two ID-card sides become upload2 and upload3.
		upload(screen, R.id.Enterprise_DataImg, false);
		upload(screen, R.id.id_card_btn, true);
		upload(screen, R.id.id_card_btn, false);
		click(screen, R.id.Enterprise_End);
		confirm("注册成功，请登录");
		assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());

		Map<String, Object> shipper = server.store.find("accounts", "Account", PHONE);
		// A new shipper gets role 3 and waits unaudited (Audit "0"), yet can already log in to
		// Main.
		assertEquals("3", shipper.get("RoleId"));
		assertEquals("0", shipper.get("Audit"));
		assertEquals("1", shipper.get("IndustryIn"));
		assertEquals("450702199001011234", shipper.get("IdentityCard"));
		String files = server.root() + "files/upload";
		assertEquals(files + "1.png", shipper.get("pics"));
		assertEquals(files + "2.png," + files + "3.png", shipper.get("IdentityCardPics"));
		assertEquals(Main.class.getName(), login(PHONE, "ship.123").getComponent().getClassName());
	}

	@Test
	public void theFormIsCheckedABadIdNumberIsCaughtAndAWrongCodeRefused() {
		Register_Enterprise screen = openFilled();
		// Each bad number is refused in turn: a wrong final check digit, 30 February, 17 digits,
		// and an empty field.
		String[] badIds = { "450702199001011235", "450702199002301234", "45070219900101123", "" };
		for (String id : badIds) {
			type(screen, R.id.id_card_et, id);
			click(screen, R.id.Enterprise_End);
			assertEquals("身份证格式不正确", toast());
		}
		// A 15-digit number passes the ID check. The next message comes from the password check,
		// which shows the order of the checks: ID, password, agreement, papers, both ID sides.
		type(screen, R.id.id_card_et, "450702900101123");
		type(screen, R.id.Enterprise_pwd2, "ship.124");
		click(screen, R.id.Enterprise_End);
		assertEquals("登录密码设置不一致", toast());
		type(screen, R.id.Enterprise_pwd2, "ship.123");
		click(screen, R.id.checkbox);
		click(screen, R.id.Enterprise_End);
		assertEquals("请阅读且同意注册协议内容,方可完成注册", toast());
		click(screen, R.id.checkbox);
		click(screen, R.id.Enterprise_End);
		assertEquals("请上传原件", toast());
		upload(screen, R.id.Enterprise_DataImg, true);
		upload(screen, R.id.id_card_btn, false);
		click(screen, R.id.Enterprise_End);
		assertEquals("请上传身份证原件正、反面", toast());
		upload(screen, R.id.id_card_btn, false);
		// Every earlier refusal happened on the phone, so the code was never sent to be verified.
		assertFalse(server.handled.contains("IsVerificationCode"));

		// A wrong code stops at the code check. No RegisterCompany is sent, and the account count
		// stays at three.
		type(screen, R.id.Enterprise_Code, "123456");
		click(screen, R.id.Enterprise_End);
		await(() -> "验证码错误或已过期".equals(toast()));
		assertFalse(server.handled.contains("RegisterCompany"));
		assertEquals(3, server.store.table("accounts").size());
	}

	@Test
	public void aFailedIdPhotoIsTakenAgainAndANewFrontReplacesTheOldOne() {
		Register_Enterprise screen = openFilled();
		type(screen, R.id.Enterprise_Code, smsCode(screen, R.id.SMS_Code, PHONE));
		upload(screen, R.id.Enterprise_DataImg, false);
		// With the host on a failing path, the first ID photo's upload fails. It takes no file
		// number, so the numbering goes on from 2.
		MainServerRequest.serverHost = server.root() + "down/";
		ShadowToast.reset();
		click(screen, R.id.id_card_btn);
		pick(screen, true);
		await(() -> "文件上传失败".equals(toast()));
		MainServerRequest.serverHost = server.url();
		upload(screen, R.id.id_card_btn, false);
		upload(screen, R.id.id_card_btn, false);
		// After files 2 and 3 fill both sides, the third ID upload (file 4) takes the front. The
		// account therefore stores 4.png then 3.png.
		upload(screen, R.id.id_card_btn, true);
		click(screen, R.id.Enterprise_End);
		confirm("注册成功，请登录");
		String files = server.root() + "files/upload";
		assertEquals(files + "4.png," + files + "3.png",
				server.store.find("accounts", "Account", PHONE).get("IdentityCardPics"));
	}

	@Test
	public void aFailedIndustryListOpensNoPickerAndAPictureTheGalleryCannotPlaceIsNotFound() {
		// A refused industry list must show the server's message in the toast and open no picker.
		server.add("GetIndustryInList", p -> {
			throw new StubServer.Refused("系统繁忙");
		});
		Register_Enterprise screen = open(new Intent(app, Register_Enterprise.class));
		click(screen, R.id.Enterprise_Industry);
		await(() -> "行业列表,获取失败：系统繁忙".equals(toast()));
		assertNull(ShadowDialog.getLatestDialog());

		click(screen, R.id.id_card_btn);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.doPhoto_btn).performClick();
		// A picture returned as a content URI that no provider answers cannot be placed on
		// storage, so the screen reports it missing.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/picture.png")));
		assertEquals("未在存储卡中找到这个文件", toast());
	}
}
