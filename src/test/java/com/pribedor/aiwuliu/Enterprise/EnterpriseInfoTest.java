/*
 * Shows that EnterpriseInfo renders the shipper stored in Settings without any server call. open
 * saves a role-3 user JSON with the given Audit value and then builds the activity, and each test
 * reads its labels. Audit 1 shows 已审核; Audit 0 shows 未审核, and so does a missing Audit.
 */
package com.pribedor.aiwuliu.Enterprise;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseInfoTest {

	private EnterpriseInfo open(String audit) throws Exception {
		JSONObject user = new JSONObject().put("CompanyName", "钦州港务").put("CompanyTelephone", "13800000003")
				.put("Status", "1").put("Audit", audit).put("RoleId", "3");
		// The user is saved before the activity is built, because setup runs onCreate, which reads
		// it.
		new Settings(RuntimeEnvironment.getApplication()).saveUser(user);
		return Robolectric.buildActivity(EnterpriseInfo.class).setup().get();
	}

	private static String text(EnterpriseInfo screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStoredShipper() throws Exception {
		EnterpriseInfo screen = open("1");
		assertEquals("货主信息", text(screen, R.id.titleText));
		assertEquals("钦州港务", text(screen, R.id.enterprise_name));
		assertEquals("13800000003", text(screen, R.id.telephone));
		assertEquals("货主", text(screen, R.id.status));
		assertEquals("已审核", text(screen, R.id.state));
	}

	@Test
	public void anUnauditedShipperIsLabelledSo() throws Exception {
		assertEquals("未审核", text(open("0"), R.id.state));
	}

	@Test
	public void aShipperStoredWithoutAnAuditKeepsTheLayoutsLabel() throws Exception {
		// JSONObject.put with a null value removes the key, so this stores a user with no Audit at
		// all.
		assertEquals("未审核", text(open(null), R.id.state));
	}
}
