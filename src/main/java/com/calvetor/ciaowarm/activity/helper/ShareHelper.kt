/*
 * Shares a bitmap to WeChat through the application's IWXAPI and shows a bottom popup for choosing
 * between friends and moments. The popup does not call shareImage itself. Each option dismisses
 * the popup and then runs the callback the caller passed in, and Cancel only dismisses it.
 * shareImage sends either raw bytes or a saved file, depending on bitmap size, and adds a
 * one-tenth-size thumbnail. It recycles the caller's bitmap, so that bitmap cannot be used after
 * the call.
 */
package com.calvetor.ciaowarm.activity.helper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.Utils
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.File
import utils.AvatarFileUtils

/**
 * 微信分享帮助类
 */
object ShareHelper {
    private val DEFAULT_SIZE = 100
    
    /**
     * Fetched from the application on first use and reused for the lifetime of this object.
     */
    private val api: IWXAPI by lazy {
        MainApplication.getInstance().getWxApi()
    }
    
    /**
     * 创建事务ID
     */
    private fun createTransaction(param: String?): String {
        // With "img", the result is "img" followed by the current milliseconds, for example
        // "img123456". A null prefix gives only the milliseconds.
        return if (param == null) {
            System.currentTimeMillis().toString()
        } else {
            param + System.currentTimeMillis()
        }
    }
    
    /**
     * 分享图片到微信
     * @param bitmap 要分享的图片
     * @param shareScene 分享场景（好友/朋友圈）
     */
    suspend fun shareImage(bitmap: Bitmap, shareScene: Int) {
        val wxImageObject = WXImageObject()
        
        // byteCount is the in-memory pixel size, not the JPEG size. A 1000x1000 ARGB_8888 bitmap
        // (4,000,000 bytes) goes through the file branch. A 512x512 one (exactly 1,048,576 bytes)
        // is not greater than the limit, so it is sent as bytes.
        if (bitmap.byteCount > 1024 * 1024) {
            // bitmap大于1M时走这里
            val shareFilePath = AvatarFileUtils.saveBitmap(Utils.getApp(), "share", "share.jpg", bitmap)
            // Every large share writes to the same "share/share.jpg" name, replacing the previous
            // file.
            wxImageObject.imagePath = AvatarFileUtils.getFileUri(Utils.getApp(), File(shareFilePath))
        } else {
            wxImageObject.imageData = AvatarFileUtils.bitmapToBytes(bitmap) // bitmap转化为字节数组
        }
        
        val msg = WXMediaMessage().apply {
            mediaObject = wxImageObject
            // Integer division scales each side to a tenth, for example 1080x1920 becomes 108x192.
            val newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 10, bitmap.height / 10, true)
            // Safe to recycle only because the full image was already turned into bytes or a file
            // above and the thumbnail is a separate copy.
            bitmap.recycle()
            thumbData = AvatarFileUtils.compressToBytes(newBitmap, true)
        }
        
        val req = SendMessageToWX.Req().apply {
            transaction = createTransaction("img")
            message = msg
            scene = shareScene
            userOpenId = MainApplication.getInstance().getUser().wx_open_id
        }
        
        // The send result is not checked here.
        api.sendReq(req)
    }
    
    /**
     * 显示分享弹窗
     * @param activity Activity上下文
     * @param shareWx 分享到微信好友的回调
     * @param shareWxCircle 分享到微信朋友圈的回调
     * @return PopupWindow实例
     */
    fun showSharePopup(
        activity: Activity,
        shareWx: () -> Unit,
        shareWxCircle: () -> Unit
    ): PopupWindow {
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.pop_share, null)
        val popWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Focusable lets the popup take touches and the back key so it can be dismissed.
            isFocusable = true
            // The keyboard is hidden before the popup appears at the bottom so it does not cover
            // the popup.
            KeyboardUtils.hideSoftInput(activity)
            animationStyle = R.style.mPopWindowAnim
            // The popup is shown inside apply, before the click listeners below are set. Both
            // steps run synchronously on the main thread, so no click can arrive in between.
            showAtLocation(activity.getWindow().decorView, Gravity.BOTTOM, 0, 0)
            setOnDismissListener {
                // Runs on every dismissal path, including the option and cancel clicks.
                onPopWindowDismissed()
            }
        }
        
        val wechatCircleView = view.findViewById<ImageView>(R.id.ivWechatCircle)
        val wechatView = view.findViewById<ImageView>(R.id.ivWechat)
        val cancelView = view.findViewById<TextView>(R.id.tvCancel)
        
        // 事件处理
        wechatCircleView.setOnClickListener {
            // Handlers receive the popup so they can close it before running the share callback.
            onWechatCircleClick(popWindow, shareWxCircle, it)
        }
        
        wechatView.setOnClickListener {
            onWechatClick(popWindow, shareWx, it)
        }

        cancelView.setOnClickListener {
            onCancelClick(popWindow, it)
        }
        
        // Returned so the caller can dismiss the popup or check whether it is showing.
        return popWindow
    }
    
    /**
     * popWindow消失时的处理
     */
    private fun onPopWindowDismissed() {
        println("popWindow消失")
    }
    
    /**
     * 分享到微信朋友圈
     */
    private fun onWechatCircleClick(popWindow: PopupWindow, shareWxCircle: () -> Unit, view: View) {
        // Dismissing first means the popup is already closing before the friends or moments share
        // work starts.
        popWindow.dismiss()
        shareWxCircle.invoke()
    }
    
    /**
     * 分享给微信好友
     */
    private fun onWechatClick(popWindow: PopupWindow, shareWx: () -> Unit, view: View) {
        popWindow.dismiss()
        shareWx.invoke()
    }

    /**
     * 点击取消
     */
    private fun onCancelClick(popWindow: PopupWindow, view: View) {
        popWindow.dismiss()
    }
}
