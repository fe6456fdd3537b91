package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

/**
 * The class AppConstants is used to store all constants of application.
 */
public class AppConstants {
    /**
     * The Constant EXTRA_NOTIFICATION_ID.
     */
    public final static String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

    /**
     * The Constant EXTRA_CHANGING_LANGUAGE_NAME.
     */
    public final static String EXTRA_CHANGING_LANGUAGE_NAME = "EXTRA_CHANGING_LANGUAGE_NAME";
    /**
     * The Constant EXTRA_LIST_REMINDS_CACHED.
     */
    public static final String EXTRA_LIST_REMINDS_CACHED = "EXTRA_LIST_REMINDS_CACHED";
    /**
     * The Constant KEY_PREF_SET_LANGUAGE.
     */
    public static final String KEY_PREF_SET_LANGUAGE = "KEY_PREF_SET_LANGUAGE";
    /**
     * The request code of the edit input screen
     */
    public static final int REQUEST_CODE_EDIT_INPUT = 18;
    /**
     * The request code of the mood option screen
     */
    public static final int REQUEST_CODE_MOOD_OPTION = 19;
    /**
     * The request code of the profile screen
     */
    public static final int REQUEST_CODE_PROFILE = 20;
    /**
     * The request code of the gallery image pick
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 21;
    /**
     * The request code of the reminder option screen
     */
    public static final int REQUEST_CODE_REMINDER_OPTION = 24;
    /**
     * The EXTRA_MOOD_OPTION_TAG
     */
    public final static String EXTRA_MOOD_OPTION_TAG = "EXTRA_MOOD_OPTION_TAG";

    /**
     * The Constant EXTRA_LIST_ACCOUNT_USERS
     */
    public final static String EXTRA_LIST_ACCOUNT_USERS = "EXTRA_LIST_ACCOUNT_USERS";

    /**
     * The Constant EXTRA_ACTIVE_ACCOUNT_USER
     */
    public final static String EXTRA_ACTIVE_ACCOUNT_USER = "EXTRA_ACTIVE_ACCOUNT_USER";

    /**
     * The Constant EXTRA_NUMBER_OF_DEFAULT_USER
     */
    public final static String EXTRA_NUMBER_OF_DEFAULT_USER = "EXTRA_NUMBER_OF_DEFAULT_USER";

    /**
     * The Constant EXTRA_POSITION_CURRENT_DAY
     */
    public final static String EXTRA_POSITION_CURRENT_DAY = "EXTRA_POSITION_CURRENT_DAY";

    /**
     * The Constant EXTRA_LIST_MOODS_CACHED
     */
    public final static String EXTRA_LIST_MOODS_CACHED = "EXTRA_LIST_MOODS_CACHED";
    /**
     * The EXTRA_MOOD_OPTION_DATE
     */
    public final static String EXTRA_MOOD_OPTION_DATE = "EXTRA_MOOD_OPTION_DATE";
    /**
     * The EXTRA_PATH_AVATAR_USER
     */
    public final static String EXTRA_PATH_AVATAR_USER = "EXTRA_PATH_AVATAR_USER";
    /**
     * The EXTRA_FLAG_PROFILE_EDITABLE
     */
    public final static String EXTRA_FLAG_PROFILE_EDITABLE = "EXTRA_FLAG_PROFILE_EDITABLE";
    /**
     * The request code of the weight edit
     */
    public static final int REQUEST_CODE_PICK_WEIGHT = 22;
    /**
     * The request code of the height edit
     */
    public static final int REQUEST_CODE_PICK_HEIGHT = 23;
    /**
     * The EXTRA_WEIGHT_IN
     */
    public final static String EXTRA_WEIGHT_IN = "EXTRA_WEIGHT_IN";
    /**
     * The EXTRA_HEIGHT_IN
     */
    public final static String EXTRA_HEIGHT_IN = "EXTRA_HEIGHT_IN";
    /**
     * The EXTRA_PERIOD_REMINDER
     */
    public final static String EXTRA_PERIOD_REMINDER = "EXTRA_PERIOD_REMINDER";
    /**
     * The EXTRA_INPUT_PERIOD_REMINDER
     */
    public final static String EXTRA_INPUT_PERIOD_REMINDER = "EXTRA_INPUT_PERIOD_REMINDER";
    /**
     * The EXTRA_FERTILE_REMINDER
     */
    public final static String EXTRA_FERTILE_REMINDER = "EXTRA_FERTILE_REMINDER";
    /**
     * The EXTRA_OVULATION_REMINDER
     */
    public final static String EXTRA_OVULATION_REMINDER = "EXTRA_OVULATION_REMINDER";

    /**
     * The EXTRA_SELECTED_WHEEL_PICKER
     */
    public final static String EXTRA_SELECTED_WHEEL_PICKER = "EXTRA_SELECTED_WHEEL_PICKER";
    /**
     * The EXTRA_VALUE_ITEM_PICKER
     */
    public final static String EXTRA_VALUE_ITEM_PICKER = "EXTRA_VALUE_ITEM_PICKER";


    /**
     * The EXTRA_POSITION_ITEM_DATE_PICKER
     */
    public final static String EXTRA_POSITION_ITEM_DATE_PICKER = "EXTRA_POSITION_ITEM_DATE_PICKER";

    /**
     * The EXTRA_NOTIFICATION_CONTENT
     */
    public final static String EXTRA_NOTIFICATION_CONTENT = "EXTRA_NOTIFICATION_CONTENT";


    /**
     * This is not final, so any code can change it at runtime and every later reader sees the new
     * value.
     */
    public static float DEFAULT_RATIO = 0.6f;

    /**
     * This is mutable like DEFAULT_RATIO, and a change affects all readers for the rest of the
     * process.
     */
    public static boolean DEFAULT_ENABLED = true;
}
