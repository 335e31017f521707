/*
 * Reads the phone's contacts and sends their names and numbers as JSON to the friend-list API. The
 * returned entries are shown in an indexed search list with add buttons. Contact reading shows a
 * progress dialog, and a non-empty result triggers the list request. Each returned entry gets a
 * pinyin key before it is handed to the SearchView. A successful add records the id, re-requests
 * the whole list and broadcasts a refresh to the contacts fragment. Pull-to-refresh starts the
 * whole read-and-request cycle again.
 */
package com.calberia.cangjiaquan.activity.friends;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.FriendAllList;
import com.calberia.cangjiaquan.entity.PhoneName;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.FriendsContactsFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ContactsUtil;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.HanziToPinyin;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ProgressDialogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.searchview.ContentListAdapter;
import com.calberia.cangjiaquan.view.searchview.IContentItem;
import com.calberia.cangjiaquan.view.searchview.SearchView;
import com.calberia.cangjiaquan.view.searchview.SliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录朋友
 */
public class ContactFriendsActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity>, ContentListAdapter.AddFriendListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private ImageView mBackImg;
    private TextView mTitleTv;
    private ProgressDialog mDialog;
    private SearchView mSearchView;
    private List<IContentItem> mItems;
    private static final String TAG = "ContactFriendsActivity";
    /**
     * One list instance is passed to the SearchView and filled again in place after each list
     * response.
     */
    private List<FriendAllList.FriendAll> mFriendAlls = new ArrayList<FriendAllList.FriendAll>();
    /**
     * Id from the most recent add tap. The add success handler reads this field, not the reply, so
     * it refers to whichever add was requested last.
     */
    private String mFriendId ="";
    /**
     * Ids added during this screen's life. It is handed to the SearchView so those rows can show
     * as added.
     */
    private ArrayList<String> mAddedIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_friends);
        init();
        initData();
        initDisplay();
    }

    private void init() {
        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("通讯录朋友");

        mSearchView = (SearchView) findViewById(R.id.search_lv);
        mSearchView.setSearchAble(false);
        // Sets the side index to the letter set defined by SliderView, and search input is turned
        // off.
        mSearchView.setSliderData(SliderView.INDEX_LETTERS);
        initEvents();
    }

    private void initData() {
        showDialog();
        // The dialog is closed inside the callback. With no contacts, only the pull spinner is
        // stopped and no server request is made.
        ContactsUtil.read(ContactFriendsActivity.this, new ContactsUtil.Callback() {
            @Override
            public void onReadComplete(List<IContentItem> data) {
                if (data == null || data.isEmpty()) {
                    mSearchView.getContentListView().onRefreshComplete();
                } else {
                    mItems = data;
                    friendListAll();
                }
                dismissDialog();
            }
        });
    }

    private void initEvents() {
        mBackImg.setOnClickListener(this);
        mSearchView.getContentListView().setOnRefreshListener(this);
        mSearchView.setOnContentListItemClickListener(new SearchView.OnContentListItemClickListener() {
            @Override
            public void setOnContentItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the list header, so adapter positions are shifted by one. Position 1
                // maps to item 0 of the wrapped ContentListAdapter.
                if (position >= 1) {
                    HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) parent.getAdapter();
                    ContentListAdapter adapter = (ContentListAdapter) headAdapter.getWrappedAdapter();
                    Object object = adapter.getItem(position - 1);
                    // Only FriendAll entries open a profile, passing the user id and name.
                    if (object != null && object instanceof FriendAllList.FriendAll) {
                        FriendAllList.FriendAll friendAll = (FriendAllList.FriendAll) object;
                        FriendInfoActivity.startActivity(ContactFriendsActivity.this,friendAll.getUser_id(), friendAll.getName());
                    }
                }
            }
        });

    }

    private void initDisplay() {
        // Runs on mFriendAlls while it may still be empty. nameToPinYin then returns at once and
        // the SearchView gets an empty list with an empty added-id list.
        nameToPinYin(mFriendAlls);
        mSearchView.setData(mFriendAlls);
        mSearchView.setAddMode(true);
        mSearchView.setAddedIdsList(new ArrayList<String>());
        mSearchView.setOnAddFriendListener(this);
    }


    private void friendListAll() {
        // The request body is the JSON built from mItems, so it must only run after onReadComplete
        // has stored a non-empty contact list.
        AjaxParams params = ParamsUtils.getFriendListAllParams(getContactsJson());
        RequestUtils requestUtils = new RequestUtils(this, this, Api.API_FRIEND_LIST_ALL, params, RequestMethod.POST);
        requestUtils.getData();
    }

    private String getContactsJson() {
        ArrayList<PhoneName> contacts = new ArrayList<PhoneName>();
        // Copies each contact's name and phone into a PhoneName so that only these two fields are
        // serialised.
        for (IContentItem contentItem : mItems) {
            PhoneName phoneName = new PhoneName();
            phoneName.setName(contentItem.getName());
            phoneName.setPhone(contentItem.getPhone());
            contacts.add(phoneName);
        }
        String s = GsonUtils.getInstance().toJson(contacts);
        LogUtils.i(TAG, "contacts->" + s);
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;

            default:
                break;
        }

    }

    private void showDialog() {
        if (mDialog == null) {
            mDialog = ProgressDialogUtils.creatProgressDialog(ContactFriendsActivity.this, "正在加载...", true);
        }
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
        if (result != null && result instanceof Response) {
            Response response = (Response) result;
            switch (whichRequest) {
                case Api.API_FRIEND_LIST_ALL:
                    mSearchView.getContentListView().onRefreshComplete();
                    handleFriendListAllBack(response);
                    break;
                case Api.API_FRIEND_ADD:
                    ToastUtils.displayToast(ContactFriendsActivity.this,response.getMessage());
                    // The id is recorded once. A repeated success for an id already in mAddedIds
                    // only shows the toast and skips the reload and broadcast.
                    if (mAddedIds != null && !mAddedIds.contains(mFriendId)) {
                        mAddedIds.add(mFriendId);
                        mSearchView.setAddedIdsList(mAddedIds);
                        // Reloading the full list brings back updated states for every row, not
                        // just the one added.
                        friendListAll();
                        CommonUtils.sendRefreshDataBroadcast(this,FriendsContactsFragment.class.getSimpleName());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
        switch (whichRequest) {
            case Api.API_FRIEND_LIST_ALL:
            case Api.API_FRIEND_ADD:
                // Both failures stop the pull spinner. A null or empty server message gives no
                // toast.
                mSearchView.getContentListView().onRefreshComplete();
                if (!CommonUtils.isNull(strMsg)) {
                    ToastUtils.displayToast(ContactFriendsActivity.this,strMsg);
                }
                break;

            default:
                break;
        }
    }


    private void handleFriendListAllBack(Response response) {
        // The cast assumes the list API returns a FriendAllList. A null result leaves the current
        // rows unchanged.
        FriendAllList friendAllList = (FriendAllList) response.getResult();
        if (friendAllList != null) {
            LogUtils.i(TAG, friendAllList.toString());
            // Clearing and refilling the same list keeps the reference the SearchView already
            // holds. The pinyin keys are then recomputed for the new entries.
            mFriendAlls.clear();
            mFriendAlls.addAll(friendAllList.getList());
            nameToPinYin(mFriendAlls);
            mSearchView.setData(mFriendAlls);
        }
    }

    @Override
    public void onAddFriend(String userid) {
        mFriendId = userid;
        LogUtils.i(TAG, "mFriendId->" + mFriendId);
        addFriend();
    }

    private void addFriend() {
        AjaxParams params = ParamsUtils.getAddFriendParams(mFriendId);
        RequestUtils requestUtils = new RequestUtils(this, this, Api.API_FRIEND_ADD, params, RequestMethod.POST);
        requestUtils.getData();
    }


    private void nameToPinYin(List<FriendAllList.FriendAll> collectionFriends) {
        if (collectionFriends == null || collectionFriends.size() == 0) {
            return;
        }
        HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
        for (FriendAllList.FriendAll collectionFriend : collectionFriends) {
            // Entries with no name get "*" as their pinyin key, and all others get the
            // HanziToPinyin conversion of their name.
            if (CommonUtils.isNull(collectionFriend.getName())) {
                collectionFriend.setPinYin("*");
            } else {
                collectionFriend.setPinYin(hanziToPinyin.getPinYin(collectionFriend.getName()));
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refreshing reads the contacts again and shows the progress dialog before a new list
        // request is sent.
        initData();
    }
}
