/*
 * Drives the reset-password screen, opened from the login screen's reset link, against the stub
 * server. A valid code sets the new password and returns to login with phone and password filled
 * in. A refused SMS request leaves the code button usable. Bad input, a wrong code or an expired
 * code each get a toast and leave the stored password alone. openFromLogin starts each test, and
 * reset fills code, password and repeat before tapping confirm, so one screen can be submitted
 * again and again.
 */
package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribedor.aiwuliu.Enterprise.Main;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Resetting a forgotten password with an SMS code, from the login screen. */
public class ResetPasswordActivityTest extends AccountTest {

	/**
	 * A fresh login screen each time, so the reset screen opened is the intent that the tap
	 * starts, built through open(started(...)).
	 */
	private ResetPasswordActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.resetPassword_tv);
		return open(started(login));
	}

	private void reset(ResetPasswordActivity screen, String code, String password, String again) {
		type(screen, R.id.editText2, code);
		type(screen, R.id.editText3, password);
		type(screen, R.id.editText4, again);
		click(screen, R.id.modify_btn);
	}

	@Test
	public void aNewPasswordSetWithTheSmsCodeLogsIn() {
		ResetPasswordActivity screen = openFromLogin();
		type(screen, R.id.editText1, "13800000003");
		// The code is requested for the same phone typed just above, so the server holds a
		// matching code.
		reset(screen, smsCode(screen, R.id.get_verify_code, "13800000003"), "new.456", "new.456");
		// The reset screen finishes and starts login. The asserts show that the phone and the new
		// password arrive in login's fields and are enough to reach the enterprise home.
		LoginActivity login = open(started(screen));
		assertEquals("密码修改成功", toast());
		assertTrue(screen.isFinishing());
		assertEquals("13800000003", text(login, R.id.editText1));
		assertEquals("new.456", text(login, R.id.editText2));
		click(login, R.id.login_btn);
		assertEquals(Main.class.getName(), started(login).getComponent().getClassName());
		// The new password must not show up in the server's log as plain text.
		assertFalse(server.log.toString().contains("new.456"));
	}

	@Test
	public void aRefusedCodeRequestCanBeMadeAgain() {
		ResetPasswordActivity screen = openFromLogin();
		// Replacing the SendVerificationCode handler makes the server refuse with this message,
		// and the screen shows that message as its toast.
		server.add("SendVerificationCode", p -> {
			throw new StubServer.Refused("短信发送失败");
		});
		type(screen, R.id.editText1, "13800000003");
		click(screen, R.id.get_verify_code);
		await(() -> "短信发送失败".equals(toast()));
		// After a refusal the button reads "重新验证" and stays clickable, instead of staying blocked.
		assertEquals("重新验证", text(screen, R.id.get_verify_code));
		assertTrue(screen.findViewById(R.id.get_verify_code).isClickable());
	}

	@Test
	public void theFormIsCheckedAndAWrongOrExpiredCodeIsRefused() {
		ResetPasswordActivity screen = openFromLogin();
		// Ten digits, one short of a mobile number. Both the code request and the reset stop at
		// the phone check.
		type(screen, R.id.editText1, "1380000000");
		click(screen, R.id.get_verify_code);
		assertEquals("请输入正确的手机号码", toast());
		reset(screen, "123456", "new.456", "new.456");
		assertEquals("请输入正确的手机号码", toast());
		type(screen, R.id.editText1, "13800000002");
		// The phone is valid from here on. Each call leaves one field wrong, and the checks come
		// in this order: code, password, match, code requested.
		reset(screen, "", "new.456", "new.456");
		assertEquals("请输入验证码", toast());
		reset(screen, "123456", "", "");
		assertEquals("请输入新密码", toast());
		reset(screen, "123456", "new.456", "new.457");
		assertEquals("两次密码不一致请重新输入", toast());
		reset(screen, "123456", "new.456", "new.456");
		assertEquals("请先获取验证码", toast());
		// None of these attempts reached the server's reset call.
		assertFalse(server.handled.contains("ReSetPassWord"));

		String code = smsCode(screen, R.id.get_verify_code, "13800000002");
		// A six-digit code that surely differs from the real one: if the real one is 000000,
		// 000001 is sent.
		reset(screen, code.equals("000000") ? "000001" : "000000", "new.456", "new.456");
		await(() -> "验证码错误或已过期".equals(toast()));
		Map<String, Object> sms = server.store.find("smsCodes", "Telephone", "13800000002");
		// Backdates the code's SentAt by 11 minutes, so the correct code now counts as expired.
		sms.put("SentAt", String.valueOf(System.currentTimeMillis() - 11 * 60 * 1000));
		// Clears the previous toast, which had the same text, so that the await below waits for a
		// new toast.
		ShadowToast.reset();
		reset(screen, code, "new.456", "new.456");
		await(() -> "验证码错误或已过期".equals(toast()));
		// Account 2 still has its seeded password.
		assertEquals("123456", server.store.find("accounts", "Id", "2").get("Password"));
		assertFalse(screen.isFinishing());

		click(screen, R.id.fanhuiImage);
		assertTrue(screen.isFinishing());
	}
}
