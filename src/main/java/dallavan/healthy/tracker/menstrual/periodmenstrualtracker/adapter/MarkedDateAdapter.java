/*
 * Adapter for a calendar grid of DayInfo cells, in which a null entry is a blank filler cell.
 * Binding draws fertile and period ranges as tinted bar pieces, plus a today marker, an ovulation
 * icon and a selection circle. Tapping a visible day moves the single selection, and
 * selectedPosition links those taps with setItems and getSelectedDate. isInMarkedRange and
 * isInFixedRange compare a day's label with the active account from AccountStore.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayStatus;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AccountStore;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PeriodDates;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.Date;

public class MarkedDateAdapter extends RecyclerView.Adapter<MarkedDateAdapter.MarkedViewHolder>
{
    private static final String TAG = MarkedDateAdapter.class.getSimpleName();
    public static final int DAYS_IN_WEEK = 7;

    public static final int GRID_COLUMNS = 7;
    public int smallTextSize = 9;
    public int mediumTextSize = 16;
    public int largeTextSize = 18;
    public int extraLargeTextSize = 24;

    public int firstMarkedPosition = -1;
    public int lastMarkedPosition = -1;

    private ArrayList<DayInfo> items = new ArrayList<>();
    private Context context = null;
    private int cellSize = 0;
    private int selectedPosition = -1;
    private OnMarkedDayClickListener listener = null;

    public MarkedDateAdapter(Context context, ArrayList<DayInfo> items, int curPosition)
    {
        this.context = context;
        this.items = items;
        // The cell size is the screen width minus margin_large on both sides, split into seven
        // columns. A screen 1080 wide with a margin of 16 gives (1080 - 32) / 7 = 149.
        int horizontalMargin = (int) context.getResources().getDimension(R.dimen.margin_large);
        this.cellSize = (AppUtils.getScreenSize(context)[0] - horizontalMargin * 2) / DAYS_IN_WEEK;
        selectedPosition = curPosition;
    }

    public void setItems(ArrayList<DayInfo> items, int position)
    {
        this.items = items;
        Logger.debug(TAG, "aaposition=" + position);
        // The position argument is used only to clear the selection when it is -1. Otherwise the
        // previous selectedPosition is kept, so it must still be a valid index in the new list. A
        // cleared selection past the new list's end has no cell there to unmark.
        if (selectedPosition != -1 && position == -1) {
            // The index check protects against a new list that is shorter than the old selection.
            if (selectedPosition < this.items.size() && this.items.get(selectedPosition) != null) {
                this.items.get(selectedPosition).selected = false;
            }
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public MarkedViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_grid_1, parent, false);
        MarkedViewHolder holder = new MarkedViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MarkedViewHolder holder, final int position)
    {
        final DayInfo day = items.get(position);
        // A blank cell must reset every view and drop the click listener, because a recycled
        // holder may still show a real day.
        if (day == null) {
            holder.todayView.setVisibility(View.GONE);
            holder.ovulationIcon.setVisibility(View.GONE);
            holder.dateText.setText("");
            holder.secondaryDateText.setText("");
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.clickedView.setBackgroundResource(R.drawable.normal_circle);
            holder.clickedView.setOnClickListener(null);
        } else {
            holder.dateText.setText(day.note);
            holder.secondaryDateText.setText(day.note);
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            Integer bgResId = null;
            int periodColor = ContextCompat.getColor(context, R.color.colorPeriod);
            int fertileColor = ContextCompat.getColor(context, R.color.colorFertile);
            // Integer.MAX_VALUE marks "no tint chosen" so that it can be told apart from a real
            // color.
            int bgColor = Integer.MAX_VALUE;

            DayStatus flag = day.flags;
            // Fertile flags are tested before period flags, so a day that has both gets the
            // fertile color. The start, mid and end shapes are left-rounded, square and
            // right-rounded, so consecutive cells join into one bar.
            if (flag.startFertile) {
                bgResId = R.drawable.left_rounded_rectangle;
                holder.dateText.setTextColor(Color.WHITE);
                bgColor = fertileColor;
            } else if (flag.midFertile) {
                bgResId = R.drawable.rectangle;
                holder.dateText.setTextColor(Color.WHITE);
                bgColor = fertileColor;
            } else if (flag.endFertile) {
                bgResId = R.drawable.right_rounded_rectangle;
                holder.dateText.setTextColor(Color.WHITE);
                bgColor = fertileColor;
            } else if (flag.startPeriod) {
                bgResId = R.drawable.left_rounded_rectangle;
                holder.dateText.setTextColor(Color.WHITE);
                bgColor = periodColor;
            } else if (flag.midPeriod) {
                bgResId = R.drawable.rectangle;
                holder.dateText.setTextColor(Color.WHITE);
                bgColor = periodColor;
            } else if (flag.endPeriod) {
                bgResId = R.drawable.right_rounded_rectangle;
                holder.dateText.setTextColor(Color.WHITE);
                bgColor = periodColor;
            } else if (flag.today) {
                // No background
            } else if (flag.ovulation) {
                // No background
            }

            int todayVisibility = flag.today ? View.VISIBLE : View.GONE;
            holder.todayView.setVisibility(todayVisibility);
            // The today marker's background is tinted black with SRC_IN, which keeps its shape and
            // replaces its color.
            if (todayVisibility == View.VISIBLE) {
                holder.todayView.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }

            holder.ovulationIcon.setVisibility(flag.ovulation ? View.VISIBLE : View.GONE);
            if (bgResId != null) {
                holder.itemView.setBackgroundResource(bgResId);
                if (bgColor != Integer.MAX_VALUE) {
                    holder.itemView.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                }
            } else {
                // When no range flag applies, a transparent background replaces any bar left from
                // an earlier bind of this holder.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The selection circle is drawn from day.selected, so the flags inside the list are
            // the source of truth.
            int backResId = day.selected ? R.drawable.empty_circle : R.drawable.normal_circle;
            holder.clickedView.setBackgroundResource(backResId);

            // The listener sits on clickedView, so only that view reacts to taps.
            holder.clickedView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view)
                {
                    // Days that are not visible ignore taps entirely.
                    if (day.visible) {
                        // The new day is marked before the previous one is cleared, so the
                        // already selected day is not cleared when it is tapped again.
                        day.selected = true;
                        notifyItemChanged(position);

                        // The previous cell is refreshed even when its entry is null, so it is
                        // redrawn as blank.
                        if (selectedPosition != -1 && selectedPosition != position) {
                            DayInfo itemTemp = items.get(selectedPosition);
                            if (itemTemp != null) {
                                itemTemp.selected = false;
                            }
                            notifyItemChanged(selectedPosition);
                        }

                        selectedPosition = position;

                        // selectedPosition is already updated at this point, so getSelectedDate
                        // called from inside onDayClick returns the tapped day's label.
                        if (listener != null) {
                            listener.onDayClick(position);
                        }
                    }
                }
            });
        }
    }

    public boolean isInMarkedRange(DayInfo item)
    {
        ItemAccount currentAccount = AccountStore.getActiveAccount();

        // The label is parsed with the pattern "EEE, d MMM yyyy" and matched against period
        // consecutive days starting at the account's startDate.
        if ((item.label != null) && (item.label != "")) {
            long startInlong = DateFormatter.parse(item.label, "EEE, d MMM yyyy");
            Date date = new Date(startInlong);
            Date nextDate = new Date(currentAccount.startDate);
            Logger.debug(TAG, "dateInLong=" + date + "_start=" + nextDate);
            // Each pass compares first and then advances, so period 5 checks start through start
            // plus 4 days. A period of zero or less returns false.
            for (int i = 1; i <= currentAccount.period; i++) {
                if (DateFormatter.isSameDay(date, nextDate)) {
                    return true;
                }
                // The 1l factor makes the arithmetic long. In int, i * 86400000 would overflow
                // once i reaches 25.
                long nextNextDate = currentAccount.startDate + 1l * i * 24 * 60 * 60 * 1000;
                nextDate.setTime(nextNextDate);
            }
            return false;
        }
        return false;
    }

    public boolean isInFixedRange(DayInfo item)
    {
        ItemAccount currentAccount = AccountStore.getActiveAccount();

        if ((item.label != null) && (item.label != "")) {
            long startInlong = DateFormatter.parse(item.label, "EEE, d MMM yyyy");
            Date date = new Date(startInlong);
            // The window starts at the account startDate shifted by
            // PeriodDates.shiftDateMillisBack using the cycle.
            long startTimestamp = PeriodDates.shiftDateMillisBack(currentAccount.startDate, currentAccount.cycle);
            Date nextDate = new Date(startTimestamp);
            Logger.debug(TAG, "dateInLong=" + date + "_start=" + nextDate);
            // The ten days beginning at startTimestamp are compared one by one, the same way as in
            // isInMarkedRange.
            for (int i = 1; i <= 10; i++) {
                if (DateFormatter.isSameDay(date, nextDate)) {
                    return true;
                }
                long nextNextDate = startTimestamp + 1l * i * 24 * 60 * 60 * 1000;
                nextDate.setTime(nextNextDate);
            }
            return false;
        }
        return false;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public String getSelectedDate()
    {
        String selectedDate = null;
        // The result is null when nothing is selected, when the index falls outside the current
        // list, or when the selected cell is a blank filler.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            DayInfo item = items.get(selectedPosition);
            selectedDate = (item == null) ? null : item.label;
        }
        return selectedDate;
    }

    public DayInfo getFirstMarkedItem()
    {
        return null;
    }

    public DayInfo getLastMarkedItem()
    {
        return null;
    }

    public class MarkedViewHolder extends RecyclerView.ViewHolder
    {
        View clickedView;
        TextView dateText, todayText, secondaryDateText;
        View todayView;
        ImageView ovulationIcon;

        public MarkedViewHolder(View itemView)
        {
            super(itemView);
            clickedView = itemView.findViewById(R.id.itemview_clicked);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            secondaryDateText = (TextView) itemView.findViewById(R.id.tv_date1);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (selectedPosition == Integer.MIN_VALUE) {
                params.width = cellSize;
            }
            // Every cell is cellSize tall, and the today marker below fills a square of the same
            // size.
            params.height = cellSize;
            itemView.requestLayout();

            todayView = itemView.findViewById(R.id.parent_today);
            ViewGroup.LayoutParams todayParams = todayView.getLayoutParams();
            todayParams.width = cellSize;
            todayParams.height = cellSize;
            todayView.requestLayout();

            todayText = (TextView) itemView.findViewById(R.id.tv_today);

            ovulationIcon = (ImageView) itemView.findViewById(R.id.ic_ovulation);
        }
    }

    public MarkedDateAdapter setOnDayClickListener(OnMarkedDayClickListener listener)
    {
        this.listener = listener;
        return this;
    }

    public interface OnMarkedDayClickListener
    {
        void onDayClick(int position);
    }
}
