/*
 * Binds a list of Address entities into rows that show name, phone, and city plus street, and
 * marks one selected address by checking its checkbox. Tapping the checkbox records that address
 * as selected, which redraws the list through notifyDataSetChanged, and then tells the
 * default-address listener. Tapping edit opens AddAddressActivity in edit mode, with the address
 * in a Bundle. Tapping delete passes the address id to the delete listener. Both listeners are
 * optional and are read only at click time, so they can be set after the adapter is built.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.user.AddAddressActivity;
import com.calberia.cangjiaquan.entity.Address;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {
	private static final String TAG = "AddressListAdapter";

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Assigned by reference in the constructor, so changes the caller makes to this list appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Address> mAddresses;

	/**
	 * Compared with equals in getView, so a different Address instance counts as selected if
	 * Address.equals says so; null leaves every row unchecked.
	 */
	private Address mSelectedAdress;

	private DeleteAdressListener mDeleteAdressListener;

	private DefaultAdressListener mDefaultAdressListener;

	public void setOnDefaultAdressListener(DefaultAdressListener listener) {
		mDefaultAdressListener = listener;
	}

	public void setOnDeleteAdressListener(DeleteAdressListener listener) {
		mDeleteAdressListener = listener;
	}

	public AddressListAdapter(Context context, ArrayList<Address> addresses) {
		mContext = context;
		mAddresses = addresses;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mAddresses == null ? 0 : mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddresses == null ? null : mAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rootView = null;
		// Rows are only bound when position falls inside the list.
		if (mAddresses != null && !mAddresses.isEmpty()
				&& mAddresses.size() > position) {

			// A new row is inflated once and its child views are cached in the tag; a recycled row
			// reuses that cached holder instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				rootView = mInflater.inflate(R.layout.address_list_item, null);

				holder.nameTv = (TextView) rootView.findViewById(R.id.name_tv);
				holder.phoneTv = (TextView) rootView
						.findViewById(R.id.phone_tv);
				holder.addressTv = (TextView) rootView
						.findViewById(R.id.address_tv);
				holder.setDefaultChk = (CheckedTextView) rootView
						.findViewById(R.id.set_default_chk);
				holder.editTv = (TextView) rootView.findViewById(R.id.edit_tv);
				holder.deleteTv = (TextView) rootView
						.findViewById(R.id.delete_tv);

				rootView.setTag(holder);
			} else {
				rootView = convertView;
				holder = (ViewHolder) rootView.getTag();
			}

			final Address address = mAddresses.get(position);

			// The checked state is set both ways because a recycled row still carries the state of
			// the address it showed before.
			if (mSelectedAdress != null && mSelectedAdress.equals(address)) {
				holder.setDefaultChk.setChecked(true);
			} else {
				holder.setDefaultChk.setChecked(false);
			}

			// Listeners are rebound on every bind so a recycled row acts on the address now at
			// this position, captured through the final local.
			holder.setDefaultChk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection is stored and the redraw queued before the listener runs.
					setSelectedAdress(address);
					if (mDefaultAdressListener != null) {
						mDefaultAdressListener.onSetDefaultAddress(address);
					}
				}
			});

			holder.editTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_edit_mode", true);
					bundle.putSerializable("address", address);
					CommonUtils.launchActivity(mContext,
							AddAddressActivity.class, bundle);
				}
			});

			holder.deleteTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeleteAdressListener != null) {
						mDeleteAdressListener.onDeleteAddress(address.getId());
					}
				}
			});

			// Appending "" converts the value to a String, so a null name or phone shows as the
			// text null.
			holder.nameTv.setText(address.getName() + "");
			holder.phoneTv.setText(address.getPhone() + "");
			// City and street are joined with no separator.
			holder.addressTv.setText(address.getCity() + address.getStreet());
		}

		return rootView;
	}

	public void setSelectedAdress(Address address) {
		mSelectedAdress = address;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView nameTv;
		TextView phoneTv;
		TextView addressTv;
		CheckedTextView setDefaultChk;
		TextView editTv;
		TextView deleteTv;
	}

	public interface DefaultAdressListener {
		public void onSetDefaultAddress(Address defaultAdress);
	}

	public interface DeleteAdressListener {
		public void onDeleteAddress(String addressId);
	}

}
