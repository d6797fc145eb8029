/*
 * Tests registering a truck team, starting from the login screen's 注册 and its first choice, 我是车主.
 * next types a valid form except for the values a test passes, and those values follow the form's
 * field order. SMS codes come from the server through smsCode. The tests check the toasts, the
 * account the server stores and the code button's countdown and retry.
 */
package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Registering a truck team, from the login screen's 注册 and its 我是车主. */
public class Register_UserTest extends AccountTest {

	private Register_User openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register_btn);
		// Item 0 of the role dialog is 我是车主.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return open(started(login));
	}

	/** Fills the form with the values that differ from a good one (name, phone, ID, passwords, code) and taps 下一步. */
	private static void next(Register_User screen, String... form) {
		// The code is empty by default, so a form that is otherwise valid stops at the code check.
		String[] good = { "北海车队", "13900000009", "450702199001011234", "team.123", "team.123", "" };
		int[] ids = { R.id.user_Name, R.id.user_Phone, R.id.user_IDCard, R.id.user_pwd, R.id.user_pwd2, R.id.user_Code };
		for (int i = 0; i < ids.length; i++) {
			// A null entry, or a field past the end of form, keeps the good value.
			type(screen, ids[i], i < form.length && form[i] != null ? form[i] : good[i]);
		}
		click(screen, R.id.Next);
	}

	@Test
	public void aNewTeamRegistersGoesOnToAddATruckAndLogsIn() {
		Register_User screen = openFromLogin();
		type(screen, R.id.user_Phone, "13900000009");
		next(screen, null, null, null, null, null, smsCode(screen, R.id.SMS_Code, "13900000009"));
		confirm("注册成功，请添加车辆");
		// Success goes straight on to adding a truck and closes this screen.
		assertEquals(Register_AddCar.class.getName(), started(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
		Map<String, Object> team = server.store.find("accounts", "Account", "13900000009");
		// The new account has role 2 (team) and waits for audit.
		assertEquals("2", team.get("RoleId"));
		assertEquals("0", team.get("Audit"));
		assertEquals("北海车队", team.get("ContactMen"));
		assertEquals("450702199001011234", team.get("IdentityCard"));
		assertEquals(MainActivity.class.getName(), login("13900000009", "team.123").getComponent().getClassName());
		assertEquals(2, settings.getRoleId());
	}

	@Test
	public void theFormIsCheckedAndABadCodeOrATakenPhoneRegistersNobody() {
		Register_User screen = openFromLogin();
		type(screen, R.id.user_Phone, "1390000000");
		click(screen, R.id.SMS_Code);
		assertEquals("请输入正确的手机号码", toast());
		// Each bad form is paired by index with the toast it must produce, e.g. a one-character
		// name gives the name rule.
		String[][] bad = { { "北" }, { "北海 车队" }, { null, "23900000009" }, { null, null, "4507021990010112" },
				{ null, null, null, "team 123", "team 123" }, { null, null, null, null, "team.124" },
				{ null, null, null, null, null, "123456" } };
		String[] told = { "名称不符合规范，2-10个中英文字符、数字", "名称不符合规范，2-10个中英文字符、数字", "请输入正确的手机号码",
				"请输入15或18位有效的身份证号", "密码格式是6-15位英文字符、数字", "登录密码设置不一致", "请先获取验证码" };
		for (int i = 0; i < bad.length; i++) {
			next(screen, bad[i]);
			assertEquals(told[i], toast());
		}
		type(screen, R.id.user_Phone, "13900000009");
		String code = smsCode(screen, R.id.SMS_Code, "13900000009");
		next(screen, null, null, null, null, null, "12345");
		assertEquals("请输入正确的六位验证码", toast());
		// Sends a well-formed code that differs from the real one.
		next(screen, null, null, null, null, null, code.equals("000000") ? "000001" : "000000");
		await(() -> "验证码错误或已过期".equals(toast()));
		// Setting SentAt to "0" makes the real code look expired, so it is refused too.
		server.store.find("smsCodes", "Telephone", "13900000009").put("SentAt", "0");
		ShadowToast.reset();
		next(screen, null, null, null, null, null, code);
		await(() -> "验证码错误或已过期".equals(toast()));
		assertNull(server.store.find("accounts", "Account", "13900000009"));

		// After 180 s the countdown ends and the button offers to send again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		assertEquals("重新验证", text(screen, R.id.SMS_Code));
		type(screen, R.id.user_Phone, "13800000002");
		// 13800000002 already has an account, so registration fails and the account count stays 3.
		next(screen, null, "13800000002", null, null, null, smsCode(screen, R.id.SMS_Code, "13800000002"));
		confirm("注册失败：该手机号已注册");
		assertEquals(3, server.store.table("accounts").size());
	}

	@Test
	public void aRefusedOrFailedCodeRequestCanBeMadeAgain() {
		Register_User screen = openFromLogin();
		type(screen, R.id.user_Phone, "13900000009");
		server.add("SendVerificationCode", p -> {
			throw new StubServer.Refused("短信发送失败");
		});
		click(screen, R.id.SMS_Code);
		await(() -> "短信发送失败".equals(toast()));
		assertEquals("重新验证", text(screen, R.id.SMS_Code));
		// With the server stopped the request fails outright. The button still resets and stays
		// clickable.
		server.stop();
		click(screen, R.id.SMS_Code);
		await(() -> "发送失败".equals(toast()));
		assertEquals("重新验证", text(screen, R.id.SMS_Code));
		assertTrue(screen.findViewById(R.id.SMS_Code).isClickable());
	}
}
