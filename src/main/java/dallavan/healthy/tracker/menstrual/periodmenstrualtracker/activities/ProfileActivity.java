/*
 * Shows and edits the active account's profile: avatar, name, birthday, weight, height and the
 * units weight and height are shown in. onCreate binds the views, fills them from
 * AccountStore.getActiveAccount() and sends every click through onClick to a dialog, the gallery
 * or MoodOptionActivity. Name, birthday and avatar edits are written back with
 * AccountStore.replaceActiveAccount and redrawn at once. Weight and height values are only re-read
 * here after MoodOptionActivity returns. Both values are kept on the account in both units, and
 * the unit preference in PrefsManager only picks which stored string is shown, so switching units
 * converts nothing. Back returns the avatar path with RESULT_OK, while logout deactivates all
 * accounts, opens MainActivity and finishes with RESULT_CANCELED.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.BitmapUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;

import com.ads.loader.BannerAdLoader;
import com.ads.loader.InterstitialAdLoader;
import com.google.android.gms.ads.AdSize;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = ProfileActivity.class.getSimpleName();

    private View backButton;

    private CircleImageView avatarImage;

    private View editNameButton;
    private TextView nameText;

    private View editBirthdayButton;
    private TextView birthdayText;

    private View editHeightButton;
    private TextView heightText;

    private View editWeightButton;
    private TextView weightText;

    private View editWeightUnitButton;
    private TextView weightUnitText;

    private View editHeightUnitButton;
    private TextView heightUnitText;

    private View logoutButton;

    /**
     * Holds the date picked in the dialog: dateSetListener copies year, month and day into it and
     * updateBirthday formats it. It is never seeded from the stored birthday string.
     */
    private final Calendar birthdayCalendar = Calendar.getInstance();

    /**
     * Built once in initDatePicker and reused, so reopening it shows the last date chosen while
     * this activity lives.
     */
    private DatePickerDialog datePickerDialog = null;

    private static final int REQUEST_CODE_PICK_IMAGE = 21;

    /**
     * One request code serves both weight and height edits, so pendingEditType is what tells
     * onActivityResult which field to refresh.
     */
    private static final int REQUEST_CODE_EDIT_PROFILE = 19;

    /**
     * Neither this nor REQUEST_CODE_PICK_HEIGHT is passed to startActivityForResult. They tag
     * which field an edit or unit dialog concerns, and are sent to MoodOptionActivity as
     * EXTRA_FLAG_PROFILE_EDITABLE.
     */
    private static final int REQUEST_CODE_PICK_WEIGHT = 22;

    private static final int REQUEST_CODE_PICK_HEIGHT = 23;

    /**
     * Stays -1 until openEditActivity sets it, and keeps its last value after the edit returns.
     */
    private int pendingEditType = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        initDatePicker();

        // bindViews must run before bindAccountData and setClickListeners, because both use the
        // fields it fills.
        bindViews();
        bindAccountData();
        setClickListeners();

        loadAds();
    }

    private void loadAds() {
        BannerAdLoader.with(getApplicationContext(), (ViewGroup) findViewById(R.id.admob_banner))
                .setAdUnitId(getString(R.string.smart_banner_ad_id))
                .setAdSize(AdSize.SMART_BANNER)
                .load();
        // Show the interstitial on roughly every other visit
        if (System.currentTimeMillis() % 2 == 0) {
            // The ad is requested with show-when-loaded set, and nothing later in this class shows
            // it.
            InterstitialAdLoader.with(getApplicationContext())
                    .setEnabled(true)
                    .setAdUnitId(getString(R.string.full_admob))
                    .setShowWhenLoaded(true)
                    .load();
        }

    }

    private void bindAccountData() {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(this, R.drawable.bg_rounded);
        int colorTint = Color.parseColor("#FFFFFF");
        // SRC_IN keeps the drawable's shape but paints it fully white, which gives the logout
        // button a white rounded background.
        unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(colorTint, PorterDuff.Mode.SRC_IN));
        logoutButton.setBackgroundDrawable(unwrappedDrawable);

        // With no active account the views keep their layout text and no placeholders are set.
        ItemAccount account = AccountStore.getActiveAccount();
        if (account != null) {
            setNameText(account.name);
            String pathAvatar = account.avatar;
            setAvatar(pathAvatar);
            String birthday = account.birthday;
            Logger.debug(LOG_TAG, "birthday=" + birthday);
            // The literal string "null" is treated like null or empty here, so it shows the
            // enter-birthday prompt.
            if (birthday != null && !birthday.equals("null") && !birthday.equals("")) {
                birthdayText.setText(birthday);
            } else {
                birthdayText.setText(getString(R.string.enter_your_birthday));
            }

            // Defaults to "Kg", and any stored value other than "Kg" selects the pound field.
            // Example: a pref of "Lbs" shows account.weightInLbs with the label "Lbs".
            String weightIn = PrefsManager.getInstance().getString(AppConstants.EXTRA_WEIGHT_IN, "Kg");
            boolean isWeightUnitKg = weightIn.equals("Kg");
            String weightValue = isWeightUnitKg ? account.weightInKg : account.weightInLbs;
            setWeightText(weightValue);
            String unitText = isWeightUnitKg ? "Kg" : "Lbs";
            weightUnitText.setText(unitText);

            // Same rule as weight: only "Cm" selects heightInCm, and any other value shows
            // heightInFeet labelled "Feet".
            String heightIn = PrefsManager.getInstance().getString(AppConstants.EXTRA_HEIGHT_IN, "Cm");
            boolean isHeightUnitCm = heightIn.equals("Cm");
            String heightValue = isHeightUnitCm ? account.heightInCm : account.heightInFeet;
            setHeightText(heightValue);
            unitText = isHeightUnitCm ? "Cm" : "Feet";
            heightUnitText.setText(unitText);
        }
    }

    /**
     * A null or empty name shows the enter-name prompt instead of blank text.
     */
    private void setNameText(String name) {
        if (name != null && !name.equals("")) {
            nameText.setText(name);
        } else {
            nameText.setText(getString(R.string.enter_name_or_nickname));
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        editNameButton.setOnClickListener(this);
        editBirthdayButton.setOnClickListener(this);
        editWeightButton.setOnClickListener(this);
        editHeightButton.setOnClickListener(this);
        editWeightUnitButton.setOnClickListener(this);
        editHeightUnitButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_back_profile);
        avatarImage = (CircleImageView) findViewById(R.id.btn_edit_avatar);
        editNameButton = findViewById(R.id.btn_edit_name);
        editBirthdayButton = findViewById(R.id.btn_edit_birthday);
        editHeightButton = findViewById(R.id.btn_edit_height);
        editWeightButton = findViewById(R.id.btn_edit_weight);
        editWeightUnitButton = findViewById(R.id.btn_edit_weight_in);
        editHeightUnitButton = findViewById(R.id.btn_edit_height_in);
        logoutButton = findViewById(R.id.btn_logout);

        nameText = (TextView) findViewById(R.id.tv_name);
        birthdayText = (TextView) findViewById(R.id.tv_date_of_birth);
        weightText = (TextView) findViewById(R.id.tv_weight);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightUnitText = (TextView) findViewById(R.id.tv_weight_in);
        heightUnitText = (TextView) findViewById(R.id.tv_height_in);
    }

    @Override
    public void onClick(View v) {
        // Height and weight open the same edit screen, told apart by the request-code tag. The two
        // unit buttons open one chooser, which receives the same tags.
        switch (v.getId()) {
            case R.id.btn_back_profile:
                returnResult();
                break;
            case R.id.btn_edit_avatar:
                pickAvatar();
                break;
            case R.id.btn_edit_name:
                showNameDialog();
                break;
            case R.id.btn_edit_birthday:
                showDatePicker(true);
                break;
            case R.id.btn_edit_height:
                openEditActivity(REQUEST_CODE_PICK_HEIGHT, "height");
                break;
            case R.id.btn_edit_weight:
                openEditActivity(REQUEST_CODE_PICK_WEIGHT, "weight");
                break;
            case R.id.btn_edit_weight_in:
                showUnitDialog(REQUEST_CODE_PICK_WEIGHT);
                break;
            case R.id.btn_edit_height_in:
                showUnitDialog(REQUEST_CODE_PICK_HEIGHT);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    /**
     * Sends the stored avatar path back in EXTRA_PATH_AVATAR_USER with RESULT_OK and closes. With
     * no active account it does nothing, so the screen stays open.
     */
    private void returnResult() {
        ItemAccount account = AccountStore.getActiveAccount();
        if (account != null) {
            String pathAvatar = account.avatar;
            Intent intent = new Intent();
            intent.putExtra(AppConstants.EXTRA_PATH_AVATAR_USER, pathAvatar);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * super is not called, so back leaves this screen only through returnResult.
     */
    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * unitType reuses a request code as a selector: weight offers Kg/Lbs, height offers Cm/Feet,
     * and any other value builds no dialog. The checked row is 0 when the pref equals the first
     * unit and 1 otherwise.
     */
    private void showUnitDialog(final int unitType) {
        int checkedItem = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final CharSequence[] items;
        if (unitType == REQUEST_CODE_PICK_WEIGHT) {
            items = new CharSequence[2];
            checkedItem = 0;
            items[0] = "Kg";
            items[1] = "Lbs";
            final String weightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_WEIGHT_IN, "Kg");
            if (weightUnit.equals("Kg")) {
                checkedItem = 0;
            } else {
                checkedItem = 1;
            }
        } else if (unitType == REQUEST_CODE_PICK_HEIGHT) {
            items = new CharSequence[2];
            checkedItem = 0;
            items[0] = "Cm";
            items[1] = "Feet";
            final String heightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_HEIGHT_IN, "Cm");
            if (heightUnit.equals("Cm")) {
                checkedItem = 0;
            } else {
                checkedItem = 1;
            }
        } else {
            items = null;
        }

        if (items != null) {
            // A tap applies the unit immediately and leaves the dialog open. The "ok" button sits
            // in the negative slot with a null listener, so it only dismisses.
            builder.setSingleChoiceItems(items, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String whichChoosed = items[which].toString();
                        Logger.debug(LOG_TAG, "whichChoosed=" + whichChoosed);
                        if (unitType == REQUEST_CODE_PICK_WEIGHT) {
                            changeWeightUnit(whichChoosed);
                        } else {
                            changeHeightUnit(whichChoosed);
                        }
                    }
                });
            builder.setNegativeButton(getString(R.string.ok), null);
            builder.setTitle(getString(R.string.which_unit_you_choose));
            builder.show();
        }
    }

    /**
     * Does nothing when the chosen unit equals the stored one. Otherwise it shows the other stored
     * height string and saves the pref. The pref is saved only when an account exists, so a failed
     * switch keeps the old unit. Example: stored "Cm", pick "Feet" shows heightInFeet, the label
     * "Feet", and saves "Feet".
     */
    private void changeHeightUnit(String heightUnit) {
        String oldHeightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_HEIGHT_IN, "Cm");
        if (!heightUnit.equals(oldHeightUnit)) {
            final ItemAccount account = AccountStore.getActiveAccount();
            if (account == null) {
                showConvertError();
            } else {
                boolean isHeightUnitCm = heightUnit.equals("Cm");
                String newHeightValue = isHeightUnitCm ? account.heightInCm :  account.heightInFeet;
                setHeightText(newHeightValue);
                String newUnitText = isHeightUnitCm ? "Cm" : "Feet";
                heightUnitText.setText(newUnitText);
                PrefsManager.getInstance().setString(AppConstants.EXTRA_HEIGHT_IN, heightUnit);
            }
        }

    }

    /**
     * Mirrors changeHeightUnit for weight. Example: stored "Kg", pick "Lbs" shows weightInLbs, the
     * label "Lbs", and saves "Lbs" to EXTRA_WEIGHT_IN.
     */
    private void changeWeightUnit(String weightUnit) {
        String oldWeightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_WEIGHT_IN, "Kg");
        if (!weightUnit.equals(oldWeightUnit)) {
            final ItemAccount account = AccountStore.getActiveAccount();
            if (account == null) {
                showConvertError();
            } else {
                boolean isWeightUnitKg = weightUnit.equals("Kg");
                String newWeightValue = isWeightUnitKg ? account.weightInKg :  account.weightInLbs;
                setWeightText(newWeightValue);
                String newUnitText = isWeightUnitKg ? "Kg" : "Lbs";
                weightUnitText.setText(newUnitText);
                PrefsManager.getInstance().setString(AppConstants.EXTRA_WEIGHT_IN, weightUnit);
            }
        }
    }

    private void showConvertError() {
        Toast.makeText(this, getString(R.string.cannot_convert_unit), Toast.LENGTH_SHORT).show();
    }

    /**
     * editType is recorded before launching so the result can be matched to a field. An empty date
     * and the tag "height" or "weight" are passed. On return, onActivityResult reads the value
     * from the active account, not from the result intent.
     */
    private void openEditActivity(int editType, String extraType) {
        pendingEditType = editType;
        Intent intent = new Intent(this, MoodOptionActivity.class);
        intent.putExtra(AppConstants.EXTRA_FLAG_PROFILE_EDITABLE, editType);
        intent.putExtra(AppConstants.EXTRA_MOOD_OPTION_DATE, "");
        intent.putExtra(AppConstants.EXTRA_MOOD_OPTION_TAG, extraType);
        startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based like Calendar.MONTH, so the values are copied without
            // adjustment.
            birthdayCalendar.set(Calendar.YEAR, year);
            birthdayCalendar.set(Calendar.MONTH, month);
            birthdayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateBirthday();
        }
    };

    private void initDatePicker() {
        datePickerDialog = new DatePickerDialog(this, dateSetListener,
            birthdayCalendar.get(Calendar.YEAR),
            birthdayCalendar.get(Calendar.MONTH),
            birthdayCalendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment so a future birthday cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        // Month 8 is September in Calendar's 0-based months, so the picker first opens on 5
        // September 1993 rather than today.
        datePickerDialog.updateDate(1993, 8, 5);
    }

    private void showDatePicker(boolean show) {
        if (show) {
            datePickerDialog.show();
        } else {
            datePickerDialog.hide();
        }
    }

    private void updateBirthday() {
        // Produces a display string such as "Sun, 5 Sep 1993". That string is what is stored as
        // the birthday and what bindAccountData later shows unchanged.
        String selectedDate = DateFormatter.format(birthdayCalendar.getTimeInMillis(), "EEE, d MMM yyyy");
        birthdayText.setText(selectedDate);

        ItemAccount account = AccountStore.getActiveAccount();
        account.birthday = selectedDate;
        AccountStore.replaceActiveAccount(account);
    }

    private void showNameDialog() {
        String oldName = AccountStore.getActiveAccount().name;
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptView = inflater.inflate(R.layout.dialog_input_name, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final EditText input = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        input.setText(oldName);
        // Selecting all the prefilled text lets typing replace the old name in one go.
        input.selectAll();
        // The dialog is not cancelable, so only its two buttons close it, and both hide the
        // keyboard first.
        alertDialogBuilder.setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String userInput = input.getText().toString();
                    // Empty input is still saved as "" on the account; only the display falls back
                    // to the prompt.
                    if (userInput != null && !userInput.equals("")) {
                        nameText.setText(userInput);
                    } else {
                        nameText.setText(getString(R.string.enter_name_or_nickname));
                    }
                    ItemAccount account = AccountStore.getActiveAccount();
                    account.name = userInput;
                    AccountStore.replaceActiveAccount(account);

                    AppUtils.hideKeyboard(ProfileActivity.this, input);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppUtils.hideKeyboard(ProfileActivity.this, input);
                    dialog.cancel();
                }
            });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        // This is set on the window before show() so the keyboard opens together with the dialog.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertD.show();

    }

    private void pickAvatar() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resolves the picked content Uri to a file path through the MediaStore DATA column,
        // stores it on the account and redraws the avatar. Only the first row is read. With no row
        // or no such column, the avatar is left as it was.
        if (requestCode == REQUEST_CODE_PICK_IMAGE
                && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) {
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    ItemAccount account = AccountStore.getActiveAccount();
                    account.avatar = picturePath;
                    AccountStore.replaceActiveAccount(account);
                    Logger.debug(LOG_TAG, "picturePath=" + picturePath);

                    setAvatar(picturePath);
                }
            }
            // Also closed when there is no row or no data column.
            if (cursor != null) {
                cursor.close();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_PROFILE) {
            final ItemAccount account = AccountStore.getActiveAccount();
            if (account == null) {
                showConvertError();
            } else if (pendingEditType == REQUEST_CODE_PICK_WEIGHT) {
                String weightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_WEIGHT_IN, "Kg");
                String weightValue = weightUnit.equals("Kg") ? account.weightInKg : account.weightInLbs;
                setWeightText(weightValue);
            } else if (pendingEditType == REQUEST_CODE_PICK_HEIGHT) {
                String heightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_HEIGHT_IN, "Cm");
                String heightValue = heightUnit.equals("Cm") ? account.heightInCm : account.heightInFeet;
                setHeightText(heightValue);
            }
        }
    }

    /**
     * Null, empty and the literal "null" all show the enter-height prompt.
     */
    private void setHeightText(String heightValue) {
        if (heightValue != null && !heightValue.equals("") && !heightValue.equals("null")) {
            heightText.setText(heightValue);
        } else {
            heightText.setText(getString(R.string.enter_your_height));
        }
    }

    /**
     * Same placeholder rule as setHeightText, using the enter-weight prompt.
     */
    private void setWeightText(String weightValue) {
        if (weightValue != null && !weightValue.equals("") && !weightValue.equals("null")) {
            weightText.setText(weightValue);
        } else {
            weightText.setText(getString(R.string.enter_your_weight));
        }
    }

    private void setAvatar(String pathAvatar) {
        // The dimension is converted to pixels and truncated to int, giving a square decode
        // target.
        int iconSize = (int) getResources().getDimension(R.dimen.icon_size_huge);
        Bitmap avatar = BitmapUtils.decodeScaled(pathAvatar, iconSize, iconSize);
        Logger.debug(LOG_TAG, "setImageBitmap=" + avatar);
        // When decodeScaled returns null, the default ic_profile image is shown instead.
        if (avatar == null) {
            avatarImage.setImageResource(R.drawable.ic_profile);
        } else {
            avatarImage.setImageBitmap(avatar);
        }
    }

    private void logout() {
        AccountStore.deactivateAllAccounts();

        startActivity(new Intent(this, MainActivity.class));
        // RESULT_CANCELED lets the caller tell logout apart from the RESULT_OK that back returns.
        setResult(RESULT_CANCELED);
        finish();
    }

}
