/*
 * Runs a search screen: pressing the IME search key or Enter in the text field starts a search,
 * and a tabbed ViewPager holds four search-result fragments. Only the fragment on the selected tab
 * receives the keyword. The pager adapter builds each fragment on first request and caches it in a
 * field. search() reads those fields together with mSelectedPos, so a tab's fragment must have
 * been built by the adapter before it can receive a query. A suggestion list below the field is
 * filled from a category request, and clicking an entry copies its name into the field and
 * searches.
 */
package com.calberia.cangjiaquan.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.CategoryAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CategoryEntity;
import com.calberia.cangjiaquan.entity.CategoryList;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.SearchCircleFragment;
import com.calberia.cangjiaquan.fragment.SearchCollectFragment;
import com.calberia.cangjiaquan.fragment.SearchCollectionListFragment;
import com.calberia.cangjiaquan.fragment.SearchPreviewFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>,
		AdapterView.OnItemClickListener {

	private static final String TAG = SearchActivity.class.getSimpleName();
	private Activity mActivity;

	private EditText mSearchEdit;
	private TextView mCancelTv;
	private ImageView clearIv;
	// 历史记录
	private ListView keyWordsLv;

	private TabPageIndicator mTabPageIndicator;
	private ViewPager mViewPager;
	private AuctionPagerAdapter mPagerAdapter;
	/**
	 * Each fragment field stays null until AuctionPagerAdapter.getItem first builds it; search()
	 * skips a null fragment instead of creating one.
	 */
	private SearchCollectionListFragment mSearchCollectionListFragment;
	private SearchPreviewFragment mSearchPreviewFragment;
	private SearchCircleFragment mSearchCircleFragment;
	private SearchCollectFragment mSearchCollectFragment;
	private String[] mTypeArray;
	private String mKeyWord;

	private List<CategoryEntity> mKeyWordsData;
	private CategoryAdapter mKeyWordsAdapter;

	private boolean isFromItemClick;// 是否从点击历史记录那写的

	/**
	 * Index of the tab currently shown, starting at position 0; search() sends the keyword only to
	 * the fragment whose adapter position equals this value.
	 */
	private int mSelectedPos = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		mActivity = this;
		init();
		initData();
	}

	private void init() {
		mSearchEdit = (EditText) findViewById(R.id.search_key_et);
		mCancelTv = (TextView) findViewById(R.id.right_tv);
		clearIv = (ImageView) findViewById(R.id.clear_iv);
		keyWordsLv = (ListView) findViewById(R.id.keywords_lv);

		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// Keeps pages up to four positions away from the current one alive, so with the adapter's
		// four fragment positions none is destroyed and the cached fragment fields keep pointing
		// at live fragments.
		mViewPager.setOffscreenPageLimit(4);
		initEvents();
	}

	private void initEvents() {
		mCancelTv.setOnClickListener(this);
		clearIv.setOnClickListener(this);
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The event argument can be null, hence the null check before reading its key
				// code; returning true consumes the search or Enter action so the editor does not
				// handle it further.
				boolean res = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 搜索按钮
					res = true;
					search();
				}
				return res;
			}
		});

		mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Selecting a tab re-runs the current text against the newly shown fragment:
				// typing vase on tab 0 and then switching to tab 3 calls
				// mSearchPreviewFragment.search("vase").
				mSelectedPos = pos;
				search();
			}
		});

		keyWordsLv.setOnItemClickListener(this);
	}

	private void initData() {
		mKeyWordsData = new ArrayList<CategoryEntity>();
		mKeyWordsAdapter = new CategoryAdapter(this, mKeyWordsData);
		keyWordsLv.setAdapter(mKeyWordsAdapter);

		mTypeArray = getResources().getStringArray(R.array.search_array);
		mPagerAdapter = new AuctionPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mTabPageIndicator.setViewPager(mViewPager);
		mTabPageIndicator.setCurrentItem(0);
		mViewPager.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_tv:
			finish();
			break;
		case R.id.clear_iv:
			clear();// 清空输入
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Hides the keyboard and the suggestion list before filling the field, so the results
		// pager is visible when search() runs with the chosen name.
		CommonUtils.closeKeyboard(mSearchEdit);
		keyWordsLv.setVisibility(View.GONE);
		CategoryEntity item = mKeyWordsAdapter.getItem(pos);
		isFromItemClick = true;
		mSearchEdit.setText(item.getName());
		mSearchEdit.setText(item.getName());
		search();
	}

	private void search() {
		// Reads the field text directly, so the query is whatever is currently typed, and nothing
		// is sent when CommonUtils.isNull treats it as empty. At most one fragment is called,
		// because the four checks test distinct mSelectedPos values.
		CommonUtils.closeKeyboard(mSearchEdit);
		String keyWord = mSearchEdit.getText().toString();
		if (!CommonUtils.isNull(keyWord)) {
			if (mSearchCollectionListFragment != null && mSelectedPos == 0) {
				mSearchCollectionListFragment.search(keyWord);
			}
			
			if (mSearchCircleFragment != null && mSelectedPos == 1) {
				mSearchCircleFragment.search(keyWord);
			}
			
			if (mSearchCollectFragment != null && mSelectedPos == 2) {
				mSearchCollectFragment.search(keyWord);
			}
			
			if (mSearchPreviewFragment != null && mSelectedPos == 3) {
				mSearchPreviewFragment.search(keyWord);
			}
		}
	}

	private void clear() {
		// Resets both the typed text and the suggestion list, and gives focus back to the field
		// for new input.
		mSearchEdit.setText("");
		mSearchEdit.requestFocus();// 让EditText获取焦点
		mKeyWordsData.clear();
		mKeyWordsAdapter.notifyDataSetChanged();
	}

	/**
	 * Saves the keyword as the last category search, then posts it to Api.API_CATEGORY_INFO; the
	 * answer comes back through onRequestCompleteListener, whose switch matches that same
	 * constant. Empty text sends no request and stores nothing.
	 */
	private void getCategory() {
		String keyword = mSearchEdit.getText().toString();
		if (!CommonUtils.isNull(keyword)) {
			Preferences.storeCategorySearchLastKeyWord(this, keyword);
			AjaxParams params = ParamsUtils.getCategoryParams(this,
					keyword);
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_CATEGORY_INFO, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Only a Response carrying a CategoryList for API_CATEGORY_INFO updates the suggestions;
		// any other entity type, result type or request number is ignored.
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_CATEGORY_INFO:
				if (response.getResult() != null
						&& response.getResult() instanceof CategoryList) {
					CategoryList categoryList = (CategoryList) response
							.getResult();
					handleCategoryList(categoryList);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// Appending an empty string turns a null message into the text null, so the toast receives
		// a String instead of null.
		ToastUtils.displayToast(this, strMsg + "");
	}

	private void handleCategoryList(CategoryList categoryList) {
		List<CategoryEntity> list = categoryList.getList();// 获取联想字段
		// A null or empty list leaves the previous suggestions shown rather than clearing them.
		// Otherwise the backing list is replaced in place, because the adapter was built around
		// this same list object and only needs notifyDataSetChanged.
		if (list != null && !list.isEmpty()) {
			mKeyWordsData.clear();
			mKeyWordsData.addAll(list);
			mKeyWordsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps pager positions 0 to 3 to the four search fragments, building each on first request and
	 * reusing the cached instance afterwards; mKeyWord reaches a fragment only through newInstance
	 * at creation.
	 */
	private class AuctionPagerAdapter extends FragmentStatePagerAdapter {

		public AuctionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			switch (pos) {
			case 0:
				if (mSearchCollectionListFragment == null) {
					mSearchCollectionListFragment = SearchCollectionListFragment.newInstance(mKeyWord);
				}
				fragment = mSearchCollectionListFragment;
				break;
			case 1:
				if (mSearchCircleFragment == null) {
					mSearchCircleFragment = SearchCircleFragment.newInstance(mKeyWord);
				}
				fragment = mSearchCircleFragment;
				break;
			case 2:
				if (mSearchCollectFragment == null) {
					mSearchCollectFragment = SearchCollectFragment.newInstance(mKeyWord);
				}
				fragment = mSearchCollectFragment;
				break;
			case 3:
				if (mSearchPreviewFragment == null) {
					mSearchPreviewFragment = SearchPreviewFragment.newInstance(mKeyWord);
				}
				fragment = mSearchPreviewFragment;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The tab count and titles both come from the search_array resource loaded in
			// initData, so titles line up with positions in array order; before the array is
			// loaded the pager has no pages.
			return mTypeArray == null ? 0 : mTypeArray.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTypeArray == null ? "" : mTypeArray[position];
		}
	}
}
