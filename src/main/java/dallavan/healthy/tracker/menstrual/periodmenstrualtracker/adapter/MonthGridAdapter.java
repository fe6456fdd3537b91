/*
 * Adapter for a month grid of DayInfo cells, in which a null entry is an empty filler cell. A
 * selected day gets a circular background. Tapping a visible day clears the previous selection and
 * marks the new one, then notifies the listener. Only after that does it store the new position.
 * The caller can swap both the list and the selection index through setItems, and getSelectedItem
 * reads the current selection.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.DayInfo;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;

public class MonthGridAdapter extends RecyclerView.Adapter<MonthGridAdapter.GridViewHolder>
{
    private static final String TAG = MonthGridAdapter.class.getSimpleName();
    public static final int DAYS_IN_WEEK = 7;

    private ArrayList<DayInfo> items = new ArrayList<>();
    private Context context = null;
    private int cellWidth = 0;
    private int selectedPosition = -1;
    private OnDayClickListener listener = null;

    public MonthGridAdapter(Context context, ArrayList<DayInfo> items, int curPosition)
    {
        this.context = context;
        this.items = items;
        // The cast applies to getDimension before doubling, and the next line doubles again, so
        // four small margins are removed. A margin of 8 on a 1080 screen gives (1080 - 32) / 7 =
        // 149.
        int horizontalMargin = (int) this.context.getResources().getDimension(R.dimen.margin_small) * 2;
        this.cellWidth = (AppUtils.getScreenSize(context)[0] - horizontalMargin * 2) / DAYS_IN_WEEK;
        selectedPosition = curPosition;
    }

    public void setItems(ArrayList<DayInfo> items, int position)
    {
        this.items = items;
        // The given position replaces the selection as is, so it must be -1 or a valid index into
        // the new list. The selected flags inside the items are left untouched here.
        selectedPosition = position;
        Logger.debug(TAG, "curPosition=" + position);
        notifyDataSetChanged();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_grid, parent, false);
        GridViewHolder holder = new GridViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position)
    {
        final DayInfo day = items.get(position);
        if (day == null) {
            holder.dayText.setText("");
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // A recycled holder may still carry the click listener of the day it showed before.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.dayText.setText(day.note);
            // Resource id 0 removes the background, which clears a circle left by a recycled
            // holder.
            int backResId = day.selected ? R.drawable.bg_circle_button : 0;
            holder.itemView.setBackgroundResource(backResId);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view)
                {
                    if (day != null && day.visible) {
                        // The old selection is cleared before the new one is marked. Tapping the
                        // already selected day therefore clears it and marks it again, so it ends
                        // up selected.
                        if (selectedPosition != -1) {
                            // This lookup relies on selectedPosition still being a valid index
                            // into items.
                            DayInfo itemTemp = items.get(selectedPosition);
                            if (itemTemp != null) {
                                itemTemp.selected = false;
                                notifyItemChanged(selectedPosition);
                            }
                        }
                        day.selected = true;
                        notifyItemChanged(position);

                        // The listener runs before selectedPosition is updated. Inside onDayClick,
                        // getSelectedItem still returns the previously selected day.
                        if (listener != null) {
                            listener.onDayClick(position);
                        }

                        selectedPosition = position;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public DayInfo getSelectedItem()
    {
        DayInfo item = null;
        // Outside the range of the list, or with no selection, the result is null. An in-range
        // blank cell also yields null.
        if (items != null && selectedPosition >= 0 && selectedPosition < items.size()) {
            item = items.get(selectedPosition);
        }
        return item;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder
    {
        TextView dayText;

        public GridViewHolder(View itemView)
        {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tv_date);

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = cellWidth;
            // The height is twelve thirteenths of the width. A width of 149 gives 1788 / 13 = 137
            // after integer division.
            params.height = cellWidth * 12 / 13;
            itemView.requestLayout();
        }
    }

    public MonthGridAdapter setOnDayClickListener(OnDayClickListener listener)
    {
        this.listener = listener;
        return this;
    }

    public interface OnDayClickListener
    {
        void onDayClick(int position);
    }
}
