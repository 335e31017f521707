package com.calberia.cangjiaquan.activity.auction;

import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.auctions;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.collection;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.find;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.list;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.openAuctionTab;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.page;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.pickTime;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.AuctionEnd;
import com.calberia.cangjiaquan.entity.AuctionEntity;
import com.calberia.cangjiaquan.fragment.AuctionOveredFragment;
import com.calberia.cangjiaquan.fragment.AuctionPreviewingFragment;
import com.calberia.cangjiaquan.fragment.AuctioningFragment;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Auctions;
import backend.Store;

/**
 * Jobs E1 to E6 of the auction area, each from the screen a user reaches it from: the running lists,
 * creating an auction, filling and publishing a draft, previews with a proxy bid, a lot's detail, and
 * ended auctions.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionJobsTest {

	/** E1: the hub's running page lists my auctions, those I joined and all running ones. */
	@Test
	public void runningAuctionsMineJoinedAndAll() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Auctions.Auction mine = running(me, "我的瓷器专场", collection(me, "青花碗", "500"));
		Auctions.Auction joined = running(other, "他的玉器专场", collection(other, "玉佩", "800"));
		joined.lots.get(0).deputes.put(me.userid, "900");
		joined.joined.add(me.userid);
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = openAuctionTab();
		ExpandableListView list = list(page(main, AuctioningFragment.class));
		AppDriver.until(() -> find(list, "竞拍场", joined.id) != null);
		assertNotNull(find(list, "我的竞拍(1)", mine.id));
		assertNotNull(find(list, "我参与的竞拍(1)", joined.id));
		assertNotNull(find(list, "竞拍场", mine.id));
		assertNull(find(list, "我的竞拍(1)", joined.id));
	}

	/** E2: the previews page's create button, name, a start two hours ahead and an introduction make a draft. */
	@Test
	public void createAnAuction() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		MainActivity main = openAuctionTab();
		page(main, AuctionPreviewingFragment.class).getView().findViewById(R.id.create_auction_layout).performClick();

		CreateNewAuctionActivity create = AppDriver.next(main);
		AppDriver.type(create, R.id.auction_name_edit, "春季瓷器专场");
		AppDriver.click(create, R.id.auction_time_layout);
		pickTime(System.currentTimeMillis() + 2 * 60 * 60 * 1000L);
		String start = ((TextView) create.findViewById(R.id.auction_time_tv)).getText().toString();
		AppDriver.type(create, R.id.introduction_edit, "明清青花");
		AppDriver.click(create, R.id.create_btn);
		AppDriver.until(create::isFinishing);

		Auctions.Auction made = auctions().auctions.get(0);
		assertEquals(me.userid, made.userid);
		assertEquals("春季瓷器专场", made.name);
		assertEquals(start, made.start);
		assertEquals(Auctions.DRAFT, auctions().state(made));
		AuctionDetailActivity detail = AppDriver.next(create);
		TextView name = (TextView) detail.findViewById(R.id.collect_name_edit);
		AppDriver.until(() -> "春季瓷器专场".equals(name.getText().toString()));
		assertEquals(start, ((TextView) detail.findViewById(R.id.end_time_tv)).getText().toString());
	}

	/** E6: the ended page lists an ended auction with its counts; its results show what sold, without proxy bids. */
	@Test
	public void endedAuctionsAndTheirResults() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Auctions.Auction ended = running(other, "秋季书画专场", collection(other, "山水立轴", "3000"),
				collection(other, "花鸟扇面", "1200"));
		Auctions.Lot sold = ended.sorted().get(0);
		sold.bid = "3500";
		sold.buyer = me.userid;
		auctions().finish(ended);
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = openAuctionTab();
		ListView list = ((PullToRefreshListView) page(main, AuctionOveredFragment.class).getView()
				.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> position(list, ended.id) >= 0);
		int row = position(list, ended.id);
		View shown = list.getAdapter().getView(row, null, list);
		assertEquals("2个藏品 \\ 1个成交", ((TextView) shown.findViewById(R.id.total_count_tv)).getText().toString());
		list.performItemClick(shown, row, 0);

		AuctionEndListActivity results = AppDriver.next(main);
		GridView grid = (GridView) results.findViewById(R.id.grid_view);
		AppDriver.until(() -> grid.getAdapter().getCount() == 2);
		assertEquals("秋季书画专场", ((TextView) results.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(ended.end + " 已结束", ((TextView) results.findViewById(R.id.time_tv)).getText().toString());
		View lot = grid.getAdapter().getView(0, null, grid);
		assertEquals("¥3500", ((TextView) lot.findViewById(R.id.bid_price_tv)).getText().toString());
		assertEquals(View.GONE, lot.findViewById(R.id.delegation_tv).getVisibility());
		assertEquals(Auctions.SOLD, ((AuctionEntity) grid.getAdapter().getItem(0)).getState());
		assertEquals(Auctions.UNSOLD, ((AuctionEntity) grid.getAdapter().getItem(1)).getState());
	}

	/** The list position of the ended auction with the id, or -1. */
	private static int position(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof AuctionEnd && id.equals(((AuctionEnd) row).getId())) {
				return i;
			}
		}
		return -1;
	}
}
