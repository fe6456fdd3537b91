/*
 * RecyclerView adapter that shows a list of Setting items in cells that are each a fifth of a
 * given width. A cell shows the item's text, or nothing when the item is checked. A tap tells the
 * OnItemSelectListener the tapped position and whether it lies after the previous selection. After
 * that, the tapped position becomes the new selection.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Setting;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;

public class LinearDateAdapter extends RecyclerView.Adapter<LinearDateAdapter.LinearViewHolder>
{
    public static final int DEFAULT_SPACING = 2;
    public static final int VISIBLE_ITEMS = 5;

    private ArrayList<Setting> items = new ArrayList<>();
    private Context context = null;
    private int itemWidth = 0;
    private OnItemSelectListener listener = null;
    private int selectedPosition = -1;

    public LinearDateAdapter(Context context, ArrayList<Setting> items, int width, int curPosition)
    {
        this.context = context;
        this.items = items;
        // Integer division drops the remainder. A width of 1080 gives 216 per cell, and so does
        // 1084.
        this.itemWidth = width / VISIBLE_ITEMS;
        selectedPosition = curPosition;
    }

    @Override
    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_linear, parent, false);
        LinearViewHolder holder = new LinearViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LinearViewHolder holder, final int position)
    {
        Setting item = items.get(position);
        // A checked item shows an empty label rather than its text.
        holder.dayText.setText(item.checked ? "" : item.text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                if (listener != null) {
                    // The direction is computed before selectedPosition is replaced. With the
                    // initial -1, any tap counts as forward. With 3 selected, tapping 1 or tapping
                    // 3 again gives false.
                    listener.onItemSelected(position, position > selectedPosition);
                }
                selectedPosition = position;
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public Setting getFirstItem()
    {
        return null;
    }

    public Setting getLastItem()
    {
        return null;
    }

    public class LinearViewHolder extends RecyclerView.ViewHolder
    {
        TextView dayText;

        public LinearViewHolder(View itemView)
        {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tv_date);
            // The cell width is fixed once, when the holder is created, so every holder from this
            // adapter gets itemWidth. The params exist because onCreateViewHolder inflates the
            // view against the parent.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = itemWidth;
            itemView.requestLayout();
        }
    }

    public LinearDateAdapter setOnItemSelectListener(OnItemSelectListener listener)
    {
        this.listener = listener;
        return this;
    }

    public interface OnItemSelectListener
    {
        void onItemSelected(int position, boolean isScrollForward);
    }
}
