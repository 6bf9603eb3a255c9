/*
 * Declares a plain View with the three standard constructors and no drawing, measuring or state of
 * its own.
 */
package com.calvetor.ciaowarm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SchAddCopyButton : View {

    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }
}
