/*
 * Feeds an ExpandableListView with auctions grouped by Auction.TYPE. setData stores the per-type
 * map and builds the ordered keys list, and every group and child lookup goes through keys to
 * reach the matching list in that map. Group rows show a title, which for two of the types
 * includes the list size, and an open or closed arrow. Child rows are either an auction row with
 * photo, name and start time, or a load-more row whose click passes that group's type to the
 * registered LoadMoreListener. The adapter also receives paddle dialog events and opens
 * BuyPaddleActivity when the buy event arrives.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.auction.AuctioningChatActivity;
import com.calberia.cangjiaquan.activity.user.BuyPaddleActivity;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.listener.DialogDismissListener;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DialogUtils;
import com.calberia.cangjiaquan.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拍卖会页面的ExpandableListView的适配器
 */

public class AuctioningExpandableAdapter extends BaseExpandableListAdapter implements DialogDismissListener{
    /**
     * Row kinds returned by getChildType, so a recycled convertView carries the matching layout
     * and the cast of its tag to a holder fits.
     */
    private static final int TYPE_CHILD_NORMAL = 0;
    private static final int TYPE_CHILD_LOAD_MORE = 1;
    /**
     * Case code handed to the paddle dialog and matched again in onDialogEvents, so that callback
     * is routed to handleBuyPaddle.
     */
    private static final int BUY_PADDLE_CASE = 1000; //购买拍卖牌
    private LayoutInflater mInflater;
    /**
     * Lists of auctions per group type; once setData has filled in missing entries, each of the
     * three types maps to a list, so lookups made through keys do not return null.
     */
    private HashMap<Auction.TYPE,List<Auction>> data ;
    /**
     * Visible groups in display order; group positions index into this list, not into the map.
     */
    private ArrayList<Auction.TYPE> keys = new ArrayList<Auction.TYPE>();
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Used by load-more rows; while it is null their clicks do nothing.
     */
    public LoadMoreListener mLoadMoreListener;
    public AuctioningExpandableAdapter(Context context,HashMap<Auction.TYPE,List<Auction>> data) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        setData(data);
        imageLoader = ImageLoader.getInstance();
        // Shared by every auction row: the default icon is shown while loading, for an empty URI
        // and on failure, and images are kept in both memory and disk cache.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon)             //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_icon)     //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_icon)              //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)					//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)						//设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * Receives the type of the group whose load-more row was clicked, so the caller can fetch more
     * auctions of that type.
     */
    public interface LoadMoreListener{

        void loadMore(Auction.TYPE type);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener){
        this.mLoadMoreListener = listener;
    }

