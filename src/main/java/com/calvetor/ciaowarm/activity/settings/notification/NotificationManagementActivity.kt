/*
 * Settings screen that leads to the push and SMS notification settings. onCreate sets up two rows
 * that start PushManageActivity and SmsManageActivity. mainLayoutId and initToolbar are overrides
 * that give the base activity its layout and a titled toolbar with a back icon.
 */
package com.calvetor.ciaowarm.activity.settings.notification

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.MyToolBar

/**
 * Settings → Notification management
 */
class NotificationManagementActivity: MyAppCompatActivity() {

    override fun mainLayoutId(): Int {
        return R.layout.activity_notification_management
    }

    override fun initToolbar() {
        myToolBar.setMiddleText(getString(R.string.nm_title))
        myToolBar.setAllShow(true, false,false,true,false,false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        // Only the left (back) action does anything, and it closes this screen; right and middle
        // taps are ignored.
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() { finish() }
            override fun onRightClick() {}
            override fun onMiddleClick() {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each row opens its screen on top of this one, which stays on the back stack.
        findViewById<View>(R.id.ll_nm_push).setOnClickListener {
            startActivity(Intent(this, PushManageActivity::class.java))
        }
        findViewById<View>(R.id.ll_nm_sms).setOnClickListener {
            startActivity(Intent(this, SmsManageActivity::class.java))
        }
    }
}
