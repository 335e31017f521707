/*
 * Checks three rules at the screen and the backend together. The create screen refuses a start
 * less than an hour ahead without adding an auction. A proxy bid from an account without a paddle
 * opens the buy-paddle dialog and stores no bid. An auction's state moves from preview to running
 * once its start passes. Data is seeded through AuctionScreens, and time moves by rewriting the
 * auction's start with startNow rather than by waiting.
 */
package com.calberia.cangjiaquan.activity.auction;

import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.auctions;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.collection;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.find;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.list;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.openAuctionTab;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.page;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.pickTime;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.preview;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.startNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.user.BuyPaddleActivity;
import com.calberia.cangjiaquan.fragment.AuctionPreviewingFragment;
import com.calberia.cangjiaquan.fragment.AuctioningFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Auctions;
import backend.Store;

/** The rules the auction jobs rest on: how soon an auction may start, the paddle a proxy bid needs, the state. */
@RunWith(RobolectricTestRunner.class)
public class AuctionRulesTest {

	/** A start less than an hour ahead is refused on the create screen; nothing reaches the backend. */
	@Test
	public void aStartTooSoonIsRefusedOnTheScreen() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		// The count before is kept so the refusal can be checked as no new auction on the backend.
		int before = auctions().auctions.size();
		CreateNewAuctionActivity create = AppDriver.start(CreateNewAuctionActivity.class);
		AppDriver.type(create, R.id.auction_name_edit, "临时专场");
		AppDriver.click(create, R.id.auction_time_layout);
		// Thirty minutes ahead falls short of the one-hour minimum that createAnAuction clears.
		pickTime(System.currentTimeMillis() + 30 * 60 * 1000L);
		AppDriver.type(create, R.id.introduction_edit, "半小时后开始");
		AppDriver.click(create, R.id.create_btn);
		// idle lets the click's work and its toast run before the checks.
		AppDriver.idle();

		assertEquals("截止时间需在当前时间一个小时之后", AppDriver.toast());
		// The refused screen stays open for the user to pick another time.
		assertFalse(create.isFinishing());
		assertEquals(before, auctions().auctions.size());
	}

	/** Without a paddle, a proxy bid opens the paddle dialog, whose button offers to buy one. */
	@Test
	public void aProxyBidWithoutAPaddleOffersThePaddleDialog() throws Exception {
		// Unlike in previewsLotsAndAProxyBid, no paddle is set on this account.
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Auctions.Auction auction = preview(other, "紫砂专场", collection(other, "石瓢壶", "2000"));
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		AuctionAuctionListActivity lots = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				AuctionAuctionListActivity.class).putExtra("title_extra", auction.name).putExtra("auction_id", auction.id));
		GridView grid = (GridView) lots.findViewById(R.id.grid_view);
		AppDriver.until(() -> grid.getAdapter().getCount() == 1);

		// The click is expected to open the paddle dialog rather than the price dialog.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delegation_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(lots.getString(R.string.util_buy_paddle_msg),
				((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
		TextView buy = (TextView) dialog.findViewById(R.id.sure_tv);
		assertEquals(lots.getString(R.string.util_buy_paddle), buy.getText().toString());
		// The dialog's button starts the paddle purchase screen, and the lot still holds no proxy
		// bid.
		buy.performClick();
		assertEquals(BuyPaddleActivity.class.getName(),
				shadowOf(lots).getNextStartedActivity().getComponent().getClassName());
		assertTrue(auction.lots.get(0).deputes.isEmpty());
	}

	/** A published auction is a preview until its start time, and running from then on. */
	@Test
	public void anAuctionsStateFollowsItsStartTime() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Auctions.Auction auction = preview(other, "铜器专场", collection(other, "铜镜", "900"));
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = openAuctionTab();
		ExpandableListView previews = list(page(main, AuctionPreviewingFragment.class));
		ExpandableListView running = list(page(main, AuctioningFragment.class));
		AppDriver.until(() -> find(previews, "预展场", auction.id) != null);
		assertNull(find(running, "竞拍场", auction.id));
		// Before its start the auction is listed only among the previews and the backend reports
		// it as a preview.
		assertEquals(Auctions.PREVIEW, auctions().state(auction));

		// startNow moves the start a minute into the past. A fresh preview is then added and the
		// tab reopened, so the lists come from a new load.
		startNow(auction);
		Auctions.Auction later = preview(other, "锡器专场", collection(other, "锡壶", "300"));
		MainActivity again = openAuctionTab();
		ExpandableListView previewsAgain = list(page(again, AuctionPreviewingFragment.class));
		ExpandableListView runningAgain = list(page(again, AuctioningFragment.class));
		// Waiting for both the moved auction under running and the new one under previews shows
		// the reload is complete before checking that the first has left the previews.
		AppDriver.until(() -> find(runningAgain, "竞拍场", auction.id) != null
				&& find(previewsAgain, "预展场", later.id) != null);
		assertNull(find(previewsAgain, "预展场", auction.id));
		assertEquals(Auctions.RUNNING, auctions().state(auction));
	}
}
