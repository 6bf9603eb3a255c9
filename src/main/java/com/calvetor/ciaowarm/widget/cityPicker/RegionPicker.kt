/*
 * Implements a three-level region picker. Three title views act as tabs and sit over three
 * RecyclerViews, and only one list is shown at a time. Loading goes through RegionPresenter:
 * requestRegions shows a loading overlay, and the presenter answers through the RegionView
 * callbacks showRegionList or hideShadow, which hide it again. The chosen id for each level is
 * kept in regionIdArray, where an empty string means not chosen yet. showRegionList reads that
 * array to restore list selections, set titles and decide which level to show. The outside
 * listener is called when a leaf region is picked, or when a chosen region has no children.
 */
package com.calvetor.ciaowarm.widget.cityPicker

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import presenter.RegionPresenter
import presenter.RegionView

import com.calvetor.api.entity.Region
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R

import y4.CountryCodeProvider

class RegionPicker: FrameLayout, RegionView {

    /**
     * The view fields are assigned only in the two-argument constructor, after the layout is
     * inflated.
     */
    lateinit var tvTitleLv1: TextView
    lateinit var tvTitleLv2: TextView
    lateinit var tvTitleLv3: TextView
    lateinit var rvListLv1: RecyclerView
    lateinit var rvListLv2: RecyclerView
    lateinit var rvListLv3: RecyclerView
    lateinit var clShadow: View
    lateinit var ivSpinner: ImageView

    /**
     * Cached lists for each level, as last delivered by showRegionList; null means not loaded, or
     * cleared because the parent choice changed.
     */
    var lv1List: List<Region>? = null
    var lv2List: List<Region>? = null
    var lv3List: List<Region>? = null
    /**
     * Receives the final pick. It is called from a level-3 tap, or from showRegionList when the
     * list one level below comes back empty.
     */
    var onRegionSelected: RegionSelectedListener? = null

    /**
     * The adapters are built in property initializers, which run after the super constructor, so
     * the context getter is already set here.
     */
    val lv1Adapter = RegionAdapter(context, null)
    val lv2Adapter = RegionAdapter(context, null)
    val lv3Adapter = RegionAdapter(context, null)

    /**
     * Passes this view as the RegionView that the presenter reports loaded lists to.
     */
    val presenter = RegionPresenter(this)

    // 省Id、市Id、区Id
    var regionIdArray = arrayOf("", "", "")

    /**
     * 圆形旋转动画
     */
    var spinner: AnimationDrawable? = null

