/*
 * Lets the user pick a reminder offset in days, or a time of day, on wheel pickers and returns the
 * choice as an activity result. The caller passes EXTRA_SELECTED_WHEEL_PICKER: TYPE_DATE shows the
 * day-offset wheel, and any other value except the -1 default shows the hour and minute wheels.
 * Each wheel's listener keeps the selected label in a field that setup seeds first. The OK buttons
 * send that label back under EXTRA_VALUE_ITEM_PICKER, with the day index under
 * EXTRA_POSITION_ITEM_DATE_PICKER, and a handled click then finishes the screen.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;

import com.aigestudio.wheelpicker.WheelPicker;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;

public class ReminderOptionActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String LOG_TAG = ReminderOptionActivity.class.getSimpleName();

	/**
	 * Only TYPE_DATE is compared anywhere; every other value except -1 gets the time layout.
	 */
	public static final int TYPE_DATE = 8;
	public static final int TYPE_TIME = 9;

	private int reminderType = -1;

	private View rootLayout;

	private View dateLayout;
	private View timeLayout;

	private WheelPicker datePicker;
	private WheelPicker hourPicker;
	private WheelPicker minutePicker;

	private View cancelDateButton;
	private View okDateButton;

	private View cancelTimeButton;
	private View okTimeButton;

	private String selectedDate;
	private String selectedHour;
	private String selectedMinute;
	/**
	 * Stays -1 until initDatePicker sets it to 1, and is sent with time results as well as date
	 * results.
	 */
	private int selectedDateIndex = -1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_option);
		readExtras();
		// Without a type extra a toast appears and setup stops, so no views are bound and no
		// result is ever set.
		if (reminderType == -1) {
			showPickerError();
			return;
		}

		bindViews();
		setClickListeners();

		setupPickers();
		showDateLayout(reminderType == TYPE_DATE);
	}

	private void setupPickers() {
		styleWheelPicker(datePicker);
		styleWheelPicker(hourPicker);
		styleWheelPicker(minutePicker);

		initDatePicker();
		initHourPicker();
		initMinutePicker();
	}

	/**
	 * Labels run "00" to "59", so a list index equals its minute value. Example: a current minute
	 * of "07" parses to 7 and selects the item "07".
	 */
	private void initMinutePicker() {
		ArrayList<String> minutes = new ArrayList<>();
		for (int i = 0; i <= 59; ++i) {
			if (i < 10) {
				minutes.add("0" + i);
			} else {
				minutes.add(i + "");
			}
		}

		minutePicker.setData(minutes);

		String selectedMinute = DateFormatter.format(AppUtils.getCurrentDate().getTime(), "mm");
		int selectedMinuteIndex = AppUtils.safeParseInt(selectedMinute);
		minutePicker.setSelectedItemPosition(selectedMinuteIndex);
		this.selectedMinute = minutes.get(selectedMinuteIndex);
	}

	/**
	 * Same scheme for hours 0 to 23: "HH" of the current time, such as "14", selects index 14.
	 */
	private void initHourPicker() {
		ArrayList<String> hours = new ArrayList<>();
		for (int i = 0; i <= 23; ++i) {
			if (i < 10) {
				hours.add("0" + i);
			} else {
				hours.add(i + "");
			}
		}

		hourPicker.setData(hours);

		String selectedHour = DateFormatter.format(AppUtils.getCurrentDate().getTime(), "HH");
		int selectedHourIndex = AppUtils.safeParseInt(selectedHour);
		hourPicker.setSelectedItemPosition(selectedHourIndex);
		this.selectedHour = hours.get(selectedHourIndex);
	}

	/**
	 * Builds 15 entries: index 0 is the same-day label, 1 uses the singular day-before text, and 2
	 * to 14 read as "n" plus the plural text. The default is index 1, so an untouched OK returns
	 * the one-day-before label.
	 */
	private void initDatePicker() {
		ArrayList<String> days = new ArrayList<>();
		for (int i = 0; i <= 14; ++i) {
			String item;
			if (i == 0) {
				item = getString(R.string.same_day);
			} else if (i <= 1) {
				item = i + " " + getResources().getString(R.string.day_before);
			} else {
				item = i + " " + getResources().getString(R.string.days_before);
			}
			days.add(item);
		}
		datePicker.setData(days);

		Logger.debug(LOG_TAG, "reinit date picker");
		int selectedDateIndex = 1;
		datePicker.setSelectedItemPosition(selectedDateIndex);
		this.selectedDateIndex = selectedDateIndex;
		selectedDate = days.get(selectedDateIndex);
	}

	private void styleWheelPicker(WheelPicker wheelPicker) {
		wheelPicker.setSelectedItemTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
		wheelPicker.setItemTextColor(ContextCompat.getColor(this, R.color.colorSubText));
		// Three visible rows give one item above and one below the selection.
		wheelPicker.setVisibleItemCount(3);
	}

	private void setClickListeners() {
		rootLayout.setOnClickListener(this);
		cancelDateButton.setOnClickListener(this);
		okDateButton.setOnClickListener(this);
		cancelTimeButton.setOnClickListener(this);
		okTimeButton.setOnClickListener(this);

		datePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int position) {
				// Every item set on these wheels is a String, so this check passes for the data
				// built here.
				if (data instanceof String) {
					selectedDate = (String) data;
					selectedDateIndex = position;
				}
			}
		});

		hourPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int position) {
				if (data instanceof String) {
					selectedHour = (String) data;
				}
			}
		});

		minutePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int position) {
				if (data instanceof String) {
					selectedMinute = (String) data;
				}
			}
		});
	}

	private void showPickerError() {
		Toast.makeText(this, getString(R.string.cannot_show_wheel_picker), Toast.LENGTH_SHORT).show();
	}

	private void readExtras() {
		Intent intent = getIntent();
		reminderType = intent.getIntExtra(AppConstants.EXTRA_SELECTED_WHEEL_PICKER, -1);
	}

	private void bindViews() {
		rootLayout = findViewById(R.id.layout_reminder_option);

		dateLayout = findViewById(R.id.layout_date_selector);
		timeLayout = findViewById(R.id.layout_time_selector);

		datePicker = (WheelPicker) findViewById(R.id.wheel_picker_date);
		hourPicker = (WheelPicker) findViewById(R.id.wheel_picker_hour);
		minutePicker = (WheelPicker) findViewById(R.id.wheel_picker_minute);

		cancelDateButton = findViewById(R.id.btn_cancel);
		okDateButton = findViewById(R.id.btn_ok);

		cancelTimeButton = findViewById(R.id.btn_cancel_time);
		okTimeButton = findViewById(R.id.btn_ok_time);
	}


	private void showDateLayout(boolean showDate) {
		dateLayout.setVisibility(showDate ? View.VISIBLE : View.GONE);
		timeLayout.setVisibility(showDate ? View.GONE : View.VISIBLE);
	}

	/**
	 * OK on the date layout returns the day label. OK on the time layout joins the padded labels,
	 * for example "07" and "05" into "07:05". Root and cancel clicks fall through and only close
	 * the screen with no result set, which the caller receives as RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
			case R.id.btn_ok:
				returnSelectedValue(selectedDate);
				break;
			case R.id.btn_ok_time:
				String selectedTime = selectedHour + ":" + selectedMinute;
				returnSelectedValue(selectedTime);
				break;
		}
		if (vId != -1) {
			closeScreen();
		}
	}

	/**
	 * Only sets the result; onClick finishes the screen right after.
	 */
	private void returnSelectedValue(String value) {
		Intent intent = new Intent();
		intent.putExtra(AppConstants.EXTRA_VALUE_ITEM_PICKER, value);
		intent.putExtra(AppConstants.EXTRA_POSITION_ITEM_DATE_PICKER, selectedDateIndex);
		setResult(RESULT_OK, intent);
	}

	public void closeScreen() {
		finish();
	}
}
