/*
 * Holds the look of one swipe button as plain settable values for whatever draws the menu. The
 * context is fixed at construction, and the other values stay 0 or null until their setter runs.
 */
package swipemenu;

import android.content.Context;

/** One button of a list row's swipe menu. */
public class SwipeMenuItem {

    private final Context context;
    /**
     * Zero until setBackground is called; the getter then returns the id unchanged, not a resolved
     * colour or drawable.
     */
    private int backgroundRes;
    /**
     * Pixels as set, with no dp conversion here, so callers convert first, for example with
     * DensityUtil.dp2px.
     */
    private int width;
    private String title;
    private int titleColor;
    private int titleSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** Background: a colour or drawable resource id. */
    public void setBackground(int resId) {
        this.backgroundRes = resId;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    /** Text size in sp. */
    public void setTitleSize(int size) {
        this.titleSize = size;
    }

    public Context getContext() {
        return context;
    }

    public int getBackground() {
        return backgroundRes;
    }

    public int getWidth() {
        return width;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }
}