    /**
     * Inflates no layout, so the lateinit view fields stay unassigned on this path.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT is set
        // explicitly before addView.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_city_picker, null)
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(view)

        tvTitleLv1 = view.findViewById(R.id.tvProvince)
        tvTitleLv2 = view.findViewById(R.id.tvCity)
        tvTitleLv3 = view.findViewById(R.id.tvDistrict)
        rvListLv1 = view.findViewById(R.id.rvListLv1)
        rvListLv2 = view.findViewById(R.id.rvListLv2)
        rvListLv3 = view.findViewById(R.id.rvListLv3)
        clShadow = view.findViewById(R.id.clShadow)
        ivSpinner = view.findViewById(R.id.ivSpinner)

        // The spinner image must have an AnimationDrawable background, or this cast throws. The
        // animation runs for the life of the view; only the overlay visibility changes.
        spinner = ivSpinner.background as AnimationDrawable
        spinner?.start()

        // 标题
        tvTitleLv1.ellipsize = TextUtils.TruncateAt.END
        tvTitleLv2.ellipsize = TextUtils.TruncateAt.END
        tvTitleLv3.ellipsize = TextUtils.TruncateAt.END
        tvTitleLv1.maxEms = 6
        tvTitleLv2.maxEms = 6
        tvTitleLv3.maxEms = 6

        // 列表
        rvListLv1.adapter = lv1Adapter
        rvListLv1.layoutManager = LinearLayoutManager(context)
        rvListLv2.adapter = lv2Adapter
        rvListLv2.layoutManager = LinearLayoutManager(context)
        rvListLv3.adapter = lv3Adapter
        rvListLv3.layoutManager = LinearLayoutManager(context)

        // 初始加载
        requestRegions("", 1, false)
        // Initial state: the level-1 list is requested with no parent id, and the level-1 tab is
        // highlighted.
        updateTitleColors(0, context)

        // 标题点击事件
        tvTitleLv1.setOnClickListener { view ->
            handleLv1Click(context, view)
        }

        tvTitleLv2.setOnClickListener { view ->
            handleLv2Click(context, view)
        }

        tvTitleLv3.setOnClickListener { view ->
            handleLv3Click(context, view)
        }

        lv1Adapter.listener = object : RegionAdapter.OnRegionSelectedListener {
            override fun onRegionSelected(position: Int, regionId: String) {
                // Taps are ignored until the level-1 list has been cached.
                lv1List?.let {
                    // 显示名字
                    tvTitleLv1.text = it[position].name
                    updateTitleColors(1, context)

                    // 更新regionIdArray
                    regionIdArray[0] = regionId

                    // 二级列表
                    if (lv1Adapter.selectedPosition == position && regionIdArray[1].isNotEmpty()) {
                        // Tapping the province that is already selected, when a level-2 id is also
                        // chosen, only reopens the level-2 list and keeps the lower choices.
                        showLevel(1)
                    } else {
                        // Otherwise this is a new province. The highlight moves, and both the new
                        // and old rows are redrawn so the old row loses its mark.
                        val oldPos = lv1Adapter.selectedPosition
                        lv1Adapter.selectedPosition = position
                        lv1Adapter.notifyItemChanged(position)
                        if (0 <= oldPos) {
                            lv1Adapter.notifyItemChanged(oldPos)
                        }

                        // Lower selections are reset. lv3List is cleared so that the level-3 tab
                        // cannot show districts of the previous city. lv2List is left as is,
                        // because the request below replaces it.
                        lv2Adapter.selectedPosition = -1
                        lv3Adapter.selectedPosition = -1
                        lv3List = null

                        // 显示二级列表
                        requestRegions(regionId, 2, true)

                        // 重置下级regionIdArray
                        regionIdArray[1] = ""
                        // These ids are cleared after the request is issued. showRegionList reads
                        // regionIdArray, so it sees them empty only if the response arrives after
                        // this listener returns.
                        regionIdArray[2] = ""
                        tvTitleLv2.text = ""
                        tvTitleLv3.text = ""
                    }
                }
            }
        }

        lv2Adapter.listener = object : RegionAdapter.OnRegionSelectedListener {
            override fun onRegionSelected(position: Int, regionId: String) {
                // Same flow as level 1, one level down: a repeat tap with a district already
                // chosen just reopens level 3, and otherwise a fresh level-3 request is made. The
                // flag true lets an empty district list report this city as the final pick.
                lv2List?.let {
                    // 显示名字
                    tvTitleLv2.text = it[position].name
                    updateTitleColors(2, context)

                    // 更新regionIdArray
                    regionIdArray[1] = regionId

                    // 三级列表
                    if (lv2Adapter.selectedPosition == position && regionIdArray[2].isNotEmpty()) {
                        showLevel(2)
                    } else {
                        val oldPos = lv2Adapter.selectedPosition
                        lv2Adapter.selectedPosition = position
                        lv2Adapter.notifyItemChanged(position)
                        if (0 <= oldPos) {
                            lv2Adapter.notifyItemChanged(oldPos)
                        }

                        lv3Adapter.selectedPosition = -1
                        // Dropping the cached districts makes handleLv3Click reload for the new
                        // city instead of showing stale rows.
                        lv3List = null

                        // 显示三级列表
                        requestRegions(regionId, 3, true)

                        // 重置下级regionIdArray
                        regionIdArray[2] = ""
                        tvTitleLv3.text = ""
                    }
                }
            }
        }

        lv3Adapter.listener = object : RegionAdapter.OnRegionSelectedListener {
            override fun onRegionSelected(position: Int, regionId: String) {
                // A level-3 tap is always final. The listener fires even when the same row is
                // tapped again, but rows are redrawn only when the position changes.
                lv3List?.let {
                    // 显示名字
                    tvTitleLv3.text = it[position].name

                    // 更新regionIdArray
                    regionIdArray[2] = regionId

                    if (lv3Adapter.selectedPosition != position) {
                        val oldPos = lv3Adapter.selectedPosition
                        lv3Adapter.selectedPosition = position
                        lv3Adapter.notifyItemChanged(position)
                        if (0 <= oldPos) {
                            lv3Adapter.notifyItemChanged(oldPos)
                        }
                    }
                    // 回调
                    onRegionSelected?.onRegionSelected(regionId, it[position].name)
                }
            }
        }
    }

    /**
     * Switching to the level-1 tab shows the cached list, re-binding the adapter if its list
     * differs by equals. With no cache, the list is requested again.
     */
    private fun handleLv1Click(context: Context, view: View) {
        updateTitleColors(0, context)

        if (lv1List != null) {
            if (lv1Adapter.regions != lv1List) {
                lv1Adapter.regions = lv1List
                lv1Adapter.notifyDataSetChanged()
            }
            showLevel(0)
        } else {
            requestRegions("", 1, false)
        }

    }

