/*
 * Shows a date picker and a time picker inside the shared dialog layout and turns their values
 * into a Calendar that becomes the dialog's result. The constructor takes either a DateTimeType or
 * a DefaultTime and leaves the other null. That choice decides which picker is hidden and which
 * result fields come from the pickers rather than from fixed values. onSaveInstanceState writes
 * the state, and restoreState reads it back in both onCreate and onCreateView. Before onCreateView
 * runs, the getters fall back to the initial calendar.
 */
package action.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.c2s.formlib.model.items.DateTimeDesc.DateTimeType;
import com.c2s.formlib.model.items.TimeDesc.DefaultTime;
import com.c2s.formlib.model.items.TimeDesc.DisplayTimeMode;

import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeDialogFragment extends BaseActionDialogFragment
{
	private Calendar initialCalendar;
	private DateTimeType dateTimeType;
	private DefaultTime defaultTime;
	private DisplayTimeMode displayTimeMode;
	private DatePicker datePicker;
	private TimePicker timePicker;	
	private Date minDate, maxDate;		
	
	public DateTimeDialogFragment()
	{		
	}

	@SuppressLint("ValidFragment")
	public DateTimeDialogFragment(Calendar initDate, String title, Object type, Object displayTimeMode)
	{
		// Any type that is not a DateTimeType is cast to DefaultTime, so another class throws
		// ClassCastException.
		boolean dateTime = type instanceof DateTimeType;		
		this.initialCalendar = initDate;
		this.title = title;	
		if (dateTime) {
			this.dateTimeType = (DateTimeType)type;
			defaultTime = null;
		}
		else{
			this.defaultTime = (DefaultTime)type;
			dateTimeType = null;
		}
		this.displayTimeMode = (DisplayTimeMode) displayTimeMode;
	}
	
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) return;				
		// -1 is the value onSaveInstanceState writes when there is no initial calendar.
		long c = savedInstanceState.getLong(KEY_INITIAL);
		if (c != -1)
		{
			initialCalendar = Calendar.getInstance();
			initialCalendar.setTimeInMillis(c);
		}
		else initialCalendar = null;
		
		this.title = savedInstanceState.getString(KEY_CURRENT_TITLE);
		// onSaveInstanceState writes these keys only for non-null fields, so a missing key reads as -1.
		this.dateTimeType = DateTimeType.fromKey(savedInstanceState.getInt(KEY_TYPE, -1));
		this.defaultTime = DefaultTime.fromKey(savedInstanceState.getInt(KEY_DEFAULT, -1));		
		// This key has no fallback because onSaveInstanceState writes it on every save.
		this.displayTimeMode = DisplayTimeMode.fromKey(savedInstanceState.getInt(KEY_DISPLAY_TIME_MODE));
	}
	
	@Override
	protected Object buildResultData() {
		return getSelectedCalendar();
	}

	/**
	 * getHour, getMinute, getDay, getMonth and getYear share one order: read the picker once
	 * onCreateView has found it, else read the initial calendar, else return -1.
	 */
	public int getHour()
	{
		if (timePicker == null && initialCalendar != null)
			return initialCalendar.get(Calendar.HOUR_OF_DAY);

        if (timePicker != null) {
            return timePicker.getCurrentHour();
        }

		return -1;
	}

	public int getMinute()
	{
		if (timePicker == null && initialCalendar != null)
			return initialCalendar.get(Calendar.MINUTE);

        if (timePicker != null) {
            return timePicker.getCurrentMinute();
        }
		return -1;
	}

	public int getDay()
	{
		if (datePicker == null && initialCalendar != null)
			return initialCalendar.get(Calendar.DAY_OF_MONTH);
		if (datePicker != null)
			return datePicker.getDayOfMonth();
		return -1;
	}

	/**
	 * The month is zero-based from both sources, so January is 0 and December is 11.
	 */
	public int getMonth()
	{
		if (datePicker == null && initialCalendar != null)
			return initialCalendar.get(Calendar.MONTH);
		if (datePicker != null)
			return datePicker.getMonth();
		return -1;
	}

	/**
	 * Date and DateTime take the day, month and year from the pickers in the default time zone;
	 * other types use 1 January 1970 in DateUtils.localTimeZone(). The time comes from the pickers
	 * for DateTime, or for DefaultTime Undef or Now; otherwise it is 00:00. With DefaultTime.Now
	 * and 14:30 on the picker, the result is 1970-01-01 14:30:00.000. With DateTimeType.Date,
	 * defaultTime is null, so the result is the picked day at midnight.
	 */
	public Calendar getSelectedCalendar()
	{
		int day, month, year, hour, min;
		Calendar cal;		
		
		if (dateTimeType == DateTimeType.DateTime || dateTimeType == DateTimeType.Date)
		{			
			day = getDay();
			month = getMonth();
			year = getYear();				
			cal = Calendar.getInstance();
		}
		else {
			year = 1970;
			month = 0; // January
			day = 1;	
			cal = Calendar.getInstance(DateUtils.localTimeZone());
		}
			
		if (dateTimeType == DateTimeType.DateTime || 
				(defaultTime == DefaultTime.Undef || defaultTime == DefaultTime.Now)) {
			hour = getHour();
			min = getMinute();
		}
		else {
			hour=0;
			min=0;
		}
		// Seconds and milliseconds are zeroed, so two selections of the same minute give equal
		// Calendars.
		cal.set(year,month,day, hour, min, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public int getYear()
	{
		if (datePicker == null && initialCalendar != null)
			return initialCalendar.get(Calendar.YEAR);
		if (datePicker != null)
			return datePicker.getYear();
		return -1;
	}

	/**
	 * Min and max dates take effect only in onCreateView and are not written to the saved state,
	 * so set them before the view is created.
	 */
	public void setMaxDate(Date d)
	{
		this.maxDate = d;
	}

	public void setMinDate(Date d)
	{
		this.minDate = d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View top_view = inflater.inflate(LayoutRes.DIALOG_BASE, null);
		top_view.setContentDescription("formlib_dialog_cri");

        ViewGroup dialogView = (ViewGroup) top_view.findViewById(ResourceIds.CONTENT_CONTAINER);

        // With a null Bundle this returns at once, so the values set by the constructor stay.
        restoreState(savedInstanceState);
		// Show time pickers
		if (displayTimeMode == DisplayTimeMode.Clock)
            inflater.inflate(LayoutRes.CLOCK_TIME_PICKER, dialogView);
		else if (displayTimeMode == DisplayTimeMode.Spinner)
            inflater.inflate(LayoutRes.SPINNER_TIME_PICKER, dialogView);
		// When there is no initial calendar, the current local date and time seed both pickers.
		Calendar c = Calendar.getInstance(Locale.getDefault());

		// instantiate widgets		 	
		datePicker = (DatePicker) dialogView.findViewById(ResourceIds.DATE_PICKER);
		timePicker = (TimePicker) dialogView.findViewById(ResourceIds.TIME_PICKER);

		//	update UI
		int d, m, y;
		if (initialCalendar != null) {
			y = initialCalendar.get(java.util.Calendar.YEAR);
			m = initialCalendar.get(java.util.Calendar.MONTH);
			d = initialCalendar.get(Calendar.DAY_OF_MONTH);			
		}
		else {
			y = c.get(java.util.Calendar.YEAR);
			m = c.get(java.util.Calendar.MONTH);
			d = c.get(Calendar.DAY_OF_MONTH);			
		}

		datePicker.updateDate(y, m, d);
		if (minDate != null) datePicker.setMinDate(minDate.getTime());
		if (maxDate != null) datePicker.setMaxDate(maxDate.getTime());

		// The time picker always uses the 24-hour view, whatever the device setting.
		timePicker.setIs24HourView(true);		

		if (initialCalendar != null)
		{
            timePicker.setCurrentHour(initialCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initialCalendar.get(Calendar.MINUTE));
		}
		else
		{
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		}

		// Only Date hides the time picker; DateTime keeps both pickers.
		if (dateTimeType != null) {
			switch (dateTimeType) {
				case Date:
					timePicker.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
		else {
			// Undef falls through to Now, so both hide the date picker; any other DefaultTime
			// leaves both pickers shown.
			switch (defaultTime)
			{
				case Undef:
					datePicker.setVisibility(View.GONE);
				case Now:
					datePicker.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}

		bindCommonButtons(top_view);
		// the shared layout's Cancel and Confirm are the validation dialog's: nothing here handles them
		top_view.findViewById(ResourceIds.CANCEL_BUTTON).setVisibility(View.GONE);
		top_view.findViewById(ResourceIds.CONFIRM_BUTTON).setVisibility(View.GONE);

		return top_view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (defaultTime != null)
			outState.putInt(KEY_DEFAULT, defaultTime.getKey());
		if (dateTimeType != null)
			outState.putInt(KEY_TYPE, dateTimeType.getKey());
		outState.putLong(KEY_INITIAL, (initialCalendar != null) ?
				initialCalendar.getTimeInMillis() : -1);
		outState.putString(KEY_CURRENT_TITLE, title);		
		outState.putInt(KEY_DISPLAY_TIME_MODE, displayTimeMode.getKey());
	}

	public static final String KEY_INITIAL ="datetime_initial_date";
	public static final String KEY_DEFAULT = "time_type", 
		KEY_TYPE = "datetime_type", 
		KEY_DISPLAY_TIME_MODE = "display_time_mode";
	static final String KEY_CURRENT_TITLE = "datetime_title";
}
