/*
 * Feeds an expandable list of auction previews, grouped by Collect type. setData turns the map
 * into an ordered list of group keys. The "mine" group and the "my participate" group are added
 * only when their lists are non-empty, and the general list group is always added last. Every
 * group and child lookup then goes from the position, through that key list, into the map. A child
 * whose id CommonUtils.isNull accepts is drawn as a load-more row, and a click on it passes that
 * group's type to the registered LoadMoreListener.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.entity.Collect.TYPE;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuctionPreviewingExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Group order for the list: group position i stands for keys.get(i). setData rebuilds this
	 * list each time it runs.
	 */
	private List<TYPE> keys = new ArrayList<Collect.TYPE>();
	/**
	 * Maps each group type to its items. The map passed to setData is stored as is, not copied.
	 */
	private HashMap<TYPE, List<Collect>> data;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;

	/**
	 * These are the two values getChildType returns. They pick which layout and holder a child row
	 * uses.
	 */
	private static final int TYPE_CHILD_NORMAL = 0;
	private static final int TYPE_CHILD_LOAD_MORE = 1;
	/**
	 * Receives clicks on load-more rows. It can be set through setOnLoadMoreListener, and it is
	 * read at click time, so a listener set after the rows are drawn still gets the clicks.
	 */
	public LoadMoreListener mLoadMoreListener;
	
	private LayoutInflater mInflater;
	public AuctionPreviewingExpandableAdapter(Context ctx, HashMap<TYPE, List<Collect>> datas){
		this.mInflater = LayoutInflater.from(ctx);
		this.mContext = ctx;
		setData(datas);
		imageLoader = ImageLoader.getInstance();
		
		mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon)
        .showImageForEmptyUri(R.drawable.default_icon)
        .showImageOnFail(R.drawable.default_icon)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
	}
	
	public void setOnLoadMoreListener(LoadMoreListener listener){
		this.mLoadMoreListener = listener;
	}
	
	public void setData(HashMap<TYPE, List<Collect>> datas){
		// A null map is replaced by an empty one, so later calls to data.get do not hit a null
		// map.
		if (datas == null) {
			data = new HashMap<Collect.TYPE, List<Collect>>();
		} else {
			data = datas;
		}
		// The key list is cleared first so that repeated calls do not add duplicate keys. For
		// example, with two "mine" items and an empty "participate" list, keys becomes [MINE,
		// LIST], so group 1 is the list group.
		keys.clear();
		if (data.get(TYPE.TYPE_COLLECT_MINE) != null && data.get(TYPE.TYPE_COLLECT_MINE).size() > 0) {
			keys.add(TYPE.TYPE_COLLECT_MINE);  
		}
		if (data.get(TYPE.TYPE_COLLECT_MY_PARTICIPATE) != null && data.get(TYPE.TYPE_COLLECT_MY_PARTICIPATE).size() > 0) {
			keys.add(TYPE.TYPE_COLLECT_MY_PARTICIPATE);
		}
		keys.add(TYPE.TYPE_COLLECT_LIST);
	}

	/**
	 * 根据分组号返回分组类型
	 */
	public TYPE getGroupTP(int groupPosition) {
		// A position at or past the end gives null instead of throwing.
		if(groupPosition >= keys.size()) return null;
		return keys.get(groupPosition);
	}
	
	/**
	 * 根据分组类型返回分组号
	 */
	public int getGroupPosition(TYPE tp) {
		// This scans the keys comparing enum identity. It returns -1 when tp is not currently a
		// group, for example MINE after setData got an empty "mine" list.
		int len = keys.size();
		int result = -1;
		for(int i = 0; i < len; i++) {
			if(tp == keys.get(i)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	@Override
	public int getGroupCount() {
		return keys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group's count is the size of its mapped list. A position past the end counts as
		// zero.
		if(groupPosition >= keys.size()) return 0;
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
		return (groupPosition * childPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Ids are built from positions, and positions shift when setData rebuilds the key order,
		// so the ids are declared unstable.
		return false;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// An item whose id CommonUtils.isNull accepts is a load-more placeholder, not an auction.
		Collect auction = data.get(keys.get(groupPosition)).get(childPosition);
        if (CommonUtils.isNull(auction.getId())) {
            return TYPE_CHILD_LOAD_MORE;
        } else {
            return TYPE_CHILD_NORMAL;
        }
	}

	@Override
	public int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		// The list view uses this count to size its pools of recycled child views. It must be at
		// least the number of distinct values getChildType returns, which here are 0 and 1.
		return 3;
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent){
		ViewHolderGroup holderGroup;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_auction_collect_group, null);
			holderGroup = new ViewHolderGroup();
			holderGroup.arrow_iv = (ImageView) convertView.findViewById(R.id.arrow_iv);
			holderGroup.auction_group_tv = (TextView) convertView.findViewById(R.id.auction_group_tv);
			holderGroup.group_line = convertView.findViewById(R.id.group_line);
			holderGroup.group_line_top = convertView.findViewById(R.id.group_line_top);
			convertView.setTag(holderGroup);
		}else{
			holderGroup = (ViewHolderGroup) convertView.getTag();
		}
		
		// The arrow shows whether the group is open or closed. For the list group it is hidden
		// below anyway.
		if (isExpanded) {
			holderGroup.arrow_iv.setImageResource(R.drawable.arrow_open);
		}else{
			holderGroup.arrow_iv.setImageResource(R.drawable.arrow_close);
		}
		
		// Header text depends on the group. The list group gets a fixed title, and its arrow is
		// made INVISIBLE, which keeps the arrow's space. The two personal groups fill their string
		// with their item count, so a group of 3 passes "3".
		switch (keys.get(groupPosition)) {
		case TYPE_COLLECT_LIST:
			holderGroup.arrow_iv.setVisibility(View.INVISIBLE);
			holderGroup.auction_group_tv.setText(mContext.getResources().getString(R.string.auction_preview_field));
			break;
		case TYPE_COLLECT_MINE:
			holderGroup.arrow_iv.setVisibility(View.VISIBLE);
			holderGroup.auction_group_tv.setText(mContext.getResources().getString(R.string.my_auction_preview_, ""+data.get(TYPE.TYPE_COLLECT_MINE).size()));
			break;
		case TYPE_COLLECT_MY_PARTICIPATE:
			holderGroup.arrow_iv.setVisibility(View.VISIBLE);
			holderGroup.auction_group_tv.setText(mContext.getResources().getString(R.string.my_participate_auction_preview, ""+data.get(TYPE.TYPE_COLLECT_MY_PARTICIPATE).size()));
			break;
		default:
			break;
		}
		
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild = null;
        ViewHolderChildMore holderChildMore = null;
        // The child type is found before inflating. The list view recycles child views per type,
        // so a recycled view comes back with the kind of holder that this branch casts its tag to.
        final int childType = getChildType(groupPosition, childPosition);
        switch (childType) {
            case TYPE_CHILD_NORMAL:
                if (convertView == null) {
                    holderChild = new ViewHolderChild();
                    convertView = mInflater.inflate(R.layout.auction_preview_list_item, null);
                    holderChild.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
        			holderChild.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        			holderChild.startTv = (TextView) convertView.findViewById(R.id.start_tv);
                    convertView.setTag(holderChild);
                } else {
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
            default:
                break;
        }
		
		// The same item is looked up again here so its data can be bound into the holder picked
		// above.
		Collect auction = data.get(keys.get(groupPosition)).get(childPosition);
		switch (childType) {
            case TYPE_CHILD_NORMAL:            	
            	String photo = auction.getPhoto();
        		String name = auction.getName();
        		String start = auction.getStart();
        		
        		holderChild.nameTv.setText("" + name);
        		holderChild.startTv.setText("" + start + " 开始");
        		imageLoader.displayImage("" + photo, holderChild.photoImg, mOptions);
                break;
            case TYPE_CHILD_LOAD_MORE:
                // The listener is set again each time the row is bound, so a recycled load-more
                // row reports its current group. groupPosition is captured, and keys.get runs when
                // the click happens, so it uses the key order at that moment.
                holderChildMore.load_more_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mLoadMoreListener) {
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
		// Every child can be selected, load-more rows included.
		return true;
	}

	private class ViewHolderGroup{
		ImageView arrow_iv;
		TextView auction_group_tv;
		View group_line_top;
		View group_line;
	}

	private class ViewHolderChild{
		
		ImageView photoImg;
		TextView nameTv;
		TextView startTv;
	}
	
	private class ViewHolderChildMore {
        TextView load_more_tv;
    }
	
	/**
	 * Called when a load-more row is clicked. It receives the type of the group the row belongs
	 * to.
	 */
	public interface LoadMoreListener {
        void loadMore(TYPE type);
    }
}
