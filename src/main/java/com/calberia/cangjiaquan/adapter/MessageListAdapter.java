package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.MessageList;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private ArrayList<MessageList.Message> mMessages;
	private LayoutInflater mInflat;
	private Context mContext;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	public MessageListAdapter(Context context, ArrayList<MessageList.Message> messages) {
		mContext = context;
		mMessages = messages;
		mInflat = LayoutInflater.from(mContext);
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
				.showImageOnFail(R.drawable.ig_profile_photo_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return mMessages == null ? 0 : mMessages.size();
	}

	@Override
	public MessageList.Message getItem(int position) {
		return mMessages == null ? null : mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mMessages == null || mMessages.isEmpty()
				|| mMessages.size() <= position) {
			return view;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflat.inflate(R.layout.message_list_item, null);
			holder.avatarImg = (RoundedImageView) convertView
					.findViewById(R.id.avatar_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.bodyTv = (TextView) convertView.findViewById(R.id.body_tv);
			holder.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageList.Message message = mMessages.get(position);
		mImageLoader.displayImage(message.getAvatar(), holder.avatarImg,
				mOptions);
		holder.nameTv.setText("" + message.getName());
		holder.timeTv.setText(message.getCreatedate());
		holder.bodyTv.setText(message.getBody());
		int length = 0;
		try {
			length = Integer.parseInt(message.getCount());
		} catch (Exception e) {
		}
		holder.numTv.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
		holder.numTv.setText("" + length);

		setMargin(holder.numTv, length);

		view = convertView;
		return view;
	}

	private void setMargin(View tv, int length) {
		if (length > 99) {
			tv.setPadding(
					CommonUtils.dip2px(mContext, 3f),
					CommonUtils.dip2px(mContext, 2f),
					CommonUtils.dip2px(mContext, 3f),
					CommonUtils.dip2px(mContext, 2f));
		} else {
			tv.setPadding(0, 0, 0, 0);
		}
	}

	private class ViewHolder {
		private RoundedImageView avatarImg;
		private TextView nameTv;
		private TextView bodyTv;
		private TextView timeTv;
		private TextView numTv;
	}

}
