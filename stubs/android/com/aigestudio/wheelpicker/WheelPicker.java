// Stand-in for the WheelPicker library (served by no registry here): a scrolling list of items, one picked by a tap.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's WheelPicker, a View that draws a turning wheel and picks the item left in
 * its centre when scrolling stops, this stub is a ScrollView of plain rows, and an item is picked
 * only by tapping its row.
 */
public class WheelPicker extends ScrollView {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final LinearLayout items;
    private List<?> data = new ArrayList<>();
    private int selectedItemPosition;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items);
    }

    public List<?> getData() {
        return data;
    }

    /** One row per item, showing its toString(). */
    public void setData(List<?> data) {
        this.data = data;
        items.removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(data.get(i)));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemPosition(position);
                    if (onItemSelectedListener != null)
                        onItemSelectedListener.onItemSelected(WheelPicker.this, WheelPicker.this.data.get(position), position);
                }
            });
            items.addView(row);
        }
        setSelectedItemPosition(selectedItemPosition);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /** Marks the row at this position as picked (bold) and scrolls to it; the listener is not called. */
    public void setSelectedItemPosition(int position) {
        selectedItemPosition = position;
        for (int i = 0; i < items.getChildCount(); i++) {
            final TextView row = (TextView) items.getChildAt(i);
            boolean selected = i == position;
            row.setSelected(selected);
            row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected)
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(0, row.getTop());
                    }
                });
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }
}
