/*
 * Runs the shipper's profile against the stub server. openMe logs in as the shipper, opens
 * Enterprise_Me from the home's tile and waits for the role label. The tests then edit store rows
 * before opening, upload avatars, or log out, and check both the store and Settings.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pribedor.aiwuliu.AccountTest;
import com.pribedor.aiwuliu.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The shipper's profile (role 3): its details, avatar and log-out. */
public class Enterprise_MeTest extends AccountTest {

	/** Logs in and opens the profile from the shipper home's tile, once the server has answered. */
	private Enterprise_Me openMe() {
		Main home = open(login("13800000003", "123456"));
		click(home, R.id.me_ll);
		Enterprise_Me me = open(started(home));
		await(() -> "（货主）".equals(text(me, R.id.status_tv)));
		return me;
	}

	@Test
	public void theShipperSeesItsAccountAsTheServerHasIt() {
		Map<String, Object> shipper = server.store.find("accounts", "Id", "3");
		// Editing the row before logging in lets the name label and the info screen show these
		// values.
		shipper.put("ContactMen", "陈经理");
		shipper.put("CompanyName", "钦州新货运");
		Enterprise_Me me = openMe();
		assertEquals("陈经理", text(me, R.id.name_tv));
		assertEquals("13800000003", text(me, R.id.telephone_tv));
		assertEquals("已审核", text(me, R.id.state_tv));
		click(me, R.id.meinfo_ll);
		assertEquals("钦州新货运", text(open(started(me)), R.id.enterprise_name));
	}

	@Test
	public void aNewAvatarFromTheCameraOrTheGalleryIsUploaded() {
		Enterprise_Me me = openMe();
		// Camera first here. Each upload's URL is numbered by the file count, and both the account
		// row and the cached shipper user must hold it.
		for (boolean camera : new boolean[] { true, false }) {
			ShadowToast.reset();
			click(me, R.id.head_iv);
			pick(me, camera);
			await(() -> "头像上传成功".equals(toast()));
			String url = server.root() + "files/upload" + server.store.files.size() + ".png";
			assertEquals(url, server.store.find("accounts", "Id", "3").get("MinPic"));
			assertEquals(url, settings.getEnterpriseUser().MinPic);
		}
		assertEquals(2, server.store.files.size());
	}

	@Test
	public void loggingOutEndsTheTokenOnTheServer() {
		Enterprise_Me me = openMe();
		// Read before log-out, since the token is gone afterwards.
		String token = settings.getTokenKey();
		click(me, R.id.loginout_btn);
		confirm("是否确定退出？");
		await(me::isFinishing);
		assertFalse(settings.getIsLogin());
		assertFalse(server.store.tokens.containsKey(token));
	}

	@Test
	public void aPictureTheGalleryCannotPlaceIsNotFound() {
		Enterprise_Me me = openMe();
		click(me, R.id.head_iv);
		// Presses the popup's gallery button and answers its intent with a content URI that
		// nothing serves; the toast is read at once, with no await.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.doPhoto_btn).performClick();
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/picture.png")));
		assertEquals("未在存储卡中找到这个文件", toast());
	}
}
