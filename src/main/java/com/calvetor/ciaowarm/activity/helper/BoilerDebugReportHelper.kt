/*
 * Shows a boiler's debug-report entry only when the backend confirms a report exists and a report
 * URL can be loaded. initItemView runs on the view's lifecycle scope and hides the view first. It
 * then checks for a report through BoilerService on the IO dispatcher and fetches the URL through
 * ProductService. Only when both succeed does it show the view and set a click that opens
 * WebPublicActivity. An exception from either call is treated the same as having no report.
 */
package com.calvetor.ciaowarm.activity.helper

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.calvetor.api.ConstParameter
import com.calvetor.api.biz.BoilerService
import com.calvetor.api.biz.ProductService
import com.calvetor.api.okhttp.RetrofitManage
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.settings.WebPublicActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 锅炉调试报告帮助类
 */
object BoilerDebugReportHelper {
    
    /**
     * 初始化调试报告item视图
     * 存在调试报告时显示
     */
    fun initItemView(itemView: View?, boilerId: Int?, userId: Int?) {
        if (itemView !is View) return

        // Without a lifecycle owner in the view tree nothing runs, and the view keeps whatever
        // visibility it already had.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(itemView) ?: return
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // 默认隐藏
            itemView.visibility = View.GONE

            // The view is hidden before this check, so missing ids leave the entry hidden.
            if (boilerId == null || userId == null) return@launch

            // 检查是否有调试报告
            val hasReport = try {
                withContext(Dispatchers.IO) {
                    checkHasReport(boilerId, userId)
                }
            } catch (e: Exception) {
                false
            }

            if (!hasReport) return@launch

            // 加载调试报告URL
            val reportUrl = try {
                // A failure here becomes an empty string, which keeps the view hidden below.
                loadDebugReportUrl(userId)
            } catch (e: Exception) {
                ""
            }
            // An empty URL, whether from null response fields or an exception, leaves the item
            // GONE.
            if (reportUrl.isNotEmpty()) {
                itemView.visibility = View.VISIBLE

                // 设置点击事件
                itemView.setOnClickListener {
                    val intent = Intent(itemView.context, WebPublicActivity::class.java).apply {
                        // The token is read when the item is clicked, not when it is loaded. For
                        // example, userId 5 and boilerId 9 append "?user_id=5&boiler_id=9&token=…"
                        // to the report URL.
                        putExtra("url", reportUrl + "?user_id=$userId&boiler_id=$boilerId&token=${ConstParameter.getHeader()["token"]}")
                        putExtra("title", itemView.context.getString(R.string.pair_boiler_debug_report))
                        putExtra("share", true)
                    }
                    itemView.context.startActivity(intent)
                }
            }
        }
    }

    /**
     * 检查是否有调试报告
     */
    private suspend fun checkHasReport(boilerId: Int, userId: Int): Boolean {
        val service = RetrofitManage.retrofit.create(BoilerService::class.java)
        val result = service.getDebugReport(boilerId, userId)
        // A report counts as present only when message_code is 0 and message_info is non-null; any
        // other code means no report.
        return result.message_code == 0 && result.message_info != null
    }

    /**
     * 加载调试报告URL
     */
    private suspend fun loadDebugReportUrl(userId: Int): String {
        val service = RetrofitManage.retrofit.create(ProductService::class.java)
        val result = service.getLatestManual(userId, "0015")
        val instruction = result.message_info
        // Returns an empty string when either message_info or instruction_url is null.
        return instruction?.instruction_url ?: ""
    }
}
