/*
 * Drives the delivery-address screens end to end under Robolectric against the backend that
 * AppTestBase starts. Each test logs in a fresh buyer and reaches the address list through the
 * account tab. It then adds, edits, sets as default, deletes or picks addresses through the real
 * forms. Helpers chain screens by taking the Intent the previous activity started and building the
 * next activity from it. back() replays the lifecycle so the list reloads after a covering screen
 * finishes. Assertions read both the rows the list's adapter holds and the records the backend
 * stores.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.elmerex.activity.AttentionSelectZoneActivity;
import cn.elmerex.activity.SelectAddress;
import cn.elmerex.activity.account.AmendReciveAddrActivity;
import cn.elmerex.activity.account.ReciveAddressActivity;
import cn.elmerex.activity.account.ReciveNewAddrActivity;
import cn.elmerex.activity.account.SetReciveAddrActivity;

/** The delivery addresses, from the account tab, and choosing one for an order. */
public class AddressTest extends AppTestBase {

	/** From the start: the account tab's 收货地址 row opens the list; returns its controller. */
	private static ActivityController<ReciveAddressActivity> addressList() {
		// Settling after the tab click lets the account fragment tagged HOME_FRAGMENT3 exist and
		// its requests answer before its view is searched.
		Activity main = launch();
		click(main, R.id.ll3);
		settle();
		((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT3").getView()
				.findViewById(R.id.rl_addr).performClick();
		// getNextStartedActivity consumes the intent, and the assertion makes sure the row opened
		// the list rather than another screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ReciveAddressActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume; the settle after it waits for the list's first
		// load.
		ActivityController<ReciveAddressActivity> c = Robolectric.buildActivity(ReciveAddressActivity.class, intent).setup();
		settle();
		return c;
	}

	/** The rows the list shows: "name phone zone detail", the default one marked. */
	private static List<String> rows(Activity list) {
		ListView lv = ((cn.elmerex.view.refresh.PullDownView) list.findViewById(R.id.listview_notification)).getListView();
		List<String> rows = new ArrayList<String>();
		// When the list is hidden, with the empty notice shown instead, the result is an empty
		// list.
		if (!lv.isShown()) {
			return rows;
		}
		// Position 0 is skipped, matching open(), which clicks row + 1, so row indexes here and
		// there agree.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			Object row = lv.getAdapter().getItem(i);
			// Only Address items become rows; any other adapter item is left out.
			if (row instanceof cn.elmerex.entity.Address) {
				cn.elmerex.entity.Address a = (cn.elmerex.entity.Address) row;
				// For example, the default address with name N, phone P, province A, city B and
				// district C, and detail D becomes "*N P ABC D". The three area names are joined
				// with no spaces.
				rows.add((a.getIsDefault() == 1 ? "*" : "") + a.getName() + " " + a.getPhone() + " " + a.getProvinceName()
						+ a.getCityName() + a.getDistrictName() + " " + a.getAddress());
			}
		}
		return rows;
	}

	/** Comes back to the list as Android does after a screen over it closes. */
	private static void back(ActivityController<ReciveAddressActivity> list) {
		// Replays the callbacks in the order Android uses when a covering activity finishes, so
		// whatever the list does on restart or resume runs; settle then waits for any reload it
		// starts.
		list.pause().stop().restart().start().resume();
		settle();
	}

	/** Picks the first province, city and district in AttentionSelectZoneActivity and hands the result back. */
	private static void pickArea(Activity form) {
		// The form must just have started the picker for a result; this takes that pending
		// request.
		ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(AttentionSelectZoneActivity.class.getName(), req.intent.getComponent().getClassName());
		AttentionSelectZoneActivity zone = Robolectric.buildActivity(AttentionSelectZoneActivity.class, req.intent).setup().get();
		// The columns are filled in order, each after a pick in the one before. Each is waited for
		// until it has rows, since clicking an empty list would pick nothing.
		for (int id : new int[] { R.id.listview_rankone, R.id.listview_ranktwo, R.id.listview_rankthree }) {
			ListView lv = (ListView) zone.findViewById(id);
			waitUntil("areas in a column", () -> lv.getAdapter().getCount() > 0);
			lv.performItemClick(null, 0, 0);
		}
		// A pick in the third column must finish the picker, or there is no result to hand back.
		assertTrue(zone.isFinishing());
		// Delivers the picker's result code and intent to the form as onActivityResult would, with
		// the request intent it was started with.
		shadowOf(form).receiveResult(req.intent, shadowOf(zone).getResultCode(), shadowOf(zone).getResultIntent());
	}

	/** Adds an address through the list's add button and the new-address form. */
	private static void add(ActivityController<ReciveAddressActivity> list, String name, String phone, String detail) {
		click(list.get(), R.id.btn_addnewaddr);
		ReciveNewAddrActivity form = next(list.get(), ReciveNewAddrActivity.class);
		type(form, R.id.et_itb_newaddrname, name);
		type(form, R.id.et_itb_newaddrphone, phone);
		type(form, R.id.et_itb_newaddrdetail, detail);
		// Must come right before pickArea, which reads the activity this click started for a
		// result.
		click(form, R.id.rela_itb_newaddrzone);
		pickArea(form);
		click(form, R.id.btn_itb_newaddrsave);
		// The form finishing is the sign the server accepted the save; the toast is checked after
		// it.
		waitUntil("the save", form::isFinishing);
		assertEquals("添加成功", toast());
		back(list);
	}

	/** Opens the address in the given row of the list. */
	private static SetReciveAddrActivity open(Activity list, int row) {
		// row + 1 skips adapter position 0, as rows() does.
		ListView lv = ((cn.elmerex.view.refresh.PullDownView) list.findViewById(R.id.listview_notification)).getListView();
		lv.performItemClick(null, row + 1, 0);
		return next(list, SetReciveAddrActivity.class);
	}

	private static void confirm() {
		// Clicks the second button of the latest dialog, whether or not it is still showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
	}

	private static String area(String id) {
		// Looks up an area's name in the backend catalogue, to build the zone text a row should
		// show.
		return backend.catalog.area(id).getString("areaName");
	}

	@Test
	public void listAndAddAddresses() {
		String userId = loginNewUser();
		ActivityController<ReciveAddressActivity> list = addressList();
		// With no addresses yet, the notice is visible and the list yields no rows.
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.rela_notification).getVisibility());
		assertTrue(rows(list.get()).isEmpty());

