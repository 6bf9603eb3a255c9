/*
 * Grid that measures to the height of all its rows instead of scrolling.
 */
package com.calvetor.ciaowarm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

// 不滑动的控件
// 设置不让其showview滚动
class NoScrollGridView: GridView {
    constructor(context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    // 重写onMeasure方法
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // MAX_VALUE shr 2 is the largest size that fits beside the spec's two mode bits, so with
        // AT_MOST the grid grows to fit every row.
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
