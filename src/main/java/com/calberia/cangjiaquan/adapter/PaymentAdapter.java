/*
 * Shows payment methods as rows of icon, name and check state, all read from each Payment on every
 * bind. The selection is kept in the Payment objects, not in the adapter, so whoever changes
 * isSelected must call notifyDataSetChanged to redraw the rows.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.Payment;

import java.util.ArrayList;

/**
 * Rows of the checkout's payment methods: icon, name and a mark on the selected one.
 */
public class PaymentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Payment> mPayments;

	public PaymentAdapter(Context context, ArrayList<Payment> payments) {
		mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount always has a list to measure.
		mPayments = payments != null ? payments : new ArrayList<Payment>();
	}

	@Override
	public int getCount() {
		return mPayments.size();
	}

	@Override
	public Object getItem(int position) {
		return mPayments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_payment, parent, false);
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.pay_icon_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.pay_name_tv);
			holder.selectedChk = (CheckedTextView) convertView.findViewById(R.id.pay_chk);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Payment payment = mPayments.get(position);
		// The icon is looked up from the payment's type through Payment.getDefaultIcon, not from
		// any field of the row.
		holder.iconIv.setImageResource(Payment.getDefaultIcon(payment.getType()));
		holder.nameTv.setText(payment.getPayName());
		// setChecked runs on every bind, so a recycled row never keeps the mark of the method it
		// showed before.
		holder.selectedChk.setChecked(payment.isSelected());
		return convertView;
	}

	private static class ViewHolder {
		ImageView iconIv;
		TextView nameTv;
		CheckedTextView selectedChk;
	}
}
