/*
 * Changes a password from the profile screen of each role and checks the form's guards. Every test
 * reaches ModifyPasswordActivity the way a user does: login, then the home's 我的 tile, then the
 * profile's 修改密码 row, with each step opened from the intent the previous screen started. The tests
 * then check the toasts, the stored Password field and whether a new login with the changed
 * password succeeds.
 */
package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pribedor.aiwuliu.Enterprise.Main;

import org.junit.Test;

/** Changing the password, from both profile screens. */
public class ModifyPasswordActivityTest extends AccountTest {

	/** Opens the screen from the profile that the home of that account's role opens. */
	private ModifyPasswordActivity openFromProfile(String phone) {
		// The login returns the home's intent, and opening it gives the screen whose me_ll starts
		// the profile.
		Activity home = open(login(phone, "123456"));
		click(home, R.id.me_ll);
		Activity me = open(started(home));
		click(me, R.id.modify_pwd_ll);
		return open(started(me));
	}

	private void change(ModifyPasswordActivity screen, String old, String password, String again) {
		type(screen, R.id.old_password_et, old);
		type(screen, R.id.editText3, password);
		type(screen, R.id.editText4, again);
		click(screen, R.id.modify_btn);
	}

	@Test
	public void bothProfilesChangeThePasswordOfTheirAccount() {
		for (String phone : new String[] { "13800000001", "13800000003" }) {
			ModifyPasswordActivity screen = openFromProfile(phone);
			change(screen, "123456", "abc.789", "abc.789");
			await(() -> "密码修改成功".equals(toast()));
			// The account ending in 1 is the driver, whose home is MainActivity; 13800000003 lands
			// on the enterprise Main instead.
			assertEquals(phone.endsWith("1") ? MainActivity.class.getName() : Main.class.getName(),
					login(phone, "abc.789").getComponent().getClassName());
		}
		// The new password must not appear anywhere in the server's request log.
		assertFalse(server.log.toString().contains("abc.789"));
	}

	@Test
	public void theFormIsCheckedAndAWrongOldPasswordChangesNothing() {
		ModifyPasswordActivity screen = openFromProfile("13800000002");
		change(screen, "", "abc.789", "abc.789");
		assertEquals("请输入旧密码", toast());
		// A new password of a single space is treated as missing.
		change(screen, "123456", " ", "");
		assertEquals("请输入新密码", toast());
		change(screen, "123456", "abc.789", "abc.780");
		assertEquals("两次密码不一致请重新输入", toast());
		assertFalse(server.handled.contains("ChangePassWord"));

		change(screen, "654321", "abc.789", "abc.789");
		// Waits until the server has handled the change and at least 300 ms have passed, so a late
		// success toast would have had time to show before the check below.
		long replied = System.currentTimeMillis() + 300;
		await(() -> server.handled.contains("ChangePassWord") && System.currentTimeMillis() > replied);
		assertNotEquals("密码修改成功", toast());
		assertFalse(screen.isFinishing());
		// The wrong old password leaves account 2's stored password as it was.
		assertEquals("123456", server.store.find("accounts", "Id", "2").get("Password"));

		click(screen, R.id.fanhuiImage);
		assertTrue(screen.isFinishing());
	}
}
