/*
 * Builds a dialog with a date picker and a 24-hour time picker, both set to now, and reports the
 * pick only when "sure" is tapped. The pick is reported as text to mDateListener and as
 * zero-padded hour and minute to mTimeListener. Either, both or neither listener may be set, and
 * each is only called if non-null. The layout comes from the context passed to showDateDialog.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.listener.OnDateSelectedListener;
import com.calberia.cangjiaquan.listener.OnTimeSelectedListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog. "Sure" reports the pick as CommonUtils.DATE_TIME_FORMAT text
 * ("yyyy-MM-dd HH:mm", the layout convertToTime2 writes), and the time as hour/minute/seconds.
 * The listeners are read when "sure" is tapped, so they may be set after showDateDialog.
 */
public class DateDialogUtils {

	private Context mContext;
	/**
	 * Gets the whole date and time as one string, or nothing if null.
	 */
	private OnDateSelectedListener mDateListener;
	/**
	 * Gets hour and minute separately, or nothing if null.
	 */
	private OnTimeSelectedListener mTimeListener;

	public DateDialogUtils(Context context) {
		mContext = context;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mDateListener = listener;
	}

	public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
		mTimeListener = listener;
	}

	public void showDateDialog(Context context) {
		View view = View.inflate(context, R.layout.util_dialog_date, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, which matches what DatePicker.init expects; no change
		// listener is needed because values are read on "sure".
		datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
		// A 24-hour view keeps the picker in line with the HH field of the reported text.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		view.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				if (mDateListener != null) {
					// getMonth() is zero-based, so index 2 is written as "03"; %02d pads hour 9
					// and minute 5 to "09" and "05".
					String date = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
							datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hour, minute);
					mDateListener.onDateSelected(date);
				}
				if (mTimeListener != null) {
					// The picker has no seconds, so seconds are always reported as "00".
					mTimeListener.onTimeSelected(String.format(Locale.CHINA, "%02d", hour),
							String.format(Locale.CHINA, "%02d", minute), "00");
				}
			}
		});
		// Cancel only closes the dialog; neither listener hears about it.
		view.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.dialog_in_out);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
