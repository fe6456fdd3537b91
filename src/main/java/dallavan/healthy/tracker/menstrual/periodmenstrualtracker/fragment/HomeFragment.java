/*
 * Shows the today page: an avatar, a circular view of the current cycle, a button to edit cycle
 * data and a button that opens the calendar. It uses the account the host set and falls back to
 * the store's active account, and it stops building the page when neither exists.
 * refreshPeriodView pushes the cycle, period and start date into the circular view. It is called
 * on view creation, on each resume and by the host after an edit, and clicks go to the
 * HomeListener the host set.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.ui.CircularPeriodView;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.BitmapUtils;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import de.hdodenhof.circleimageview.CircleImageView;

import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger.debug;

public class HomeFragment extends BaseAccountFragment implements View.OnClickListener {
    private final static String TAG = HomeFragment.class.getSimpleName();
    private CircularPeriodView periodView;
    private View editInputButton;
    private FloatingActionButton calendarButton;
    private CircleImageView avatarImage;
    private HomeListener listener = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an account from setAccount (for example a page restored while the tracker has
        // none), the account is taken from the store instead.
        if (account == null) {
            debug(TAG, "ERROR 7");

            account = AccountStore.getActiveAccount();
            // With no account in the store either, the error is shown and setup stops, so
            // findViews never runs and every view field stays null. The null check on periodView
            // in refreshPeriodView keeps later calls from failing.
            if (account == null) {
                debug(TAG, "ERROR 8");
                AccountStore.showCreateAccountError(activity);
                return;
            }
        }

        findViews(view);
        bindClicks();
        styleCard();
    }

    /**
     * The avatar comes from the store's active account, not from the account field, so it can
     * differ from the account the host pushed.
     */
    private void styleCard() {
        setAvatar(AccountStore.getActiveAccount().avatar);

        // Create a drawable and give it a color filter
        Drawable d = ContextCompat.getDrawable(activity, R.drawable.bg_rounded);
        int color = Color.parseColor("#1e000000");
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        editInputButton.setBackgroundDrawable(d);

        // Runs after findViews has set periodView, so the circle is drawn as soon as the view is
        // built.
        refreshPeriodView();
    }


    /**
     * Passes the account's cycle, period and start date to the circular view. It does nothing
     * until both the account and the view exist, which lets the host and onResume call it at any
     * time.
     */
    public void refreshPeriodView() {
        if (account != null && periodView != null) {
            periodView.setParams(account.cycle, account.period, account.startDate);
        }
    }

    @Override
    public void onResume() {
        refreshPeriodView(); // When the home switches to the foreground
        super.onResume();
    }

    private void bindClicks() {
        editInputButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
    }

    private void findViews(View view) {
        editInputButton = view.findViewById(R.id.btn_edit_input);
        calendarButton = view.findViewById(R.id.btn_calendar);
        periodView = view.findViewById(R.id.circular_period_view);
        avatarImage = (CircleImageView) view.findViewById(R.id.iv_circle);
    }

    /**
     * Decodes and falls back the same way as the more page's setProfileImage: the bitmap is scaled
     * to the huge icon dimension, and a null decode shows the default icon.
     */
    private void setAvatar(String path) {
        int size = (int) getResources().getDimension(R.dimen.icon_size_huge);
        Bitmap avatarBm = BitmapUtils.decodeScaled(path, size, size);
        if (avatarBm == null) {
            avatarImage.setImageResource(R.drawable.ic_profile);
        } else {
            avatarImage.setImageBitmap(avatarBm);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case checks for the listener on its own, so a page without one ignores taps.
        switch (v.getId()) {
            case R.id.btn_calendar:
                if (listener != null) listener.onCalendarClicked();
                break;

            case R.id.btn_edit_input:
                if (listener != null) listener.onEditInputClicked();
                break;
        }

    }

    /**
     * Returns HomeFragment rather than the base type, so setAccount can be chained after it.
     * setAccount then returns the base type, which is what TrackerActivity stores.
     */
    public HomeFragment setListener(HomeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * TrackerActivity implements this: the calendar callback switches to page 1, and the edit
     * callback opens the edit screen.
     */
    public interface HomeListener {

        void onCalendarClicked();

        void onEditInputClicked();
    }
}
