/*
 * Writes the hour and minute picked in a TimePickerDialog into the same calendar the date listener
 * fills, leaving the date untouched, and shows the time as HH:mm.
 */
package com.quabenor.android.activity.message;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.quabenor.android.util.DateUtils;

import java.util.Calendar;

class InterviewTimeListener implements TimePickerDialog.OnTimeSetListener {

	final NotifyInterviewActivity activity;

	InterviewTimeListener(final NotifyInterviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		// HOUR_OF_DAY takes the picker's 0-23 value, so 14 stays 14 rather than being read as a
		// 12-hour field.
		activity.calendar.set(Calendar.HOUR_OF_DAY, hour);
		activity.calendar.set(Calendar.MINUTE, minute);
		activity.timeView.setText(DateUtils.format("HH:mm", activity.calendar.getTime()));
	}

}
