/*
 * Bridges a Flutter method channel named "ciaowarm_wx" to the WeChat Open SDK for login,
 * customer-service chat, install checks and image or web-page sharing. The companion's initialize
 * must run first to create and register the shared wxApi, and each handler then builds an SDK
 * request and passes it to wxApi.sendReq. Flutter attaches the singleton instance, whose
 * onMethodCall routes each call by method name and replies with a Boolean. Image sharing first
 * turns a local file path into a content URI that WeChat may read.
 */
package com.calvetor.ciaowarm.wx

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.security.SecureRandom

class CiaowarmWxPlugin private constructor() : FlutterPlugin, MethodChannel.MethodCallHandler {

    companion object {
        // 单例实例
        val instance: CiaowarmWxPlugin by lazy { CiaowarmWxPlugin() }

        // 微信 API 属性
        lateinit var wxApi: IWXAPI

        // 初始化方法
        fun initialize(context: Context, id: String) {
            // Only the first call creates the API; later calls, even with a different id, are
            // ignored.
            if (!this::wxApi.isInitialized) {
                // 注册 API
                wxApi = WXAPIFactory.createWXAPI(context, id, true)
                wxApi.registerApp(id)
            }
        }

    }

    /**
     * Set in onAttachedToEngine; touching it before attachment throws because it is lateinit.
     */
    lateinit var channel: MethodChannel
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        // The channel name must match the one used on the Dart side, or no calls arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ciaowarm_wx")
        channel.setMethodCallHandler(this)
    }

    /**
     * Every branch reads wxApi, so initialize must already have run or the lateinit access throws;
     * replies carry what sendReq returned, not the later login or share outcome.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "wxLogin") {
            val state = sendLoginRequest()
            result.success(state)
        } else if (call.method == "isWXAppInstalled") {
            val installed = this.isWeChatInstalled()
            result.success(installed)
        } else if (call.method == "wxService") {
            val url = call.arguments<String>()
            result.success(this.openCustomerService(url))
        } else if (call.method == "shareImagePath") {
            val path = call.arguments<String>()
            result.success(this.shareImage(path, SendMessageToWX.Req.WXSceneSession))
        } else if (call.method == "shareMomentsImagePath") {
            val path = call.arguments<String>()
            result.success(this.shareImage(path, SendMessageToWX.Req.WXSceneTimeline))
        } else if (call.method == "shareWebPage") {
            // Arguments must be a map with a non-null String "url", otherwise the !! or cast
            // throws out of this handler; a non-ByteArray "img" simply becomes a null thumbnail.
            val map = call.arguments<Map<String, Any?>>()!!
            result.success(sendWebPage(
                SendMessageToWX.Req.WXSceneSession,
                map["url"]!! as String,
                map["title"]?.toString(),
                map["description"]?.toString(),
                map["img"] as? ByteArray
            ))
        } else if (call.method == "shareMomentsWebPage") {
            val map = call.arguments<Map<String, Any?>>()!!
            result.success(sendWebPage(
                SendMessageToWX.Req.WXSceneTimeline,
                map["url"]!! as String,
                map["title"]?.toString(),
                map["description"]?.toString(),
                map["img"] as? ByteArray
            ))
        } else {
            // Unknown method names are reported back to Dart as not implemented.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding
    ) {
        channel.setMethodCallHandler(null)
    }


    fun sendLoginRequest(): Boolean {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // State is "example" followed by a number from 0 to 99, e.g. "example42".
        req.state = "example" + SecureRandom().nextInt(100)
        return wxApi.sendReq(req)
    }

    fun openCustomerService(url: String?): Boolean {
        val req = WXOpenCustomerServiceChat.Req()
        req.corpId = "YOUR_CORP_ID" // 企业 ID
        req.url = url
        return wxApi.sendReq(req)
    }

    fun isWeChatInstalled(): Boolean {
        return wxApi.isWXAppInstalled()
    }

    fun shareImage(filePath: String?, scene: Int): Boolean {
        LogUtils.d(filePath)
        var success = false
        // A null path or a missing file returns false before anything is sent to WeChat.
        if (filePath == null) return false
        val file = File(filePath)
        if (!file.exists()) return false
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared by the app, or this call throws.
        val fileUri: Uri = FileProvider.getUriForFile(
            Utils.getApp(),
            Utils.getApp().getPackageName() + ".provider",
            file
        )
        // Grants the WeChat package read access so it can open the content URI it receives.
        Utils.getApp().grantUriPermission(
            "com.tencent.mm",
            fileUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        LogUtils.d(fileUri.toString())

        val imgObj = WXImageObject()
        imgObj.imagePath = fileUri.toString()

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        val req = SendMessageToWX.Req()
        req.transaction = buildTransactionId("img")
        req.message = msg
        req.userOpenId = null
        req.scene = scene

        success = wxApi.sendReq(req)
        return success
    }

    private fun sendWebPage(
        scene: Int,
        url: String?,
        title: String?,
        description: String?,
        img: ByteArray?
    ): Boolean {
        // 初始化一个 WXWebpageObject，填写 URL
        val webpage = WXWebpageObject().apply {
            webpageUrl = "$url&isshare=1"
        }
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage).apply {
            // Missing title or description fall back to these fixed Chinese defaults.
            this.title = title ?: "示例推广"
            this.description = description ?: "点击查看详情"
            thumbData = img
        }

        // 构造一个 Req
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransactionId("webpage") // 用于标识请求
            this.message = msg
            this.scene = scene // 设置分享到朋友圈/好友
        }
        req.userOpenId = null

        // 调用 wxApi 发送请求
        return wxApi.sendReq(req)
    }

    // 辅助方法构建 transaction ID
    private fun buildTransactionId(type: String?): String {
        // Produces the type followed by the current milliseconds, e.g. "img" at 1234 ms gives
        // "img1234"; two calls in the same millisecond yield the same id.
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }


}
