/*
 * Shows seven on/off day labels, Sunday through Saturday, and converts their state to and from a
 * 7-bit mask. The constructor inflates the layout, fills dayViews and dayStates in matching order,
 * and wires each label's click to toggleDay with its index. getRepeatDay and setRepeatDay read and
 * write the same arrays, so bit i always refers to dayViews[i].
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;

public class RepeatDay extends FrameLayout {
    View container;
    /**
     * Index 0 is Sunday and 6 is Saturday; the same index is used in dayStates and as the bit
     * position in the mask.
     */
    TextView[] dayViews;
    boolean[] dayStates;

    public RepeatDay(Context context) {
        this(context, null);
    }
    /**
     * Flips one day's state, then restyles only that label from the new state: white on blue when
     * selected, dark grey on grey when cleared.
     */
    private void toggleDay(int index) {
        dayStates[index] = !dayStates[index];
        if(dayStates[index]) {
            dayViews[index].setTextColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_bg_white));
            dayViews[index].setBackground(getResources().getDrawable(R.drawable.rounded_corner_text_blue));
        }
        else {
            dayViews[index].setTextColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_grey_dark));
            dayViews[index].setBackground(getResources().getDrawable(R.drawable.rounded_corner_text_grey));
        }
    }
    private void onSunClick(View v) {
        toggleDay(0);
    }

    private void onMonClick(View v) {
        toggleDay(1);
    }

    private void onTuesClick(View v) {
        toggleDay(2);
    }

    private void onWedClick(View v) {
        toggleDay(3);
    }

    private void onThurClick(View v) {
        toggleDay(4);
    }

    private void onFriClick(View v) {
        toggleDay(5);
    }

    private void onSatClick(View v) {
        toggleDay(6);
    }

    /**
     * Sets bit i for each selected day; for example, Monday and Friday selected give 2 | 32 = 34,
     * and no selection gives 0.
     */
    public int getRepeatDay() {
        int res = 0;
        for(int i = 0; i < 7; i++) {
            if(dayStates[i]) {
                res = res | (1 << i);
            }
        }
        return res;
    }
    /**
     * Overwrites every state and style from bits 0 to 6, so any higher bits are ignored. For
     * example, 65 has bits 0 and 6 set, which selects Sunday and Saturday.
     */
    public void setRepeatDay(int repeatDay) {
        for(int i = 0; i < 7; i++) {
            if(((repeatDay >> i) & 1) == 1) {
                dayViews[i].setBackground(getResources().getDrawable(R.drawable.rounded_corner_text_blue));
                dayViews[i].setTextColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_bg_white));

                dayStates[i] = true;
            } else {
                dayViews[i].setBackground(getResources().getDrawable(R.drawable.rounded_corner_text_grey));
                dayViews[i].setTextColor(ContextCompat.getColor(getContext(), R.color.ciaowarm_grey_dark));
                dayStates[i] = false;
            }
        }
    }
    public RepeatDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent, so the match-parent params are set explicitly
        // before it becomes the only child.
        container = LayoutInflater.from(context).inflate(R.layout.widget_repeat_day, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        addView(container);
        dayViews = new TextView[7];
        dayViews[0] = container.findViewById(R.id.tvSun);
        dayViews[1] = container.findViewById(R.id.tvMon);
        dayViews[2] = container.findViewById(R.id.tvTues);
        dayViews[3] = container.findViewById(R.id.tvWed);
        dayViews[4] = container.findViewById(R.id.tvThur);
        dayViews[5] = container.findViewById(R.id.tvFri);
        dayViews[6] = container.findViewById(R.id.tvSat);
        // All days start unselected, so getRepeatDay returns 0 until a click or a call to
        // setRepeatDay.
        dayStates = new boolean[7];
        for(int i = 0; i < 7; i++)
            dayStates[i] = false;
        // Each label toggles its own index, so this order must match the dayViews lookups above.
        dayViews[0].setOnClickListener(v -> onSunClick(v));
        dayViews[1].setOnClickListener(v -> onMonClick(v));
        dayViews[2].setOnClickListener(v -> onTuesClick(v));
        dayViews[3].setOnClickListener(v -> onWedClick(v));
        dayViews[4].setOnClickListener(v -> onThurClick(v));
        dayViews[5].setOnClickListener(v -> onFriClick(v));
        dayViews[6].setOnClickListener(v -> onSatClick(v));
    }

}
