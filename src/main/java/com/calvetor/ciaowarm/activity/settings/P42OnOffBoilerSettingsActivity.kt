/*
 * Shows and edits the settings of an on/off boiler behind a P42 gateway. onCreate finds the home
 * whose id matches the "homeId" extra, takes its gateway ext, and builds a BoilerController around
 * ext.boiler, then loads and syncs. The auto-control switch, the mode popup and the brand picker
 * change fields of the shared ext object locally and send the new values through the controller.
 * Messages on the "gatewayData" bus only redraw views from ext's current values. The public
 * methods take in the boiler list, brand info and error codes, and every error code is passed on
 * to errorPost.
 */
package com.calvetor.ciaowarm.activity.settings

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.SwitchView
import com.calvetor.ciaowarm.widget.boilerModelPicker.BoilerModelPicker
import com.calvetor.model.Home
import com.calvetor.model.P42Ext
import com.calvetor.model.Properties
import com.calvetor.model.TriPartBoiler
import com.calvetor.model.TriPartBoilerPara
import com.jeremyliao.liveeventbus.LiveEventBus
import v4.BoilerEvent
import controller.BoilerController
import y4.PopupHelper

/**
 * P42以太网网关-开关锅炉模式，添加锅炉设置 界面
 */
class P42OnOffBoilerSettingsActivity : MyAppCompatActivity() {

    //网关是否自适应
    private lateinit var itemAutoCtrl:View
    /**
     * Its checked state mirrors ext.auto_ctrl == 1, and toggling it writes auto_ctrl back before
     * sending it.
     */
    private lateinit var svAutoCtrl:SwitchView
    private lateinit var itemBoilerMode:View
    private lateinit var tvBoilerMode:TextView
    private lateinit var itemBoilerBrand:View
    private lateinit var tvBoilerBrand:TextView

    /**
     * Serves as the anchor for both popups, and setShade is switched on while a popup is open.
     */
    private lateinit var vShade:View

    /**
     * home and ext stay null when no home matches homeId; then the click and switch handlers do
     * nothing, and no controller is built.
     */
    private var home:Home ? = null
    private var ext:P42Ext ? = null
    private var controller:BoilerController ? = null
    private var triPartBoilerList:List<TriPartBoiler>? = null

    //选择的锅炉品牌和型号ID
    private var brandId = 0
    /**
     * Both IDs start at 0 and are set by applyBoilerInfo or a picker selection; the picker opens
     * on them as the current choice.
     */
    private var modelId = 0

    override fun mainLayoutId(): Int {
        return R.layout.activity_p42_onoff_boiler_settings
    }

