/*
 * Lets the user record one value for one day, chosen by the tag and date passed in the launching
 * intent. Depending on the tag, the screen shows a row of four tinted icon options, a four-column
 * grid of fourteen symptoms, or a pair of wheel pickers for a whole part and a fractional part. A
 * tap on an option, a grid cell or OK builds a Mood and hands it to MoodCache. When the intent
 * carries a profile flag, OK instead writes weight or height in both units into the active account
 * through AccountStore. Most handled taps then end the activity with RESULT_OK.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.CycleSettings;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Mood;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.ui.LineDividerDecoration;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.MoodCache;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.UnitConverter;

import com.aigestudio.wheelpicker.WheelPicker;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class MoodOptionActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MoodOptionActivity.class.getSimpleName();

    /**
     * These views are bound in bindViews only when both intent extras are present; every later
     * method that touches them relies on that binding having happened.
     */
    private View optionsLayout;
    private RecyclerView moodRecycler;
    private View parentLayout;
    private View option1Button;
    private View option2Button;
    private View option3Button;
    private View option4Button;
    private View temperatureLayout;
    private View cancelButton;
    private View okButton;
    private WheelPicker leftPicker;
    private WheelPicker rightPicker;
    private TextView titleText;
    private TextView unitText;
    private ImageView icon1View;
    private ImageView icon2View;
    private ImageView icon3View;
    private ImageView icon4View;
    /**
     * The text of these four labels is what saveMood receives when an option is tapped, so the
     * strings set in bindIconSet decide what is stored.
     */
    private TextView label1Text;
    private TextView label2Text;
    private TextView label3Text;
    private TextView label4Text;
    // Panel modes: icon options, symptom grid, wheel pickers
    private final int modePanel = 1;
    private final int modeGrid = 2;
    private final int modePicker = 3;
    private MoodAdapter moodAdapter;
    /**
     * Filled by loadMoodItems and handed to MoodAdapter, which keeps the same list object, so the
     * grid shows whatever this list holds.
     */
    private ArrayList<CycleSettings> moodItems = new ArrayList();
    /**
     * optionTag decides which panel is shown, which ranges the wheels get and which Mood field
     * saveMood fills; with either extra null, onCreate binds nothing.
     */
    private String optionTag = null;
    private String optionDate = null;
    /**
     * Strings taken from the two wheels. Their defaults are set in setupWheelPickers and
     * setupWheelData, the selection listeners replace them, and OK joins them with the unit text.
     */
    private String selectedLeft = "";
    private String selectedRight = "";
    /**
     * Stays -1 when the intent lacks the extra; any other value sends OK into the account-update
     * path instead of saveMood.
     */
    private int profileEditableFlag = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be bound before setupRecycler, because it also fills the wheels and the title
        // and unit texts. showCategory runs last, once every panel is ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_options);
        readIntentExtras();
        // If the date or tag extra is missing, the layout is inflated but no view is bound and no
        // listener is set, so nothing on the screen responds.
        if (optionTag != null && optionDate != null) {
            bindViews();
            setupRecycler();
            bindListeners();
            showCategory(optionTag);
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            optionDate = getIntent().getStringExtra(AppConstants.EXTRA_MOOD_OPTION_DATE);
            optionTag = getIntent().getStringExtra(AppConstants.EXTRA_MOOD_OPTION_TAG);
            profileEditableFlag = getIntent().getIntExtra(AppConstants.EXTRA_FLAG_PROFILE_EDITABLE, -1);
        }
    }

    private void bindListeners() {
        optionsLayout.setOnClickListener(this);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        option3Button.setOnClickListener(this);
        option4Button.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Only String data is accepted; both wheels are fed string lists, so every selection
        // updates the matching field.
        leftPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (data instanceof String) {
                    selectedLeft = (String) data;
                }
            }
        });
        rightPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (data instanceof String) {
                    selectedRight = (String) data;
                }
            }
        });

    }

    private void setupRecycler() {
        // Four columns for fourteen items gives rows of 4, 4, 4 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        moodRecycler.setLayoutManager(layoutManager);
        moodRecycler.addItemDecoration(new LineDividerDecoration(this));
        loadMoodItems();
        moodAdapter = new MoodAdapter(this, moodItems);
        moodRecycler.setAdapter(moodAdapter);
        setupWheelPickers();
    }

    private void setupWheelPickers() {
        leftPicker.setSelectedItemTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
        rightPicker.setSelectedItemTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
        leftPicker.setItemTextColor(ContextCompat.getColor(this, R.color.colorSubText));
        rightPicker.setItemTextColor(ContextCompat.getColor(this, R.color.colorSubText));
        leftPicker.setVisibleItemCount(3);
        rightPicker.setVisibleItemCount(3);
        // The right wheel defaults to tenths for every tag. The height case in setupWheelData
        // later replaces these entries.
        ArrayList decimals = new ArrayList();
        String[] decValues = new String[]{".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
        Collections.addAll(decimals, decValues);
        rightPicker.setData(decimals);
        // 10 / 2 = 5, so the wheel starts on ".5". selectedRight is set to the same entry so that
        // OK yields a value matching the start position even if the wheel is never moved.
        int middlePos = decValues.length / 2;
        rightPicker.setSelectedItemPosition(middlePos);
        selectedRight = decValues[middlePos];
        setupWheelData();
    }

    private void setupWheelData() {
        // -1 marks that no whole-part default was chosen. A byte is enough because the largest
        // default used is 114.
        byte selectedItem = -1;
        ArrayList wholeValues = new ArrayList();
        // Tags such as "flow" or "symptoms" match no case and leave the wheels with their
        // defaults. A null tag would throw here, but onCreate only gets this far with a non-null
        // tag.
        switch (optionTag) {
            case "temperature":
                // 33..38 gives six entries, and position 2 holds "35", which matches selectedItem.
                for (int temp = 33; temp <= 38; ++temp) {
                    wholeValues.add(temp + "");
                }
                leftPicker.setData(wholeValues);
                selectedItem = 35;
                leftPicker.setSelectedItemPosition(2);
                titleText.setText(this.getString(R.string.temperature));
                unitText.setText("\u00b0C");
                break;
            case "weight":
                // The stored unit preference is read with "Kg" as the fallback; any other stored
                // value selects pounds.
                boolean isKg = PrefsManager.getInstance().getString(AppConstants.EXTRA_WEIGHT_IN, "Kg").equals("Kg");
                int maxWeight = isKg ? 150 : 330;

                // The range starts at 0, so each index equals its value; position 52 shows "52"
                // for kilograms and position 114 shows "114" for pounds.
                for (int weight = 0; weight <= maxWeight; ++weight) {
                    wholeValues.add(weight + "");
                }

                leftPicker.setData(wholeValues);
                selectedItem = (byte) (isKg ? 52 : 114);
                leftPicker.setSelectedItemPosition(selectedItem);
                titleText.setText(getString(R.string.weight));
                unitText.setText(isKg ? "Kg" : "Lbs");
                break;
            case "height":
                boolean isCm = PrefsManager.getInstance().getString(AppConstants.EXTRA_HEIGHT_IN, "Cm").equals("Cm");
                // Metres use whole parts 0..2; feet use 0..9 with inches 0..11 on the right wheel.
                int maxHeight = isCm ? 2 : 9;

                for (int height = 0; height <= maxHeight; ++height) {
                    wholeValues.add(height + "");
                }

                leftPicker.setData(wholeValues);
                selectedItem = (byte) (isCm ? 1 : 5);
                leftPicker.setSelectedItemPosition(selectedItem);
                ArrayList decimals = new ArrayList();
                int maxDecimal;
                if (isCm) {
                    // Pads to two digits, giving ".00" through ".99" (100 entries), so index 63 is
                    // ".63".
                    for (maxDecimal = 0; maxDecimal <= 99; ++maxDecimal) {
                        if (maxDecimal < 10) {
                            decimals.add(".0" + maxDecimal);
                        } else {
                            decimals.add("." + maxDecimal);
                        }
                    }
                } else {
                    for (maxDecimal = 0; maxDecimal <= 11; ++maxDecimal) {
                        decimals.add(maxDecimal + "");
                    }
                }

                rightPicker.setData(decimals);
                // maxDecimal is reused as the default right position. selectedRight is rebuilt
                // from it to match that entry: ".63" for metres, "4" for inches.
                maxDecimal = isCm ? 63 : 4;
                rightPicker.setSelectedItemPosition(maxDecimal);
                selectedRight = isCm ? "." + maxDecimal : maxDecimal + "";
                titleText.setText(getString(R.string.height));
                unitText.setText(isCm ? " M" : "Feet");
                break;
            case "water":
                // 0..10 litres with a default of 1, so OK without scrolling stores "1.5 L".
                for (int volume = 0; volume <= 10; ++volume) {
                    wholeValues.add(volume + "");
                }
                leftPicker.setData(wholeValues);
                leftPicker.setSelectedItemPosition(1);
                selectedItem = 1;
                titleText.setText(getString(R.string.water));
                unitText.setText("L");
                break;

        }

        // For tags with no wheel case, selectedLeft stays "".
        if (selectedItem != -1) {
            selectedLeft = selectedItem + "";
        }
    }

    private void loadMoodItems() {
        // Cleared first so that a repeated call does not append a second set of fourteen items.
        moodItems.clear();
        // iconIds and labels are parallel arrays of fourteen entries. The loop runs over
        // iconIds.length, so both arrays must keep the same length and order.
        int[] iconIds = new int[]{R.drawable.ic_sy_every, R.drawable.ic_sy_cramps, R.drawable.ic_sy_tenderbreasts, R.drawable.ic_sy_headache, R.drawable.ic_sy_ovulation, R.drawable.ic_sy_backache, R.drawable.ic_sy_nausea, R.drawable.ic_sy_fatigue, R.drawable.ic_sy_bloating, R.drawable.ic_sy_cravings, R.drawable.ic_sy_insomnia, R.drawable.ic_sy_acne, R.drawable.ic_sy_diarrhea, R.drawable.ic_sy_constipation};
        String[] labels = new String[]{this.getString(R.string.everything_is_fine), this.getString(R.string.cramps), this.getString(R.string.tender_breasts), this.getString(R.string.headache), this.getString(R.string.ovulation), this.getString(R.string.backache), this.getString(R.string.nausea), this.getString(R.string.fatigue), this.getString(R.string.bloating), this.getString(R.string.cravings), this.getString(R.string.insomnia), this.getString(R.string.acne), this.getString(R.string.diarrhea), this.getString(R.string.constipation)};
        for (int index = 0; index < iconIds.length; ++index) {
            CycleSettings moodItem = new CycleSettings();
            // bindHolder reads the drawable id back as the grid icon.
            moodItem.iconResId = iconIds[index];
            moodItem.title = labels[index];
            moodItems.add(moodItem);
        }
    }

    private void bindViews() {
        optionsLayout = findViewById(R.id.layout_mood_options);
        moodRecycler = (RecyclerView) findViewById(R.id.rv_opt_moods);
        parentLayout = findViewById(R.id.parent_mood_opt_linear);
        option1Button = findViewById(R.id.btn_option_1);
        option2Button = findViewById(R.id.btn_option_2);
        option3Button = findViewById(R.id.btn_option_3);
        option4Button = findViewById(R.id.btn_option_4);
        temperatureLayout = findViewById(R.id.layout_temperature_mood);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
        leftPicker = (WheelPicker) findViewById(R.id.wheel_picker_left);
        rightPicker = (WheelPicker) findViewById(R.id.wheel_picker_right);
        titleText = (TextView) findViewById(R.id.tv_title_wheel_picker);
        unitText = (TextView) findViewById(R.id.tv_unit_wheel_picker);
        icon1View = (ImageView) findViewById(R.id.iv_icon_1);
        icon2View = (ImageView) findViewById(R.id.iv_icon_2);
        icon3View = (ImageView) findViewById(R.id.iv_icon_3);
        icon4View = (ImageView) findViewById(R.id.iv_icon_4);
        label1Text = (TextView) findViewById(R.id.tv_label_1);
        label2Text = (TextView) findViewById(R.id.tv_label_2);
        label3Text = (TextView) findViewById(R.id.tv_label_3);
        label4Text = (TextView) findViewById(R.id.tv_label_4);
    }

    /**
     * modePanel shows the icon options, modeGrid the symptom grid, modePicker the wheel pickers.
     * Any other value leaves the current visibility as it is.
     */
    private void showPanel(int layoutMode) {
        switch (layoutMode) {
            case modePanel:
                parentLayout.setVisibility(View.VISIBLE);
                moodRecycler.setVisibility(View.GONE);
                temperatureLayout.setVisibility(View.GONE);
                break;
            case modeGrid:
                moodRecycler.setVisibility(View.VISIBLE);
                parentLayout.setVisibility(View.GONE);
                temperatureLayout.setVisibility(View.GONE);
                break;
            case modePicker:
                temperatureLayout.setVisibility(View.VISIBLE);
                moodRecycler.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * The four icon categories rebind the option row before showing it. "symptoms" uses the grid
     * that was filled in setupRecycler, and the numeric tags use the wheels prepared in
     * setupWheelData. An unknown tag changes no visibility.
     */
    public void showCategory(String category) {
        switch (category) {
            case "flow":
                bindIconSet(category);
                showPanel(modePanel);
                break;
            case "intercourse":
                bindIconSet(category);
                showPanel(modePanel);
                break;
            case "moods":
                bindIconSet(category);
                showPanel(modePanel);
                break;
            case "sleep":
                bindIconSet(category);
                showPanel(modePanel);
                break;
            case "symptoms":
                showPanel(modeGrid);
                break;
            case "temperature":
            case "weight":
                showPanel(modePicker);
                break;
            case "height":
                showPanel(modePicker);
                break;
            case "water":
                showPanel(modePicker);
                break;
        }
    }

    private void bindIconSet(String category) {
        switch (category) {
            case "flow":
                // Each set tags every ImageView with its drawable id and tints it with SRC_IN, so
                // all four icons render in one flat colour per category.
                int colorPink = Color.parseColor("#fb6a63");
                icon1View.setImageResource(R.drawable.ic_none);
                icon1View.setTag(R.drawable.ic_none);
                icon1View.setColorFilter(colorPink, PorterDuff.Mode.SRC_IN);
                icon2View.setImageResource(R.drawable.ic_flow_little);
                icon2View.setTag(R.drawable.ic_flow_little);
                icon2View.setColorFilter(colorPink, PorterDuff.Mode.SRC_IN);
                icon3View.setImageResource(R.drawable.ic_flow_normal);
                icon3View.setTag(R.drawable.ic_flow_normal);
                icon3View.setColorFilter(colorPink, PorterDuff.Mode.SRC_IN);
                icon4View.setImageResource(R.drawable.ic_flow_verymuch);
                icon4View.setTag(R.drawable.ic_flow_verymuch);
                icon4View.setColorFilter(colorPink, PorterDuff.Mode.SRC_IN);
                label1Text.setText(this.getString(R.string.none));
                label2Text.setText(this.getString(R.string.little));
                label3Text.setText(this.getString(R.string.normal));
                label4Text.setText(this.getString(R.string.very_much));
                break;
            case "intercourse":
                int colorViolet = Color.parseColor("#fc8abf");
                icon1View.setImageResource(R.drawable.ic_none);
                icon1View.setTag(R.drawable.ic_none);
                icon1View.setColorFilter(colorViolet, PorterDuff.Mode.SRC_IN);
                icon2View.setImageResource(R.drawable.ic_intercourse_high_sex_drive);
                icon2View.setTag(R.drawable.ic_intercourse_high_sex_drive);
                icon2View.setColorFilter(colorViolet, PorterDuff.Mode.SRC_IN);
                icon3View.setImageResource(R.drawable.ic_intercourse_protected);
                icon3View.setTag(R.drawable.ic_intercourse_protected);
                icon3View.setColorFilter(colorViolet, PorterDuff.Mode.SRC_IN);
                icon4View.setImageResource(R.drawable.ic_intercourse_unprotected);
                icon4View.setTag(R.drawable.ic_intercourse_unprotected);
                icon4View.setColorFilter(colorViolet, PorterDuff.Mode.SRC_IN);
                label1Text.setText(this.getString(R.string.withdrawal));
                label2Text.setText(this.getString(R.string.high_sex_drive));
                label3Text.setText(this.getString(R.string.text_protected));
                label4Text.setText(this.getString(R.string.unprotected));
                break;
            case "moods":
                int colorOrange = Color.parseColor("#fba824");
                icon1View.setImageResource(R.drawable.ic_moods_normal);
                icon1View.setTag(R.drawable.ic_moods_normal);
                icon1View.setColorFilter(colorOrange, PorterDuff.Mode.SRC_IN);
                icon2View.setImageResource(R.drawable.ic_moods_happy);
                icon2View.setTag(R.drawable.ic_moods_happy);
                icon2View.setColorFilter(colorOrange, PorterDuff.Mode.SRC_IN);
                icon3View.setImageResource(R.drawable.ic_moods_frisky);
                icon3View.setTag(R.drawable.ic_moods_frisky);
                icon3View.setColorFilter(colorOrange, PorterDuff.Mode.SRC_IN);
                icon4View.setImageResource(R.drawable.ic_moods_angry);
                icon4View.setTag(R.drawable.ic_moods_angry);
                icon4View.setColorFilter(colorOrange, PorterDuff.Mode.SRC_IN);
                label1Text.setText(this.getString(R.string.normal));
                label2Text.setText(this.getString(R.string.happy));
                label3Text.setText(this.getString(R.string.frisky));
                label4Text.setText(this.getString(R.string.angry));
                break;
            case "sleep":
                int colorBlue = Color.parseColor("#54b8f2");
                icon1View.setImageResource(R.drawable.ic_sleep_0_3h);
                icon1View.setTag(R.drawable.ic_sleep_0_3h);
                icon1View.setColorFilter(colorBlue, PorterDuff.Mode.SRC_IN);
                icon2View.setImageResource(R.drawable.ic_sleep_3_6h);
                icon2View.setTag(R.drawable.ic_sleep_3_6h);
                icon2View.setColorFilter(colorBlue, PorterDuff.Mode.SRC_IN);
                icon3View.setImageResource(R.drawable.ic_sleep_6_9h);
                icon3View.setTag(R.drawable.ic_sleep_6_9h);
                icon3View.setColorFilter(colorBlue, PorterDuff.Mode.SRC_IN);
                icon4View.setImageResource(R.drawable.ic_sleep_more);
                icon4View.setTag(R.drawable.ic_sleep_more);
                icon4View.setColorFilter(colorBlue, PorterDuff.Mode.SRC_IN);
                label1Text.setText(this.getString(R.string.sleep_1));
                label2Text.setText(this.getString(R.string.sleep_2));
                label3Text.setText(this.getString(R.string.sleep_3));
                label4Text.setText(this.getString(R.string.more));
        }

    }

    @Override
    public void onClick(View view) {
        // Any handled click closes the screen afterwards
        int resultFlag = -1;
        switch (view.getId()) {
            // A tap on the surrounding options layout is treated like Cancel: the screen closes
            // without saving anything.
            case R.id.layout_mood_options:
            case R.id.btn_cancel:
                resultFlag = 1;
                break;
            // The label text read at tap time is passed to saveMood, so the stored value follows
            // the current locale's string for that option.
            case R.id.btn_option_1:
                Logger.debug(TAG, "clicked = " + label1Text.getText().toString());
                saveMood(label1Text.getText().toString());
                resultFlag = 1;
                break;
            case R.id.btn_option_2:
                saveMood(label2Text.getText().toString());
                resultFlag = 1;
                break;
            case R.id.btn_option_3:
                saveMood(label3Text.getText().toString());
                resultFlag = 1;
                break;
            case R.id.btn_option_4:
                saveMood(label4Text.getText().toString());
                resultFlag = 1;
                break;
            case R.id.btn_ok:
                resultFlag = 1;
                // With default wheels for temperature this is "35" + ".5" + " " + "°C" = "35.5
                // °C". For metres it is "1" + ".63" + " " + " M" = "1.63  M", with two spaces
                // because the unit text begins with a space.
                String cached = selectedLeft + selectedRight + " " + unitText.getText().toString();
                Logger.debug(TAG, "mood cached=" + cached);
                // Profile mode changes the active account instead of a Mood. Only the weight and
                // height tags alter fields; for other tags the account is written back unchanged.
                if (profileEditableFlag != -1) {
                    ItemAccount activeAccount = AccountStore.getActiveAccount();
                    if (activeAccount != null) {
                        // The numeric part of the joined string is what the unit converters are
                        // given; the full string, with its unit, is kept in the field for the
                        // chosen unit.
                        String trimmedValue = UnitConverter.extractNumeric(cached);
                        // "#.#" keeps at most one decimal and CEILING rounds upward, so 114.64
                        // formats as "114.7" and 52.0 as "52".
                        DecimalFormat df = new DecimalFormat("#.#");
                        df.setRoundingMode(RoundingMode.CEILING);
                        // Holds the converted value in both directions: pounds when the input is
                        // kilograms, kilograms when it is pounds.
                        double lbValue;
                        if (optionTag.equals("weight")) {
                            String weightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_WEIGHT_IN, "Kg");
                            if (weightUnit.equals("Kg")) {
                                activeAccount.weightInKg = cached;
                                lbValue = UnitConverter.kgToLbs(AppUtils.safeParseFloat(trimmedValue));
                                // A negative result shows the toast. The break leaves the switch
                                // with resultFlag already 1, so the screen closes without
                                // replaceActiveAccount being called.
                                if (lbValue < 0.0) {
                                    showCannotSetError();
                                    break;
                                } else {
                                    activeAccount.weightInLbs = df.format(lbValue) + " Lbs";
                                }
                            } else {
                                activeAccount.weightInLbs = cached;
                                lbValue = UnitConverter.lbsToKg(AppUtils.safeParseFloat(trimmedValue));
                                if (lbValue < 0.0) {
                                    // Here a negative result returns at once: no toast is shown,
                                    // the account is not replaced, and the screen stays open.
                                    return;
                                } else {
                                    activeAccount.weightInKg = df.format(lbValue) + " Kg";
                                }
                            }
                        } else if (optionTag.equals("height")) {
                            String heightUnit = PrefsManager.getInstance().getString(AppConstants.EXTRA_HEIGHT_IN, "Cm");
                            if (heightUnit.equals("Cm")) {
                                activeAccount.heightInCm = cached;
                                // The metres text is scaled to centimetres and truncated by the
                                // int cast, so "1.63" gives about 163.
                                int heightInCm = (int) (AppUtils.safeParseFloat(trimmedValue) * 100.0F);
                                int[] heightInFeet = UnitConverter.cmToFeetInches(heightInCm);
                                // The converter's result is read as [feet, inches]; if either is
                                // negative, the toast is shown and the screen stays open.
                                if (heightInFeet[0] < 0 || heightInFeet[1] < 0) {
                                    showCannotSetError();
                                    return;
                                }
                                activeAccount.heightInFeet = heightInFeet[0] + " feet " + heightInFeet[1] + " inches";
                            } else {
                                // The feet text is built straight from the wheel strings, for
                                // example "5 feet 4 inches", and then split back into its numbers
                                // for the conversion.
                                activeAccount.heightInFeet = selectedLeft + " feet " + selectedRight + " inches";
                                String[] feetParts = UnitConverter.splitNumberParts(activeAccount.heightInFeet);
                                int heightFeet = AppUtils.safeParseInt(feetParts[0]);
                                int heightInches = AppUtils.safeParseInt(feetParts[1]);
                                if (heightFeet < 0 || heightInches < 0) {
                                    showCannotSetError();
                                    return;
                                }
                                int heightInCm = UnitConverter.feetInchesToCm(heightFeet, heightInches);
                                if (heightInCm < 0) {
                                    showCannotSetError();
                                    return;
                                }
                                // Centimetres go back to metres as a float, so 163 becomes 163 /
                                // 100 = 1.63 and is stored as "1.63 M".
                                activeAccount.heightInCm = heightInCm * 1.0F / 100.0F + " M";
                            }
                        }
                        // Writes the changed account back so the new weight or height values take
                        // effect.
                        AccountStore.replaceActiveAccount(activeAccount);
                    }
                } else {
                    // Outside profile mode, the whole joined string, unit included, is saved as
                    // the day's value.
                    saveMood(cached);
                }
                break;
        }

        if (resultFlag != -1) {
            finishWithResult();
        }
    }

    private void showCannotSetError() {
        Toast.makeText(this, this.getString(R.string.cannot_set_value_from_wheel), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new Mood holding the date plus one category field chosen by optionTag. Icon
     * categories store the id MoodCache returns for the label text, while weight, water and
     * temperature store the text itself. A tag with no branch leaves every category field at its
     * default.
     */
    private void saveMood(String mood) {
        Logger.debug(TAG, "setItemMoodCached1=" + mood);
        int tagId = MoodCache.getMoodResId(this, mood);
        Logger.debug(TAG, "setItemMoodCached2=" + tagId);
        Mood moodItem = new Mood();
        // optionDate is parsed with the pattern "EEE, d MMM yyyy", so the launching screen must
        // send the date in that form; the parse result is turned into a string by concatenation.
        moodItem.date = DateFormatter.parse(optionDate, "EEE, d MMM yyyy") + "";
        if (optionTag.equals("flow")) {
            moodItem.flow = tagId;
        } else if (optionTag.equals("intercourse")) {
            moodItem.intercourse = tagId;
        } else if (optionTag.equals("moods")) {
            moodItem.moods = tagId;
        } else if (optionTag.equals("sleep")) {
            moodItem.sleep = tagId;
        } else if (optionTag.equals("symptoms")) {
            moodItem.symptoms = tagId;
        } else if (optionTag.equals("weight")) {
            moodItem.weight = mood;
        } else if (optionTag.equals("water")) {
            moodItem.water = mood;
        } else if (optionTag.equals("temperature")) {
            moodItem.temperature = mood;
        }

        MoodCache.saveMood(moodItem);
    }

    private void finishWithResult() {
        // RESULT_OK lets the caller tell a closed picker apart from a back press, which leaves the
        // default result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The position comes from the adapter and indexes the same list the grid shows. The size check
     * stops an empty list from being read, and the symptom's title is saved as its value.
     */
    private void selectMoodItem(int position) {
        if (moodItems != null && moodItems.size() > 0) {
            CycleSettings item = moodItems.get(position);
            saveMood(item.title);
        }
    }

    /**
     * Binds the fourteen symptom cells. It keeps the activity's list object, so the positions it
     * reports match moodItems.
     */
    private class MoodAdapter extends RecyclerView.Adapter<MoodAdapter.MoodViewHolder> {
        private Context context = null;
        private ArrayList<CycleSettings> items = new ArrayList();

        @Override
        public void onBindViewHolder(MoodViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public MoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public MoodAdapter(Context context, ArrayList<CycleSettings> itemList) {
            this.context = context;
            items = itemList;
        }

        public MoodAdapter.MoodViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mood_opt, parent, false);
            return new MoodAdapter.MoodViewHolder(view);
        }

        /**
         * The final position is captured by the click listener; because the list is not changed
         * after setup, the captured index stays valid for that cell.
         */
        public void bindHolder(MoodAdapter.MoodViewHolder holder, final int position) {
            CycleSettings item = items.get(position);
            holder.iconView.setImageResource(item.iconResId);
            holder.labelView.setText(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Saves and closes directly, without going through onClick, so grid taps never
                    // reach the profile-update path.
                    selectMoodItem(position);
                    finishWithResult();
                }
            });
        }

        public int getItemCount() {
            return items.size();
        }

        public class MoodViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView labelView;

            /**
             * Looks up the icon and label views once per inflated cell so bindHolder can reuse
             * them without further lookups.
             */
            public MoodViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_mood);
                labelView = (TextView) itemView.findViewById(R.id.tv_mood);
            }
        }
    }
}
