/*
 * Shows the after-sales agency record for one gateway: address, contacts, service hours, service
 * items and photos. onCreate first looks for the record among the signed-in user's homes and binds
 * it straight away. When no record is found, it asks the presenter to fetch one, and the fetched
 * record comes back through onServiceInfoLoaded. bindServiceInfo fills every section and, when a
 * region id exists, starts a second request whose result reaches onRegionsLoaded to fill in the
 * city name. Every click handler reads agencyServiceInfo when it runs, so it always uses the most
 * recently bound record.
 */
package com.calvetor.ciaowarm.activity.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.calvetor.api.entity.Region
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.widget.NoScrollGridView
import com.calvetor.ciaowarm.widget.NoScrollListView
import com.calvetor.model.AgencyServiceInfo

import u4.PhotoAdapter
import u4.ScheduleItemListener
import u4.ServiceTimeAdapter

import w4.ServiceInfoPresenter

import y4.CountryCodeProvider
import y4.JsonUtils
import y4.PopupHelper

/**
 * 显示代理商服务信息的Activity
 * Activity for displaying agency service information
 */
class ServiceInfoActivity : MyAppCompatActivity() {

    /**
     * Stays null until a matching gateway is found in onCreate or a fetched record arrives in
     * onServiceInfoLoaded. The map, dial and photo handlers do nothing with record data while it
     * is null.
     */
    private var agencyServiceInfo : AgencyServiceInfo? = null  // 代理商服务信息 / Agency service information

    /**
     * Holds the contact list adapter, under the ScheduleItemListener type. It is replaced each
     * time bindServiceInfo runs with a non-null contact list.
     */
    private var contactAdapter: ScheduleItemListener? = null  // 联系人适配器 / Contact adapter
    private var serviceTimeAdapter: ServiceTimeAdapter? = null  // 服务时间适配器 / Service time adapter
    private var photoAdapter: PhotoAdapter? = null  // 照片适配器 / Photo adapter

    private lateinit var contactListView: NoScrollListView  // 联系人信息列表 / Contact information list
    private lateinit var serviceTimeListView: NoScrollListView  // 服务时间列表 / Service time list
    private lateinit var serviceContentText: TextView  // 服务内容文本 / Service content text
    private lateinit var photoGridView: NoScrollGridView  // 照片列表 / Photo grid

    private lateinit var serviceTitleText: TextView  // 服务标题文本 / Service title text
    private lateinit var cityText: TextView  // 城市文本 / City text
    private lateinit var addressText: TextView  // 地址文本 / Address text

    private lateinit var addressLayout: View  // 地址布局 / Address layout
    private lateinit var contactsLayout: View  // 联系人布局 / Contact layout
    private lateinit var serviceTimeLayout: View  // 服务时间布局 / Service time layout
    private lateinit var serviceContentLayout: View  // 服务内容布局 / Service content layout
    private lateinit var photoLayout: View  // 照片布局 / Photo layout

    /**
     * Built with this activity when the object is constructed. Nothing in this class calls the
     * public on... result methods below, so they are reached only from outside, after requests
     * made through this presenter.
     */
    private val presenter = ServiceInfoPresenter(this)  // 展示者 / Presenter

