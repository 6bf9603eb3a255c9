/*
 * Writes debug and warning messages to Logcat, tagging each line with the calling class and line
 * number read from the current stack, gated by a private level and enabled flag.
 */
package com.calvetor.ciaowarm.util

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log

/**
 * 日志操作类管理器
 */
object MyLogUtils {
    /**
     * 等级常量
     */
    enum class Level {
        V, D, I, W, E, NIL
    }

    /**
     * 默认为verbose等级
     */
    private var level = Level.V
    /**
     * 是否可以打印日志
     */
    private var enabled = true
    /**
     * 日志TAG
     */
    private var tagPrefix = ""

    /**
     * 获取打印的格式化标签
     */
    @SuppressLint("DefaultLocale")
    private fun buildCallerTag(): String {
        // Index 4 is taken so the tag names the code that called debug or warn, not this logger;
        // the first package segment is then dropped from the class name.
        val caller: StackTraceElement = Thread.currentThread().stackTrace[4]
        val callerString = caller.className.substring(caller.className.indexOf(".") + 1)
        var tag = String.format("%s(L:%d)", callerString, caller.lineNumber)
        return if (!TextUtils.isEmpty(tagPrefix)) {
            val sb = StringBuilder()
            sb.append(tagPrefix)
            sb.append(":")
            sb.append(tag)
            sb.toString()
        } else {
            tag
        }
    }

    /**
     * debug 级别打印
     */
    @JvmStatic
    fun debug(msg: String) {
        // Levels compare by declaration order, so V lets both methods through and NIL blocks both.
        if (enabled && level <= Level.D) {
            Log.d(buildCallerTag(), msg)
        }
    }

    /**
     * warn 级别打印
     */
    @JvmStatic
    fun warn(msg: String) {
        if (enabled && level <= Level.W) {
            Log.w(buildCallerTag(), msg)
        }
    }

}
