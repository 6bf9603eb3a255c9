/*
 * Loads the user's push-notification settings, shows them on six switches and saves every change
 * back through ConfigPresenter. onCreate fetches a NotificationConfig behind a loading dialog,
 * stores it in config and hands it to bindConfig. bindConfig sets the switches from the master
 * flag and the push_sign bit mask, then attaches listeners that change that same object in place
 * and call uploadConfig, which sends the whole config. config is lateinit and is only assigned in
 * the load success callback, so neither bindConfig nor uploadConfig may run before loading
 * succeeds.
 */
package com.calvetor.ciaowarm.activity.settings.notification

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.calvetor.api.entity.NotificationConfig
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.SwitchView
import presenter.ConfigPresenter

class PushManageActivity : MyAppCompatActivity(){

    /**
     * Reading this before the load succeeds throws UninitializedPropertyAccessException.
     */
    lateinit var config : NotificationConfig

    val presenter : ConfigPresenter by lazy {
        ConfigPresenter()
    }

    /**
     * One dialog is shared by the initial load and every save, so it is shown and dismissed around
     * each request.
     */
    val progressDialog : LoadingDialog by lazy {
        LoadingDialog(this@PushManageActivity).apply {
            setMessage(getString(R.string.settings_service_loading))
        }
    }

    val svMaster : SwitchView by lazy { findViewById<SwitchView>(R.id.svMaster) }
    val svNews : SwitchView by lazy { findViewById<SwitchView>(R.id.svNews) }
    val svJoinFamily : SwitchView by lazy { findViewById<SwitchView>(R.id.svJoinFamily) }
    val svLowPressure : SwitchView by lazy { findViewById<SwitchView>(R.id.svLowPressure) }
    val svSafetyProtection : SwitchView by lazy { findViewById<SwitchView>(R.id.svSafetyProtection) }
    val svReport : SwitchView by lazy { findViewById<SwitchView>(R.id.svReport) }
    /**
     * Overlay that is visible only while the master switch is off.
     */
    val bgView: View by lazy { findViewById<View>(R.id.bg) }

    /**
     * The parameter shadows the field, but onCreate passes the same object it just stored in
     * config, so listener edits are what uploadConfig sends.
     */
    private fun bindConfig(config: NotificationConfig){
        val masterOpen = config.push_message_switch == 1
        svMaster.setOpened(masterOpen)
        bgView.setVisibility(if(masterOpen) View.GONE else View.VISIBLE)

        // While the master is off, the child switches cannot be touched, but their bits in
        // push_sign are kept unchanged.
        svNews.setTouchable(masterOpen)
        svJoinFamily.setTouchable(masterOpen)
        svLowPressure.setTouchable(masterOpen)
        svReport.setTouchable(masterOpen)
        svSafetyProtection.setTouchable(masterOpen)

        // Each switch reads one bit: 1 news, 2 join family, 0x4 safety protection, 0x10 low
        // pressure, 0x40 report. For example, push_sign 0x12 opens join family and low pressure
        // and closes the other three.
        svNews.setOpened(config.push_sign and 1 != 0)
        svJoinFamily.setOpened(config.push_sign and 2 != 0)
        svLowPressure.setOpened(config.push_sign and 0x10  != 0)
        svReport.setOpened(config.push_sign and 0x40  != 0)
        svSafetyProtection.setOpened(config.push_sign and 0x4  != 0)

        // Listeners are attached after the setOpened calls above, so setting the initial state
        // does not reach them.
        svMaster.setOnStateChangedListener(object : SwitchView.OnStateChangedListener{
            override fun onOpened(view: SwitchView?) {
                // Only push_message_switch changes here, so turning the master off and on again
                // keeps the child choices stored in push_sign.
                config.push_message_switch = 1
                bgView.setVisibility(View.GONE)
                uploadConfig()

                svNews.setTouchable(true)
                svJoinFamily.setTouchable(true)
                svLowPressure.setTouchable(true)
                svReport.setTouchable(true)
                svSafetyProtection.setTouchable(true)

            }
            override fun onClosed(view: SwitchView?) {
                config.push_message_switch = 0
                bgView.setVisibility(View.VISIBLE)
                uploadConfig()
                svNews.setTouchable(false)
                svJoinFamily.setTouchable(false)
                svLowPressure.setTouchable(false)
                svReport.setTouchable(false)
                svSafetyProtection.setTouchable(false)
            }
        })
        svNews.setOnStateChangedListener(object : SwitchView.OnStateChangedListener{
            override fun onOpened(view: SwitchView?) {
                // Setting a bit with or leaves the other bits alone; if the bit is already set,
                // the value stays the same.
                config.push_sign = config.push_sign or 1
                uploadConfig()
            }

            override fun onClosed(view: SwitchView?) {
                // Clearing uses and with the inverted mask, for example 0x13 and 1.inv() gives
                // 0x12.
                config.push_sign = config.push_sign and 1.inv()
                uploadConfig()
            }
        })
        svJoinFamily.setOnStateChangedListener(object : SwitchView.OnStateChangedListener{
            override fun onOpened(view: SwitchView?) {
                config.push_sign = config.push_sign or 2
                uploadConfig()
            }

            override fun onClosed(view: SwitchView?) {
                config.push_sign = config.push_sign and 2.inv()
                uploadConfig()
            }
        })
        svLowPressure.setOnStateChangedListener(object : SwitchView.OnStateChangedListener{
            override fun onOpened(view: SwitchView?) {
                config.push_sign = config.push_sign or 0x10
                uploadConfig()
            }

            override fun onClosed(view: SwitchView?) {
                config.push_sign = config.push_sign and 0x10.inv()
                uploadConfig()
            }
        })
        svSafetyProtection.setOnStateChangedListener(object : SwitchView.OnStateChangedListener{
            override fun onOpened(view: SwitchView?) {
                config.push_sign = config.push_sign or 4
                uploadConfig()
            }

            override fun onClosed(view: SwitchView?) {
                config.push_sign = config.push_sign and 4.inv()
                uploadConfig()
            }
        })
        svReport.setOnStateChangedListener(object : SwitchView.OnStateChangedListener{
            override fun onOpened(view: SwitchView?) {
                config.push_sign = config.push_sign or 0x40
                uploadConfig()
            }

            override fun onClosed(view: SwitchView?) {
                config.push_sign = config.push_sign and 0x40.inv()
                uploadConfig()
            }
        })
    }

    /**
     * Every toggle sends the full config in its own request. The dialog stays up until the success
     * or failure callback runs. On failure the error text is shown as a toast, and the local
     * config and switch state remain as changed.
     */
    private fun uploadConfig(){
        progressDialog.show()
        presenter.saveConfig(config
            ,{
                progressDialog.dismiss()
            }
            ,{
                ToastUtils.showShort(it)
                progressDialog.dismiss()
            }
        )
    }

    override fun mainLayoutId(): Int {
       return R.layout.activity_push_manage
    }

    override fun initToolbar() {
        myToolBar.setMiddleText(getString(R.string.nm_push))
        myToolBar.setAllShow(true,false,false,true,false,false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        // Only the left icon does anything; it closes the screen.
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener{
            override fun onLeftClick() {
                finish()
            }
            override fun onMiddleClick() {}
            override fun onRightClick() {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If loading fails, only a toast is shown: bindConfig never runs, so the switches get no
        // listeners and config stays unset.
        progressDialog.show()
        presenter.loadConfig({
            progressDialog.dismiss()
            config = it
            bindConfig(it)
        },{
            ToastUtils.showShort(it)
            progressDialog.dismiss()
        })
    }

}