    /**
     * 当Activity创建时调用的方法，用于初始化界面和加载服务信息。
     * / Method called when the Activity is created, used to initialize the UI and load service information.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Every view lookup below must finish before bindServiceInfo runs, because it writes to
        // these lateinit fields and would throw if one were still unset.
        super.onCreate(savedInstanceState)

        // 初始化UI组件
        // Initialize UI components
        contactListView = findViewById(R.id.lvContacts)  // 查找联系人列表视图组件
                                                         // Find the contact list view component
        serviceTimeListView = findViewById(R.id.lvServiceTime)  // 查找服务时间列表视图组件
                                                               // Find the service time list view component
        serviceContentText = findViewById(R.id.tvServiceContent)  // 查找服务内容文本组件
                                                                 // Find the service content text component
        photoGridView = findViewById(R.id.gvPhoto)  // 查找照片网格视图组件
                                                    // Find the photo grid view component
        serviceTitleText = findViewById(R.id.tvServiceTitle)  // 查找服务标题文本组件
                                                              // Find the service title text component
        cityText = findViewById(R.id.tvCity)  // 查找城市文本组件
                                              // Find the city text component
        addressText = findViewById(R.id.tvAddress)  // 查找地址文本组件
                                                   // Find the address text component
        addressLayout = findViewById(R.id.clAddress)  // 查找地址布局组件
                                                     // Find the address layout component
        contactsLayout = findViewById(R.id.llContacts)  // 查找联系人布局组件
                                                         // Find the contacts layout component
        serviceTimeLayout = findViewById(R.id.llServiceTime)  // 查找服务时间布局组件
                                                               // Find the service time layout component
        serviceContentLayout = findViewById(R.id.llServiceContent)  // 查找服务内容布局组件
                                                                   // Find the service content layout component
        photoLayout = findViewById(R.id.llPhoto)  // 查找照片布局组件
                                                  // Find the photo layout component

        // 获取网关ID
        // Get the gateway ID
        val gatewayId = intent.getIntExtra("gatewayId", 0)

        // 在用户的家庭中查找该网关的代理商服务信息
        // Look up the agency service information of this gateway in the user's homes
        mainApplication.getUser()?.let {
            // Walks every home without stopping early, so when several homes hold the same gateway
            // id, the last one wins. Its record is used even when it is null. A missing
            // "gatewayId" extra defaults to 0 and matches only a gateway whose id is 0.
            it.homeList?.forEach { home ->
                home?.let {
                    home.gateway?.let {
                        if(gatewayId == it.gateway_id){
                            agencyServiceInfo = it.agencyServiceInfo
                        }
                    }
                }
            }
        }

        // If no user is signed in, no request is made and every section keeps the visibility set
        // by the layout.
        if(agencyServiceInfo != null){
            bindServiceInfo()
        }else{
            // 本地没有服务信息时向服务器请求
            // Request the service information from the server when none is cached
            mainApplication.getUser()?.let{ userInfo ->
                presenter.getAgencyServiceInfo(
                    userInfo.id,
                    gatewayId
                )
            }
        }
    }

    /**
     * Fills each section from agencyServiceInfo and hides any section whose data is missing. It
     * can run more than once, once from onCreate and again from onServiceInfoLoaded, and each run
     * replaces the adapters and click listeners.
     */
    private fun bindServiceInfo(){

        // 显示服务商名称
        // Show the distributor name
        agencyServiceInfo?.let{ info ->
            info.distributor_name?.let{
                // A null name leaves the title text as it was, so a second bind does not clear a
                // name set by the first.
                serviceTitleText.text = it
            }
        }

        // 显示地址
        // Show the address
        agencyServiceInfo?.let{ info ->
            info.address?.let{
                addressText.text = it
            }
        }

        // 只有区域id和地址都存在时才显示地址项，并请求城市名称
        // The address row is shown only when both region id and address exist; the city name is requested then
        val addressInfo: AgencyServiceInfo? = agencyServiceInfo
        if(addressInfo != null){
            // An empty string counts as missing here. If either value is null or empty, the whole
            // address row is hidden, even though the address text may already have been set above.
            if(!addressInfo.region_id.isNullOrEmpty() && !addressInfo.address.isNullOrEmpty()){
                addressLayout.visibility = View.VISIBLE
                // The city text is not filled in here. It is set later by onRegionsLoaded, once
                // the region request returns for this region id and the current country code.
                mainApplication?.let { mainApp ->
                    mainApp.getUser()?.let { userInfo ->
                        addressInfo.region_id?.let{ regionId ->
                            //根据区域id请求城市名称
                            //Request the city name by region id
                            presenter.getRegions(userInfo.id, CountryCodeProvider.getCountryCode(), regionId)
                        }
                    }
                }
                addressText.text = addressInfo.address
            }else{
                addressLayout.visibility = View.GONE
            }
        }else{
            addressLayout.visibility = View.GONE
        }

        // Set even when the row is hidden, because a GONE view takes no touches. Tapping the row
        // opens the navigation popup.
        addressLayout.setOnClickListener{ v ->
            onAddressClicked(this, v)
        }


        agencyServiceInfo?.let{
            //显示联系人列表
            val contacts: ArrayList<AgencyServiceInfo.ContactInfo>? = it.contact_info
            // With a null contact list, the old adapter stays in place. contactsLayout's
            // visibility is not changed in this method.
            contacts?.let{
                //设置适配器
                contactAdapter = ScheduleItemListener(this@ServiceInfoActivity, contacts)
                contactListView.adapter = contactAdapter
            }
        }


        val servicesTime: AgencyServiceInfo.ServicePeriods? = agencyServiceInfo?.service_period
        // The `?: let` branch runs only when service_period is null. The let block above ends in
        // an assignment, so it returns Unit rather than null and never falls through to it.
        servicesTime?.let{
            //显示服务时间项
            serviceTimeLayout.visibility = View.VISIBLE
            //设置适配器
            serviceTimeAdapter = ServiceTimeAdapter(this, it)
            serviceTimeListView.adapter = serviceTimeAdapter
        }?:let{
            //隐藏服务时间项
            serviceTimeLayout.visibility = View.GONE
        }


        val contentInfo: AgencyServiceInfo? = agencyServiceInfo
        if(contentInfo != null){
            val serviceContent: String? = contentInfo.service_content
            // Both null and "" hide the section. Any other string shows it, even if it contains no
            // digit from 1 to 8, in which case the text is set to empty.
            if(serviceContent.isNullOrEmpty()){
                //隐藏服务内容项
                serviceContentLayout.visibility = View.GONE
            }else{
                //显示服务内容项并设置文本
                serviceContentLayout.visibility = View.VISIBLE
                contentInfo.service_content?.let{
                    // 服务内容中出现的编号逐个拼接成文本
                    // Each code found in the service content is appended to the text
                    var content:String = ""
                    // Each digit from 1 to 8 is tested with a substring contains check, in a fixed
                    // order. The input's order and any repeats therefore don't matter. For
                    // example, "3,1,3" gives item 1, then a separator, then item 3, and "12" gives
                    // items 1 and 2. The separator is placed only when text already exists, so the
                    // first item never has one.
                    if(it.contains("1")){
                        if(content.isNotBlank())
                        {
                            // A full-width comma is used when the app_language resource equals
                            // "zh". Every other language gets a comma followed by a space.
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_1)
                    }
                    if(it.contains("2")){
                        if(content.isNotBlank())
                        {
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_2)
                    }
                    if(it.contains("3")){
                        if(content.isNotBlank())
                        {
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_3)
                    }
                    if(it.contains("4")){
                        if(content.isNotBlank())
                        {
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_4)
                    }
                    if(it.contains("5")){
                        if(content.isNotBlank())
                        {
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_5)
                    }
                    if(it.contains("6")){
                        if(content.isNotBlank())
                        {
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_6)
                    }
                    if(it.contains("7")){
                        if(content.isNotBlank())
                        {
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_7)
                    }
                    if(it.contains("8")){
                        if(content.isNotBlank())
                        {
                            if(getString(R.string.app_language) == "zh"){
                                content+="，"
                            }else{
                                content+=", "
                            }
                        }
                        content+=getString(R.string.service_content_8)
                    }

                    // The result replaces any earlier text, so rebinding does not add to it.
                    serviceContentText.text = content

                }?:let{
                    //隐藏服务内容项
                    serviceContentLayout.visibility = View.GONE
                }
            }
        }else{
            //如果没有服务信息，则隐藏服务内容项
            serviceContentLayout.visibility = View.GONE
        }


        // An empty but non-null photo list still shows the photo section, with an empty grid.
        val photos: ArrayList<AgencyServiceInfo.Pic>? = agencyServiceInfo?.after_sales_info_pic
        photos?.let{
            //显示照片项并设置适配器
            photoLayout.visibility = View.VISIBLE
            photoAdapter = PhotoAdapter(this, photos)
            photoGridView.adapter = photoAdapter
        }?:let{
            //隐藏照片项
            photoLayout.visibility = View.GONE
        }

        // 设置联系人列表点击事件
        // Set the contact list item click event
        contactListView.setOnItemClickListener { parent, view, position, id ->
            onContactItemClicked(this, parent, view, position, id)
        }

        // 设置照片列表点击事件
        // Set the photo grid item click event
        photoGridView.setOnItemClickListener { parent, view, position, id ->
            onPhotoItemClicked(this, parent, view, position, id)
        }
    }