    /**
     * Level 2 can only be loaded under a chosen province. With neither a cache nor a level-1 id,
     * the tap only changes the tab colours.
     */
    private fun handleLv2Click(context: Context, view: View) {
        updateTitleColors(1, context)

        if (lv2List != null) {
            if (lv2Adapter.regions != lv2List) {
                lv2Adapter.regions = lv2List
                lv2Adapter.notifyDataSetChanged()
            }
            showLevel(1)
        } else if (regionIdArray[0].isNotEmpty()){
            requestRegions(regionIdArray[0], 2, false)
        }
    }

    /**
     * Same as the level-2 tab, but it needs a chosen level-2 id before it can request districts.
     */
    private fun handleLv3Click(context: Context, view: View) {
        updateTitleColors(2, context)

        if (lv3List != null) {
            if (lv3Adapter.regions != lv3List) {
                lv3Adapter.regions = lv3List
                lv3Adapter.notifyDataSetChanged()
            }
            showLevel(2)
        } else if (regionIdArray[1].isNotEmpty()) {
            requestRegions(regionIdArray[1], 3, false)
        }
    }

    /**
     * Both arguments are ignored; this only hides the loading overlay, for example when a load
     * ends without a list.
     */
    override fun hideShadow(level: Int, show: Boolean) {
        clShadow.visibility = View.GONE
    }

