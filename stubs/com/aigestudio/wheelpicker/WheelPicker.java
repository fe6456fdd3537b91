// Stand-in for the AigeStudio wheel picker widget (no version is served): the platform
// NumberPicker turns the wheel over the data's texts, and a turn by the user tells the listener
// the item now selected. Setting the data or the position from code reports nothing.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker implements NumberPicker.OnValueChangeListener {
    private final List<Object> data = new ArrayList<>();
    // Kept apart from the NumberPicker's value, so a position set before setData is applied by it.
    private int selectedPosition = 0;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A wheel only: a tap on the middle item must not open the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(this);
    }

    public void setData(List<?> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        String[] texts = new String[Math.max(1, this.data.size())];
        texts[0] = "";
        for (int i = 0; i < this.data.size(); i++) {
            texts[i] = String.valueOf(this.data.get(i));
        }
        // Cleared first, because NumberPicker rejects displayed values shorter than its range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        showSelectedPosition();
    }

    public void setSelectedItemPosition(int position) {
        selectedPosition = position;
        showSelectedPosition();
    }

    public void setSelectedItemTextColor(int color) {
        // NumberPicker has one text color, and only from Android 10 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
        }
    }

    /**
     * The color is ignored here, while the library's WheelPicker uses it for the items other than
     * the selected one.
     */
    public void setItemTextColor(int color) {
        // NumberPicker draws every item in the selected item's color.
    }

    /**
     * The count is ignored here, while the library's WheelPicker shows as many items as asked.
     */
    public void setVisibleItemCount(int count) {
        // NumberPicker always shows three items, the count every caller asks for.
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Called by NumberPicker when the user turns the wheel to a new item.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        selectedPosition = newVal;
        if (listener != null && newVal < data.size()) {
            listener.onItemSelected(this, data.get(newVal), newVal);
        }
    }

    private void showSelectedPosition() {
        if (!data.isEmpty()) {
            setValue(Math.max(0, Math.min(selectedPosition, data.size() - 1)));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
