/*
 * Button that switches between a preheating look and a preheat-immediately look, each setting its
 * own background drawable and text; it starts in the immediate look.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.calvetor.ciaowarm.R;

public class PreheatButton extends AppCompatButton {
    /**
     * True while the preheating look is shown; each show method sets it.
     */
    private boolean preheating;

    public PreheatButton(@NonNull Context context) {
        super(context);
        initView();
    }

    public PreheatButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PreheatButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        showImmediateState();
    }

    public void showPreheatingState() {
        setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.button_style_orange,null));
        setText(R.string.heating_dhw_preheating);
        preheating = true;
    }

    public void showImmediateState() {
        setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.button_style_blue,null));
        setText(R.string.heating_dhw_preheat_immediately);
        preheating = false;
    }
}
