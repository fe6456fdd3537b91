/*
 * Hosts the tracker's today, calendar and more pages in a pager with swiping turned off, so pages
 * change only through the tab bar, the back key or the home page's calendar button. onCreate reads
 * the active account from AccountStore and keeps the value returned by copy(). Only when an
 * account exists does it bind views, build the pager and custom tabs and start the rating check.
 * The pages report clicks through listener interfaces this class implements, and the class then
 * launches the edit, mood, profile and reminders screens. onActivityResult pushes fresh data back
 * into the pages, and onResume restarts through MainActivity when the stored language differs from
 * the current locale.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rater.RateCallback;
import app.rater.RateManager;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.BaseAccountFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.CalendarFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.EditorFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment.HomeFragment;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PrefsManager;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.ui.DisableSwipViewPager;

import com.ads.helper.ExitDialogFragment;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger.debug;

public class TrackerActivity extends AppCompatActivity implements CalendarFragment.OnMoodPickListener, EditorFragment.EditorListener, HomeFragment.HomeListener {
    private final static String TAG = TrackerActivity.class.getSimpleName();
    /**
     * The activity's working account, shared by reference with the home and calendar pages through
     * setAccount and sent as an extra to the edit screen. It is null only when no active account
     * exists, and then onCreate stops before any view is bound.
     */
    private ItemAccount account = null;

    /**
     * Held as the base type, so callers cast to HomeFragment, CalendarFragment or EditorFragment
     * for page-specific methods. All three stay null when onCreate found no account, which is why
     * onActivityResult and onDestroy test them.
     */
    private BaseAccountFragment homeFragment, calendarFragment, moreFragment;
    private DisableSwipViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Parallel arrays indexed by tab position: entry i gives tab i its icon and label. Their
     * length sets how many custom tabs inflateTabs builds, so it must equal the number of pages
     * the adapter holds.
     */
    private int[] tabIcons = {R.drawable.ic_today, R.drawable.ic_calendar, R.drawable.ic_more};
    private int[] tabTitles = {R.string.today, R.string.calendar, R.string.more};


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker);

        AccountStore.logAccounts(true);
        account = AccountStore.getActiveAccount();
        // With no active account the store's error is shown and setup stops here, so viewPager,
        // tabLayout and the page fields stay null; onBackPressed and onDestroy both check for
        // that.
        if (account == null) {
            debug(TAG, "ERROR 1");
            AccountStore.showCreateAccountError(this);
            return;
        }

        // From here on the fragments and the edit screen receive the object returned by copy(),
        // not the instance the store returned.
        account = account.copy();

        debug(TAG, "Active AccountUser is " + account.toString());
        bindViews();
        setupTabs();
        // The callback finishes this activity whatever action it reports, so any button press in
        // the rating prompt closes the tracker.
        showIntro(this, new RateCallback() {
            @Override
            public void onButtonClicked(final int action) {
                finish();
            }
        });
    }

    /**
     * Repeats onCreate's lookup after an edit returns. When no active account is found, the error
     * is shown and account is left null, and onActivityResult then passes that null to both pages.
     */
    private void reloadAccount() {
        AccountStore.logAccounts(true);
        account = AccountStore.getActiveAccount();
        if (account == null) {
            debug(TAG, "ERROR 1");
            AccountStore.showCreateAccountError(this);
            return;
        }

        account = account.copy();
    }

    private void setupTabs() {
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);

        // setupWithViewPager creates one tab per adapter page, so inflateTabs must run after it;
        // getTabAt(i) would return null before the tabs exist.
        tabLayout.setupWithViewPager(viewPager);
        inflateTabs();

        // Added after the custom views are set, since updateTabColors reads them through
        // getCustomView. Reselecting the current tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabColors(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabColors(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Colours the label text and tints the icon of one tab's custom view. Both use the selected
     * colour when isSelected is true and the unselected colour otherwise; the two ternaries are
     * written in opposite order but pick the same colour. SRC_IN keeps the icon's shape and
     * replaces its colour.
     */
    private void updateTabColors(final TabLayout.Tab tab, boolean isSelected) {
        ((TextView) tab.getCustomView().findViewById(R.id.nav_label)).setTextColor(ContextCompat.getColor(this, isSelected ? R.color.tabSelectedIconColor : R.color.tabUnselectedIconColor));
        ((ImageView) tab.getCustomView().findViewById(R.id.nav_icon)).getDrawable().setColorFilter(ContextCompat.getColor(this, !isSelected ? R.color.tabUnselectedIconColor : R.color.tabSelectedIconColor), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds one custom view per tab from custom_tab and sets it on tab i. Tab 0 starts in the
     * selected colour because the pager opens on page 0, and the listener added afterwards keeps
     * the colours in step on each change.
     */
    private void inflateTabs() {
        for (int i = 0; i < tabIcons.length; i++) {
            LinearLayout customTab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            TextView tabLabel = (TextView) customTab.findViewById(R.id.nav_label);
            ImageView tabIcon = (ImageView) customTab.findViewById(R.id.nav_icon);

            tabLabel.setText(getResources().getString(tabTitles[i]));
            tabIcon.setImageResource(tabIcons[i]);

            if (i == 0) {
                tabLabel.setTextColor(ContextCompat.getColor(this, R.color.tabSelectedIconColor));
                tabIcon.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tabSelectedIconColor), PorterDuff.Mode.SRC_IN);
            } else {
                tabLabel.setTextColor(ContextCompat.getColor(this, R.color.tabUnselectedIconColor));
                tabIcon.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tabUnselectedIconColor), PorterDuff.Mode.SRC_IN);
            }

            tabLayout.getTabAt(i).setCustomView(customTab);
        }
    }

    /**
     * Must run before setupTabs, which uses both fields.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
    }

    private void setupViewPager(ViewPager viewPager) {
        TrackerPagerAdapter adapter = new TrackerPagerAdapter(getSupportFragmentManager());

        // Add order must match tabIcons and tabTitles, because inflateTabs gives custom view i to
        // tab i. After a rotation the pager shows the pages the fragment manager restored under
        // these tags, so those get the listener and account instead of new, never shown ones.
        FragmentManager fm = getSupportFragmentManager();
        // The tag has the form FragmentPagerAdapter gives its pages, built from the pager id and
        // the item id. The item id is the position here because getItemId is not overridden. On a
        // first launch each lookup returns null and a new fragment is made.
        String tag = "android:switcher:" + viewPager.getId() + ":";
        Fragment home = fm.findFragmentByTag(tag + 0), calendar = fm.findFragmentByTag(tag + 1), more = fm.findFragmentByTag(tag + 2);
        homeFragment = (home != null ? (HomeFragment) home : new HomeFragment()).setListener(this).setAccount(account);
        calendarFragment = (calendar != null ? (CalendarFragment) calendar : new CalendarFragment()).setListener(this).setAccount(account);
        // The more page gets no account; it reads the active account from the store itself.
        moreFragment = (more != null ? (EditorFragment) more : new EditorFragment()).setListener(this);

        // These titles are not what the tab bar shows, because each tab's custom view takes the
        // place of the text that setupWithViewPager reads from getPageTitle.
        adapter.addFragment(homeFragment, "ONE");
        adapter.addFragment(calendarFragment, "TWO");
        adapter.addFragment(moreFragment, "THREE");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCalendarClicked() {
        // Jumps straight to the calendar page at index 1, without the scroll animation.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void onEditInputClicked() {
        // Sends the activity's current account to the edit screen. The more page's cycle button
        // reaches the same path through onCycleClicked.
        Intent i = new Intent(this, EditInputActivity.class);
        // Result handling for this code is in onActivityResult.
        i.putExtra(AppConstants.EXTRA_ACTIVE_ACCOUNT_USER, account);
        startActivityForResult(i, AppConstants.REQUEST_CODE_EDIT_INPUT);
    }

    /**
     * Handles three request codes. An OK edit result reloads the account and refreshes both pages,
     * and an OK mood result refreshes the calendar's mood list. A profile result closes the
     * tracker on cancel, or on OK with data shows the returned avatar path on the more page. Any
     * other code or result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        debug(TAG, "data=" + data);
        // The account is read again from the store, so the activity's copy, passed to the fragments
        // and to the next edit, holds the saved edit.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.REQUEST_CODE_EDIT_INPUT) {
            // Null only when onCreate stopped without an account, so no pages exist to refresh.
            if (homeFragment != null) {
                reloadAccount();
                homeFragment.setAccount(account);
                ((HomeFragment) homeFragment).refreshPeriodView();
                calendarFragment.setAccount(account);
                ((CalendarFragment) calendarFragment).reloadData();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.REQUEST_CODE_MOOD_OPTION) {
            ((CalendarFragment) calendarFragment).updateMoodList();
        } else if (requestCode == AppConstants.REQUEST_CODE_PROFILE) {
            // Backing out of the profile screen finishes this activity as well.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK && data != null) {
                // The path goes straight to setProfileImage, which shows the default icon when no
                // bitmap can be decoded from it.
                String pathAvatar = data.getStringExtra(AppConstants.EXTRA_PATH_AVATAR_USER);
                debug(TAG, "onActivityResult pathAvatar=" + pathAvatar);
                ((EditorFragment) moreFragment).setProfileImage(pathAvatar);
            }
        }
    }

    @Override
    public void onMoodPicked(String mDate, String mTag) {
        debug(TAG, "onMoodOptionClicked=" + mDate);

        // A null or empty date means no day is chosen: a toast asks for one and no screen opens.
        if (mDate == null || mDate.isEmpty()) {
            Toast.makeText(this, getString(R.string.have_to_choose_a_day), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, MoodOptionActivity.class);
        // The mood screen opens with profile editing off; its OK result refreshes the mood
        // list.
        intent.putExtra(AppConstants.EXTRA_FLAG_PROFILE_EDITABLE, false);
        intent.putExtra(AppConstants.EXTRA_MOOD_OPTION_DATE, mDate);
        intent.putExtra(AppConstants.EXTRA_MOOD_OPTION_TAG, mTag);
        startActivityForResult(intent, AppConstants.REQUEST_CODE_MOOD_OPTION);
    }

    @Override
    public void onProfileClicked() {
        // Its result is handled in the REQUEST_CODE_PROFILE branch of onActivityResult.
        Intent i = new Intent(this, ProfileActivity.class);
        startActivityForResult(i, AppConstants.REQUEST_CODE_PROFILE);
    }

    @Override
    public void onCycleClicked() {
        onEditInputClicked();
    }

    @Override
    public void onRemindsClicked() {
        // Started without a request code, so nothing here is refreshed when it closes.
        Intent i = new Intent(this, RemindsActivity.class);
        startActivity(i);
    }

    @Override
    public void onLockscreenClicked() {

    }

    @Override
    public void onLanguageClicked() {
        AppUtils.showLanguageDialog(this);
    }

    @Override
    public void onLikeClicked() {
        AppUtils.openPlayStore(this);
    }

    @Override
    public void onFeedbackClicked() {
        AppUtils.sendFeedbackEmail(this, getPackageName(), "support@app.example");
    }

    @Override
    public void onAboutClicked() {
        AppUtils.showVersionDialog(this);
    }

    /**
     * Back from any page but the first returns to page 0. Only on page 0, or when the pager was
     * never set up, does it try to exit. If the exit flow throws, the stack trace is printed and
     * the whole task closes with finishAffinity.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            try {
                confirmExit();
            } catch (Exception ex) {
                ex.printStackTrace();
                finishAffinity();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Asks the calendar page to clear its dates before teardown; skipped when setup never
        // created the page.
        if (calendarFragment != null) {
            ((CalendarFragment) calendarFragment).clearDates();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // With nothing stored, the stored language name defaults to the current locale string, so
        // the two match and nothing happens. When they differ, for example a stored "fr" against a
        // current "en_US", this activity finishes and MainActivity starts. The stored value is
        // written back unchanged, so the check fires again on a later resume until the default
        // locale equals it.
        String curentLan = Locale.getDefault().toString();
        String changLan = PrefsManager.getInstance().getString(AppConstants.EXTRA_CHANGING_LANGUAGE_NAME, curentLan);
        debug(TAG, "lan:" + curentLan + " " + changLan);
        if (!changLan.equals(curentLan)) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            PrefsManager.getInstance().setString(AppConstants.EXTRA_CHANGING_LANGUAGE_NAME, changLan);
        }
        super.onResume();
    }

    /**
     * Serves pages from a list in the order addFragment was called, and getCount is that list's
     * size. Positions match tab indices only if the add order matches the tab arrays.
     * FragmentPagerAdapter calls getItem only for positions the fragment manager has no fragment
     * for yet, so restored pages are reused.
     */
    class TrackerPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TrackerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /* ########################################################################################
    * ############################## SHOW INTRO ##########################################
    * ####################################################################################### */
    public static void showIntro(final Activity activity, final RateCallback callback) {
        // Hands the prompt settings and the callback to RateManager, then reports the launch
        // through onAppLaunched. onCreate passes a callback here that finishes the activity.
        RateManager.getInstance(activity)
                .setInstallDays(0)
                .setMinLaunchCount(1)
                .setMinDaysBetweenPrompts(99)
                .setForceShow(false)
                .setCallback(callback)
                .onAppLaunched();
    }


    private void confirmExit() {
        // When promptIfReady returns true, the rating prompt takes this back press and no exit
        // dialog shows. Otherwise a dialog that cannot be cancelled appears, and only its exit
        // action closes the task with finishAffinity.
        if (!RateManager.promptIfReady(this)) {
            ExitDialogFragment dialogFragment = new ExitDialogFragment().setListener(new ExitDialogFragment.OnExitListener() {
                @Override
                public void onExit() {
                    finishAffinity();
                }
            });
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), "CrsDialogFragment");
        }
    }
}