    /**
     * Stores the list for the given level and rebinds its adapter. Then it routes the whole picker
     * by how many ids in regionIdArray are set, whatever level just arrived. selectedIfOnlyLv1
     * makes an empty child list count as a final pick of parentRegionId.
     */
    override fun showRegionList(parentRegionId: String, level: Int, regionList: List<Region>, selectedIfOnlyLv1: Boolean) {
        clShadow.visibility = View.GONE
        when(level) {
            1 -> {
                lv1List = regionList
                lv1Adapter.regions = regionList

                // The selection is restored by matching the stored id against the new rows. If no
                // row matches, selectedPosition keeps its previous value.
                if (regionIdArray[0].isNotEmpty()) {
                    regionList.forEachIndexed { index, region ->
                        if (region.id == regionIdArray[0]) {
                            lv1Adapter.selectedPosition = index
                        }
                    }
                } else {
                    lv1Adapter.selectedPosition = -1
                }

                lv1Adapter.notifyDataSetChanged()
            }
            2 -> {
                lv2List = regionList
                lv2Adapter.regions = regionList

                if (regionIdArray[1].isNotEmpty()) {
                    regionList.forEachIndexed { index, region ->
                        if (region.id == regionIdArray[1]) {
                            lv2Adapter.selectedPosition = index
                        }
                    }
                } else {
                    lv2Adapter.selectedPosition = -1
                }

                lv2Adapter.notifyDataSetChanged()
            }
            3 -> {
                lv3List = regionList
                lv3Adapter.regions = regionList

                if (regionIdArray[2].isNotEmpty()) {
                    regionList.forEachIndexed { index, region ->
                        if (region.id == regionIdArray[2]) {
                            lv3Adapter.selectedPosition = index
                        }
                    }
                } else {
                    lv3Adapter.selectedPosition = -1
                }

                lv3Adapter.notifyDataSetChanged()
            }
        }

        // No province chosen: the level-1 title shows the select prompt, the lower titles are
        // blanked, and the level-1 list is shown.
        if (regionIdArray[0].isEmpty()) {
            // 请选择
            tvTitleLv1.text = context.getString(R.string.settings_user_select)
            tvTitleLv2.text = ""
            tvTitleLv3.text = ""

            showLevel(0)
            updateTitleColors(0, context)
        } else if (regionIdArray[1].isEmpty()) {
            // 更新标题并显示等级1完备的提示
            lv1Adapter.regions?.let {
                // The bounds check keeps a stale or -1 position from indexing the list.
                if (0 <= lv1Adapter.selectedPosition && lv1Adapter.selectedPosition < it.size) {
                    tvTitleLv1.text = it[lv1Adapter.selectedPosition].name
                    tvTitleLv3.text = ""
                }
            }

            lv2Adapter.regions?.let {
                // An empty level-2 list means the province has no children. The picker stays on
                // level 1, and with the flag set the province itself is reported. Example: a tap
                // on a province with no cities gives the listener that province's id and name.
                if (it.isEmpty()) {
                    // 没有2级列表
                    showLevel(0)
                    updateTitleColors(0, context)

                    // Only tap-driven requests pass true here, so restoring a region through
                    // setCurrentRegion or a tab click never fires the listener.
                    if (selectedIfOnlyLv1) {
                        lv1Adapter.regions?.let {
                            if (0 <= lv1Adapter.selectedPosition && lv1Adapter.selectedPosition < it.size) {
                                onRegionSelected?.onRegionSelected(parentRegionId, it[lv1Adapter.selectedPosition].name)
                            }
                        }
                    }
                } else {
                    // 选择2级
                    if (regionIdArray[1].isEmpty()) {
                        // 提示请选择
                        tvTitleLv2.text = context.getString(R.string.settings_user_select)
                    } else {
                        if (0 <= lv2Adapter.selectedPosition && lv2Adapter.selectedPosition < it.size) {
                            tvTitleLv2.text = it[lv2Adapter.selectedPosition].name
                        }
                    }
                    // Cities exist, so the picker moves to the level-2 tab and waits for a choice.
                    showLevel(1)
                    updateTitleColors(1, context)
                }
            }
        } else {
            // 更新标题并显示等级2完备提示
            showLevel(2)

            // Both upper ids are set, so the picker restores the level-1 and level-2 titles from
            // the adapters' current selections.
            lv1Adapter.regions?.let {
                if (0 <= lv1Adapter.selectedPosition && lv1Adapter.selectedPosition < it.size) {
                    tvTitleLv1.text = it[lv1Adapter.selectedPosition].name
                }
            }

            lv2Adapter.regions?.let {
                if (0 <= lv2Adapter.selectedPosition && lv2Adapter.selectedPosition < it.size) {
                    tvTitleLv2.text = it[lv2Adapter.selectedPosition].name
                }
            }

            lv3Adapter.regions?.let {
                // A city with no districts: the picker falls back to the level-2 tab, and with the
                // flag set the city is reported as final.
                if (it.isEmpty()) {
                    // 没有3级列表
                    showLevel(1)
                    updateTitleColors(1, context)

                    // At this point parentRegionId is the city id that the level-3 list was
                    // requested for.
                    if (selectedIfOnlyLv1) {
                        lv2Adapter.regions?.let {
                            if (0 <= lv2Adapter.selectedPosition && lv2Adapter.selectedPosition < it.size) {
                                onRegionSelected?.onRegionSelected(parentRegionId, it[lv2Adapter.selectedPosition].name)
                            }
                        }
                    }
                } else {
                    // 选择3级
                    if (regionIdArray[2].isEmpty()) {
                        // 提示请选择
                        tvTitleLv3.text = context.getString(R.string.settings_user_select)
                    } else {
                        if (0 <= lv3Adapter.selectedPosition && lv3Adapter.selectedPosition < it.size) {
                            tvTitleLv3.text = it[lv3Adapter.selectedPosition].name
                        }
                    }
                    // Districts exist, so the level-3 list is shown and its tab highlighted.
                    showLevel(2)
                    updateTitleColors(2, context)
                }
            }
        }
    }

    /**
     * 获取地区列表
     */
    fun requestRegions(regionId: String, regionLevel: Int, selectedIfOnlyLv1: Boolean) {
        // The overlay stays visible until showRegionList or hideShadow hides it. The current
        // user's id and the provider's country code go with every request, and an empty regionId
        // asks for the top level.
        clShadow.visibility = View.VISIBLE
        val countryCode = CountryCodeProvider.getCountryCode()
        presenter.loadRegions(
                MainApplication.getInstance().user.id,
                countryCode,
                regionId, regionLevel, selectedIfOnlyLv1)
    }

