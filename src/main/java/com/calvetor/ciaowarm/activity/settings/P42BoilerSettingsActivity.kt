/*
 * Shows and edits the boiler settings of one home's gateway. It finds the home from the "homeId"
 * extra, uses that gateway's P42Ext as the shared in-memory model, and creates a
 * BoilerSettingsController only when the model has a boiler. onCreate binds the rows, starts the
 * controller's loads, draws every row from the model, then attaches the click and switch listeners
 * and the "gatewayData" bus observer. Each edit follows one pattern: write the new value into
 * p42Ext, redraw its row, and pass a list of TriPartBoilerPara to the controller with the user id
 * and the gateway id, or 0 when home or gateway is null. The public on… methods take loaded data
 * and errors back into the screen, and errors go on to errorPost.
 */
package com.calvetor.ciaowarm.activity.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.SwitchView
import com.calvetor.ciaowarm.widget.boilerModelPicker.BoilerModelPicker
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker
import com.calvetor.model.AgencyServiceInfo
import com.calvetor.model.Home
import com.calvetor.model.P42Ext
import com.calvetor.model.Properties
import com.calvetor.model.TriPartBoiler
import com.calvetor.model.TriPartBoilerPara
import com.jeremyliao.liveeventbus.LiveEventBus
import v4.BoilerEvent
import w4.BoilerSettingsController
import y4.PopupHelper

/**
 * 功能描述：p42锅炉设置界面
 */
class P42BoilerSettingsActivity: MyAppCompatActivity() {

    /**
     * Home whose id matches the "homeId" extra. It stays null when no home in the user's list
     * matches, and then p42Ext and the controller stay null as well.
     */
    private var home: Home? = null

    /**
     * Taken from home.gateway.ext and read by every update* method. The auto-control switch, the
     * mode popup and both setpoint pickers write into it directly, before any reply. Null when the
     * home, its gateway or the ext is missing.
     */
    private var p42Ext: P42Ext? = null

    /**
     * 锅炉设置相关控制器
     */
    private var boilerController: BoilerSettingsController? = null

    /**
     * 锅炉品牌和型号参数
     */
    private var triPartBoilerList: List<TriPartBoiler>? = null
    /**
     * Brand and model ids that preselect the model picker. Both are 0 until onTriPartBoilerChanged
     * copies them from p42Ext.boiler.triPartBoiler, and each picker selection overwrites them.
     */
    private var brandId: Int = 0
    private var modelId: Int = 0

    /**
     * Row containers whose visibility the update* methods switch between VISIBLE and GONE. The tv*
     * fields below hold the values shown inside them.
     */
    private lateinit var itemBoilerMode: View
    private lateinit var itemCHTargetTemp: View
    private lateinit var itemDHWTargetTemp: View
    private lateinit var itemCHTemp: View
    private lateinit var itemDHWTemp: View
    private lateinit var itemAutoCtrl: View     //自动控制
    private lateinit var itemBoilerBrand: View
    private lateinit var itemMyAgency: View

    private lateinit var tvBoilerMode: TextView
    private lateinit var tvCHTargetTemp: TextView
    private lateinit var tvDHWTargetTemp: TextView
    private lateinit var tvCHTemp: TextView
    private lateinit var tvDHWTemp: TextView

    /**
     * Its state comes from auto_ctrl through updateAutoCtrl. Its open/close listener in onCreate
     * sends parameter 157.
     */
    private lateinit var svAutoCtrl: SwitchView
    private lateinit var tvBoilerBrand: TextView

    /**
     * Anchor view for every bottom popup on this screen; each one calls showAtLocation with
     * Gravity.BOTTOM on it.
     */
    private lateinit var vShade: View

