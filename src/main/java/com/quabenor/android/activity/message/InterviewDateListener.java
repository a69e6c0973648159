/*
 * Writes the date picked in a DatePickerDialog into the activity's shared calendar and shows it in
 * the date view, keeping the hour and minute already stored there.
 */
package com.quabenor.android.activity.message;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.quabenor.android.util.DateUtils;

import java.util.Calendar;

class InterviewDateListener implements DatePickerDialog.OnDateSetListener {

	final NotifyInterviewActivity activity;

	InterviewDateListener(final NotifyInterviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		activity.calendar.set(Calendar.YEAR, year);
		// The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged.
		activity.calendar.set(Calendar.MONTH, month);
		activity.calendar.set(Calendar.DATE, day);
		activity.dateView.setText(DateUtils.format("yyyy年MM月dd日", activity.calendar.getTime()));
	}

}
