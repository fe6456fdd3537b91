/*
 * Renders a list of CycleSettings as RecyclerView rows and reports taps through
 * OnMoodClickListener with the row position and key. Every row uses the same holder. bindMood
 * switches between the holder's two sub-layouts instead of using view types, then collapses rows
 * marked not visible. The constructor keeps the caller's list reference rather than a copy, so
 * changes to that list show up once the adapter is notified.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.CycleSettings;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;

/**
 * Binds CycleSettings rows into item_mood. The hasValue flag picks one of two layouts for each row:
 * the plain mood view, or the filled value view tinted from MOOD_COLORS.
 */
public class MoodAdapter extends RecyclerView.Adapter {
    public static final String TYPE_FLOW          = "flow";
    public static final String TYPE_SYMPTOMS      = "symptoms";
    public static final String TYPE_INTERCOURSE   = "intercourse";
    public static final String TYPE_MOODS         = "moods";
    public static final String TYPE_TEMPERATURE   = "temperature";
    public static final String TYPE_SLEEP         = "sleep";
    public static final String TYPE_HEIGHT        = "height";
    public static final String TYPE_WEIGHT        = "weight";
    public static final String TYPE_WATER         = "water";

    public static final int MAX_MOODS     = 8;
    public static final int MAX_VALUES    = 6;

    private static final String TAG = MoodAdapter.class.getSimpleName();

    /**
     * Eight colors, indexed by row position in bindMood, so a row with a value must sit at
     * positions 0 to 7.
     */
    private final String[] MOOD_COLORS = new String[]{
            "#fb6a63",
            "#9ed149",
            "#fc8abf",
            "#fba824",
            "#f66c6f",
            "#54b8f2",
            "#9ed149",
            "#fba824",
    };

    private Context context                     = null;
    private ArrayList<CycleSettings> moods    = new ArrayList<>();

    private OnMoodClickListener listener        = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMood((MoodViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MoodAdapter(Context context, ArrayList<CycleSettings> moods) {
        this.context = context;
        this.moods = moods;
    }

    /**
     * viewType is ignored; every row inflates item_mood, which holds both sub-layouts.
     */
    public MoodViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mood, parent, false);
        return new MoodViewHolder(view);
    }

    public void bindMood(MoodViewHolder holder, final int position) {
        CycleSettings mood = moods.get(position);

        Logger.debug(TAG, "adapter at " + position + "=" + mood.hasValue);

        // Exactly one of the two sub-layouts is visible in each row, chosen by hasValue.
        holder.noValueView.setVisibility(mood.hasValue ? View.GONE : View.VISIBLE);
        holder.containValueView.setVisibility(mood.hasValue ? View.VISIBLE : View.GONE);

        if (!mood.hasValue) {
            // iconResId is a drawable resource id. A value of -1 clears the icon a
            // recycled holder may still show.
            if (mood.iconResId != -1) {
                holder.moodIcon.setImageResource(mood.iconResId);
            } else {
                holder.moodIcon.setImageDrawable(null);
            }

            holder.moodLabel.setText(mood.title);
        } else {
            if (mood.iconResId != -1) {
                // SRC_IN with white keeps the icon's shape and paints it white over the tinted
                // background.
                holder.optionIcon.setImageResource(mood.iconResId);
                holder.optionIcon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }

            // The color follows the row position, not the kind of setting. For example, row 2 with
            // a value gets #fc8abf as its background tint.
            int colorValue = Color.parseColor(MOOD_COLORS[position]);

            holder.optionLabel.setText(mood.title);
            holder.valueLabel.setText(mood.value);
            holder.containValueView.getBackground().setColorFilter(colorValue, PorterDuff.Mode.SRC_IN);
        }


        // Visible rows reset to the height_item_mood dimen because a recycled holder may still
        // carry the collapsed height. Hidden rows are set to GONE and also shrunk to 1 pixel.
        if (mood.visible) {
            holder.itemView.setVisibility(View.VISIBLE);
            int itemMoodHeight = (int) context.getResources().getDimension(R.dimen.height_item_mood);
            holder.itemView.getLayoutParams().height = itemMoodHeight;
            holder.itemView.requestLayout();
        } else {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 1;
            holder.itemView.requestLayout();
        }

        // Key and position are captured when the row is bound. The listener field is read at click
        // time, so a listener set after binding still receives taps.
        final String moodKey = mood.key;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "setOnClickListener mood");
                if (listener != null) {
                    listener.onMoodSelected(position, moodKey);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return moods.size();
    }

    /**
     * Returns the adapter so the call can be chained after the constructor.
     */
    public MoodAdapter setMoodSelectionListener(OnMoodClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnMoodClickListener {
        void onMoodSelected(int position, String moodKey);
    }

    public class MoodViewHolder extends RecyclerView.ViewHolder {
        public ImageView moodIcon;
        public TextView moodLabel;

        public ImageView optionIcon;
        public TextView optionLabel;
        public TextView valueLabel;

        public View noValueView;
        public View containValueView;

        public MoodViewHolder(View itemView) {
            super(itemView);

            moodIcon = (ImageView) itemView.findViewById(R.id.iv_mood);
            moodLabel = (TextView) itemView.findViewById(R.id.tv_mood);

            optionIcon = (ImageView) itemView.findViewById(R.id.iv_mood_opt);
            optionLabel = (TextView) itemView.findViewById(R.id.tv_mood_opt);
            valueLabel = (TextView) itemView.findViewById(R.id.tv_mood_value);

            noValueView = itemView.findViewById(R.id.item_no_value);
            containValueView = itemView.findViewById(R.id.item_contain_value);
        }
    }
}
