/*
 * Checks a team owner's truck management through the TruckScreens helpers. The profile leads to
 * MyTruck's list, a row tap starts UpdataTruck with that truck's id, and saving or deleting there
 * is checked against the stub store's accounts table, where the trucks are rows. A delete is
 * refused while the truck still has an order, and it goes through for a truck that has none.
 */
package com.pribedor.aiwuliu.CarUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Register_AddCar;
import com.pribedor.aiwuliu.TruckScreens;

import java.util.Map;

import org.junit.Test;

/** A team's trucks: the list, one truck edited or deleted, and the way to add one. */
public class MyTruckTest extends TruckScreens {

	/**
	 * Opens the edit screen straight from an intent and waits until the plate field is filled,
	 * which means the truck's details have arrived.
	 */
	private UpdataTruck edit(String truckId) {
		UpdataTruck edit = open(new Intent(app, UpdataTruck.class).putExtra("truckId", truckId));
		await(() -> !text(edit, R.id.PlateNumber).isEmpty());
		return edit;
	}

	@Test
	public void theTeamEditsATruckFromItsList() {
		MeActivity me = tap(home("13800000002"), R.id.me_ll);
		await(() -> text(me, R.id.name_tv).equals("李老板"));
		MyTruck trucks = tap(me, R.id.mycars_ll);
		ExpandableListView list = (ExpandableListView) trucks.findViewById(R.id.wrong_list_view1);
		await(() -> groups(list) == 1);
		assertEquals("桂G12345", text(row(list, 0), R.id.Cph));
		assertEquals("已审核", text(row(list, 0), R.id.Status));
		tapRow(list, 0);
		Intent one = started(trucks);
		assertEquals("1", one.getStringExtra("truckId"));
		UpdataTruck edit = open(one);
		// Waits for the loaded type before changing anything.
		await(() -> text(edit, R.id.Cx).equals("半挂车"));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.save).getVisibility());
		((TextView) edit.findViewById(R.id.name)).setText("王师傅");
		pick(edit, R.id.Cx, "自卸车");
		edit.findViewById(R.id.save).performClick();
		await(() -> "保存成功".equals(toast()));
		assertTrue(edit.isFinishing());
		Map<String, Object> saved = server.store.find("accounts", "Id", "1");
		assertEquals("王师傅", saved.get("ContactMen"));
		// Picking 自卸车 stores TypeId 2, while the plate, left untouched, keeps its value.
		assertEquals("2", saved.get("TypeId"));
		assertEquals("桂G12345", saved.get("PlateNumber"));

		// The add link starts the truck registration screen and closes the list.
		trucks.findViewById(R.id.login_tv).performClick();
		assertEquals(Register_AddCar.class.getName(), started(trucks).getComponent().getClassName());
		assertTrue(trucks.isFinishing());
	}

	@Test
	public void aTruckIsDeletedOnlyWithoutAnOrderUnderway() {
		String idle = truck("桂G67890", "13800000005");
		// Gives truck 1 an order so that its delete is refused, while the new idle truck has none.
		order("1", "1", "0");
		login("13800000002", "123456");
		UpdataTruck busy = edit("1");
		busy.findViewById(R.id.delete).performClick();
		await(() -> "操作失败：该车辆有未完成的订单，不能删除".equals(toast()));
		// A refused delete leaves the edit screen open.
		assertFalse(busy.isFinishing());
		UpdataTruck free = edit(idle);
		free.findViewById(R.id.delete).performClick();
		await(() -> "删除成功".equals(toast()));
		assertTrue(free.isFinishing());
		assertNull(server.store.find("accounts", "Id", idle));
	}
}
