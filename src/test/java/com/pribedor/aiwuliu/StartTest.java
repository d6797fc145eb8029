/*
 * Checks where the launcher goes after its two-second image. That depends on what an earlier login
 * stored and on whether the server still knows the stored token. It also checks how the login
 * screen handles each of the three seeded roles, a wrong password and empty fields. Logins go
 * through ServerTest.login, which fills the real login screen, so settings hold what the app
 * itself saved.
 */
package com.pribedor.aiwuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pribedor.aiwuliu.Enterprise.Main;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher and the login screen. */
public class StartTest extends ServerTest {

	/** Where the launcher goes once its image has shown. */
	private Intent launch() {
		LancherActivity launcher = Robolectric.buildActivity(LancherActivity.class).setup().get();
		// Moves the main looper two seconds of virtual time ahead, so the launcher's delayed start
		// runs before started() looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return started(launcher);
	}

	@Test
	public void theLauncherOpensLoginWhenNobodyIsLoggedIn() {
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void theLauncherOpensTheHomeOfTheStoredRole() {
		login("13800000003", "123456");
		assertEquals(Main.class.getName(), launch().getComponent().getClassName());
		// A second login replaces the stored role, so the launcher follows the latest one.
		login("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void theLauncherOpensLoginWhenTheServerNoLongerKnowsTheToken() {
		login("13800000002", "123456");
		// With the token table emptied, the device's stored token is unknown to the server, and
		// the launcher falls back to login.
		server.store.tokens.clear();
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void eachRoleLogsInToItsHome() {
		// Indexed by role - 1. Phones 13800000001 to 13800000003 log in as roles 1 to 3, so role 2
		// uses 13800000002 and lands on MainActivity.
		String[] homes = { MainActivity.class.getName(), MainActivity.class.getName(), Main.class.getName() };
		for (int role = 1; role <= 3; role++) {
			assertEquals(homes[role - 1], login("1380000000" + role, "123456").getComponent().getClassName());
			assertTrue(settings.getIsLogin());
			assertEquals(role, settings.getRoleId());
			// The server's token table maps the saved token key to the role number as text, for
			// example "3" after the third login.
			assertEquals(String.valueOf(role), server.store.tokens.get(settings.getTokenKey()));
			assertEquals("1380000000" + role, settings.getUserName());
		}
		// Role 3 logged in last, so its enterprise user, with its contact, is the one stored.
		assertEquals("王经理", settings.getEnterpriseUser().ContactMen);
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editText1)).setText("13800000003");
		((TextView) login.findViewById(R.id.editText2)).setText("654321");
		login.findViewById(R.id.login_btn).performClick();
		// The refusal comes from the server's reply, so the test waits for the toast instead of
		// reading it at once.
		await(() -> "手机号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(settings.getIsLogin());
	}

	@Test
	public void anEmptyFieldIsCaughtBeforeAnyCall() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editText1)).setText("13800000003");
		login.findViewById(R.id.login_btn).performClick();
		// The empty fields are caught at the tap, with no reply to wait for. The password is
		// checked while the phone is filled, then the phone once it is cleared.
		assertEquals("请输入密码", toast());
		((TextView) login.findViewById(R.id.editText1)).setText("");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入手机号", toast());
		// Runs anything posted, so that the checks for no started screen and no Login call see the
		// final state.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(server.handled.contains("Login"));
	}
}
