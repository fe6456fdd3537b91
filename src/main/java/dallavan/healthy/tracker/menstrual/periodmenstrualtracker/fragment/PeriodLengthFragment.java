/*
 * Lets the user pick a period length from 1 to 12 days on a horizontal list and passes the picked
 * Setting to PeriodLengthListener. Setup fills items with padded values, attaches a
 * LinearDateAdapter and a scroll listener that rewrites the highlighted number, and then scrolls
 * to a starting index. Done turns the highlighted text into an index with value + 1, which holds
 * only while exactly two stubs come before value 1. Not sure reports the entry at index 5.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter.LinearDateAdapter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Setting;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;

public class PeriodLengthFragment extends BaseFragment implements View.OnClickListener, LinearDateAdapter.OnItemSelectListener {
    /**
     * Value v sits at index v - minLength + spacing, which is v + 1.
     */
    public static final int minLength = 1;
    public static final int maxLength = 12;
    public static final int offset = 4;
    public static final int spacing = 2;
    /**
     * Index 3 holds value 2.
     */
    public static final int initialPosition = 3;
    private final static String TAG = PeriodLengthFragment.class.getSimpleName();
    private TextView titleView;
    private TextView describeView;
    private TextView highlightView;
    private View doneButton;
    private View notSureButton;
    private View parentLayout;
    private RecyclerView calendarList;
    private LinearDateAdapter adapter;
    /**
     * 12 values plus five stubs, 17 entries in all.
     */
    private ArrayList<Setting> items = new ArrayList<>();
    private PeriodLengthListener listener = null;
    private LinearLayoutManager layoutManager = null;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_calendar_linear, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because the later steps read the fields it sets.
        bindViews(view);
        setupViews();
        bindClicks();
    }

    private void bindClicks() {
        doneButton.setOnClickListener(this);
        notSureButton.setOnClickListener(this);
    }

    private void setupViews() {
        Drawable colorDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_circle_button2);
        // SRC_IN recolours the circle drawable with this tint while keeping its shape.
        int color = Color.parseColor("#FFC107");
        colorDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        highlightView.setBackgroundDrawable(colorDrawable);
        parentLayout.setBackgroundResource(R.drawable.bg_gradient_yellow);
        if (AppConstants.DEFAULT_ENABLED) {
            // The cast requires a FrameLayout parent. The top margin is margin_large cast to int
            // and then doubled, and requestLayout applies the edited params.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
            int margin = (int) activity.getResources().getDimension(R.dimen.margin_large) * 2;
            layoutParams.setMargins(0, margin, 0, 0);
            parentLayout.requestLayout();
        }

        titleView.setText(activity.getString(R.string.length_of_period));
        describeView.setText(activity.getString(R.string.hint_length_of_period));

        // items must be filled before the adapter is built from it.
        populateItems();

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        calendarList.setLayoutManager(layoutManager);
        int width = (int) activity.getResources().getDimension(R.dimen.width_container);
        adapter = new LinearDateAdapter(activity, items, width, 5).setOnItemSelectListener(this);
        calendarList.setAdapter(adapter);

        calendarList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll, however small, rewrites the highlight.
                updateHighlight();
            }
        });

        // Started after the adapter and scroll listener are attached.
        scrollToInitial();
    }

    /**
     * parentLayout must already be set by bindViews.
     */
    public void setParentAlpha(final float alpha) {
        parentLayout.setAlpha(alpha);
    }

    /**
     * first + spacing + 1 - spacing reduces to first + 1, the value at index first + 2. For
     * example, first visible index 3 gives index 5 and value 4.
     */
    private void updateHighlight() {
        // value of the item two places after the first visible one
        int curPosition = layoutManager.findFirstVisibleItemPosition() + spacing + 1 - spacing;
        // Clamped to 12 once the trailing stubs reach the highlight position.
        curPosition = (curPosition > maxLength ? maxLength : curPosition);
        highlightView.setText("" + curPosition);
    }

    private void scrollToInitial() {
        Logger.debug(TAG, "init scroll=" + initialPosition);
        // Only makes sure index 3 (value 2) is visible; the shown value comes from
        // updateHighlight.
        calendarList.scrollToPosition(initialPosition);
    }

    /**
     * Needs layoutManager, which is created in setupViews.
     */
    public void scrollToValue(final int value) {
        // Value 5 puts index 5 - 1 + 2 = 6 first, even when it is already in view.
        layoutManager.scrollToPositionWithOffset(value - minLength + spacing, 0);
    }

    private void populateItems() {
        // Cleared so that a second call does not append another set.
        items.clear();
        // build data
        for (int i = minLength; i <= maxLength; i++) {
            Setting value = new Setting();
            value.text = i + "";
            items.add(value);
        }
        // The same stub instance fills all five padding places: two before value 1, which the + 1
        // mapping relies on, and three after 12.
        Setting stub = new Setting();
        stub.text = "";
        items.add(0, stub);
        items.add(0, stub);
        items.add(stub);
        items.add(stub);
        items.add(stub);
    }

    private void bindViews(final View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        describeView = (TextView) view.findViewById(R.id.tv_describe);
        calendarList = (RecyclerView) view.findViewById(R.id.rv_canlendar);
        doneButton = view.findViewById(R.id.btn_done);
        notSureButton = view.findViewById(R.id.tv_not_sure);
        parentLayout = view.findViewById(R.id.layout_parent);
        highlightView = (TextView) view.findViewById(R.id.tv_highlight_date);
    }

    @Override
    public void onItemSelected(final int position, boolean isTouch) {
        Logger.debug(TAG, "onItemLinearCanlendarClicked=" + position);
        if (calendarList != null) {
            // With spacing 2, a touched item at index 6 asks for index 8; any other selection at
            // index 6 asks for index 4.
            calendarList.scrollToPosition(position + (isTouch ? spacing : -spacing));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                if (listener != null) {
                    // Adding 1 maps a value to its index: highlight 12 gives index 13, whose text
                    // is 12.
                    int curPosition = AppUtils.safeParseInt(highlightView.getText().toString().trim()) + 1;
                    // The bounds check keeps get within 0..16. When it passes, break skips the
                    // invalid-position log below.
                    if (curPosition >= 0 && curPosition < items.size()) {
                        Logger.debug(TAG, "curPosition=" + curPosition);
                        Setting item = items.get(curPosition);
                        listener.onPeriodSelected(item);
                        break;
                    }
                    Logger.debug(TAG, "curPosition is not valid");
                }
                break;
            case R.id.tv_not_sure:
                if (listener != null) {
                    // Index 5 holds value 4, so Not sure reports four days.
                    Setting item = items.get(5);
                    listener.onPeriodSelected(item);
                }
                break;
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    public PeriodLengthFragment setListener(PeriodLengthListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Called with the Setting whose text is the chosen period length.
     */
    public interface PeriodLengthListener {
        void onPeriodSelected(Setting day);
    }
}
