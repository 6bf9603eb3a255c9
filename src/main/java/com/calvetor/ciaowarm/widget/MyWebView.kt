/*
 * Bridge-enabled WebView whose constructors, on API 22 and lower, give the parent a context built
 * from an empty Configuration; on newer versions they pass the given context through.
 */
package com.calvetor.ciaowarm.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView

class MyWebView : BridgeWebView {

    companion object {

        @SuppressLint("ObsoleteSdkInt")
        private fun createCompatContext(context: Context): Context {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                //为api22或更低版本的api的SDK创建一个配置类
                val configuration = Configuration()
                return context.createConfigurationContext(configuration)
            }
            return context
        }
    }

    constructor(context: Context) : super(
        createCompatContext(context)
    )

    constructor(context: Context, attrs: AttributeSet) : super(
        createCompatContext(context), attrs
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        createCompatContext(context), attrs, defStyleAttr
    )

}