    /**
     * 用百度地图导航到指定位置
     * Navigate to the given location with Baidu Map
     */
    private fun openBaiduMap(longitude: Double, latitude: Double) {
        // startActivity throws when no installed app handles the URI. The catch then shows the
        // install prompt instead of crashing.
        try {
            // Latitude comes before longitude in destination, and the coordinates are given as
            // gcj02. The intent has no action set, only this data URI.
            val uri = "baidumap://map/direction?destination=$latitude,$longitude&coord_type=gcj02&mode=driving&src=com.example.app"
            val intent = Intent()
            intent.setData(Uri.parse(uri))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, R.string.service_baidu_map_install, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 用高德地图规划到指定位置的路线
     * Plan a route to the given location with Amap
     */
    private fun openAmap(longitude: Double, latitude: Double) {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            // This scheme takes latitude as dlat and longitude as dlon, unlike openBaiduMap, which
            // takes a single destination pair.
            intent.setData(Uri.parse("amapuri://route/plan/?dlat=$latitude&dlon=$longitude&dev=0&t=0"))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, R.string.service_mini_map_install, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示导航方式弹出窗口
     * Show the navigation popup window
     */
    private fun showNavigationPopup() {
        // Builds a new popup on every tap of the address row. Nothing is reused, so each popup's
        // listeners capture only its own window.
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // 渲染弹出层
        // Render the popup layer
        val popView = layoutInflater.inflate(R.layout.pop_navigation, null)

        // 创建一个弹出窗口
        // Create a popup window
        val popWindow = PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // A focusable popup takes key input, so the back key closes it before it reaches the
        // activity.
        popWindow.isFocusable = true

        PopupHelper.prepare(this@ServiceInfoActivity)

        // 显示遮罩
        // Show the shade
        setShade(true)

        // 设置出现与消失的动画
        // Set the animation to be displayed and disappeared
        popWindow.setAnimationStyle(R.style.mPopWindowAnim)

        // 展示视图
        // Show the view
        popWindow.showAtLocation(findViewById<View>(R.id.vShade), Gravity.BOTTOM, 0, 0)

        popWindow.setOnDismissListener{ onPopupDismissed(this@ServiceInfoActivity) }

        val baidumapLayout: ImageView = popView.findViewById(R.id.ivBaiduMap)
        val aMapLayout: ImageView = popView.findViewById(R.id.ivMiniMap)
        val cancelLayout: TextView = popView.findViewById(R.id.tvCancel)

        baidumapLayout.setOnClickListener{ v2 -> onBaiduMapClicked(this@ServiceInfoActivity, popWindow, v2) }
        aMapLayout.setOnClickListener{ v2 -> onMiniMapClicked(this@ServiceInfoActivity, popWindow, v2) }
        cancelLayout.setOnClickListener{ v2 -> onCancelClicked(popWindow, v2) }
    }

    /**
     * Runs on every dismissal, whether from a button or the back key. Hiding the shade here covers
     * all of them in one place.
     */
    private fun onPopupDismissed(activity:ServiceInfoActivity){
        println("popWindow消失")
        //隐藏遮罩
        activity.setShade(false)
    }

    private fun onAddressClicked(activity: ServiceInfoActivity, view:View?){
        activity.showNavigationPopup()
    }

    private fun onBaiduMapClicked(activity: ServiceInfoActivity, popWindow:PopupWindow, v:View?){
        //有经纬度时打开百度地图，否则提示定位失败
        activity.agencyServiceInfo?.let{
            // Either coordinate being exactly 0.0 counts as an unknown location. For example,
            // longitude 116.4 with latitude 0.0 shows the failure toast and opens no map.
            if(it.longitude == 0.0 || it.latitude == 0.0){
                Toast.makeText(activity, R.string.service_location_fail, Toast.LENGTH_SHORT).show()
            }else{
                activity.openBaiduMap(it.longitude, it.latitude)
            }
        }
        // The popup is closed in every case, including when agencyServiceInfo is null and nothing
        // else happens.
        popWindow.dismiss()
    }

    private fun onMiniMapClicked(activity:ServiceInfoActivity, popWindow: PopupWindow, v:View?){
        //有经纬度时打开高德地图，否则提示定位失败
        activity.agencyServiceInfo?.let{
            // Uses the same 0.0 rule as onBaiduMapClicked, so both map choices accept and reject
            // the same records.
            if(it.longitude == 0.0 || it.latitude == 0.0){
                Toast.makeText(activity, R.string.service_location_fail, Toast.LENGTH_SHORT).show()
            }else{
                activity.openAmap(it.longitude, it.latitude)
            }
        }
        popWindow.dismiss()
    }

    private fun onCancelClicked(popWindow:PopupWindow, v:View?){
        popWindow.dismiss()
    }

    private fun onContactItemClicked(activity:ServiceInfoActivity, parent:AdapterView<*>?, view:View?, position:Int, id:Long){
        // 拨打联系人电话
        // Dial the contact's phone number
        activity.agencyServiceInfo?.let{
            val contacts: ArrayList<AgencyServiceInfo.ContactInfo>? = it.contact_info
            contacts?.let{
                // Checks the position against the current list, which guards against a click
                // arriving after a rebind has shrunk the list.
                if(contacts.size > position){
                    if(!contacts[position].contact_phone.isBlank()){
                        // ACTION_DIAL opens the dialer with the number already filled in. The user
                        // still has to place the call.
                        val intent = Intent(Intent.ACTION_DIAL)
                        val data = Uri.parse("tel:${contacts[position].contact_phone}")
                        intent.setData(data)
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    private fun onPhotoItemClicked(
        activity: ServiceInfoActivity,
        parent:AdapterView<*>?,
        view:View?, position:Int, id:Long){
        // 跳转到图像展示
        activity.agencyServiceInfo?.let{
            val paths: ArrayList<AgencyServiceInfo.Pic>? = it.after_sales_info_pic
            paths?.let{
                val intent = Intent()
                // Sends the whole photo list as JSON under "img", plus the tapped position under
                // "index", instead of only the single tapped photo.
                intent.putExtra("img", JsonUtils.toJson(paths))
                intent.setClass(activity, ServiceImgPreviewActivity::class.java)
                intent.putExtra("index", position)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * 初始化Toolbar
     * Initialize the Toolbar
     */
    override fun initToolbar() {
        // Hides the base class toolbar and uses this layout's own toolbar. Its navigation icon
        // closes the activity.
        myToolBar.visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{ v ->
            onBackClicked(this@ServiceInfoActivity, v)
        }
    }

    private fun onBackClicked(activity:ServiceInfoActivity, view:View?){
        activity.finish()
    }

    /**
     * Activity的主布局Id
     * Main layout ID of the Activity
     */
    override fun mainLayoutId(): Int {
        // The layout must contain every view id looked up in onCreate, as well as toolbar and
        // vShade.
        return R.layout.activity_service_info
    }

    fun onServiceInfoError(errorCode:Int, isNetError:Boolean){
        errorPost(errorCode, isNetError)
    }

    /**
     * Stores the record first, because bindServiceInfo and all the click handlers read the field
     * rather than this parameter.
     */
    fun onServiceInfoLoaded(agencyServiceInfo: AgencyServiceInfo){
        this.agencyServiceInfo = agencyServiceInfo
        bindServiceInfo()
    }

    fun onRegionError(errorCode:Int, isNetError:Boolean){
        errorPost(errorCode, isNetError)
    }

    /**
     * A null region list leaves the city text unchanged.
     */
    fun onRegionsLoaded(addressText:String?, regions:List<Region>?){
        regions?.let{
            // 按级别顺序拼接区域名称
            // Join the region names in level order
            var names = ""
            // For each level from 1 to the list size, this takes the first region with that level
            // and appends its name with no separator. For example, regions (level 2 "B", level 1
            // "A") give "AB". A level that is missing, or one above the list size, adds nothing.
            for (index in 0 until it.size) {
                for (region in it) {
                    if(region.level == index+1){
                        names += region.name
                        break
                    }
                }
            }
            cityText.text = names
        }
    }
}