		// a wrong phone number is refused by the form, nothing is sent
		click(list.get(), R.id.btn_addnewaddr);
		ReciveNewAddrActivity form = next(list.get(), ReciveNewAddrActivity.class);
		type(form, R.id.et_itb_newaddrname, "张三");
		// A four-digit phone fails the form's own check, so nothing reaches the backend.
		type(form, R.id.et_itb_newaddrphone, "1234");
		type(form, R.id.et_itb_newaddrdetail, "长安街1号");
		click(form, R.id.btn_itb_newaddrsave);
		assertEquals("请输入正确的手机号", toast());
		// The refused form stays open, so it is closed by hand before add() starts a new one.
		form.finish();

		add(list, "张三", "13912345678", "长安街1号");
		add(list, "李四", "15912345678", "王府井2号");
		// Both addresses got the same first picks in each column, so one zone string built from
		// the first stored record serves both rows.
		JSONObject first = backend.accounts.addressesOf(userId).get(0);
		String zone = area(first.getString("provinceId")) + area(first.getString("cityId")) + area(first.getString("districtId"));
		// The first address added becomes the default and carries the mark; rows keep the order
		// they were added in.
		assertEquals(List.of("*张三 13912345678 " + zone + " 长安街1号", "李四 15912345678 " + zone + " 王府井2号"), rows(list.get()));
		// Once rows exist, the empty notice is hidden.
		assertEquals(View.GONE, list.get().findViewById(R.id.rela_notification).getVisibility());
	}

	@Test
	public void editKeepsTheAreaWhenNotRepicked() {
		String userId = loginNewUser();
		ActivityController<ReciveAddressActivity> list = addressList();
		add(list, "张三", "13912345678", "长安街1号");
		// Copied, so that a later change to the stored record cannot alter the snapshot compared
		// below.
		JSONObject before = (JSONObject) backend.accounts.addressesOf(userId).get(0).clone();
		SetReciveAddrActivity detail = open(list.get(), 0);
		click(detail, R.id.btn_oppr);
		AmendReciveAddrActivity amend = next(detail, AmendReciveAddrActivity.class);
		// Only the name changes; the area is not picked again.
		type(amend, R.id.et_itb_amendname, "张三丰");
		click(amend, R.id.btn_itb_amendsave);
		waitUntil("the save", amend::isFinishing);
		assertEquals("修改成功", toast());
		JSONObject after = backend.accounts.addressesOf(userId).get(0);
		// The city and district ids must survive a save made without the picker.
		assertEquals(before.getString("cityId"), after.getString("cityId"));
		assertEquals(before.getString("districtId"), after.getString("districtId"));
		back(list);
		assertTrue(rows(list.get()).get(0).startsWith("*张三丰 13912345678 "));
	}

	@Test
	public void setDefaultAndDelete() {
		String userId = loginNewUser();
		ActivityController<ReciveAddressActivity> list = addressList();
		add(list, "张三", "13912345678", "长安街1号");
		add(list, "李四", "15912345678", "王府井2号");

		SetReciveAddrActivity second = open(list.get(), 1);
		// Setting the default asks for confirmation first, so confirm() must follow.
		click(second, R.id.tv_modeladdr);
		confirm();
		waitUntil("the default set", second::isFinishing);
		back(list);
		// The list keeps its order: the second row now carries the default mark and the first has
		// lost it.
		assertTrue(rows(list.get()).get(1).startsWith("*李四"));
		assertTrue(rows(list.get()).get(0).startsWith("张三"));

		SetReciveAddrActivity first = open(list.get(), 0);
		// On an address that is not the default, the set-default control is still enabled.
		assertTrue(first.findViewById(R.id.tv_modeladdr).isEnabled());
		click(first, R.id.tv_deleteaddr);
		confirm();
		waitUntil("the delete", first::isFinishing);
		back(list);
		// After the delete, one row is left and it is still the default; the backend holds one
		// record too.
		assertEquals(1, rows(list.get()).size());
		assertTrue(rows(list.get()).get(0).startsWith("*李四"));
		assertEquals(1, backend.accounts.addressesOf(userId).size());
	}

	@Test
	public void selectAddressHandsTheChosenOneBack() {
		String userId = loginNewUser();
		ActivityController<ReciveAddressActivity> list = addressList();
		add(list, "张三", "13912345678", "长安街1号");
		add(list, "李四", "15912345678", "王府井2号");
		// Built directly, with no order screen behind it, so only its result is checked.
		SelectAddress select = Robolectric.buildActivity(SelectAddress.class).setup().get();
		ListView lv = ((cn.elmerex.view.refresh.PullDownView) select.findViewById(R.id.listview_notification)).getListView();
		// More than two items means both addresses are there besides position 0.
		waitUntil("the addresses", () -> lv.getAdapter().getCount() > 2);
		// Position 2 is the second address added, position 0 being skipped as in rows().
		lv.performItemClick(null, 2, 0);
		assertTrue(select.isFinishing());
		// The picker must finish with result code 104 and an intent carrying the chosen address's
		// fields.
		assertEquals(104, shadowOf(select).getResultCode());
		Intent chosen = shadowOf(select).getResultIntent();
		assertNotNull(chosen);
		// addressesOf(userId).get(1) is the second address added, the one clicked.
		assertEquals(backend.accounts.addressesOf(userId).get(1).getString("addrId"), chosen.getStringExtra("addrId"));
		assertEquals("李四", chosen.getStringExtra("name"));
		assertEquals("王府井2号", chosen.getStringExtra("address"));
	}

	@Test
	public void areaPickerEmptiesTheColumnsItCannotLoad() throws IOException {
		loginNewUser();
		ActivityController<ReciveAddressActivity> list = addressList();
		click(list.get(), R.id.btn_addnewaddr);
		ReciveNewAddrActivity form = next(list.get(), ReciveNewAddrActivity.class);
		click(form, R.id.rela_itb_newaddrzone);
		AttentionSelectZoneActivity zone = Robolectric.buildActivity(AttentionSelectZoneActivity.class,
				shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
		ListView provinces = (ListView) zone.findViewById(R.id.listview_rankone);
		ListView cities = (ListView) zone.findViewById(R.id.listview_ranktwo);
		ListView districts = (ListView) zone.findViewById(R.id.listview_rankthree);
		// More than one province is needed, since a second province is clicked later.
		waitUntil("the provinces", () -> provinces.getCount() > 1);
		provinces.performItemClick(null, 0, 0);
		waitUntil("the cities", () -> cities.getCount() > 0);
		cities.performItemClick(null, 0, 0);
		waitUntil("the districts", () -> districts.getCount() > 0);
		// the server goes down: the city's districts, then another province's cities, cannot be loaded
		whileServerDown(() -> {
			// Failures are seen by the toast count growing, so the count is taken before the first
			// click.
			int toasts = ShadowToast.shownToastCount();
			cities.performItemClick(null, 0, 0);
			waitUntil("the districts' failure", () -> ShadowToast.shownToastCount() > toasts);
			assertEquals("加载失败", toast());
			// The failed load leaves the districts column empty rather than showing the previous
			// districts.
			assertEquals(0, districts.getCount());
			// Clicking another province needs its cities; that second failure makes the count
			// exceed toasts + 1.
			provinces.performItemClick(null, 1, 0);
			waitUntil("the cities' failure", () -> ShadowToast.shownToastCount() > toasts + 1);
			assertEquals(0, cities.getCount());
		});
	}
}
