/*
 * Feeds an ExpandableListView with collection entries grouped by Collect.TYPE, in a fixed order:
 * mine, my participation, then the collection list. setData builds the ordered keys list from the
 * map, and every group method maps a group position through keys into the map, so positions are
 * only meaningful against the keys from the latest setData. A child whose id is empty is drawn as
 * a load-more row whose click reports its group's type to LoadMoreListener. Other children show
 * photo, name, counts and a start–end date range. Group headers show a title with a count for the
 * first two types and a fixed title for the collection list.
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
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DateStyle;
import com.calberia.cangjiaquan.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏列表
 */


public class AuctionCollectExpandableAdapter extends BaseExpandableListAdapter {
	
	/**
	 * After setData, each of the three types maps to a non-null list, which the size and get calls
	 * below rely on.
	 */
	private HashMap<Collect.TYPE, List<Collect>> data;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;
	private static final int TYPE_CHILD_NORMAL=0;
	private static final int TYPE_CHILD_LOAD_MORE=1;
	/**
	 * Ordered group keys: mine and participation are included only when their lists are non-empty,
	 * the collection list always, so there are one to three groups.
	 */
	private List<Collect.TYPE> keys=new ArrayList<Collect.TYPE>();
	/**
	 * Optional; when null, load-more clicks do nothing.
	 */
	public LoadMoreListener mLoadMoreListener;
	
	
	public AuctionCollectExpandableAdapter(Context context,
			HashMap<Collect.TYPE, List<Collect>> data){
		super();
		mInflater = LayoutInflater.from(context);

		mContext = context;
		setData(data);

		imageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.auction_default)
		.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
		.cacheOnDisk(true).build();
	}
	public void setOnLoadMoreListener(LoadMoreListener listener) {
		this.mLoadMoreListener     = listener;
	}
	
	public void setData(HashMap<Collect.TYPE, List<Collect>> _data) {
		// A null map is replaced by a new one with three empty lists; a non-null map is kept as is
		// and filled in place with empty lists for missing types, so the caller's map gains those
		// entries.
		if (_data == null) {
			data = new HashMap<Collect.TYPE, List<Collect>>();
			
			data.put(Collect.TYPE.TYPE_COLLECT_MINE, new ArrayList<Collect>());
			data.put(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE, new ArrayList<Collect>());
			data.put(Collect.TYPE.TYPE_COLLECT_LIST, new ArrayList<Collect>());
		} else {
			data = _data;
			if(data.get(Collect.TYPE.TYPE_COLLECT_MINE) == null)data.put(Collect.TYPE.TYPE_COLLECT_MINE, new ArrayList<Collect>());
			if(data.get(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE) == null)data.put(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE, new ArrayList<Collect>());
			if(data.get(Collect.TYPE.TYPE_COLLECT_LIST) == null)data.put(Collect.TYPE.TYPE_COLLECT_LIST, new ArrayList<Collect>());
		}
			// Example: mine has 2 entries and participation none, so keys becomes [MINE, LIST] and
			// group position 1 is the collection list.
			keys.clear();
			if (data.get(Collect.TYPE.TYPE_COLLECT_MINE) != null  && data.get(Collect.TYPE.TYPE_COLLECT_MINE).size() > 0)
				keys.add(Collect.TYPE.TYPE_COLLECT_MINE);
			if (data.get(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE) != null  && data.get(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE).size() > 0)
				keys.add(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE);
			keys.add(Collect.TYPE.TYPE_COLLECT_LIST);
	}

	/**
	 * GroupType 分组type, 用于分组的title 显示. 包括： 我的藏品 我的参与 拍品征集
	 *
	 * @param groupPosition
	 * @return
	 */
	public Collect.TYPE getGroupTP(int groupPosition) {
		// Returns null for a position past the last group instead of throwing.
		return groupPosition >= keys.size() ? null : keys.get(groupPosition);
	}

	/**
	 * Returns -1 for a type with no group, such as mine when its list is empty.
	 */
	public int getGroupPosition(Collect.TYPE groupType) {
		int	count=keys.size();
		for(int i=0;i<count;i++){
			if(groupType==keys.get(i)){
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
		// Child count is the size of the list behind the key at this position, or 0 past the last
		// group.
		return groupPosition >= keys.size() ? 0 : (data.get(keys.get(groupPosition))).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's whole list of entries, not its type.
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
		return groupPosition * childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}


	@Override
	public int getChildType(int groupPosition, int childPosition) {
		
			// An entry whose id CommonUtils.isNull treats as empty is a placeholder for the
			// load-more row; any other entry is a normal row.
			Collect auction = data.get(keys.get(groupPosition)).get(childPosition);
			if(CommonUtils.isNull(auction.getId())){
				return TYPE_CHILD_LOAD_MORE;
			}else{
				return TYPE_CHILD_NORMAL;
			}
		
	}

	@Override
	public int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holderGroup =null;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.lv_item_auction_collect_group, null);
			holderGroup = new ViewHolderGroup();

			holderGroup.arrow_iv = (ImageView) convertView
					.findViewById(R.id.arrow_iv);
			holderGroup.auction_group_tv = (TextView) convertView
					.findViewById(R.id.auction_group_tv);
			holderGroup.group_line = convertView.findViewById(R.id.group_line);
			holderGroup.group_line_top = convertView
					.findViewById(R.id.group_line_top);
			convertView.setTag(holderGroup);
		} else {
			holderGroup = (ViewHolderGroup) convertView.getTag();
		}

		// The arrow image follows the expanded state on every bind, since recycled headers keep
		// the old image.
		if (isExpanded)
			holderGroup.arrow_iv.setImageResource(R.drawable.arrow_open);
		else
			holderGroup.arrow_iv.setImageResource(R.drawable.arrow_close);

		switch (keys.get(groupPosition)) {
		case TYPE_COLLECT_MINE:
				holderGroup.arrow_iv.setVisibility(View.VISIBLE);
			// The entry count is passed to the string resource as text; 2 entries become the
			// format argument 2.
			holderGroup.auction_group_tv.setText(mContext.getResources()
					.getString(R.string.my_auction_collect,
							data.get(Collect.TYPE.TYPE_COLLECT_MINE).size() + ""));
			break;
		case TYPE_COLLECT_MY_PARTICIPATE:
				holderGroup.arrow_iv.setVisibility(View.VISIBLE);
			holderGroup.auction_group_tv.setText(mContext.getResources()
					.getString(R.string.my_participate_collect,
							data.get(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE).size() + ""));
			break;
		case TYPE_COLLECT_LIST:
				// INVISIBLE keeps the arrow's space so this title lines up with the other headers.
				holderGroup.arrow_iv.setVisibility(View.INVISIBLE);
			holderGroup.auction_group_tv.setText(mContext.getResources()
					.getString(R.string.collect_field));
			break;
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild = null;
		ViewHolderChildMore holderChildMore = null;
		// The child type is found first so the layout and holder chosen below match the kind of
		// row; a recycled view is cast to the holder of that same type.
		int childType=getChildType(groupPosition,childPosition);
		switch (childType) {
		case TYPE_CHILD_NORMAL:
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lv_item_auction_collect_child, null);
				holderChild = new ViewHolderChild();

				holderChild.auction_iv = (ImageView) convertView
						.findViewById(R.id.auction_iv);
				holderChild.auction_name_tv = (TextView) convertView
						.findViewById(R.id.auction_name_tv);

				holderChild.collections_and_people_tv = (TextView) convertView
						.findViewById(R.id.collections_and_people_tv);

				holderChild.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);

				convertView.setTag(holderChild);
			} else {
				holderChild = (ViewHolderChild) convertView.getTag();
			}
			break;
		case TYPE_CHILD_LOAD_MORE:
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lv_item_auction_collect_child_more, null);
				holderChildMore = new ViewHolderChildMore();

				holderChildMore.load_more_tv = (TextView) convertView
						.findViewById(R.id.load_more_tv);

				convertView.setTag(holderChildMore);
			} else {
				holderChildMore = (ViewHolderChildMore) convertView.getTag();
			}
			break;
		}
		
		
		// Binding reads the entry again at the same position used to pick the type.
		Collect auction=(Collect) data.get(keys.get(groupPosition)).get(childPosition);
		switch (childType) {
		case TYPE_CHILD_NORMAL:
			// An empty photo URI shows auction_default, while loading and failure show
			// default_icon.
			imageLoader.displayImage(auction.getPhoto(),holderChild.auction_iv,mOptions);
			
			holderChild.auction_name_tv.setText(auction.getName());
			holderChild.collections_and_people_tv.setText(mContext.getResources()
					.getString(R.string.collect_collections_people,
							auction.getCount()+"", auction.getPeople()+""));
			
			// Start and end are reformatted by DateUtil.StringToString into the YYYY_MM_DD_EN
			// style before filling the resource string.
			holderChild.time_tv.setText(mContext.getResources()
					.getString(R.string.collect_time,
							DateUtil.StringToString(auction.getStart(), DateStyle.YYYY_MM_DD_EN),
							DateUtil.StringToString(auction.getEnd(), DateStyle.YYYY_MM_DD_EN)));
			break;
		case TYPE_CHILD_LOAD_MORE:
			// The listener reads keys when clicked, so it reports whatever type sits at this group
			// position at that moment.
			holderChildMore.load_more_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mLoadMoreListener != null)
					mLoadMoreListener.loadMore(keys.get(groupPosition));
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

	private class ViewHolderGroup {
		TextView  auction_group_tv;
		ImageView arrow_iv;
		View group_line;
		View group_line_top;
	}

	private class ViewHolderChild {
		ImageView auction_iv;
		TextView auction_name_tv;
		TextView collections_and_people_tv;
		TextView time_tv;
	}
	private class ViewHolderChildMore {
		TextView load_more_tv;
	}
	/**
	 * Receives the Collect.TYPE of the group whose load-more row was clicked.
	 */
	public interface LoadMoreListener{
		void loadMore(Collect.TYPE type);
	}
}
