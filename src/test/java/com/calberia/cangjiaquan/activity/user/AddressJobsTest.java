/*
 * Exercises the shipping-address screens reached from the user centre against the backend's
 * address records, with a new account logged in before each test. openList opens the list through
 * the user centre's row and waits until the rows shown match the server's count, or for the empty
 * layout when there are none. adapter and row read the list's rows, and pick chooses a picker
 * entry by name. The list's controller is kept so a test can pause and resume the list to make it
 * reload after another screen saves.
 */
package com.calberia.cangjiaquan.activity.user;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.idle;
import static com.calberia.cangjiaquan.AppDriver.next;
import static com.calberia.cangjiaquan.AppDriver.toast;
import static com.calberia.cangjiaquan.AppDriver.type;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.AreaEntity;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Addresses;
import backend.BackendServer;
import backend.Store;

/**
 * A user's shipping addresses, from the user centre: add one with the province, city and
 * district picker; set the default, edit and delete in the list; a missing name or phone is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

	private BackendServer server;
	private Store.Account user;
	/**
	 * Set by openList; tests call pause().resume() on it to bring the list back after an edit
	 * screen closes.
	 */
	private ActivityController<AddressManageActivity> manage;

	/**
	 * Runs before each test: a fresh account with a password, logged in through AppDriver.
	 */
	@Before
	public void logIn() throws Exception {
		server = AppDriver.server();
		user = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), user);
	}

	/** The user centre's address row, and the list it opens once its addresses arrived. */
	private AddressManageActivity openList() throws Exception {
		UserCenterActivity center = AppDriver.start(UserCenterActivity.class);
		click(center, R.id.address_layout);
		Intent intent = shadowOf(center).getNextStartedActivity();
		// Builds the list from the intent the row started, keeping a controller for its lifecycle.
		manage = Robolectric.buildActivity(AddressManageActivity.class, intent).setup();
		AddressManageActivity list = manage.get();
		// The server's count is taken before waiting; with two seeded addresses, for example, the
		// list must show 2 rows, and with none the empty layout must be visible.
		int rows = server.addresses.of(user).size();
		until(() -> rows == 0 ? list.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE
				: adapter(list).getCount() == rows);
		return list;
	}

	private static ListAdapter adapter(AddressManageActivity list) {
		ListView view = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
		// the pull-to-refresh list holds a header row of its own
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	private static View row(AddressManageActivity list, int position) {
		// Builds a fresh row view for the position, with its click listeners, so taps act on that
		// address.
		return adapter(list).getView(position, null, null);
	}

	/**
	 * Selects the entry whose region name matches, then idles so work started by the selection
	 * runs; throws when no entry has that name.
	 */
	private static void pick(Spinner spinner, String name) throws Exception {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((AreaEntity) spinner.getItemAtPosition(i)).getRegion_name().equals(name)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	@Test
	public void addAnAddressWithTheAreaPicker() throws Exception {
		AddressManageActivity list = openList();
		click(list, R.id.empty_add_address_layout);
		AddAddressActivity add = next(list);
		type(add, R.id.name_edit, "张三");
		type(add, R.id.phone_edit, user.phone);
		click(add, R.id.city_layout);
		Dialog picker = ShadowDialog.getLatestDialog();
		idle();
		// Picked top-down, with pick idling after each choice, so the next spinner is filled
		// before it is searched.
		pick((Spinner) picker.findViewById(R.id.province_spinner), "广东");
		pick((Spinner) picker.findViewById(R.id.city_spinner), "深圳市");
		pick((Spinner) picker.findViewById(R.id.area_spinner), "南山区");
		picker.findViewById(R.id.sure_btn).performClick();
		// The picked names are joined with single spaces.
		assertEquals("广东 深圳市 南山区", ((TextView) add.findViewById(R.id.city_tv)).getText().toString());
		type(add, R.id.detail_edit, "科技园一路1号");
		click(add, R.id.save_tv);
		until(add::isFinishing);
		assertEquals("添加成功", toast());

		Addresses.Address kept = server.addresses.of(user).get(0);
		assertEquals("张三", kept.name);
		assertEquals("广东 深圳市 南山区", kept.city);
		// Pausing and resuming the list makes it fetch its addresses again.
		manage.pause().resume();
		until(() -> adapter(list).getCount() == 1);
		// A row shows the area text followed directly by the detail, with no space between.
		assertEquals("广东 深圳市 南山区科技园一路1号",
				((TextView) row(list, 0).findViewById(R.id.address_tv)).getText().toString());
	}

	@Test
	public void setTheDefaultEditAndDelete() throws Exception {
		// The last argument marks the default: "1" for home, "0" for office.
		Addresses.Address home = server.addresses.add(user, "张三", user.phone, "北京 北京市 东城区", "东四大街1号", "1");
		Addresses.Address office = server.addresses.add(user, "张三", user.phone, "上海 上海市 徐汇区", "漕溪北路2号", "0");
		AddressManageActivity list = openList();

		// The current adapter is kept so the wait below lasts until the list has been rebuilt with
		// a new adapter.
		ListAdapter shown = adapter(list);
		row(list, 1).findViewById(R.id.set_default_chk).performClick();
		until(() -> "设置成功".equals(toast()) && adapter(list) != shown);
		// Setting office as default clears the flag on home.
		assertEquals("1", office.isDefault);
		assertEquals("0", home.isDefault);

		// Row 0 is still home, as its detail field shows.
		row(list, 0).findViewById(R.id.edit_tv).performClick();
		AddAddressActivity edit = next(list);
		assertEquals("东四大街1号", ((TextView) edit.findViewById(R.id.detail_edit)).getText().toString());
		type(edit, R.id.name_edit, "李四");
		click(edit, R.id.save_tv);
		until(edit::isFinishing);
		assertEquals("李四", home.name);
		assertEquals("北京 北京市 东城区", home.city);

		// Deletion waits for the dialog's confirmation; after it only office is left.
		row(list, 0).findViewById(R.id.delete_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		until(() -> adapter(list).getCount() == 1);
		List<Addresses.Address> left = server.addresses.of(user);
		assertEquals(1, left.size());
		assertEquals(office.id, left.get(0).id);
	}

	@Test
	public void aMissingNameOrPhoneIsRefusedOnTheScreen() throws Exception {
		AddressManageActivity list = openList();
		click(list, R.id.empty_add_address_layout);
		AddAddressActivity add = next(list);
		type(add, R.id.phone_edit, user.phone);
		type(add, R.id.detail_edit, "科技园一路1号");
		click(add, R.id.save_tv);
		// The refusal comes from the screen before any request, so the toast is read at once.
		assertEquals("收货人不能为空", toast());

		type(add, R.id.name_edit, "张三");
		type(add, R.id.phone_edit, "");
		click(add, R.id.save_tv);
		assertEquals("手机号不能为空", toast());
		// Runs pending work, then checks that neither refusal closed the screen or saved an
		// address.
		idle();
		assertFalse(add.isFinishing());
		assertTrue(server.addresses.of(user).isEmpty());
	}
}
