/*
 * Loads the notification config through ConfigPresenter, shows a master SMS switch plus one switch
 * row per gateway, and saves the whole config after every toggle. The config field is assigned
 * only in the load callback, and the listeners that read it are installed only afterwards in
 * bindConfig. Each load or save keeps the loading dialog open until either presenter callback
 * runs.
 */
package com.calvetor.ciaowarm.activity.settings.notification

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.calvetor.api.entity.NotificationConfig
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.LoadingDialog
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.SwitchView
import presenter.ConfigPresenter

class SmsManageActivity : MyAppCompatActivity() {

    val presenter by lazy { ConfigPresenter() }
    val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply { setMessage(getString(R.string.settings_service_loading)) }
    }

    lateinit var config: NotificationConfig
    /**
     * A row toggle stores that gateway as the selected one and saves at once. Rows exist only
     * after bindConfig fills the list, so config is already set when this runs.
     */
    val adapter = SmsSwitchAdapter().apply {
        listener = {
            config.select_gateway_info = it
            updateConfig()
        }
    }

    val svMaster: SwitchView by lazy { findViewById(R.id.svMaster) }
    lateinit var rvSms: RecyclerView

    /**
     * Runs after each successful load. A push_sms_switch of 1 turns on both the master switch and
     * the rows' enabled flag. The gateway rows are then replaced, and a null gateway_info_list
     * leaves the list empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun bindConfig(config: NotificationConfig) {
        svMaster.setOpened(config.push_sms_switch == 1)
        adapter.enabled = config.push_sms_switch == 1
        svMaster.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onOpened(view: SwitchView) {
                config.push_sms_switch = 1
                adapter.enabled = true
                // Rows read enabled only when they are bound, so a full rebind is needed for their
                // touch lock and overlay to follow the master switch.
                adapter.notifyDataSetChanged()
                rvSms.setBackgroundResource(R.color.ciaowarm_bg_white)
                updateConfig()
            }

            override fun onClosed(view: SwitchView) {
                config.push_sms_switch = 0
                adapter.enabled = false
                adapter.notifyDataSetChanged()
                rvSms.setBackgroundResource(R.color.ciaowarm_bg_grey_item)
                updateConfig()
            }
        })
        adapter.gateways.clear()
        config.gateway_info_list?.apply { adapter.gateways.addAll(this) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Sends the whole config, not just the changed field. Both callbacks close the dialog, and the
     * second also shows its argument as a short toast.
     */
    private fun updateConfig() {
        progressDialog.show()
        presenter.saveConfig(
            config,
            {
                progressDialog.dismiss()
            },
            {
                ToastUtils.showShort(it)
                progressDialog.dismiss()
            }
        )
    }

    override fun mainLayoutId(): Int = R.layout.activity_sms_manage

    override fun initToolbar() {
        myToolBar.setMiddleText(getString(R.string.nm_sms))
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {
            }

            override fun onRightClick() {
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list is wired up before loading starts, so it is ready when bindConfig notifies the
        // adapter.
        val rv = findViewById<RecyclerView>(R.id.rvSms)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this)
        rvSms = rv
        progressDialog.show()
        presenter.loadConfig(
            {
                progressDialog.dismiss()
                // This field is assigned before bindConfig because updateConfig and the row
                // listener read it. bindConfig's own listeners change the same object through
                // their parameter.
                config = it
                bindConfig(it)
            },
            {
                ToastUtils.showShort(it)
                progressDialog.dismiss()
            }
        )
    }
}
