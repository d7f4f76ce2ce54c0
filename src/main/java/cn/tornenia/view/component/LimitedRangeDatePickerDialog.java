/*
 * DatePickerDialog whose picker only allows dates between minDate and maxDate, passed as epoch
 * milliseconds; both calendars are dereferenced, so neither may be null.
 */
package cn.tornenia.view.component;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * 只能选 minDate 到 maxDate 之间日期的日期选择对话框。
 */
public class LimitedRangeDatePickerDialog extends DatePickerDialog {

	public LimitedRangeDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, Calendar minDate, Calendar maxDate) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		getDatePicker().setMinDate(minDate.getTimeInMillis());
		getDatePicker().setMaxDate(maxDate.getTimeInMillis());
	}
}
