/*
 * An edit text whose right compound drawable is a clear icon. The icon comes from a right drawable
 * set in XML, or from icon_clean if there is none, and is sized to 20dp square. It hides while the
 * text is empty, and a release over it clears the field.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;

import util.DensityUtil;

public class CleanableEditText extends AppCompatEditText implements TextWatcher {

    private Drawable cleanIcon;

    public CleanableEditText(Context context) {
        super(context);
        initCleanIcon();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCleanIcon();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCleanIcon();
    }

    private void initCleanIcon() {

        // Index 2 is the right slot; setCleanIconVisible keeps the other three slots as they are.
        cleanIcon = getCompoundDrawables()[2];
        if (cleanIcon == null) {
            cleanIcon = ContextCompat.getDrawable(getContext(), R.drawable.icon_clean);
        }
        cleanIcon.setBounds(0, 0, DensityUtil.dp2px(getContext(), 20.0F), DensityUtil.dp2px(getContext(), 20.0F));
        setCleanIconVisible(true);
    }

    private void setCleanIconVisible(boolean visible) {
        Drawable rightImg = visible ? cleanIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightImg, getCompoundDrawables()[3]);
    }

    /**
     * This also overrides TextView's own onTextChanged hook, so it runs on every text change
     * without being registered as a watcher.
     */
    @Override
    public void onTextChanged(CharSequence text, int i, int i1, int i2) {
        setCleanIconVisible(text.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cleanIcon != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // A release clears the text only inside the right drawable's column, between
                    // the right padding and the total right padding. It must also fall in an
                    // icon-high band centred vertically: height 100 with a 60 px icon gives y from
                    // 20 to 80. While the icon is hidden the two paddings are equal, so no tap
                    // clears.
                    boolean isTouch = (int) event.getX() > (getWidth() - getTotalPaddingRight()) &&
                            ((int) event.getX() < (getWidth() - getPaddingRight()));
                    int iconHeight = cleanIcon.getBounds().height();
                    if ((int) event.getY() > ((getHeight() - iconHeight) / 2) &&
                            (int) event.getY() < ((getHeight() - iconHeight) / 2 + iconHeight) &&
                            isTouch) {
                        setText("");
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }
}
