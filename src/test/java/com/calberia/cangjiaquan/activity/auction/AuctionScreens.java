package com.calberia.cangjiaquan.activity.auction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.entity.CollectCollection;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.fragment.AuctionFragment;
import com.calberia.cangjiaquan.view.MyTabWidget;
import com.pulltorefresh.PullToRefreshExpandableListView;
import com.pulltorefresh.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;

import backend.Auctions;
import backend.BackendServer;
import backend.Collections;
import backend.Store;

/**
 * What the auction tests share: rows made on the backend replacement, the auction tab's lists, the cells of
 * collections, the price dialog, and the results screens hand back.
 */
final class AuctionScreens {

	/** A 1x1 PNG, served as each test collection's photo. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
	private static final long HOUR = 60 * 60 * 1000L;

	private AuctionScreens() {
	}

	static Auctions auctions() throws IOException {
		return AppDriver.server().auctions;
	}

	/** A collection of the owner's, as the upload screen stores it, with one photo. */
	static Collections.Item collection(Store.Account owner, String name, String price) throws IOException {
		BackendServer server = AppDriver.server();
		Collections.Item item = new Collections.Item();
		item.id = server.store.nextId();
		item.userid = owner.userid;
		item.name = name;
		item.price = price;
		item.desc = name + "，品相完好";
		item.createdate = Auctions.time(System.currentTimeMillis()) + ":00";
		server.store.files.put(item.id + ".png", PNG);
		item.photos.add(BackendServer.UPLOAD_URL + item.id + ".png");
		server.collections.items.add(0, item);
		return item;
	}

	/** A published auction of the owner's with a lot per collection (start price 100 each), starting later. */
	static Auctions.Auction preview(Store.Account owner, String name, long startsIn, Collections.Item... lots)
			throws IOException {
		Auctions.Auction auction = auctions().create(owner, name, name + "的介绍",
				Auctions.time(System.currentTimeMillis() + startsIn));
		for (Collections.Item item : lots) {
			auctions().addLot(auction, item, "100");
		}
		auctions().publish(auction);
		return auction;
	}

	static Auctions.Auction preview(Store.Account owner, String name, Collections.Item... lots) throws IOException {
		return preview(owner, name, 2 * HOUR, lots);
	}

	/** A published auction whose start has come: its clock moved a minute past its start. */
	static Auctions.Auction running(Store.Account owner, String name, Collections.Item... lots) throws IOException {
		Auctions.Auction auction = preview(owner, name, lots);
		startNow(auction);
		return auction;
	}

	/** The auction's start time has passed (as when its time comes). */
	static void startNow(Auctions.Auction auction) {
		auction.start = Auctions.time(System.currentTimeMillis() - 60 * 1000);
	}

	/** Main, on its auction tab. */
	static MainActivity openAuctionTab() throws InterruptedException {
		MainActivity main = AppDriver.start(MainActivity.class);
		AppDriver.idle();
		((MyTabWidget) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		AppDriver.idle();
		return main;
	}

	/** The auction tab's page of the type. */
	static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof AuctionFragment) {
				for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
					if (type.isInstance(child)) {
						return type.cast(child);
					}
				}
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	static ExpandableListView list(Fragment page) {
		return ((PullToRefreshExpandableListView) page.getView().findViewById(R.id.list_view)).getRefreshableView();
	}

	/** Group and child of the row (an Auction or a Collect) with the id in the group titled so, or null. */
	static int[] find(ExpandableListView list, String groupTitle, String id) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			if (!groupTitle.equals(groupTitle(list, group))) {
				continue;
			}
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				Object row = adapter.getChild(group, child);
				String rowId = row instanceof Auction ? ((Auction) row).getId() : ((Collect) row).getId();
				if (id.equals(rowId)) {
					return new int[] { group, child };
				}
			}
		}
		return null;
	}

	/** The group's title as the list shows it. */
	static String groupTitle(ExpandableListView list, int group) {
		View view = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return ((android.widget.TextView) view.findViewById(R.id.auction_group_tv)).getText().toString();
	}

	/** Taps the row (an Auction or a Collect) with the id in the group titled so. */
	static void tap(ExpandableListView list, String groupTitle, String id) {
		int[] at = find(list, groupTitle, id);
		assertNotNull("no row " + id + " under " + groupTitle, at);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1]));
		list.performItemClick(list, flat, 0);
	}

	/** Picks the time in the date dialog the screen shows and confirms it. */
	static void pickTime(long millis) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			fail("no date dialog");
		}
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(millis);
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(at.get(Calendar.YEAR),
				at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
		time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(at.get(Calendar.MINUTE));
		dialog.findViewById(R.id.sure_tv).performClick();
	}

	/** Types the price into the price dialog shown and confirms it. */
	static void enterPrice(String price) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.price_edit)).setText(price);
		dialog.findViewById(R.id.sure_tv).performClick();
	}

	/**
	 * Confirms the collections chosen; on the price screen that opens, sets the start price of the row,
	 * submits it and hands its result back to the choice.
	 */
	static void confirmWithPrice(Activity choose, int row, String price) throws InterruptedException {
		AppDriver.click(choose, R.id.ok_tv);
		AppDriver.until(() -> shadowOf(choose).peekNextStartedActivity() != null);
		Intent toPrices = shadowOf(choose).getNextStartedActivity();
		EditAuctionPriceActivity prices = AppDriver.start(toPrices);
		ListView rows = ((PullToRefreshListView) prices.findViewById(R.id.ptrlv)).getRefreshableView();
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.edit_auction_price_tv).performClick();
		enterPrice(price);
		AppDriver.click(prices, R.id.submit_tv);
		AppDriver.until(prices::isFinishing);
		returnResult(choose, toPrices, prices);
	}

	/** Hands the finished screen's result to the screen that started it for one, through a parcel as Android does. */
	static void returnResult(Activity to, Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), parceled(shadowOf(finished).getResultIntent()));
	}

	/** A copy of the intent as another screen gets it: its extras written to a parcel and read back. */
	static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The cell, as the grid draws it, of the collection with the id, or null. */
	static View cell(GridView grid, String id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			String itemId = item instanceof Collection ? ((Collection) item).getId()
					: item instanceof CollectCollection ? ((CollectCollection) item).getId() : null;
			if (id.equals(itemId)) {
				return grid.getAdapter().getView(i, null, grid);
			}
		}
		return null;
	}
}
