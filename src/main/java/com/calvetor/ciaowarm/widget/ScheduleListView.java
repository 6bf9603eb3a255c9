/*
 * Stacks its visible children vertically from the top, with an extra gap per item that grows down
 * the list and scales with 1 - progress, so setProgress can spread the items apart or close them
 * up. onMeasure and onLayout use the same spacing formula, so the measured height matches the
 * laid-out stack. During each layout pass, children of the three schedule item types receive their
 * index and a listener. That listener forwards their toggle, click, delete and edit events to the
 * ItemClickListener together with that index.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ScheduleListView extends ViewGroup {
    /**
     * Extra gap in pixels per visible item index when progress is 0; the gap is scaled by counter
     * * (1 - progress).
     */
    protected int itemSpacing = 400;
    /**
     * A value of 1 adds no extra gaps, and smaller values add proportionally more; it is changed
     * through setProgress so that a new layout is requested.
     */
    protected float progress = 1.0f;
    private ItemClickListener itemClickListener;
    /**
     * Receives events from schedule items along with the item's child index; every call is skipped
     * while no listener is set.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
        void onItemDelete(int position);
        void onItemEdit(int position);
        void onItemToggled(int position, boolean on);

    }

    public ScheduleListView(Context context) {
        super(context);
    }

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These three overrides give children MarginLayoutParams, which the casts and
     * measureChildWithMargins below depend on.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attr) {
        return new MarginLayoutParams(getContext(), attr);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children top to bottom at x 0 with their measured size; only the top and bottom
        // margins are applied.
        int childCount = getChildCount();
        int totalHeight = 0;
        // counter counts only the visible children placed so far and drives the extra gap, while i
        // counts all children, including GONE ones.
        int counter = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {


                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Because totalHeight keeps every earlier gap, the offsets add up. With progress
                // 0, the second and third visible items get 400 and 800 extra, so the third starts
                // 1200 pixels lower than it would with progress 1.
                int spacing = lp.topMargin + (int)(itemSpacing * counter * (1 - progress));
                int childHeight = child.getMeasuredHeight();
                int childWidth = child.getMeasuredWidth();
                int childTop = totalHeight + spacing;
                int childBottom = childTop + childHeight;

                child.layout(0, childTop, childWidth, childBottom);

                totalHeight += spacing + childHeight + lp.bottomMargin;
                if(child.getVisibility() != GONE) counter++;

                // Listeners are replaced on every layout pass. The stored position is the raw
                // child index i, so GONE children still take a position number. The callbacks read
                // getPositionInList when an event fires, so they report the index from the latest
                // layout.
                if(child instanceof HeatingItem) {
                    ((HeatingItem)child).setPositionInList(i);
                    ((HeatingItem)child).setOnSchItemListener(new ScheduleItemListener() {
                        @Override
                        public void onToggled(boolean on) {
                            if(itemClickListener != null)
                                itemClickListener.onItemToggled(((HeatingItem)child).getPositionInList(), on);
                        }

                        @Override
                        public void onClick() {
                            if(itemClickListener != null)
                                itemClickListener.onItemClick(((HeatingItem)child).getPositionInList());
                        }

                        @Override
                        public void onDelete() {
                            if(itemClickListener != null)
                                itemClickListener.onItemDelete(((HeatingItem)child).getPositionInList());
                        }

                        @Override
                        public void onEdit() {
                            if(itemClickListener != null)
                                itemClickListener.onItemEdit(((HeatingItem)child).getPositionInList());
                        }
                    });
                } else if(child instanceof DHWItem) {
                    ((DHWItem)child).setPositionInList(i);
                    ((DHWItem)child).setOnSchItemListener(new ScheduleItemListener() {
                        @Override
                        public void onToggled(boolean on) {
                            if(itemClickListener != null)
                                itemClickListener.onItemToggled(((DHWItem)child).getPositionInList(), on);
                        }

                        @Override
                        public void onClick() {
                            if(itemClickListener != null)
                                itemClickListener.onItemClick(((DHWItem)child).getPositionInList());
                        }

                        @Override
                        public void onDelete() {
                            if(itemClickListener != null)
                                itemClickListener.onItemDelete(((DHWItem)child).getPositionInList());
                        }

                        @Override
                        public void onEdit() {
                            if(itemClickListener != null)
                                itemClickListener.onItemEdit(((DHWItem)child).getPositionInList());
                        }
                    });
                } else if(child instanceof TankItem) {
                    ((TankItem)child).setPositionInList(i);
                    ((TankItem)child).setOnSchItemListener(new ScheduleItemListener() {
                        @Override
                        public void onToggled(boolean on) {
                            if(itemClickListener != null)
                                itemClickListener.onItemToggled(((TankItem)child).getPositionInList(), on);
                        }

                        @Override
                        public void onClick() {
                            if(itemClickListener != null)
                                itemClickListener.onItemClick(((TankItem)child).getPositionInList());
                        }

                        @Override
                        public void onDelete() {
                            if(itemClickListener != null)
                                itemClickListener.onItemDelete(((TankItem)child).getPositionInList());
                        }

                        @Override
                        public void onEdit() {
                            if(itemClickListener != null)
                                itemClickListener.onItemEdit(((TankItem)child).getPositionInList());
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds the same margins and growing gaps as onLayout, so the reported height fits the laid-out
     * stack.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();
        int totalHeight = 0;

        int maxWidth = 0;
        int counter = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + (int)(itemSpacing * counter * (1 - progress));
                int childWidth = child.getMeasuredWidth();

                totalHeight += childHeight;
                maxWidth = Math.max(childWidth, maxWidth);
                if(child.getVisibility() != GONE) counter++;
            }
        }
        int finalWidth, finalHeight;
        // An exact spec wins; any other mode reports the widest child's width and the full stack
        // height.
        if (widthMode == MeasureSpec.EXACTLY) {
            finalWidth = widthSize;
        } else {
            finalWidth = maxWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            finalHeight = heightSize;
        } else {
            finalHeight = totalHeight;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * Any value is accepted, and requestLayout reruns measure and layout so the gaps follow, for
     * example while animating progress from 0 to 1.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        requestLayout();
    }


}
