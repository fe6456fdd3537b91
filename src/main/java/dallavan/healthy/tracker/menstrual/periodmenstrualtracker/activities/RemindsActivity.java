/*
 * Lets the user turn four kinds of reminder on or off and schedule them as exact alarms that start
 * AlarmDayService. Toggling a switch on records its type in reminderType, persists the switch
 * state through PrefsManager and opens a setup panel. The panel holds a days-before count, a time
 * and a notification text, mirrored into reminderDetails. Pressing done walks the alerts from
 * ReminderCache and sets one alarm per future date, keyed by a per-type id base plus the alert's
 * index. Toggling off, or backing out of the panel, cancels alarms under those same ids.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MonthCalendar;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PeriodDates;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.ReminderCache;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Alert;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ReminderInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.services.AlarmDayService;

import com.ads.loader.FullAdLoader;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Single screen with the switch list and a setup panel that is shown or hidden in place rather
 * than opened as a separate screen.
 */
public class RemindsActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = RemindsActivity.class.getSimpleName();

	private View reminderSetupLayout;

	private View backRemindsButton;
	private View addMedicineButton;
	private View doneButton;
	private View backReminderButton;
	private TextView scheduleView;
	private TextView notificationsView;
	private TextView timeView;
	private Switch periodSwitch;
	private Switch inputPeriodSwitch;
	private Switch fertileSwitch;
	private Switch ovulationSwitch;

	private TextView describePeriodText;
	private TextView describeInputText;
	private TextView describeFertileText;
	private TextView describeOvulationText;
	private TextView reminderTitleText;

	/**
	 * Which picker was last opened, so onActivityResult knows whether the result is a date or a
	 * time; -1 means none yet.
	 */
	private int selectedPicker = -1;
	/**
	 * Key of the switch last toggled, or "" before any toggle; notificationIdBase,
	 * computeReminderDate, setReminderDays and turnOffReminder all branch on it.
	 */
	private String reminderType = "";
	/**
	 * Days-before counts per reminder type; resetDays sets all of them back to 1.
	 */
	private int periodDays = 1;
	private int inputPeriodDays = 1;
	private int fertileDays = 1;
	private int ovulationDays = 1;
	/**
	 * Values the setup panel currently shows; scheduleAllNotifications reads time and text from
	 * here, not from the views.
	 */
	private ReminderInfo reminderDetails = new ReminderInfo();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminds);
		showAd();
		bindViews();
		bindListeners();
		// Listeners are bound before this, so restoring a saved true state fires
		// setReminderEnabled as if the user had toggled it; a restored false on an unchecked
		// switch fires nothing.
		restoreSwitches();
		// Hides the panel that any restored switch may have just opened through its listener.
		setSetupVisible(false);
	}

	private void showAd() {
		// Shows the full-screen ad on roughly every second visit
		if (System.currentTimeMillis() % 2 == 0){
			FullAdLoader.with(getApplicationContext()).setAutoShow(true).setAdUnitId(getString(R.string.full_admob)).setShowOnce(true).load();
		}

	}

	private void restoreSwitches() {
		// Each switch defaults to off when no value has been saved under its key.
		boolean isPeriodReminder = PrefsManager.getInstance().getBoolean(AppConstants.EXTRA_PERIOD_REMINDER, false);
		periodSwitch.setChecked(isPeriodReminder);
		boolean isInputPeriodReminder = PrefsManager.getInstance().getBoolean(
				AppConstants.EXTRA_INPUT_PERIOD_REMINDER, false);
		inputPeriodSwitch.setChecked(isInputPeriodReminder);
		boolean isFertileReminder = PrefsManager.getInstance().getBoolean(AppConstants.EXTRA_FERTILE_REMINDER,
				false);
		fertileSwitch.setChecked(isFertileReminder);
		boolean isOvulationReminder = PrefsManager.getInstance().getBoolean(
				AppConstants.EXTRA_OVULATION_REMINDER, false);
		ovulationSwitch.setChecked(isOvulationReminder);
	}

	private void bindListeners() {
		backRemindsButton.setOnClickListener(this);
		addMedicineButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		backReminderButton.setOnClickListener(this);
		scheduleView.setOnClickListener(this);
		notificationsView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		periodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setReminderEnabled(AppConstants.EXTRA_PERIOD_REMINDER, isChecked);
			}
		});
		inputPeriodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setReminderEnabled(AppConstants.EXTRA_INPUT_PERIOD_REMINDER, isChecked);
			}
		});
		fertileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setReminderEnabled(AppConstants.EXTRA_FERTILE_REMINDER, isChecked);
			}
		});
		ovulationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setReminderEnabled(AppConstants.EXTRA_OVULATION_REMINDER, isChecked);
			}
		});
	}

	/**
	 * Central handler for all four switches: on, it shows the setup panel with a default text;
	 * off, it cancels this type's alarms and resets the day counts; either way the new state is
	 * saved under the type key.
	 */
	private void setReminderEnabled(String reminderType, boolean isChecked) {

		// Must be set first, because the cancel path and later id and date lookups read the field,
		// not the parameter.
		this.reminderType = reminderType;
		String text;
		switch (reminderType) {
		case AppConstants.EXTRA_PERIOD_REMINDER:
			if (isChecked) {
				// Counts below 1 are shown as 0 days.
				int days = periodDays >= 1 ? periodDays : 0;
				text = formatDaysText(getString(R.string.period), days);
				Logger.debug(TAG, "EXTRA_PERIOD_REMINDER=" + days);
				showReminderSummary(getString(R.string.period_reminder), text);
			} else {
				// Cancels only this type's id range, but resetDays clears the counts of every
				// type.
				cancelReminders();
			}
			updatePeriodText(isChecked);
			break;
		case AppConstants.EXTRA_INPUT_PERIOD_REMINDER:
			if (isChecked) {
				showReminderSummary(getString(R.string.period_input_reminder),
						getString(R.string.forget_input_period));
			} else {
				describeInputText.setText(getString(R.string.remind_me_to_input_period));
				cancelReminders();
			}
			break;
		case AppConstants.EXTRA_FERTILE_REMINDER:
			if (isChecked) {
				int days = fertileDays >= 1 ? fertileDays : 0;
				text = formatDaysText(getString(R.string.fertile), days);
				Logger.debug(TAG, "EXTRA_FERTILE_REMINDER=" + days);
				showReminderSummary(getString(R.string.fertility_reminder), text);
			} else {
				cancelReminders();
			}
			updateFertileText(isChecked);
			break;
		case AppConstants.EXTRA_OVULATION_REMINDER:
			if (isChecked) {
				int days = ovulationDays >= 1 ? ovulationDays : 0;
				text = formatDaysText(getString(R.string.ovulation), days);
				Logger.debug(TAG, "EXTRA_OVULATION_REMINDER=" + days);
				showReminderSummary(getString(R.string.ovulation_reminder), text);
			} else {
				cancelReminders();
			}
			updateOvulationText(isChecked);
			break;
		}
		PrefsManager.getInstance().setBoolean(reminderType, isChecked);
	}

	/**
	 * Cancels alarms before resetting counts; cancellation depends only on reminderType and the
	 * cache size, not on the counts.
	 */
	private void cancelReminders() {
		cancelAlarms();
		resetDays();
	}

	private void resetDays() {
		periodDays = 1;
		inputPeriodDays = 1;
		fertileDays = 1;
		ovulationDays = 1;
	}

	/**
	 * Rebuilds the same ids scheduleAllNotifications uses (base plus list index), so with three
	 * cached alerts and the fertile type it cancels 200, 201 and 202.
	 */
	private void cancelAlarms() {
		List<Alert> list = ReminderCache.loadReminders();
		Logger.debug(TAG, "cancelAllAlarmDays list reminders=" + list.size());
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				int idNoti = this.notificationIdBase() + i;
				if (idNoti != -1) {
					cancelAlarm(idNoti);
				}
			}
		}
	}

	/**
	 * Singular unit for 0 and 1, plural above; e.g. 3 gives "<who> <expected> 3 <days>".
	 */
	private String formatDaysText(String byWho, int days) {
		return byWho + " " + getString(R.string.menstrual_expected) + " " + days + " "
				+ (days <= 1 ? getString(R.string.day) : getString(R.string.days));
	}

	private void updateOvulationText(boolean isChecked) {
		if (isChecked) {
			ItemAccount account = AccountStore.getActiveAccount();
			if (account != null) {
				Date today = Calendar.getInstance().getTime();
				Date periodStartDate = new Date(account.startDate);
				// Ovulation is counted as 14 days after the start date. If getDaysBetween gives 5,
				// the text shows 9 days. Results below 1 show as 0.
				int days = PeriodDates.OVULATION_DAY - DateFormatter.getDaysBetween(periodStartDate.getTime(), today.getTime());
				// Keeps a date already past from showing a negative count.
				days = days < 1 ? 0 : days;
				String text = formatDaysText(getString(R.string.ovulation), days);
				describeOvulationText.setText(text);
			}
		} else {
			describeOvulationText.setText(getString(R.string.remind_me_before_ovulation));
		}
	}

	private void updateFertileText(boolean isChecked) {
		if (isChecked) {
			ItemAccount account = AccountStore.getActiveAccount();
			if (account != null) {
				Date today = Calendar.getInstance().getTime();
				Date periodStartDate = new Date(account.startDate);
				// The fertile window is counted as 8 days after the start date. If getDaysBetween
				// gives 3, the text shows 5 days left.
				int days = 8 - DateFormatter.getDaysBetween(periodStartDate.getTime(), today.getTime());
				days = days < 1 ? 0 : days;
				String text = buildNextText(getString(R.string.fertile), days);
				describeFertileText.setText(text);
			}
		} else {
			describeFertileText.setText(getString(R.string.remind_me_before_fertile_days));
		}
	}

	/**
	 * Same clamp rule as formatDaysText, but worded as "next <who> - N day(s) left".
	 */
	private String buildNextText(String byWho, int days) {
		return getString(R.string.next) + " " + byWho + " - " + days + " "
				+ (days <= 1 ? getString(R.string.day_left) : getString(R.string.days_left));
	}

	private void updatePeriodText(boolean isChecked) {
		if (isChecked) {
			ItemAccount account = AccountStore.getActiveAccount();
			if (account != null) {
				Date today = Calendar.getInstance().getTime();
				Date periodStartDate = new Date(account.startDate);
				// The next period is one cycle after the start date. With a cycle of 28 and
				// getDaysBetween 10, the text shows 18 days.
				int days = account.cycle - DateFormatter.getDaysBetween(periodStartDate.getTime(), today.getTime());
				days = days < 1 ? 0 : days;
				String text = formatDaysText(getString(R.string.period), days);
				describePeriodText.setText(text);
			}
		} else {
			describePeriodText.setText(getString(R.string.remind_me_before_period_comes));
		}
	}

	/**
	 * Fills the setup panel for a freshly toggled switch and captures it into reminderDetails; the
	 * time defaults to the current clock time.
	 */
	private void showReminderSummary(String title, String notificationContent) {
		// Resets counts first, so every newly opened panel starts at one day before regardless of
		// earlier picks.
		resetDays();
		reminderTitleText.setText(title);
		int days = periodDays >= 1 ? periodDays : 0;
		if (days == 0) {
			scheduleView.setText("0 " + getString(R.string.day_before));
		} else {
			String text = days <= 1 ? days + " " + getResources().getString(R.string.day_before)
					: days + " " + getResources().getString(R.string.days_before);
			scheduleView.setText(text);
		}
		notificationsView.setText("" + notificationContent);
		setSetupVisible(true);
		Date date = Calendar.getInstance().getTime();
		// Uses the default locale, so the AM/PM marker text depends on the device language.
		SimpleDateFormat df12 = new SimpleDateFormat("hh:mm aa");
		String convertTime = df12.format(date.getTime());
		System.out.println("time in 12 hour format : " + convertTime);
		String useTime;
		// When the formatted text contains this marker, only the marker is removed and the 12-hour
		// digits are kept.
		if (convertTime.contains("SA")) {
			useTime = convertTime.replace(" SA", "");
		} else {
			SimpleDateFormat formate12to24 = new SimpleDateFormat("hh:mm aa");
			SimpleDateFormat formate24 = new SimpleDateFormat("HH:mm");
			try {
				// Reparses the 12-hour text into 24-hour form, e.g. "02:30 PM" becomes "14:30",
				// which scheduleAllNotifications later splits on the colon.
				useTime = formate24.format(formate12to24.parse(convertTime));
				System.out.println("time in 24 hour format : " + useTime);
			} catch (ParseException e) {
				e.printStackTrace();
				// On a parse failure the time view and reminderDetails are left unchanged.
				return;
			}
		}
		timeView.setText("" + useTime);
		saveReminderDetails();
	}

	/**
	 * Copies what the panel shows so scheduling works even if the user changes nothing.
	 */
	private void saveReminderDetails() {
		reminderDetails.schedule = scheduleView.getText().toString();
		reminderDetails.time = timeView.getText().toString();
		reminderDetails.noti = notificationsView.getText().toString();
	}

	public void setSetupVisible(boolean visible) {
		reminderSetupLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void bindViews() {
		scheduleView = (TextView) findViewById(R.id.tv_schedule);
		notificationsView = (TextView) findViewById(R.id.tv_notifications);
		timeView = (TextView) findViewById(R.id.tv_time);
		doneButton = findViewById(R.id.btn_done_reminder);
		backReminderButton = findViewById(R.id.btn_back_reminder);
		reminderTitleText = (TextView) findViewById(R.id.tv_reminder_title);
		reminderSetupLayout = findViewById(R.id.layout_reminder_setup);
		backRemindsButton = findViewById(R.id.btn_back_reminds);
		addMedicineButton = findViewById(R.id.btn_add_medicine);
		periodSwitch = (Switch) findViewById(R.id.switch_period);
		inputPeriodSwitch = (Switch) findViewById(R.id.switch_input_period);
		fertileSwitch = (Switch) findViewById(R.id.switch_fertile);
		ovulationSwitch = (Switch) findViewById(R.id.switch_ovulation);
		describePeriodText = (TextView) findViewById(R.id.tv_describe_1);
		describeInputText = (TextView) findViewById(R.id.tv_describe_2);
		describeFertileText = (TextView) findViewById(R.id.tv_describe_3);
		describeOvulationText = (TextView) findViewById(R.id.tv_describe_4);
	}

	@Override
	public void onClick(View v) {
		// Schedule and time open ReminderOptionActivity; the notification text opens an in-place
		// dialog.
		switch (v.getId()) {
		case R.id.tv_schedule:
			openPicker(ReminderOptionActivity.TYPE_DATE);
			break;
		case R.id.tv_notifications:
			showNameDialog();
			break;
		case R.id.tv_time:
			openPicker(ReminderOptionActivity.TYPE_TIME);
			break;
		case R.id.btn_done_reminder:
			// Alarms are scheduled from the current panel values before the panel is hidden; the
			// switch stays on.
			this.scheduleAllNotifications();
			setSetupVisible(false);
			break;
		case R.id.btn_back_reminder:
			cancelSetup();
			break;
		case R.id.btn_back_reminds:
			closeActivity();
			break;
		}
	}

	/**
	 * Returns whether at least one alarm was set or the cached list was non-empty; nothing happens
	 * unless the time has exactly one colon.
	 */
	private boolean scheduleAllNotifications() {
		boolean alertExists = false;
		Logger.debug(TAG, "lauchNotification: " + reminderDetails.toString());

		String timeString = this.reminderDetails.time;
		// Expects "HH:mm", e.g. "14:30" splits into hour 14 and minute 30.
		if (timeString != null && timeString.contains(":")) {
			String[] s = timeString.split(":");
			if (s.length == 2) {
				List<Alert> list = ReminderCache.loadReminders();
				Logger.debug(TAG, "list reminders=" + list.size());
				if (list != null && list.size() > 0) {
					// Marked true as soon as any alert is cached; setAlarm results then overwrite
					// it per alert.
					alertExists = true;
					for (int i = 0; i < list.size(); i++) {
						Alert alert = list.get(i);
						Logger.debug(TAG, "remind " + i + ": " + alert.toString());
						// Null when this type has no date in the alert or the reminder day is not
						// in the future; such alerts get no alarm.
						Date reminderDate = computeReminderDate(alert);
						if (reminderDate != null) {
							String noti = this.reminderDetails.noti;
							int hour = AppUtils.safeParseInt(s[0]);
							int minute = AppUtils.safeParseInt(s[1]);
							Logger.debug(TAG, "ALEART AT: reminderDate=" + reminderDate + "_hour=" + hour
									+ "_minute=" + minute + "_notification=" + noti);
							// The alert's position in the cache becomes part of its alarm id, e.g.
							// the ovulation type with i = 4 gives 304.
							int idNoti = this.notificationIdBase() + i;
							// A blank notification text schedules nothing.
							if (idNoti != -1 && noti != null && !noti.trim().equals("")) {
								alertExists = setAlarm(idNoti, reminderDate, hour, minute, noti);
							}
						}
					}
				}
			}
		}
		return alertExists;
	}

	/**
	 * Ids are spaced 1, 100, 200 and 300 so each type's alarms use their own range; -1 is returned
	 * when reminderType is "" or unknown.
	 */
	private int notificationIdBase() {
		int index;
		switch (reminderType) {
		case AppConstants.EXTRA_PERIOD_REMINDER:
			index = 1;
			break;
		case AppConstants.EXTRA_INPUT_PERIOD_REMINDER:
			index = 100;
			break;
		case AppConstants.EXTRA_FERTILE_REMINDER:
			index = 200;
			break;
		case AppConstants.EXTRA_OVULATION_REMINDER:
			index = 300;
			break;
		default:
			index = -1;
			break;
		}
		return index;
	}

	private void showExceededToast() {
		Toast.makeText(this, getString(R.string.alert_exceeds), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Picks this type's date string from the alert and moves it back by the chosen days-before
	 * count; the input-period type has no date here and yields null.
	 */
	private Date computeReminderDate(Alert alert) {
		int numOfDaysLeft = -1;
		String dateInString = null;
		switch (reminderType) {
		case AppConstants.EXTRA_PERIOD_REMINDER:
			dateInString = alert.period;
			numOfDaysLeft = periodDays;
			break;
		case AppConstants.EXTRA_FERTILE_REMINDER:
			dateInString = alert.fertile;
			numOfDaysLeft = fertileDays;
			break;
		case AppConstants.EXTRA_OVULATION_REMINDER:
			dateInString = alert.ovulation;
			numOfDaysLeft = ovulationDays;
			break;
		}
		Logger.debug(TAG, "numOfDaysLeft=" + numOfDaysLeft + "_dateInString=" + dateInString);

		Date reminderDate = null;
		if (dateInString != null) {
			// The 1l factor makes the product long, so large counts can't overflow int; 3 days
			// subtracts 259,200,000 ms.
			long newDateAsLong = DateFormatter.parse(dateInString, "EEE, d MMM yyyy") - (numOfDaysLeft * 1l * 24 * 60 * 60 * 1000);
			Date today = AppUtils.getCurrentDate();
			boolean isAfterDay = DateFormatter.isAfterDay(new Date(newDateAsLong), today);
			Logger.debug(TAG, "isAfterDay=" + isAfterDay);
			// Only reminder days after today are kept; today or earlier gives null.
			if (isAfterDay) {
				reminderDate = new Date(newDateAsLong);
			}
		}
		return reminderDate;
	}

	/**
	 * Requires API 19 or later and an available AlarmManager; otherwise nothing is scheduled and
	 * false is returned.
	 */
	private boolean setAlarm(int requestCode, Date reminderDate, int hour, int minute,
			String content) {
		Logger.debug(TAG, "createAlarmAlert=" + requestCode);
		boolean isRemindExists = false;

		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent serviceIntent = new Intent(this, AlarmDayService.class);
		serviceIntent.putExtra(AppConstants.EXTRA_NOTIFICATION_ID, requestCode);
		serviceIntent.putExtra(AppConstants.EXTRA_NOTIFICATION_CONTENT, content);
		// The request code is the notification id, so cancelAlarm can rebuild a matching
		// PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an alarm already under that
		// id.
		PendingIntent alarmIntent = PendingIntent.getService(this, requestCode, serviceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = MonthCalendar.toCalendar(reminderDate);
		// Moves the chosen day to the picked hour and minute with seconds cleared, on a 24-hour
		// clock.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		Date d = new Date(calendar.getTimeInMillis());
		Logger.debug(TAG, "check reminderDate aleart=" + d);
		if (alarmMgr != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// RTC_WAKEUP fires at wall-clock time even while the device sleeps.
			alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
			isRemindExists = true;
		}
		return isRemindExists;
	}

	private void cancelAlarm(int requestCode) {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// No extras are needed, since PendingIntent matching ignores extras and uses the component
		// plus the request code.
		Intent serviceIntent = new Intent(this, AlarmDayService.class);
		PendingIntent alarmIntent = PendingIntent.getService(this, requestCode, serviceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(alarmIntent);
	}

	private void cancelSetup() {
		// Unchecking the switch fires its listener, which cancels this type's alarms and saves
		// false before the explicit write below.
		turnOffReminder();
		setSetupVisible(false);
	}

	private void turnOffReminder() {
		switch (reminderType) {
		case AppConstants.EXTRA_PERIOD_REMINDER:
			periodSwitch.setChecked(false);
			break;
		case AppConstants.EXTRA_INPUT_PERIOD_REMINDER:
			inputPeriodSwitch.setChecked(false);
			break;
		case AppConstants.EXTRA_FERTILE_REMINDER:
			fertileSwitch.setChecked(false);
			break;
		case AppConstants.EXTRA_OVULATION_REMINDER:
			ovulationSwitch.setChecked(false);
			break;
		}
		PrefsManager.getInstance().setBoolean(reminderType, false);
	}

	private void closeActivity() {
		finish();
	}

	private void openPicker(int selectedPicker) {
		this.selectedPicker = selectedPicker;
		Intent intent = new Intent(RemindsActivity.this, ReminderOptionActivity.class);
		intent.putExtra(AppConstants.EXTRA_SELECTED_WHEEL_PICKER, selectedPicker);
		// This request code is the one onActivityResult checks for.
		this.startActivityForResult(intent, AppConstants.REQUEST_CODE_REMINDER_OPTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are ignored and the panel keeps its values.
		if (resultCode == RESULT_OK) {
			if (requestCode == AppConstants.REQUEST_CODE_REMINDER_OPTION) {
				if (selectedPicker != -1) {
					if (data != null) {
						String textValue = data.getStringExtra(AppConstants.EXTRA_VALUE_ITEM_PICKER);
						int position = data.getIntExtra(
								AppConstants.EXTRA_POSITION_ITEM_DATE_PICKER, -1);
						if (textValue != null) {
							// A date result is used only with a valid position, since the position
							// becomes the days-before count.
							if (selectedPicker == ReminderOptionActivity.TYPE_DATE && position != -1) {
								Logger.debug(TAG, "Date setted=" + textValue);
								scheduleView.setText(textValue);
								reminderDetails.schedule = textValue;
								// Also replaces the notification text with one built for the new
								// count, which is then copied into reminderDetails.
								setReminderDays(position);
								reminderDetails.noti = notificationsView.getText().toString();
							} else if (selectedPicker == ReminderOptionActivity.TYPE_TIME) {
								Logger.debug(TAG, "Time setted=" + textValue);
								timeView.setText(textValue);
								reminderDetails.time = textValue;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Default one-day text per type; the input-period type gives null.
	 */
	private String defaultReminderText() {
		String text = null;
		switch (reminderType) {
		case AppConstants.EXTRA_PERIOD_REMINDER:
			text = formatDaysText(getString(R.string.period), 1);
			break;
		case AppConstants.EXTRA_FERTILE_REMINDER:
			text = formatDaysText(getString(R.string.fertile), 1);
			break;
		case AppConstants.EXTRA_OVULATION_REMINDER:
			text = formatDaysText(getString(R.string.ovulation), 1);
			break;
		}
		return text;
	}

	/**
	 * Stores the picked position as this type's days-before count, e.g. position 3 for the
	 * ovulation type gives ovulationDays 3 and text for 3 days.
	 */
	private void setReminderDays(int position) {
		String text;
		switch (reminderType) {
		case AppConstants.EXTRA_PERIOD_REMINDER:
			periodDays = position;
			// The days local declared here is reused by the later cases; each case assigns it
			// before reading it.
			int days = periodDays >= 1 ? periodDays : 0;
			text = formatDaysText(getString(R.string.period), days);
			notificationsView.setText(text);
			break;
		case AppConstants.EXTRA_INPUT_PERIOD_REMINDER:
			inputPeriodDays = position;
			break;
		case AppConstants.EXTRA_FERTILE_REMINDER:
			fertileDays = position;
			days = fertileDays >= 1 ? fertileDays : 0;
			text = formatDaysText(getString(R.string.fertile), days);
			notificationsView.setText(text);
			break;
		case AppConstants.EXTRA_OVULATION_REMINDER:
			ovulationDays = position;
			days = ovulationDays >= 1 ? ovulationDays : 0;
			text = formatDaysText(getString(R.string.ovulation), days);
			notificationsView.setText(text);
			break;
		}
		Logger.debug(TAG, "NOTIFICATION=" + notificationsView.getText().toString());
	}

	/**
	 * Edits the notification text in a dialog seeded with the current text, fully selected so
	 * typing replaces it.
	 */
	private void showNameDialog()

	{
		String textValue = notificationsView.getText().toString();
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_input_name, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog_input_name.xml to alertdialog builder
		alertDialogBuilder.setView(promptsView);
		TextView titleTextView = (TextView) promptsView.findViewById(R.id.textView1);
		titleTextView.setText(getString(R.string.enter_input_notification_content));
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		userInput.setText(textValue);
		userInput.selectAll();

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// get user input and set it to notification
						String textValue = userInput.getText().toString();
						Logger.debug(TAG, "Noti setted=" + textValue);
						// Whitespace-only input is ignored and the previous text stays in place.
						if (!textValue.trim().equals("")) {
							notificationsView.setText(textValue);
							reminderDetails.noti = textValue;
							AppUtils.hideKeyboard(RemindsActivity.this, userInput);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppUtils.hideKeyboard(RemindsActivity.this, userInput);
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// Asks for the soft keyboard to open with the dialog so the user can type right away.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		// While the panel is open, back turns the reminder off and closes the panel instead of
		// leaving the screen.
		if (reminderSetupLayout.getVisibility() == View.VISIBLE) {
			cancelSetup();
		} else {
			super.onBackPressed();
		}
	}
}
