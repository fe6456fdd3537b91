/*
 * Shows the more page: a profile picture, settings buttons, a lockscreen switch and ads.
 * onViewCreated finds the views, loads the avatar of the store's active account, wires clicks and
 * requests ads, in that order, so each view field is set before it is read. Clicks go to the
 * EditorListener the host set, except more apps, which opens a dialog here; with no listener set,
 * every click is ignored. The host also calls setProfileImage when the profile screen returns a
 * new avatar path.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.BitmapUtils;

import com.ads.loader.BannerAdLoader;
import com.ads.loader.InterstitialAdLoader;
import com.google.android.gms.ads.AdSize;
import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditorFragment extends BaseAccountFragment implements View.OnClickListener {
    private View cycleButton, remindsButton, lockscreenButton, moreAppsButton, languageButton, likeButton, feedbackButton, aboutButton;
    private Switch lockscreenSwitch;
    private CircleImageView profileImage;
    private EditorListener listener = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        loadProfileImage();
        bindClicks();
        loadAds(view);
    }

    /**
     * ad zone
     */

    private void loadAds(View view) {
        // A smart banner goes into the admob_banner container each time the view is created.
        BannerAdLoader.with(activity, (ViewGroup) view.findViewById(R.id.admob_banner))
                .setAdUnitId(getString(R.string.smart_banner_ad_id))
                .setAdSize(AdSize.SMART_BANNER)
                .load();
        // An interstitial is requested only when the current time in milliseconds is even, so
        // roughly half of the view creations request one, with setShowWhenLoaded(true).
        long time = System.currentTimeMillis();
        if (time % 2 == 0) {
            InterstitialAdLoader.with(activity)
                    .setEnabled(true)
                    .setAdUnitId(getString(R.string.full_admob))
                    .setShowWhenLoaded(true)
                    .load();
        }
    }

    private void loadProfileImage() {
        // Reads the store, not the account field, which this fragment never receives. Without an
        // active account the path is null and the default icon shows.
        ItemAccount account = AccountStore.getActiveAccount();
        String pathAvatar = account == null ? null : account.avatar;
        setProfileImage(pathAvatar);
    }

    /**
     * Decodes the image at path, scaled to the huge icon dimension in both directions, and shows
     * the default profile icon when decodeScaled returns null. It reads profileImage, so it can
     * only work after findViews has run.
     */
    public void setProfileImage(String path) {
        int size = (int) getResources().getDimension(R.dimen.icon_size_huge);
        Bitmap avatarBm = BitmapUtils.decodeScaled(path, size, size);
        if (avatarBm == null) {
            profileImage.setImageResource(R.drawable.ic_profile);
        } else {
            profileImage.setImageBitmap(avatarBm);

        }
    }

    /**
     * This fragment is the click listener for every button and dispatches on view id in onClick.
     */
    private void bindClicks() {
        profileImage.setOnClickListener(this);
        cycleButton.setOnClickListener(this);
        remindsButton.setOnClickListener(this);
        lockscreenButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        lockscreenSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                    }
                });
    }

    /**
     * Each id must exist in fragment_editor; a missing one leaves its field null, and bindClicks
     * then throws.
     */
    private void findViews(View view) {
        profileImage = view.findViewById(R.id.btn_profile);
        cycleButton = view.findViewById(R.id.btn_cycle_and_ovulation);
        lockscreenButton = view.findViewById(R.id.btn_lockscreen);
        languageButton = view.findViewById(R.id.btn_language);
        moreAppsButton = view.findViewById(R.id.btn_more_apps);
        likeButton = view.findViewById(R.id.btn_likeus);
        feedbackButton = view.findViewById(R.id.btn_feedback);
        aboutButton = view.findViewById(R.id.btn_about);
        remindsButton = view.findViewById(R.id.btn_reminds);

        lockscreenSwitch = (Switch) view.findViewById(R.id.switch_lockscreen);
    }

    @Override
    public void onClick(View v) {
        // Without a listener nothing happens, including more apps, which does not use the listener
        // but sits inside the same check.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.btn_profile:
                    listener.onProfileClicked();
                    break;
                case R.id.btn_cycle_and_ovulation:
                    listener.onCycleClicked();
                    break;
                case R.id.btn_reminds:
                    listener.onRemindsClicked();
                    break;
                case R.id.btn_lockscreen:
                    listener.onLockscreenClicked();
                    break;
                case R.id.btn_language:
                    listener.onLanguageClicked();
                    break;
                case R.id.btn_more_apps:
                    // Handled here with the host's fragment manager rather than passed on to the
                    // listener.
                    AppUtils.showFragmentDialog(activity.getSupportFragmentManager());
                    break;
                case R.id.btn_likeus:
                    listener.onLikeClicked();
                    break;
                case R.id.btn_feedback:
                    listener.onFeedbackClicked();
                    break;
                case R.id.btn_about:
                    listener.onAboutClicked();
                    break;
            }
        }
    }

    /**
     * Returns this so the host can chain it, as TrackerActivity does after finding or creating the
     * page.
     */
    public EditorFragment setListener(EditorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callbacks for the settings buttons, one per button except more apps; TrackerActivity
     * implements them.
     */
    public interface EditorListener {
        void onProfileClicked();

        void onCycleClicked();

        void onRemindsClicked();

        void onLockscreenClicked();

        void onLanguageClicked();

        void onLikeClicked();

        void onFeedbackClicked();

        void onAboutClicked();
    }
}
