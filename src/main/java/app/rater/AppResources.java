package app.rater;

/**
 * Integer resource ids for the rate dialog strings. They must match the app's compiled string
 * resources.
 */
public final class AppResources {
    public static final class StringIds {
        public static final int rate_dialog_cancel = 2131230909;
        public static final int rate_dialog_message = 2131230910;
        public static final int rate_dialog_no = 2131230911;
        public static final int rate_dialog_ok = 2131230912;
        public static final int rate_dialog_ok_star = 2131230942;
        public static final int rate_dialog_title = 2131230913;
    }
}