    /**
     * Adopts the given map and puts an empty list under any of the three types that lacks one,
     * which changes the caller's own map. It then rebuilds keys: MINE and MY_PARTICIPATE only when
     * their lists are non-empty, ALL always last. Example: 2 mine, 0 participated and 5 overall
     * gives keys [MINE, ALL], so there are two groups. The list redraws only after
     * notifyDataSetChanged.
     */
    public void setData(HashMap<Auction.TYPE, List<Auction>>data){
        if(data == null){
            this.data = new HashMap<Auction.TYPE,List<Auction>>();
            this.data.put(Auction.TYPE.TYPE_AUCTION_MINE,new ArrayList<Auction>());
            this.data.put(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE,new ArrayList<Auction>());
            this.data.put(Auction.TYPE.TYPE_AUCTION_ALL,new ArrayList<Auction>());
        }else{
            this.data = data;
            if(data.get(Auction.TYPE.TYPE_AUCTION_MINE)==null){
                data.put(Auction.TYPE.TYPE_AUCTION_MINE,new ArrayList<Auction>());
            }
            if(data.get(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE)==null){
                data.put(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE,new ArrayList<Auction>());
            }
            if(data.get(Auction.TYPE.TYPE_AUCTION_ALL)==null){
                data.put(Auction.TYPE.TYPE_AUCTION_ALL,new ArrayList<Auction>());
            }
        }
        keys.clear();
        if(data.get(Auction.TYPE.TYPE_AUCTION_MINE) != null && data.get(Auction.TYPE.TYPE_AUCTION_MINE).size() > 0){
            keys.add(Auction.TYPE.TYPE_AUCTION_MINE);  //我的拍卖会
        }
        if(data.get(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE) != null && data.get(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE).size() > 0){
            keys.add(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE);//我关注的拍卖会
        }
        keys.add(Auction.TYPE.TYPE_AUCTION_ALL);//全部拍卖会
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Positions past the last group give null instead of an index error.
     */
    public Auction.TYPE getGroupTP(int groupPosition){
        if(groupPosition>=keys.size()){
            return null;
        }
        return keys.get(groupPosition);
    }

    /**
     * Reverse of getGroupTP; gives -1 for a hidden type, e.g. MY_PARTICIPATE while its list is
     * empty.
     */
    public int getGroupPosition(Auction.TYPE auction_tp){
        int length = keys.size();
        for ( int i = 0; i < length; i++ ) {
            if(auction_tp == keys.get(i)){
                return i;
            }
        }
        return -1;
    }
        @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions past the last group count as having no children.
        if(groupPosition>=keys.size()){
            return 0;
        }
        return data.get(keys.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(keys.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(keys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition*childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A child whose id CommonUtils.isNull flags becomes a load-more row; every other auction
     * becomes a normal row. Placeholders therefore sit in the same list as real auctions.
     */
    public int getChildType(int groupPosition, int childPosition) {
        int childtype = TYPE_CHILD_NORMAL;
        if (data != null && !data.isEmpty()) {
            Auction auction = data.get(keys.get(groupPosition)).get(childPosition);
            boolean isLoad = CommonUtils.isNull(auction.getId());
            if (isLoad) {
                childtype = TYPE_CHILD_LOAD_MORE;
            }

        }
        return childtype;
    }
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    public int getChildTypeCount() {
        return 3;
    }

    public int getGroupTypeCount() {
        return super.getGroupTypeCount();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holderGroup;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.lv_item_auction_collect_group, null);
            holderGroup = new ViewHolderGroup();
            holderGroup.arrow_iv = (ImageView) convertView.findViewById(R.id.arrow_iv);
            holderGroup.auction_group_tv = (TextView) convertView.findViewById(R.id.auction_group_tv);
            holderGroup.group_line = (View) convertView.findViewById(R.id.group_line);
            holderGroup.group_line_top = (View) convertView.findViewById(R.id.group_line_top);
            convertView.setTag(holderGroup);
        }else{
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }
        // The arrow is set on every bind because a recycled view still shows the state of the
        // group it last displayed.
        if (isExpanded) {
            //展开
            holderGroup.arrow_iv.setImageResource(R.drawable.arrow_open);
        } else {
            //合并
            holderGroup.arrow_iv.setImageResource(R.drawable.arrow_close);
        }

        // MINE and MY_PARTICIPATE pass their list size as the format argument, so a group holding
        // 3 auctions shows 3. ALL hides its arrow with INVISIBLE, which keeps the arrow's layout
        // space.
        switch (keys.get(groupPosition)){
            case TYPE_AUCTION_MINE:
                holderGroup.arrow_iv.setVisibility(View.VISIBLE);
                holderGroup.auction_group_tv.setText(mContext.getResources().getString(R.string.my_auction_,""+ data.get(Auction.TYPE.TYPE_AUCTION_MINE).size()));
                break;
            case TYPE_AUCTION_MY_PARTICIPATE:
                holderGroup.arrow_iv.setVisibility(View.VISIBLE);
                holderGroup.auction_group_tv.setText(mContext.getResources().getString(R.string.my_participate_auction,""+ data.get(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE).size()));
                break;
            case TYPE_AUCTION_ALL:
                holderGroup.arrow_iv.setVisibility(View.INVISIBLE);
                holderGroup.auction_group_tv.setText(mContext.getResources().getString(R.string.auction_field));
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holderChild = null;
        ViewHolderChildMore holderChildMore = null;
        // The first switch inflates or reuses the layout for this row kind; the second binds data
        // into the holder it produced.
        int childType = getChildType(groupPosition, childPosition);
        switch (childType){
            case TYPE_CHILD_NORMAL:
                if(convertView == null){
                    convertView = mInflater.inflate(R.layout.lv_item_auctioning, null);
                    holderChild = new ViewHolderChild();
                    holderChild.auction_iv = (ImageView) convertView.findViewById(R.id.auction_iv);
                    holderChild.auction_name_tv = (TextView) convertView.findViewById(R.id.auction_name_tv);
                    holderChild.go_in_tv = (TextView) convertView.findViewById(R.id.go_in_tv);
                    holderChild.auction_status_iv = (ImageView) convertView.findViewById(R.id.auction_status_iv);
                    holderChild.auction_status_tv = (TextView) convertView.findViewById(R.id.auction_status_tv);
                    holderChild.start_time_tv = (TextView) convertView.findViewById(R.id.start_time_tv);
                    convertView.setTag(holderChild);
                }else{
                    holderChild = (ViewHolderChild) convertView.getTag();
                }
                break;
            case TYPE_CHILD_LOAD_MORE:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.lv_item_auction_collect_child_more, null);
                    holderChildMore = new ViewHolderChildMore();
                    holderChildMore.load_more_tv = (TextView) convertView.findViewById(R.id.load_more_tv);
                    convertView.setTag(holderChildMore);
                } else {
                    holderChildMore = (ViewHolderChildMore) convertView.getTag();
                }
                break;
        }
        // The same lookup getChildType used, so it yields the auction that decided the row kind.
        Auction auction = data.get(keys.get(groupPosition)).get(childPosition);
        switch (childType){
            case TYPE_CHILD_NORMAL:
                imageLoader.displayImage(auction.getPhoto(), holderChild.auction_iv, mOptions);
                holderChild.auction_name_tv.setText(auction.getName());
                // The start value is shown as-is, followed by the literal suffix.
                holderChild.start_time_tv.setText(auction.getStart() + " 开始");
                break;
            case TYPE_CHILD_LOAD_MORE:
                // The listener is set again on every bind, so a recycled row reports the group it
                // now shows. The type is read from keys when the click happens, not when the row
                // is bound.
                holderChildMore.load_more_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mLoadMoreListener != null) {
                            mLoadMoreListener.loadMore(keys.get(groupPosition));
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void launchChatActivity(Auction auction){
        boolean hasPaddle = Preferences.hasPaddle(mContext);
        if (hasPaddle == false) {
            DialogUtils.showPaddleDialog(mContext, AuctioningExpandableAdapter.this, AuctioningExpandableAdapter.BUY_PADDLE_CASE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("auction", auction);
            CommonUtils.launchActivity(mContext, AuctioningChatActivity.class, bundle);
        }
    }

    /**
     * Keeps the group row's views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolderGroup{
        ImageView arrow_iv;
        TextView auction_group_tv;

        View group_line;
        View group_line_top;
    }

    /**
     * Holder for normal auction rows, stored in the tag the same way.
     */
    private class ViewHolderChild{
        ImageView auction_iv;
        TextView auction_name_tv;
        TextView go_in_tv;
        ImageView auction_status_iv;
        TextView auction_status_tv;
        TextView start_time_tv;
    }

    /**
     * Holder for the load-more row, which has only its clickable text.
     */
    private class ViewHolderChildMore{
        TextView load_more_tv;
    }

    /**
     * Dialog callback; only BUY_PADDLE_CASE is acted on, and every other case code is ignored.
     */
    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        switch (whichCase) {
            case BUY_PADDLE_CASE:
                handleBuyPaddle(whichEvent);
                break;

            default:
                break;
        }
    }

    /**
     * Only EVENT_BUY_PADDLE opens the paddle purchase screen; any other event from that dialog
     * does nothing.
     */
    private void handleBuyPaddle(int whichEvent) {
        switch (whichEvent) {
            case DialogUtils.EVENT_BUY_PADDLE: //购买拍卖牌
                CommonUtils.launchActivity(mContext, BuyPaddleActivity.class);
                break;
            default:
                break;
        }
    }

}