    /**
     * 显示等级
     * 0代表只显示LV1
     * 1代表只显示LV2
     * 2代表只显示LV3
     */
    fun showLevel(level: Int) {
        // Shows exactly one list. It scrolls to the selected row when that row is in range, and
        // otherwise to the top.
        when(level) {
            0 -> {
                rvListLv1.visibility = View.VISIBLE
                rvListLv2.visibility = View.GONE
                rvListLv3.visibility = View.GONE

                if (0 <= lv1Adapter.selectedPosition && lv1Adapter.selectedPosition < (lv1Adapter.regions?.size ?: 0)) {
                    rvListLv1.scrollToPosition(lv1Adapter.selectedPosition)
                } else {
                    rvListLv1.scrollToPosition(0)
                }
            }
            1 -> {
                rvListLv1.visibility = View.GONE
                rvListLv2.visibility = View.VISIBLE
                rvListLv3.visibility = View.GONE

                if (0 <= lv2Adapter.selectedPosition && lv2Adapter.selectedPosition < (lv2Adapter.regions?.size ?: 0)) {
                    rvListLv2.scrollToPosition(lv2Adapter.selectedPosition)
                } else {
                    rvListLv2.scrollToPosition(0)
                }
            }
            2 -> {
                rvListLv1.visibility = View.GONE
                rvListLv2.visibility = View.GONE
                rvListLv3.visibility = View.VISIBLE

                if (0 <= lv3Adapter.selectedPosition && lv3Adapter.selectedPosition < (lv3Adapter.regions?.size ?: 0)) {
                    rvListLv3.scrollToPosition(lv3Adapter.selectedPosition)
                } else {
                    rvListLv3.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * 标题颜色
     * 0代表高亮LV1
     * 1代表高亮LV2
     * 2代表高亮LV3
     */
    fun updateTitleColors(level: Int, context: Context) {
        // Highlights the active tab in dark blue and greys the other two. Levels outside 0 to 2
        // leave the colours unchanged.
        when (level) {
            0 -> {
                tvTitleLv1.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_blue_dark))
                tvTitleLv2.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
                tvTitleLv3.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
            }
            1 -> {
                tvTitleLv1.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
                tvTitleLv2.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_blue_dark))
                tvTitleLv3.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
            }
            2 -> {
                tvTitleLv1.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
                tvTitleLv2.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
                tvTitleLv3.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_blue_dark))
            }
        }
    }

    fun setCurrentRegion(regionIdOrigin: String) {
        // The id must be numeric, because toInt throws NumberFormatException otherwise.
        val regionId = regionIdOrigin.toInt()

        // For any other country code this method does nothing.
        if ("0086" == CountryCodeProvider.getCountryCode()) {
            // 中国
            val moduleLevel1 = regionId % 10000
            if (moduleLevel1 == 0 && regionIdArray[0] != regionIdOrigin) {
                // 只能选择省
                regionIdArray[0] = regionIdOrigin
                // Only the level-2 list is requested. The level-1 list comes from the
                // constructor's load, and showRegionList finds the matching row by id.
                requestRegions(regionIdOrigin, 2, false)
                return
            }

            // For 110100, 110100 % 100 is 0. That gives province 110100 - 100 = 110000 and city
            // 110100, and lists for both levels are requested.
            val moduleLevel2 = regionId % 100
            if (moduleLevel2 == 0 && regionIdArray[1] != regionIdOrigin) {
                // 只能选择省、市
                regionIdArray[0] = (regionId - moduleLevel1).toString()
                regionIdArray[1] = "$regionId"
                requestRegions(regionIdArray[0], 2, false)
                // The two requests are independent. Each response goes through the routing in
                // showRegionList, which ends on the deepest level whose list has arrived.
                requestRegions(regionIdArray[1], 3, false)
                return
            }

            // For 110105: 110105 % 10000 = 105 and 110105 % 100 = 5. That gives province 110000,
            // city 110100 and district 110105. A region equal to the stored district is not
            // reloaded.
            if (regionIdArray[2] != regionIdOrigin) {
                // 省、市、区
                regionIdArray[0] = (regionId - moduleLevel1).toString()
                regionIdArray[1] = (regionId - moduleLevel2).toString()
                regionIdArray[2] = "$regionId"
                requestRegions(regionIdArray[0], 2, false)
                requestRegions(regionIdArray[1], 3, false)
            }
        }
    }

    /**
     * Receives the final region id and its display name, from a level-3 tap or from a parent level
     * with no children.
     */
    interface RegionSelectedListener {
        fun onRegionSelected(regionId: String, regionName: String)
    }
}
