/*
 * Lists collections for setting auction bid prices, each row showing the image, name, estimate and
 * a price button. If the collection has a start price, the button shows "竞购价:" with a red filled
 * style; otherwise it shows "编辑竞购价" with a bordered style. A tap stores the row's Collection and
 * button in mCurrentCollection and mCurrentPriceTv, then opens the price dialog. The dialog's
 * callback writes the entered value to that collection and restyles that button directly. The
 * keyboard is hidden 200 ms later through mHandler, which casts mContext to Activity, so the
 * adapter needs an Activity context.
 */
package com.calberia.cangjiaquan.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.EditAuctionPriceDialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑拍卖价 adapter
 */
public class EditAuctionAdapter extends BaseAdapter {

    private List<Collection> data;

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;

    private DisplayImageOptions mOptions;

    private Context mContext;

    /**
     * The collection whose price button was tapped last; the dialog callback writes the new price
     * into it.
     */
    private Collection mCurrentCollection;

    /**
     * The button tapped last, which the dialog callback restyles without a full list refresh.
     */
    private TextView mCurrentPriceTv;

    public EditAuctionAdapter(Context context, List<Collection> arg_data) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        setData(arg_data);
        this.imageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_icon) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_icon) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * A null list becomes an empty one, so getCount and getView never check for null.
     */
    public void setData(List<Collection> arg_data) {
        if (arg_data != null) {
            this.data = arg_data;
        } else {
            this.data = new ArrayList<Collection>();
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lv_item_edit_auction_price, null);
            holder.auction_iv = (ImageView) convertView.findViewById(R.id.auction_iv);
            holder.auction_name_tv = (TextView) convertView.findViewById(R.id.auction_name_tv);
            holder.edit_auction_price_tv = (TextView) convertView.findViewById(R.id.edit_auction_price_tv);
            holder.evaluate_tv = (TextView) convertView.findViewById(R.id.evaluate_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Collection coll = data.get(position);
        // 藏品图片
        imageLoader.displayImage(coll.getImg(), holder.auction_iv, mOptions);
        holder.auction_name_tv.setText("" + coll.getName());
        // 拍卖价
        if (!CommonUtils.isNull(coll.getStart_price())) {
            holder.edit_auction_price_tv.setText("竞购价:" + coll.getStart_price());
            holder.edit_auction_price_tv.setBackgroundResource(R.drawable.red_round_selector);
            holder.edit_auction_price_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.edit_auction_price_tv.setText("编辑竞购价");
            holder.edit_auction_price_tv.setBackgroundResource(R.drawable.auction_red_border_shape);
            holder.edit_auction_price_tv.setTextColor(mContext.getResources().getColorStateList(R.color.auction_text_color_selector));
        }
        // 估价
        holder.evaluate_tv.setText("" + coll.getPrice());

        // Reattached on every bind, so the captured coll matches the row's current item.
        holder.edit_auction_price_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be set before the dialog opens, because its callback reads them
                // instead of the row.
                mCurrentCollection = coll;
                mCurrentPriceTv = (TextView) v;
                showInputDialog();
            }
        });
        return convertView;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. Every
     * message, whatever its what value, hides the keyboard.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Throws ClassCastException if mContext is not an Activity.
            CommonUtils.hideSoftKeybord((Activity) mContext);
        }
    };

    private void showInputDialog() {
        EditAuctionPriceDialogUtils.showEditDialog(mContext, new EditAuctionPriceDialogUtils.EditDialogDismissListener() {
            @Override
            public void onDialogEvents(String event_value, int event_tag) {
                // 延迟隐藏软键盘
                mHandler.sendEmptyMessageDelayed(0, 200);
                // Saving the price into the model lets later rebinds show it through the
                // start-price branch of getView.
                if (mCurrentCollection != null) {
                    mCurrentCollection.setStart_price(event_value);
                }
                if (mCurrentPriceTv != null) {
                    // 更新UI
                    mCurrentPriceTv.setText("竞购价:" + event_value);
                    mCurrentPriceTv.setBackgroundResource(R.drawable.red_round_selector);
                    mCurrentPriceTv.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }
        }, 3);
    }

    private class ViewHolder {
        ImageView auction_iv;
        TextView auction_name_tv;
        TextView edit_auction_price_tv;
        TextView evaluate_tv;
    }
}