    /**
     * Passes true only for the first and fourth setAllShow flags. Only the left click does
     * anything, and it finishes the activity.
     */
    override fun initToolbar() {
        myToolBar.setAllShow(
            true,
            false,
            false,
            true,
            false,
            false
        )
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(getString(R.string.settings_boiler_settings))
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

    override fun mainLayoutId(): Int {
        return R.layout.activity_p42_boiler_settings
    }

    /**
     * Every lateinit view must be bound before refreshAllViews and the listeners run, because the
     * update* methods read these fields and an unassigned lateinit throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        itemBoilerMode = findViewById(R.id.itemBoilerMode)
        itemCHTargetTemp = findViewById(R.id.itemCHTargetTemp)
        itemDHWTargetTemp = findViewById(R.id.itemDHWTargetTemp)
        itemCHTemp = findViewById(R.id.itemCHTemp)
        itemDHWTemp = findViewById(R.id.itemDHWTemp)
        itemAutoCtrl = findViewById(R.id.itemAutoCtrlSwitch)
        itemBoilerBrand = findViewById(R.id.itemBoilerBrand)
        itemMyAgency = findViewById(R.id.itemMyAgency)

        tvBoilerMode = findViewById(R.id.tvBoilerMode)
        tvCHTargetTemp = findViewById(R.id.tvCHTargetTemp)
        tvDHWTargetTemp = findViewById(R.id.tvDHWTargetTemp)
        tvCHTemp = findViewById(R.id.tvCHTemp)
        tvDHWTemp = findViewById(R.id.tvDHWTemp)

        svAutoCtrl = findViewById(R.id.svAutoCtrl)
        tvBoilerBrand = findViewById(R.id.tvBoilerBrand)

        vShade = findViewById(R.id.vShade)

        //获取需要使用的数据
        val homeId = intent.getIntExtra("homeId", 0)
        // homeId is 0 when the extra is missing. The loop has no break, so if several homes share
        // the id the last one wins. p42Ext is set only when the gateway and its ext are both
        // non-null.
        if (mainApplication != null && mainApplication.user != null
            && mainApplication.user.homeList != null) {
            for (h in mainApplication.user.homeList) {
                if (h.id == homeId) {
                    home = h
                    if (home!!.gateway != null) {
                        if (home!!.gateway.ext != null) {
                            p42Ext = home!!.gateway.ext
                        }
                    }
                }
            }
        }

        // The controller exists only when a boiler is present. When it is null, every send below
        // is guarded out, so edits change only the local model and no parameter leaves the screen.
        if (p42Ext != null && p42Ext!!.boiler != null) {
            boilerController = BoilerSettingsController(
                this,
                p42Ext!!.boiler
            )
        }

        //同步配置
        if (boilerController != null) {
            // The boiler list load needs only the user id. The brand and agency loads below also
            // need the gateway id, so they run only when the home has a gateway.
            boilerController!!.loadTriPartBoilers(MainApplication.getInstance().user.id)
        }
        if (home != null && home!!.gateway != null) {
            if (boilerController != null) {
                boilerController!!.loadBoilerBrand(
                    MainApplication.getInstance().user.id,
                    home!!.gateway.gateway_id
                )
            }
            if (boilerController != null) {
                boilerController!!.loadAgencyServiceInfo(
                    MainApplication.getInstance().user.id,
                    home!!.gateway.gateway_id
                )
            }
        }

        //刷新所有界面数据
        refreshAllViews()

        // Listeners are attached after the first render. A row already set to GONE cannot be
        // tapped until an update makes it visible again.
        itemBoilerMode.setOnClickListener(View.OnClickListener {
            onBoilerModeClick(it)
        })

        itemCHTargetTemp.setOnClickListener(View.OnClickListener {
            onChTargetClick(it)
        })

        itemDHWTargetTemp.setOnClickListener(View.OnClickListener {
            onDhwTargetClick(it)
        })

        itemBoilerBrand.setOnClickListener(View.OnClickListener {
            onBoilerBrandClick(it)
        })

        itemMyAgency.setOnClickListener (View.OnClickListener {
            onMyAgencyClick(it)
        })

        // Opening or closing writes auto_ctrl locally and sends parameter 157 with the same value:
        // 1 when opened, 0 when closed. Nothing happens when p42Ext is null. auto_ctrl also gates
        // onBoilerModeClick, so while it is 1 the mode popup is refused.
        svAutoCtrl.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onOpened(view: SwitchView?) {//打开
                if (p42Ext != null) {
                    p42Ext!!.auto_ctrl = 1

                    //下发锅炉参数
                    val triPartBoilerParaList: MutableList<TriPartBoilerPara> = ArrayList()
                    triPartBoilerParaList.add(
                        TriPartBoilerPara(
                        157,
                        1
                    ))
                    if (boilerController != null) {
                        // The gateway id falls back to 0 when home or its gateway is null. Every
                        // later setBoilerParas and setBoilerModel call repeats this expression.
                        boilerController!!.setBoilerParas(
                        mainApplication.user.id,
                        if (home != null){
                            if ( home!!.gateway == null)
                                0
                            else
                                home!!.gateway.gateway_id
                        } else 0,
                            triPartBoilerParaList
                        )
                    }
                }
            }

            override fun onClosed(view: SwitchView?) {//关闭
                if (p42Ext != null) {
                    p42Ext!!.auto_ctrl = 0

                    //下发锅炉参数
                    val triPartBoilerParaList: MutableList<TriPartBoilerPara> = ArrayList()
                    triPartBoilerParaList.add(
                        TriPartBoilerPara(
                        157,
                        0
                    ))
                    if (boilerController != null) {
                        boilerController!!.setBoilerParas(
                        mainApplication.user.id,
                        if (home != null){
                            if ( home!!.gateway == null)
                                0
                            else
                                home!!.gateway.gateway_id
                        } else 0,
                            triPartBoilerParaList
                        )
                    }
                }
            }

        })

        observeWebSocketBusAction()
    }

    /**
     * 刷新所有界面的数据
     */
    private fun refreshAllViews() {
        // The boiler brand row is not redrawn here. Its text changes only in
        // onTriPartBoilerChanged and in the model picker.
        updateChTargetTemp()
        updateDhwTargetTemp()
        updateAutoCtrl()
        updateChTemp()
        updateDhwTemp()
        updateBoilerMode()
        updateMyAgency()
    }

    /**
     * 观察星联网关websocket上传的消息变化
     */
    private fun observeWebSocketBusAction() {
        // Subscribes to BoilerEvent messages on the "gatewayData" key with this activity as
        // lifecycle owner, so the subscription follows the activity's lifecycle and is never
        // removed by hand.
        LiveEventBus.get(
            "gatewayData",
            BoilerEvent::class.java).observe(
            this
        ) { boilerEvent ->
            handleBusAction(boilerEvent)
        }
    }

    /**
     * 处理星联网关主动上传的消息变化
     * @param boilerEvent BoilerEvent：星联网关通过websocket上传的消息变化
     */
    private fun handleBusAction(boilerEvent: BoilerEvent) {
        // Moves to the main thread before applyBusAction, because that method changes view
        // visibility and text.
        runOnUiThread {
            applyBusAction(boilerEvent)
        }
    }

    /**
     * 星联网关通过websocket上传的消息变化的同步数据显示
     * @param boilerEvent BoilerEvent：星联网关通过websocket上传的消息变化
     */
    private fun applyBusAction(boilerEvent: BoilerEvent) {
        // A null id list returns here; an empty list passes, but the loop then does nothing. Rows
        // are redrawn from p42Ext, so they show whatever values that object holds when the event
        // is handled. This method never writes the model itself.
        val propertyIds = boilerEvent.propertyIds ?: return

        if (propertyIds.isNotEmpty()) {
            for (propertyId in propertyIds) {
                Log.d(
                    TAG,
                    "收到星联网关消息广播通知，属性ID：" + propertyId.toString()
                            + ";属性名称：" + Properties.getPropertyName(propertyId)
                )
                // Each property ID maps to exactly one row refresh, and P42_CH_ENABLE and
                // P42_DHW_ENABLE both refresh the boiler mode row. IDs not listed here are only
                // logged and change nothing on screen.
                if (propertyId == Properties.P42_AUTO_CTRL) {
                    updateAutoCtrl()
                } else if (propertyId == Properties.P42_CH_ENABLE) {
                    updateBoilerMode()
                } else if (propertyId == Properties.P42_DHW_ENABLE) {
                    updateBoilerMode()
                } else if (propertyId == Properties.P42_CH_SETPOINT) {
                    updateChTargetTemp()
                } else if (propertyId == Properties.P42_DHW_SETPOINT) {
                    updateDhwTargetTemp()
                } else if (propertyId == Properties.P42_CH_WATER_TEMP) {
                    updateChTemp()
                } else if (propertyId == Properties.P42_DHW_WATER_TEMP) {
                    updateDhwTemp()
                }
            }
        }
    }

    /**
     * 控制器中数据同步处理
     */
    fun onDataRefreshed() {

    }

    fun onSyncCompleted() {
    }

    /**
     * 星联网关返回的锅炉设备品牌和型号解析之后的锅炉信息
     * @param boiler :TriPartBoiler
     */
    fun onTriPartBoilerChanged(boiler: TriPartBoiler?) {
        // Reads p42Ext.boiler rather than the boiler argument. It updates the brand label, then
        // copies the brand and model ids, or 0 when triPartBoiler is null, so the next model
        // picker opens on them. Nothing happens when p42Ext or its boiler is null.
        if (p42Ext != null && p42Ext!!.boiler != null) {
            showBoilerBrand(p42Ext!!.boiler)
            brandId = if (p42Ext!!.boiler.triPartBoiler == null) 0 else p42Ext!!.boiler.triPartBoiler.tripartite_boiler_brand_id
            modelId = if (p42Ext!!.boiler.triPartBoiler == null) 0 else p42Ext!!.boiler.triPartBoiler.tripartite_boiler_model_id
        }
    }

    /**
     * 星联网关返回的锅炉设备品牌和型号解析之后的锅炉信息
     * @param triPartBoilerList List<TriPartBoiler>
     */
    fun onTriPartBoilersLoaded(triPartBoilerList: List<TriPartBoiler>) {
        this.triPartBoilerList = triPartBoilerList
    }

    /**
     * errorCode and out go straight to errorPost. Every on…Error method in this class does the
     * same.
     */
    fun onBoilerBrandError(errorCode: Int, out: Boolean) {
        errorPost(errorCode, out)
    }

    fun onAutoCtrlError(errorCode: Int, out: Boolean) {
        errorPost(errorCode, out)
    }

    /**
     * 获取water set point范围
     */
    private fun getChSetpointOptions(): List<Int>? {
        // Builds consecutive integers from 5 up to ch_setpoint_range_up, or up to 60 when that
        // field is 0xff. Range_up 45 gives 5..45 (41 entries), 0xff gives 5..60 (56 entries), and
        // 3 gives an empty list because the loop never runs. With no p42Ext or boiler the list is
        // empty, not null. Null comes only from a caught exception, and the picker then hides its
        // wheel.
        return try {
            val list: MutableList<Int> = ArrayList()
            var min = 5
            var max = 60
            if (p42Ext != null && p42Ext!!.boiler != null) {
                if (p42Ext!!.boiler.ch_setpoint_range_up != 0xff)
                    max = p42Ext!!.boiler.ch_setpoint_range_up
                while (min <= max) {
                    list.add(min)
                    min++
                }
            }
            list
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取DHW set point范围
     */
    private fun getDhwSetpointOptions(): List<Int>? {
        // Same construction as getChSetpointOptions but starting at 30. Range_up 50 gives 30..50
        // (21 entries), 0xff gives 30..60 (31 entries), and anything under 30 gives an empty list.
        return try {
            val list: MutableList<Int> = ArrayList()
            var min = 30
            var max = 60
            if (p42Ext != null && p42Ext!!.boiler != null) {
                if (p42Ext!!.boiler.dhw_setpoint_range_up != 0xff)
                    max = p42Ext!!.boiler.dhw_setpoint_range_up
                while (min <= max) {
                    list.add(min)
                    min++
                }
            }
            list
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 更新锅炉品牌和型号
     * @param boiler :P42Ext.Boiler 锅炉
     */
    @SuppressLint("SetTextI18n")
    private fun showBoilerBrand(boiler: P42Ext.Boiler) {
        // The app_language string resource picks the names. "zh" uses zh_name and model_name
        // directly. "it" prefers the it_* names, then en_*, then zh_name and model_name. Any other
        // language prefers en_* and falls back to zh_name and model_name. Brand and model fall
        // back separately: in Italian, an empty it_name with en_name present gives en_name, while
        // a present it_model_name is still used. A null triPartBoiler leaves the label unchanged.
        if (boiler.triPartBoiler != null) {
            if ("zh" == getString(R.string.app_language)) {
                tvBoilerBrand.text = boiler.triPartBoiler.zh_name + "/" +
                        boiler.triPartBoiler.model_name
            } else if ("it" == getString(R.string.app_language)) {
                val brandName = if (boiler.triPartBoiler.it_name.isNullOrEmpty())
                    if (boiler.triPartBoiler.en_name.isNullOrEmpty())
                        boiler.triPartBoiler.zh_name
                    else
                        boiler.triPartBoiler.en_name
                else
                    boiler.triPartBoiler.it_name

                val modelName = if (boiler.triPartBoiler.it_model_name.isNullOrEmpty())
                    if (boiler.triPartBoiler.en_model_name.isNullOrEmpty())
                        boiler.triPartBoiler.model_name
                    else
                        boiler.triPartBoiler.en_model_name
                else
                    boiler.triPartBoiler.it_model_name

                tvBoilerBrand.text = brandName + "/" + modelName
            } else {
                val brandName = if (boiler.triPartBoiler.en_name.isNullOrEmpty())
                    boiler.triPartBoiler.zh_name
                else
                    boiler.triPartBoiler.en_name

                val modelName = if (boiler.triPartBoiler.en_model_name.isNullOrEmpty())
                    boiler.triPartBoiler.model_name
                else
                    boiler.triPartBoiler.en_model_name

                tvBoilerBrand.text = brandName + "/" + modelName
            }
        }
    }

    /**
     * boiler brand点击事件
     */
    private fun onBoilerBrandClick(view: View) {
        showBoilerModelPicker()
    }

    /**
     * boiler model选择器
     */
    private fun showBoilerModelPicker() {
        // A new popup is built on each call. isFocusable lets it receive key events such as back,
        // which dismisses it. The dismiss listener set at the end turns the shade off on every way
        // the popup closes.
        val contentView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_p42_boiler_list, null)
        val popWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,    //宽度
            ViewGroup.LayoutParams.WRAP_CONTENT     //高度
        )
        popWindow.isFocusable = true
        PopupHelper.prepare(this)
        setShade(true)
        val boilerPicker = contentView.findViewById<BoilerModelPicker>(R.id.boilerPicker)
        // Preselects with brandId and modelId, which are both 0 until onTriPartBoilerChanged has
        // run.
        boilerPicker.setCurrentBrandAndModel(brandId, modelId)
        boilerPicker.setOnModelSelected(object : BoilerModelPicker.OnModelSelectedListener {
            override fun onSelected(
                brandId: Int,
                brandName: String?,
                modelId: Int,
                modelName: String?
            ) {
                // The label is set at once from the picker's names, with a null name becoming an
                // empty string, before the controller call is made.
                tvBoilerBrand.text = (brandName ?: "") + "/" + (modelName ?: "")
                if (boilerController != null) {
                    boilerController!!.setBoilerModel(
                        mainApplication.user.id,
                        if (home != null) {
                            if (home!!.gateway == null)
                                0
                            else
                                home!!.gateway.gateway_id
                        } else 0,
                        brandId,
                        modelId
                    )
                }

                // Qualified with the activity because the listener's parameters shadow these
                // names. Storing them makes the next picker open on this selection.
                this@P42BoilerSettingsActivity.brandId = brandId
                this@P42BoilerSettingsActivity.modelId = modelId
                popWindow.dismiss()
            }

        })
        popWindow.animationStyle = R.style.mPopWindowAnim
        popWindow.showAtLocation(vShade, Gravity.BOTTOM, 0, 0)
        // Runs on every dismissal, whether by selection, back or touch, and turns off the shade
        // that setShade(true) turned on.
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }
    }

    /**
     * 星联网关返回更新锅炉工作模式失败的消息通知
     * @param errorCode :Int
     * @param out :Boolean
     */
    fun onBoilerModeError(errorCode: Int, out: Boolean) {
        errorPost(errorCode, out)
    }

    /**
     * 更新 boiler mode
     */
    private fun updateBoilerMode() {
        // When supportCommunication() is true, the row needs both ch_enable and dhw_enable to be 0
        // or 1, and it shows one of three modes. ch_enable 1 means winter whatever dhw_enable is;
        // otherwise dhw_enable 1 means summer; otherwise off. So ch 0 with dhw 1 is summer, and ch
        // 1 with dhw 0 is still winter. When it is false, only ch_enable is checked and the row
        // reads enabled or disabled. Any other value, such as 2, or a null model hides the row.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                if (p42Ext!!.supportCommunication()) {
                    if ((p42Ext!!.boiler.ch_enable == 0 || p42Ext!!.boiler.ch_enable == 1)
                        && (p42Ext!!.boiler.dhw_enable == 0 || p42Ext!!.boiler.dhw_enable == 1)
                    ) {
                        // Visibility is written only when it differs from the current value; every
                        // update* method repeats this check.
                        if (itemBoilerMode.visibility != View.VISIBLE)
                            itemBoilerMode.visibility = View.VISIBLE

                        if (p42Ext!!.boiler.ch_enable == 1)
                            tvBoilerMode.text = getString(R.string.p42_settings_winter)
                        else if (p42Ext!!.boiler.dhw_enable == 1)
                            tvBoilerMode.text = getString(R.string.p42_settings_summer)
                        else
                            tvBoilerMode.text = getString(R.string.p42_settings_off)
                    } else {
                        if (itemBoilerMode.visibility != View.GONE)
                            itemBoilerMode.visibility = View.GONE
                    }
                } else {
                    if (p42Ext!!.boiler.ch_enable == 0 || p42Ext!!.boiler.ch_enable == 1) {
                        if (itemBoilerMode.visibility != View.VISIBLE)
                            itemBoilerMode.visibility = View.VISIBLE

                        if (p42Ext!!.boiler.ch_enable == 1)
                            tvBoilerMode.text = getString(R.string.p42_settings_ch_enable)
                        else
                            tvBoilerMode.text = getString(R.string.p42_settings_ch_disable)
                    } else {
                        if (itemBoilerMode.visibility != View.GONE)
                            itemBoilerMode.visibility = View.GONE
                    }
                }
            } else {
                if (itemBoilerMode.visibility != View.GONE)
                    itemBoilerMode.visibility = View.GONE
            }
        } else {
            if (itemBoilerMode.visibility != View.GONE)
                itemBoilerMode.visibility = View.GONE
        }
    }

    /**
     * boiler mode点击事件
     */
    private fun onBoilerModeClick(view: View) {
        // The mode popup opens only while auto_ctrl is 0. Any other value shows a toast instead. A
        // null p42Ext ignores the click.
        if (p42Ext != null) {
            if (p42Ext!!.auto_ctrl == 0) {
                showBoilerModePopup()
            } else {
                Toast.makeText(
                    this,
                    R.string.p42_settings_cannot_change_mode,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 底部boiler mode显示
     */
    private fun showBoilerModePopup() {
        // All four options close the popup, and winter, summer and off also send a mode. Unlike
        // the pickers, the popup is shown before its option listeners are attached. That works
        // because clicks can only be handled after this main-thread call returns.
        val contentView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_boiler_mode, null)
        val popWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,    //宽度
            ViewGroup.LayoutParams.WRAP_CONTENT     //高度
        )
        popWindow.isFocusable = true
        PopupHelper.prepare(this)
        setShade(true)
        popWindow.animationStyle = R.style.mPopWindowAnim
        popWindow.showAtLocation(vShade, Gravity.BOTTOM, 0, 0)
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }
        val tvWinter = contentView.findViewById<TextView>(R.id.tvWinter)
        val tvSummer = contentView.findViewById<TextView>(R.id.tvSummer)
        val tvOff = contentView.findViewById<TextView>(R.id.tvOff)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        tvWinter.setOnClickListener { view: View? -> onWinterClick(popWindow, view) }
        tvSummer.setOnClickListener { view: View? -> onSummerClick(popWindow, view) }
        tvOff.setOnClickListener { view: View? -> onOffClick(popWindow, view) }
        tvCancel.setOnClickListener { view: View? -> onBoilerModeCancelClick(popWindow, view) }
    }

    /**
     * boiler mode：winter的PopUp选项点击事件
     */
    private fun onWinterClick(popWindow: PopupWindow, view: View?) {
        // Sends parameters 160 and 161, both set to 1. It then sets ch_enable and dhw_enable to
        // those same values and redraws, so the row reads winter right after the controller call,
        // without waiting for a reply. The popup closes even when p42Ext or its boiler is null and
        // nothing was sent.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                val list: MutableList<TriPartBoilerPara> = ArrayList()
                list.add(
                    TriPartBoilerPara(
                    160,
                    1
                ))
                list.add(
                    TriPartBoilerPara(
                    161,
                    1
                ))

                //下发锅炉参数
                if (boilerController != null) {
                    boilerController!!.setBoilerParas(
                    mainApplication.user.id,
                    if (home != null){
                        if ( home!!.gateway == null)
                            0
                        else
                            home!!.gateway.gateway_id
                    } else 0,
                    list
                    )
                }

                p42Ext!!.boiler.ch_enable = 1
                p42Ext!!.boiler.dhw_enable = 1

                updateBoilerMode()
            }
        }

        popWindow.dismiss()
    }

    /**
     * boiler mode：summer的PopUp选项点击事件
     */
    private fun onSummerClick(popWindow: PopupWindow, view: View?) {
        // Sends 160=0 and 161=1, then stores ch_enable 0 and dhw_enable 1. updateBoilerMode shows
        // this as summer when communication is supported, or as CH disabled otherwise.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                val list: MutableList<TriPartBoilerPara> = ArrayList()
                list.add(TriPartBoilerPara(
                    160,
                    0
                ))
                list.add(TriPartBoilerPara(
                    161,
                    1
                ))

                //下发锅炉参数
                if (boilerController != null) {
                    boilerController!!.setBoilerParas(
                    mainApplication.user.id,
                    if (home != null){
                        if ( home!!.gateway == null)
                            0
                        else
                            home!!.gateway.gateway_id
                    } else 0,
                            list
                    )
                }

                p42Ext!!.boiler.ch_enable = 0
                p42Ext!!.boiler.dhw_enable = 1

                updateBoilerMode()
            }
        }

        popWindow.dismiss()
    }

    /**
     * boiler mode：off的PopUp选项点击事件
     */
    private fun onOffClick(popWindow: PopupWindow, view: View?) {
        // Sends 160=0 and 161=0. With both enables at 0 the row reads off, or CH disabled when
        // communication is not supported.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                val list: MutableList<TriPartBoilerPara> = ArrayList()
                list.add(TriPartBoilerPara(
                    160,
                    0
                ))
                list.add(TriPartBoilerPara(
                    161,
                    0
                ))

                //下发锅炉参数
                if (boilerController != null) {
                    boilerController!!.setBoilerParas(
                    mainApplication.user.id,
                    if (home != null){
                        if ( home!!.gateway == null)
                            0
                        else
                            home!!.gateway.gateway_id
                    } else 0,
                            list
                    )
                }

                p42Ext!!.boiler.ch_enable = 0
                p42Ext!!.boiler.dhw_enable = 0

                updateBoilerMode()
            }
        }

        popWindow.dismiss()
    }

    /**
     * boiler mode：cancel的PopUp选项点击事件
     */
    private fun onBoilerModeCancelClick(popWindow: PopupWindow, view: View?) {
        popWindow.dismiss()
    }

    /**
     * CH Temp数据更新和界面显示
     */
    private fun updateChTemp() {
        // The row shows the raw ch_water_temp number only when it is not 0xFF and
        // supportCommunication() is true. Otherwise, or with a null model, the row is hidden.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                if (p42Ext!!.boiler.ch_water_temp != 0xFF && p42Ext!!.supportCommunication()) {
                    if (itemCHTemp.visibility != View.VISIBLE)
                        itemCHTemp.visibility = View.VISIBLE

                    tvCHTemp.text = p42Ext!!.boiler.ch_water_temp.toString()
                } else {
                    if (itemCHTemp.visibility != View.GONE)
                        itemCHTemp.visibility = View.GONE
                }
            } else {
                if (itemCHTemp.visibility != View.GONE)
                    itemCHTemp.visibility = View.GONE
            }
        } else {
            if (itemCHTemp.visibility != View.GONE)
                itemCHTemp.visibility = View.GONE
        }
    }

    /**
     * CH Target Temp更新和界面显示
     */
    private fun updateChTargetTemp() {
        // Same 0xFF and supportCommunication() rule as updateChTemp, applied to ch_setpoint.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                if (p42Ext!!.boiler.ch_setpoint != 0xFF && p42Ext!!.supportCommunication()) {
                    if (itemCHTargetTemp.visibility != View.VISIBLE)
                        itemCHTargetTemp.visibility = View.VISIBLE

                    tvCHTargetTemp.text = p42Ext!!.boiler.ch_setpoint.toString()
                } else {
                    if (itemCHTargetTemp.visibility != View.GONE)
                        itemCHTargetTemp.visibility = View.GONE
                }
            } else {
                if (itemCHTargetTemp.visibility != View.GONE)
                    itemCHTargetTemp.visibility = View.GONE
            }
        } else {
            if (itemCHTargetTemp.visibility != View.GONE)
                itemCHTargetTemp.visibility = View.GONE
        }
    }

    /**
     * 错误消息通知
     * @param errorCode :Int
     * @param out :Boolean
     */
    fun onChTargetError(errorCode: Int, out: Boolean) {
        errorPost(errorCode, out)
    }

    /**
     * CH Target Temp点击事件
     */
    private fun onChTargetClick(view: View) {
        showChTargetPicker()
    }

    /**
     * CH Target Temp：更改温度设定的Picker
     */
    private fun showChTargetPicker() {
        // Shares the pop_public_single_wp layout with the DHW picker. Only the options, the
        // preselected value and the confirm handler differ.
        val contentView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_public_single_wp, null)
        val popWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,    //宽度
            ViewGroup.LayoutParams.WRAP_CONTENT     //高度
        )
        popWindow.isFocusable = true
        PopupHelper.prepare(this)
        setShade(true)

        val wheelPicker = contentView.findViewById<WheelPicker>(R.id.wheelPicker)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        val tvOK = contentView.findViewById<TextView>(R.id.tvOK)
        val list = getChSetpointOptions()
        // currentIndex stays 0 when ch_setpoint is not among the options; for example, setpoint 70
        // with options 5..60 preselects 5. With an empty list the size check fails and no position
        // is set.
        var currentIndex = 0
        if (list != null) {
            wheelPicker.visibility = View.VISIBLE
            wheelPicker.setData(list)
            if (p42Ext != null && p42Ext!!.boiler != null) {
                for ((index, value) in list.withIndex()) {
                    if (p42Ext!!.boiler.ch_setpoint == value)
                        currentIndex = index
                }
            }
            if (currentIndex < list.size) {
                wheelPicker.setSelectedItemPosition(currentIndex)
            }
        } else {
            // A null list hides the wheel but leaves OK clickable. Confirming then sends nothing
            // and just closes the popup.
            wheelPicker.visibility = View.INVISIBLE
        }
        tvCancel.setOnClickListener { view: View? -> onChWheelCancelClick(popWindow, view) }
        tvOK.setOnClickListener { view: View? -> onChTargetConfirm(wheelPicker, list, popWindow, view) }
        popWindow.animationStyle = R.style.mPopWindowAnim
        popWindow.showAtLocation(vShade, Gravity.BOTTOM, 0, 0)
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }
    }

    /**
     * ch set point：Wheel Picker取消按钮点击事件
     */
    private fun onChWheelCancelClick(popWindow: PopupWindow, view: View?) {
        popWindow.dismiss()
    }

    /**
     * CH Target Temp：选择温度的Picker点击确认后的事件
     */
    private fun onChTargetConfirm(
        wheelPicker: WheelPicker, list: List<Int?>?,
        popWindow: PopupWindow, view: View?
    ) {
        // getOrNull turns an out-of-range wheel position into no change, which covers any index on
        // an empty list. Otherwise the chosen value is written to ch_setpoint and redrawn, and
        // then parameter 162 is sent with it. The popup closes on every path.
        val index = wheelPicker.currentItemPosition
        if (list != null) {
            if (p42Ext != null) {
                if (p42Ext!!.boiler != null) {
                    val temp = list.getOrNull(index)
                    if (temp != null) {
                        p42Ext!!.boiler.ch_setpoint = temp
                        updateChTargetTemp()
                        // This inner list shadows the options parameter; from here on, list means
                        // the outgoing parameters.
                        val list: MutableList<TriPartBoilerPara> = ArrayList()
                        list.add(TriPartBoilerPara(
                            162,
                            temp
                        ))

                        //下发锅炉参数
                        if (boilerController != null) {
                            boilerController!!.setBoilerParas(
                            mainApplication.user.id,
                            if (home != null){
                                if ( home!!.gateway == null)
                                    0
                                else
                                    home!!.gateway.gateway_id
                            } else 0,
                            list
                            )
                        }
                    }
                }
            }
        }
        popWindow.dismiss()
    }

    /**
     * 错误消息通知
     * @param errorCode :Int
     * @param out :Boolean
     */
    fun onDhwTargetError(errorCode: Int, out: Boolean) {
        errorPost(errorCode, out)
    }

    /**
     * DHW Target Temp点击事件
     */
    private fun onDhwTargetClick(view: View) {
        showDhwTargetPicker()
    }

    /**
     * DHW Target Temp：更改温度设定的Picker
     */
    private fun showDhwTargetPicker() {
        // Mirrors showChTargetPicker with the 30-based options and dhw_setpoint. For example,
        // dhw_setpoint 45 with options 30..60 preselects index 15.
        val contentView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_public_single_wp, null)
        val popWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,    //宽度
            ViewGroup.LayoutParams.WRAP_CONTENT     //高度
        )
        popWindow.isFocusable = true
        PopupHelper.prepare(this)
        setShade(true)

        val wheelPicker = contentView.findViewById<WheelPicker>(R.id.wheelPicker)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        val tvOK = contentView.findViewById<TextView>(R.id.tvOK)
        val list = getDhwSetpointOptions()
        var currentIndex = 0
        if (list != null) {
            wheelPicker.visibility = View.VISIBLE
            wheelPicker.setData(list)
            if (p42Ext != null && p42Ext!!.boiler != null) {
                for ((index, value) in list.withIndex()) {
                    if (p42Ext!!.boiler.dhw_setpoint == value)
                        currentIndex = index
                }
            }
            if (currentIndex < list.size) {
                wheelPicker.setSelectedItemPosition(currentIndex)
            }
        } else {
            wheelPicker.visibility = View.INVISIBLE
        }
        tvCancel.setOnClickListener { view: View? -> onDhwWheelCancelClick(popWindow, view) }
        tvOK.setOnClickListener { view: View? -> onDhwTargetConfirm(wheelPicker, list, popWindow, view) }
        popWindow.animationStyle = R.style.mPopWindowAnim
        popWindow.showAtLocation(vShade, Gravity.BOTTOM, 0, 0)
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }
    }

    /**
     * dhw set point：Wheel Picker取消按钮点击事件
     */
    private fun onDhwWheelCancelClick(popWindow: PopupWindow, view: View?) {
        popWindow.dismiss()
    }

    /**
     * DHW Target Temp：选择温度的Picker的PopUp选项点击事件
     */
    private fun onDhwTargetConfirm(
        wheelPicker: WheelPicker, list: List<Int?>?,
        popWindow: PopupWindow, view: View?
    ) {
        // Same flow as onChTargetConfirm, but it writes dhw_setpoint and sends parameter 163.
        val index = wheelPicker.currentItemPosition
        if (list != null) {
            if (p42Ext != null) {
                if (p42Ext!!.boiler != null) {
                    val temp = list.getOrNull(index)
                    if (temp != null) {
                        p42Ext!!.boiler.dhw_setpoint = temp
                        updateDhwTargetTemp()
                        val list: MutableList<TriPartBoilerPara> = ArrayList()
                        list.add(TriPartBoilerPara(
                            163,
                            temp
                        ))

                        //下发锅炉参数
                        if (boilerController != null) {
                            boilerController!!.setBoilerParas(
                            mainApplication.user.id,
                                if (home != null){
                                    if ( home!!.gateway == null)
                                        0
                                    else
                                        home!!.gateway.gateway_id
                                } else 0,
                            list
                            )
                        }
                    }
                }
            }
        }
        popWindow.dismiss()
    }

    /**
     * DHW Target Temp更新和界面显示
     */
    private fun updateDhwTargetTemp() {
        // Same 0xFF and supportCommunication() rule as updateChTemp, applied to dhw_setpoint.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                if (p42Ext!!.boiler.dhw_setpoint != 0xFF && p42Ext!!.supportCommunication()) {
                    if (itemDHWTargetTemp.visibility != View.VISIBLE)
                        itemDHWTargetTemp.visibility = View.VISIBLE

                    tvDHWTargetTemp.text = p42Ext!!.boiler.dhw_setpoint.toString()
                } else {
                    if (itemDHWTargetTemp.visibility != View.GONE)
                        itemDHWTargetTemp.visibility = View.GONE
                }
            } else {
                if (itemDHWTargetTemp.visibility != View.GONE)
                    itemDHWTargetTemp.visibility = View.GONE
            }
        } else {
            if (itemDHWTargetTemp.visibility != View.GONE)
                itemDHWTargetTemp.visibility = View.GONE
        }
    }

    /**
     * DHW Temp数据更新和界面显示
     */
    private fun updateDhwTemp() {
        // Same rule again, applied to dhw_water_temp.
        if (p42Ext != null) {
            if (p42Ext!!.boiler != null) {
                if (p42Ext!!.boiler.dhw_water_temp != 0xFF && p42Ext!!.supportCommunication()) {
                    if (itemDHWTemp.visibility != View.VISIBLE)
                        itemDHWTemp.visibility = View.VISIBLE

                    tvDHWTemp.text = p42Ext!!.boiler.dhw_water_temp.toString()
                } else {
                    if (itemDHWTemp.visibility != View.GONE)
                        itemDHWTemp.visibility = View.GONE
                }
            } else {
                if (itemDHWTemp.visibility != View.GONE)
                    itemDHWTemp.visibility = View.GONE
            }
        } else {
            if (itemDHWTemp.visibility != View.GONE)
                itemDHWTemp.visibility = View.GONE
        }
    }

    /**
     * 更新auto control
     */
    private fun updateAutoCtrl() {
        // Unlike the other update methods, a null p42Ext leaves this row as it is instead of
        // hiding it. A value of 0 or 1 shows the row and sets the switch to match, and any other
        // value hides the row.
        if (p42Ext != null) {
            if (p42Ext!!.auto_ctrl == 0 || p42Ext!!.auto_ctrl == 1) {
                if (itemAutoCtrl.visibility != View.VISIBLE)
                    itemAutoCtrl.visibility = View.VISIBLE
                svAutoCtrl.setOpened(p42Ext!!.auto_ctrl == 1)
            } else {
                if (itemAutoCtrl.visibility != View.GONE)
                    itemAutoCtrl.visibility = View.GONE
            }
        }
    }

    /**
     * 代理服务信息更新后刷新我的代理入口
     * @param agencyServiceInfo :AgencyServiceInfo
     */
    fun onAgencyServiceInfoChanged(agencyServiceInfo: AgencyServiceInfo) {
        // The argument is not read; updateMyAgency reads home.gateway.agencyServiceInfo instead.
        updateMyAgency()
    }

    /**
     * 更新我的代理入口
     */
    private fun updateMyAgency() {
        // The entry shows only when the gateway has agency info and registeredServiceInfo()
        // returns true; in every other case it is hidden.
        if (home != null && home!!.gateway != null && home!!.gateway.agencyServiceInfo != null) {
            if (home!!.gateway.agencyServiceInfo.registeredServiceInfo()) {
                itemMyAgency.visibility = View.VISIBLE
            } else {
                itemMyAgency.visibility = View.GONE
            }
        } else {
            itemMyAgency.visibility = View.GONE
        }
    }

    /**
     * 我的代理入口点击事件
     */
    private fun onMyAgencyClick(view: View) {
        // Opens ServiceInfoActivity with the gateway id under "gatewayId". Without a home and
        // gateway the click does nothing.
        if (home != null && home!!.gateway != null) {
            val intent = Intent()
            intent.setClass(this, ServiceInfoActivity::class.java)
            intent.putExtra(
                "gatewayId",
                home!!.gateway.gateway_id
            )
            startActivity(intent)
        }
    }
}
