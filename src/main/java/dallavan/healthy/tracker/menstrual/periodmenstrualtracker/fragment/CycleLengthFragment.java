/*
 * Shows a horizontal picker of cycle lengths from 20 to 80 days and passes the chosen value to
 * CycleLengthListener. onViewCreated binds the views, fills items with padded values, attaches a
 * LinearDateAdapter and a scroll listener, and then scrolls to a starting index. Each scroll works
 * out the highlighted value from the first visible position. The Done button turns that
 * highlighted text back into an index into items. All of these steps rely on the mapping index =
 * value - minLength + listSpacing, so the two leading stubs in items must stay in step with
 * listSpacing.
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

public class CycleLengthFragment extends BaseFragment implements View.OnClickListener, LinearDateAdapter.OnItemSelectListener {
    /**
     * Number of blank stubs placed before the values in items, and so also the index offset: value
     * 20 sits at index 2.
     */
    public static final int listSpacing = 2;
    public static final int positionOffset = 3;
    public static final int minLength = 20;
    public static final int maxLength = 80;
    private final static String TAG = CycleLengthFragment.class.getSimpleName();
    /**
     * Length reported by Not sure; under the value-to-index mapping it sits at index 28 - 20 + 2 =
     * 10.
     */
    private final int defaultLength = 28;
    private TextView titleView;
    private TextView describeView;
    private TextView highlightView;
    private View doneButton;
    private View notSureButton;
    private View parentLayout;
    private RecyclerView calendarList;
    private LinearDateAdapter adapter;
    /**
     * Holds the 61 values 20..80 plus five blank stubs, 66 entries in all; the adapter is built
     * from this same list.
     */
    private ArrayList<Setting> items = new ArrayList<>();
    /**
     * Stays null until setListener is called, and until then both buttons do nothing.
     */
    private CycleLengthListener listener = null;
    private LinearLayoutManager layoutManager = null;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.layout_calendar_linear, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupViews and bindClicks read the fields it sets.
        bindViews(view);
        setupViews();
        bindClicks();
    }

    private void bindClicks() {
        doneButton.setOnClickListener(this);
        notSureButton.setOnClickListener(this);
    }

    private void setupViews() {
        // SRC_IN keeps the circle's shape and replaces its colour with the tint, which gives the
        // highlight disc behind the selected number.
        Drawable colorDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_circle_button2);
        int color = Color.parseColor("#E91E63");
        colorDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        highlightView.setBackgroundDrawable(colorDrawable);
        parentLayout.setBackgroundResource(R.drawable.bg_gradient_pink);
        if (AppConstants.DEFAULT_ENABLED) {
            setParentAlpha(AppConstants.DEFAULT_RATIO);
            // The cast needs layout_parent to sit inside a FrameLayout. setMargins edits the
            // params in place, so requestLayout is needed for the top margin to take effect.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
            int margin = (int) activity.getResources().getDimension(R.dimen.margin_large);
            layoutParams.setMargins(0, margin, 0, 0);
            parentLayout.requestLayout();
        }

        titleView.setText(activity.getString(R.string.length_of_menstrual_cycle));
        describeView.setText(activity.getString(R.string.hint_length_of_menstrual_cycle));

        // items is filled before the adapter below is built from it.
        populateItems();

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        calendarList.setLayoutManager(layoutManager);
        int width = (int) activity.getResources().getDimension(R.dimen.width_container);
        adapter = new LinearDateAdapter(activity, items, width, 10).setOnItemSelectListener(this);
        calendarList.setAdapter(adapter);

        calendarList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Logs the visible range for debugging; only updateHighlight changes the UI.
                Logger.debug(TAG, "onScrolled:x=" + dx + "_y=" + dy + "_first=" + layoutManager.findFirstVisibleItemPosition() +
                        "_first1=" + layoutManager.findFirstCompletelyVisibleItemPosition() + "_last=" + layoutManager.findLastVisibleItemPosition()
                        + "_last2=" + layoutManager.findLastCompletelyVisibleItemPosition());
                updateHighlight();
            }
        });

        // Runs last, once the adapter and scroll listener are in place.
        scrollToDefault();
    }

    /**
     * The sum first + 2 + 18 is the index-to-value rule i - listSpacing + minLength applied to
     * index first + 2. For example, first visible index 6 gives 26, the value held at index 8.
     */
    private void updateHighlight() {
        // value of the item two places after the first visible one
        int curPosition = layoutManager.findFirstVisibleItemPosition() + listSpacing + 18;
        // Only the upper end is clamped, so near the trailing stubs a first index of 64 would give
        // 84 and is shown as 80.
        curPosition = (curPosition > maxLength ? maxLength : curPosition);
        highlightView.setText("" + curPosition);
    }

    private void scrollToDefault() {
        // scrollToPosition only brings index 28 - 20 = 8, which holds value 26, into view; the
        // highlighted value still comes from updateHighlight.
        calendarList.scrollToPosition(defaultLength - minLength);
    }

    private void populateItems() {
        // Clearing first keeps repeated calls from stacking entries.
        items.clear();
        // build data
        for (int i = minLength; i <= maxLength; i++) {
            Setting value = new Setting();
            value.text = i + "";
            items.add(value);
        }
        // One stub object fills all five padding places, so a change to its fields shows in every
        // one. Two stubs go in front, matching listSpacing, and three go after value 80.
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
        // calendarList is null until bindViews runs, hence the guard.
        if (calendarList != null) {
            // A touched item at index 10 asks for index 12 to be shown; any other selection at
            // index 10 asks for index 8.
            calendarList.scrollToPosition(position + (isTouch ? listSpacing : -listSpacing));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                if (listener != null) {
                    // The highlighted text is the only source of the chosen value; a result of -1
                    // counts as unreadable, and nothing is sent.
                    int curPosition = AppUtils.safeParseInt(highlightView.getText().toString().trim());
                    if (curPosition == -1) {
                        Logger.debug(TAG, "curPosition is not valid");
                        break;
                    }
                    // Value to index: 28 becomes 28 - 20 + 2 = 10, the entry whose text is 28.
                    curPosition = curPosition - minLength + listSpacing;
                    Logger.debug(TAG, "curPosition=" + curPosition);
                    Setting item = items.get(curPosition);
                    listener.onCycleSelected(item);
                }
                break;
            case R.id.tv_not_sure:
                if (listener != null) {
                    // Index 10 holds value 28, so Not sure reports the default length.
                    Setting item = items.get(defaultLength - minLength + listSpacing);
                    listener.onCycleSelected(item);
                }
                break;
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public CycleLengthFragment setListener(CycleLengthListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * layoutManager is created in setupViews, so this must not be called before onViewCreated.
     */
    public void scrollToValue(final int value) {
        // Uses the same value-to-index mapping as Done; 35 puts index 17 first, even in view.
        layoutManager.scrollToPositionWithOffset(value - minLength + listSpacing, 0);
    }

    /**
     * parentLayout is set in bindViews, so a call before that throws NullPointerException.
     */
    public void setParentAlpha(final float alpha) {
        parentLayout.setAlpha(alpha);
    }

    /**
     * Receives the Setting whose text is the chosen length, from either Done or Not sure.
     */
    public interface CycleLengthListener {
        void onCycleSelected(Setting day);
    }
}