    override fun initToolbar() {
        myToolBar.setAllShow(true,false,false,true,false,false)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.itemBoilerMode = this.findViewById(R.id.itemBoilerMode)
        this.itemBoilerBrand = this.findViewById(R.id.itemBoilerBrand)
        this.itemAutoCtrl = this.findViewById(R.id.itemAutoCtrlSwitch)

        this.tvBoilerMode = this.findViewById(R.id.tvBoilerMode)
        this.tvBoilerBrand = this.findViewById(R.id.tvBoilerBrand)
        this.svAutoCtrl = this.findViewById(R.id.svAutoCtrl)

        this.vShade = this.findViewById(R.id.vShade)

        // With no extra the id is 0, so a home is found only if one has id 0.
        val homeId = intent.getIntExtra("homeId", 0)
        val mainApplication = this.mainApplication
        if (mainApplication != null && mainApplication.getUser() != null && mainApplication.getUser().homeList != null) {
            // The loop does not stop at a match, so if ids repeat the last matching home wins; ext
            // is replaced only when that home has a gateway with an ext.
            for (h in mainApplication.getUser().homeList) {
                if (h.id == homeId) {
                    home = h
                    if (h.gateway != null && h.gateway.ext != null) {
                        ext = h.gateway.ext
                    }
                }
            }
        }

        // The controller exists only when ext has a boiler; without one, every later controller?.
        // call is skipped.
        this.ext?.boiler?.let {
            this.controller = BoilerController(this, it)
        }
        this.controller?.load(MainApplication.getInstance().getUser().id)
        // load runs first; sync also needs the gateway id, so it runs only when the home has a
        // gateway.
        if (home != null &&home!!.gateway != null ) {
            this.controller?.sync(MainApplication.getInstance().getUser().id,home!!.gateway.gateway_id)
        }

        //初始化界面，如果锅炉不存在这个控制项则隐藏
        this.refreshBoilerState()

        // The mode can be picked only while auto_ctrl is 0; any other value, including invalid
        // ones, shows a toast instead.
        itemBoilerMode.setOnClickListener {
            //当自适应开启时，锅炉模式由自适应决定
            val ext = this.ext
            if(ext != null){
                if(ext.auto_ctrl.toInt() == 0) {
                    showChEnablePopup()
                }else{
                    Toast.makeText(this, R.string.p42_settings_cannot_change_mode, Toast.LENGTH_SHORT).show()
                }
            }
        }

        itemBoilerBrand.setOnClickListener {
            showBoilerPicker()
        }

        // Each toggle sets ext.auto_ctrl first and then sends parameter 157 with the same value;
        // the gateway id falls back to 0 when home or gateway is missing.
        svAutoCtrl.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onOpened(view: SwitchView?) {
                val ext = this@P42OnOffBoilerSettingsActivity.ext
                if (ext != null) {
                    ext.auto_ctrl = 1
                    //发向服务器
                    val list = ArrayList<TriPartBoilerPara>()
                    list.add(TriPartBoilerPara(157, 1))
                    controller?.sendParams(this@P42OnOffBoilerSettingsActivity.mainApplication.getUser().id,home?.gateway?.gateway_id ?: 0,list)
                }
            }

            override fun onClosed(view: SwitchView?) {
                val ext = this@P42OnOffBoilerSettingsActivity.ext
                if (ext != null) {
                    ext.auto_ctrl = 0
                    //发向服务器
                    var list = ArrayList<TriPartBoilerPara>()
                    list.add(TriPartBoilerPara(157, 0))
                    controller?.sendParams(this@P42OnOffBoilerSettingsActivity.mainApplication.getUser().id,home?.gateway?.gateway_id ?: 0,list)

                }
            }
        })

        //订阅消息
        observeWebSocketBusAction()

    }

    /**
     * 订阅消息通知，当返回的消息可以通用时，使用这个方法接受消息广播通知
     */
    private fun observeWebSocketBusAction() {
        // Observing with the activity as lifecycle owner ties the subscription to this screen, so
        // no manual unsubscribe is done.
        LiveEventBus.get("gatewayData", BoilerEvent::class.java)
            .observe(this, Observer {
                runOnUiThread { run {
                    val pids = it.getPropertyIds()
                    // A null or empty ID list is skipped; each ID is logged with its property name
                    // before being matched.
                    if(null != pids ){
                        if(pids.size >0) {
                            for (pid in pids) {
                                Log.d(TAG,"收到星联网关消息广播通知，属性ID："+pid.toString()+";属性名称："+Properties.getPropertyName(pid.toInt()))
                                // P42_AUTO_CTRL re-renders the auto-control switch and
                                // P42_CH_ENABLE re-renders the boiler mode. Other IDs are only
                                // logged. This handler does not change ext; it only redraws from
                                // its current values.
                                if(pid == Properties.P42_AUTO_CTRL) {
                                    val ext = this.ext
                                    if(ext != null) {
                                        this.updateAutoCtrlView(ext)
                                    }
                                }else if(pid == Properties.P42_CH_ENABLE){
                                    val boiler = this.ext?.boiler
                                    if(boiler != null) {
                                        this.updateBoilerModeView(boiler)
                                    }
                                }
                            }
                        }
                    }
                }
                }
            })
    }

   /**
    * The focusable, full-width popup stays open until a model is chosen or it is dismissed, and
    * the shade is cleared only in the dismiss listener.
    */
   private fun showBoilerPicker(){
       val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
       val contentView = inflater.inflate(R.layout.pop_p42_boiler_list,null)
       val pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
           ViewGroup.LayoutParams.WRAP_CONTENT)
       pop.isFocusable = true
       PopupHelper.prepare(this@P42OnOffBoilerSettingsActivity)
       this@P42OnOffBoilerSettingsActivity.setShade(true)

       val boilerPicker = contentView.findViewById<BoilerModelPicker>(R.id.boilerPicker)
       // With no boiler info yet both IDs are 0, so the picker gets 0/0 as its starting selection.
       boilerPicker.setCurrentBrandAndModel(brandId,modelId)
       boilerPicker.setOnModelSelected(object : BoilerModelPicker.OnModelSelectedListener {
           override fun onSelected(
               brandId: Int,
               brandName: String?,
               modelId: Int,
               modelName: String?
           ) {
               //选择型号后更新显示的锅炉品牌和型号，并保存品牌ID和型号ID
               tvBoilerBrand.text = (brandName?:"")+"/"+(modelName?:"")
               // The label is set before saving, with null names turned into empty text, e.g.
               // brand null and model "X" gives "/X"; the IDs are kept afterwards whether or not a
               // controller exists.
               val boilerController = controller
               boilerController?.saveBoilerModel(mainApplication.getUser().id,
                   home?.gateway?.gateway_id ?: 0,brandId, modelId)

               this@P42OnOffBoilerSettingsActivity.brandId = brandId
               this@P42OnOffBoilerSettingsActivity.modelId = modelId


               pop.dismiss()
           }
       })

       pop.animationStyle = R.style.mPopWindowAnim
       // The popup is shown at the bottom, anchored to the shade view.
       pop.showAtLocation(this@P42OnOffBoilerSettingsActivity.findViewById<View>(R.id.vShade), Gravity.BOTTOM, 0, 0)
       pop.setOnDismissListener{
           System.out.println("popWindow消失")
           this@P42OnOffBoilerSettingsActivity.setShade(false)

       }
   }
    /**
     * Opens a bottom popup with enable, disable and cancel choices for the boiler mode, using the
     * same shade handling as the brand picker.
     */
    private fun showChEnablePopup(){
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.pop_boiler_ch,null)
        val pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.isFocusable = true
        PopupHelper.prepare(this@P42OnOffBoilerSettingsActivity)
        this@P42OnOffBoilerSettingsActivity.setShade(true)

        pop.animationStyle = R.style.mPopWindowAnim
        pop.showAtLocation(this@P42OnOffBoilerSettingsActivity.findViewById<View>(R.id.vShade), Gravity.BOTTOM, 0, 0)
        pop.setOnDismissListener{
            System.out.println("popWindow消失")
            this@P42OnOffBoilerSettingsActivity.setShade(false)

        }

        val tvEnable = contentView.findViewById<TextView>(R.id.tvChEnable)
        val tvDisable = contentView.findViewById<TextView>(R.id.tvChDisable)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        tvEnable.setOnClickListener {
            // Enable sends parameter 160 with 1, then sets ch_enable and redraws at once without
            // waiting for a reply; nothing is sent when there is no boiler, but the popup still
            // closes.
            val boiler = ext?.boiler
            if(boiler != null) {
                //发向服务器
                var list = ArrayList<TriPartBoilerPara>()
                list.add(TriPartBoilerPara(160, 1))
                controller?.sendParams(mainApplication.getUser().id,home?.gateway?.gateway_id ?: 0,list)
                boiler.ch_enable = 1
                updateBoilerModeView(boiler)
            }
            pop.dismiss()
        }
        tvDisable.setOnClickListener {
            // Mirrors the enable path with value 0, again updating ch_enable locally right after
            // sending.
            val boiler = ext?.boiler
            if(boiler != null) {
                //发向服务器
                var list = ArrayList<TriPartBoilerPara>()
                list.add(TriPartBoilerPara(160, 0))

               controller?.sendParams(mainApplication.getUser().id,home?.gateway?.gateway_id ?: 0,list)
                boiler.ch_enable = 0
                updateBoilerModeView(boiler)
            }
            pop.dismiss()

        }
        tvCancel.setOnClickListener {
            pop.dismiss()
        }

    }
    /**
     * Both views are drawn only when ext has a boiler; if ext has no boiler, the auto-control row
     * keeps its layout state.
     */
    private fun refreshBoilerState(){
        val ext = this.ext
        if(ext != null) {
            val boiler = ext.boiler
            if (boiler != null) {
                this.updateAutoCtrlView(ext)
                this.updateBoilerModeView(boiler)
            }
        }
    }
    /**
     * Both sync callbacks are empty, so starting or finishing a sync changes nothing on this
     * screen.
     */
    fun onSyncStarted() {}

    fun onSyncFinished(){}

    /**
     * 接收锅炉列表
     */
    fun setTriPartBoilerList(boilers:List<TriPartBoiler>) {
        triPartBoilerList = boilers
    }

    /**
     * 接收添加锅炉的品牌消息通知
     */
    fun applyBoilerInfo(triPartBoiler: TriPartBoiler?) {
        // The label and IDs come from ext.boiler.triPartBoiler; when that is null the IDs fall
        // back to 0 and the label keeps its previous text.
        val boiler = ext?.boiler
        if(boiler != null) {
            this.updateBoilerBrandText(boiler)
            brandId = boiler.triPartBoiler?.tripartite_boiler_brand_id ?: 0
            modelId = boiler.triPartBoiler?.tripartite_boiler_model_id ?: 0
        }
    }


    /**
     * This and the three error callbacks below all hand statusCode and ok to errorPost unchanged.
     */
    fun onBoilerError(statusCode:Int,ok:Boolean){
        errorPost(statusCode,ok)
    }

    fun onSyncError(statusCode:Int,ok:Boolean){
        errorPost(statusCode,ok)
    }
    fun onSwitchError(statusCode:Int,ok:Boolean){
        errorPost(statusCode,ok)
    }
    fun onRequestError(statusCode:Int,ok:Boolean){
        errorPost(statusCode,ok)
    }
    /**
     * 更新ui
     */
    private fun updateBoilerBrandText(boiler:P42Ext.Boiler){
        val triPartBoiler = boiler.triPartBoiler
        if(triPartBoiler != null) {
            // The label is built as Chinese brand name, a slash, then the model name.
            this.tvBoilerBrand.setText(triPartBoiler.zh_name + "/" + triPartBoiler.model_name)
        }
    }
    /**
     * Only 0 and 1 count as valid; for example auto_ctrl 2 hides the whole row, and the switch
     * state is set only while the row is shown.
     */
    private fun updateAutoCtrlView(ext:P42Ext){
        //auto_ctrl 决定是否自适应
        if(ext.auto_ctrl == 0 || ext.auto_ctrl == 1){
            // Visibility is set only when it differs, so repeated redraws from bus events leave a
            // row that is already visible untouched.
            if(this.itemAutoCtrl.visibility != View.VISIBLE){
                this.itemAutoCtrl.visibility = View.VISIBLE
            }
            svAutoCtrl.setOpened(if(ext.auto_ctrl == 1)true else false)

        }else{//如果无效值，直接不显示这个控件
            if(this.itemAutoCtrl.visibility != View.GONE){
                this.itemAutoCtrl.visibility = View.GONE
            }

        }
    }
    /**
     * Same rule as the auto-control row: ch_enable 1 shows the enabled text, 0 the disabled text,
     * and any other value hides the mode row.
     */
    private fun updateBoilerModeView(boiler:P42Ext.Boiler){
        if(boiler.ch_enable == 0 || boiler.ch_enable == 1) {
            if(this.itemBoilerMode.visibility != View.VISIBLE){
                this.itemBoilerMode.visibility = View.VISIBLE
            }

            if(boiler.ch_enable == 1){
                tvBoilerMode.setText(getString(R.string.p42_settings_ch_enable))
            }else{
                tvBoilerMode.setText(getString(R.string.p42_settings_ch_disable))
            }

        }else{//如果无效值，直接不显示这个控件
            if(this.itemBoilerMode.visibility != View.GONE){
                this.itemBoilerMode.visibility = View.GONE
            }
        }
    }
}
