/*
 * Works as a two-level picker: one RecyclerView lists boiler brands, and after a brand is tapped
 * the other lists that brand's models. Only one list is visible at a time, and the matching title
 * tab is colored blue-dark. Each load goes through the presenter with the current user's id and
 * shows the clShadow overlay, which the four loaded and error methods hide again. The loaded
 * methods store the list, reselect the remembered id and rebuild the titles through refreshTitles.
 * The chosen ids and names live in the Temp fields, which setCurrentBrandAndModel can preset, and
 * a model tap reports both the brand and the model to OnModelSelectedListener.
 */
package com.calvetor.ciaowarm.widget.boilerModelPicker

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
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R

class BoilerModelPicker : FrameLayout {

    lateinit var tvTitleLv1: TextView
    lateinit var tvTitleLv2: TextView
    lateinit var rvListLv1: RecyclerView
    lateinit var rvListLv2: RecyclerView
    lateinit var clShadow: View
    /**
     * Both adapters start with no list; items arrive only from the loaded methods or from a title
     * tap that reuses a cached list.
     */
    val lv1Adapter: BoilerModelAdapter = BoilerModelAdapter(context, null)
    val lv2Adapter: BoilerModelAdapter = BoilerModelAdapter(context, null)
    val presenter:BoilerModelPresenter = BoilerModelPresenter(this)
    var lv1List: List<BoilerModelAdapter.BoilerItem>? = null
    var lv2List: List<BoilerModelAdapter.BoilerItem>? = null
    /**
     * Selected ids, where 0 means nothing is chosen; the tab handlers, refreshTitles and
     * setCurrentBrandAndModel all branch on this 0.
     */
    var brandIdTemp: Int = 0
    var modelIdTemp: Int = 0
    lateinit var ivSpinner: ImageView
    var spinner: AnimationDrawable? = null


    var brandNameTemp: String? = ""
    var modelNameTemp: String? = ""

    fun interface OnModelSelectedListener {
        fun onSelected(brandId:Int, brandName:String?, modelId:Int, modelName:String?)
    }

    private var onModelSelected: OnModelSelectedListener? = null

    fun setOnModelSelected(listener: OnModelSelectedListener?) {
        onModelSelected = listener
    }

    constructor(context: Context): super(context) {
    }
    /**
     * Only this constructor inflates the layout and binds the lateinit views. It also requests
     * brands at once and marks the brand tab as active.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context,attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_p42_boiler_picker, null)
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        view.layoutParams = layoutParams
        addView(view)

        tvTitleLv1 = view.findViewById(R.id.tvBrand)
        tvTitleLv2 = view.findViewById(R.id.tvModel)
        rvListLv1 = view.findViewById(R.id.rvListLv1)
        rvListLv2 = view.findViewById(R.id.rvListLv2)
        clShadow = view.findViewById(R.id.clShadow);
        ivSpinner = view.findViewById(R.id.ivSpinner);
        // The spinner image's background must be an AnimationDrawable or this cast throws; the
        // animation is started here and never stopped in this class.
        spinner = ivSpinner.background as AnimationDrawable
        spinner?.start();

        tvTitleLv1.ellipsize = TextUtils.TruncateAt.END
        tvTitleLv2.ellipsize = TextUtils.TruncateAt.END
        tvTitleLv1.setMaxEms(6)
        tvTitleLv2.setMaxEms(6)

        rvListLv1.adapter = lv1Adapter
        rvListLv1.layoutManager = LinearLayoutManager(context)
        rvListLv2.adapter = lv2Adapter
        rvListLv2.layoutManager = LinearLayoutManager(context)

        getBoilerBrandList()
        updateTitleColors(0, context)


        tvTitleLv1.setOnClickListener {
            updateTitleColors(0, context)

            // The brand tab reuses the cached brand list when it exists and resets the adapter
            // only if the adapter holds a list that is not equal by List equals. If no list is
            // cached, for example after a load error, it requests the brands again.
            if(lv1List != null) {
                if(lv1Adapter.getItems() != lv1List) {
                    lv1Adapter.setItems(lv1List);
                    lv1Adapter.notifyDataSetChanged();
                }
                scrollToSelection(0);

            }
            else {
                getBoilerBrandList();
            }
        }

        tvTitleLv2.setOnClickListener {
            updateTitleColors(1, context)
            if(lv2List != null) {
                if(lv2Adapter.getItems() != lv2List) {
                    lv2Adapter.setItems(lv2List);
                    lv2Adapter.notifyDataSetChanged();
                }
                scrollToSelection(1);
            }
            else {
                // Models can only be fetched once a brand id is known; with brandIdTemp at 0 the
                // tap only recolors the tabs.
                if(brandIdTemp != 0) {
                    loadModelList(brandIdTemp);
                }
            }
        }

        lv1Adapter.setOnItemClickListener(object : BoilerModelAdapter.OnItemClickListener {

            override fun onItemClick(position: Int, id: Int) {
                lv1List?.let { list->
                    tvTitleLv1.text = list[position].name
                    updateTitleColors(1, context)
                    brandNameTemp = list[position].name
                    brandIdTemp = id

                    // Tapping the brand that is already selected while a model is chosen just
                    // switches to the model list. Any other tap changes the brand selection and
                    // reloads the models.
                    if(lv1Adapter.getSelectedPosition() == position && modelIdTemp != 0) {
                        scrollToSelection(1)
                    }
                    else {
                        // c is the old selection, and both the old and the new rows are redrawn so
                        // that only one highlight shows. For example, moving from row 2 to row 5
                        // redraws rows 5 and 2; with c at -1, only the new row is redrawn.
                        val c = lv1Adapter.getSelectedPosition()
                        lv1Adapter.setSelectedPosition(position);
                        lv1Adapter.notifyItemChanged(position);
                        if (c >= 0) {
                            lv1Adapter.notifyItemChanged(c);
                        }

                        // Clearing lv2List means a model-tab tap made before the new list arrives
                        // starts another load instead of showing the previous brand's models.
                        lv2Adapter.setSelectedPosition(-1);
                        lv2List = null
                        loadModelList(id);

                        modelIdTemp = 0
                        tvTitleLv2.text = ""
                        modelNameTemp =  ""
                    }
                }
            }
        })
        lv2Adapter.setOnItemClickListener(object : BoilerModelAdapter.OnItemClickListener {

            override fun onItemClick(position: Int, id: Int) {
                lv2List?.let { listSubRegion->
                    tvTitleLv2.text = listSubRegion[position].name
                    updateTitleColors(2, context)
                    modelIdTemp = id
                    modelNameTemp = listSubRegion[position].name

                    // Tapping the model that is already selected skips the redraw but still
                    // reports the selection below.
                    if(lv2Adapter.getSelectedPosition() != position) {
                        val c = lv2Adapter.getSelectedPosition()
                        lv2Adapter.setSelectedPosition(position)
                        lv2Adapter.notifyItemChanged(position)
                        if (c >= 0) {
                            lv2Adapter.notifyItemChanged(c)
                        }
                    }

                    // Fires on every model tap, repeats included; the brand name is whichever one
                    // the last brand tap or refreshTitles stored.
                    onModelSelected?.onSelected(brandIdTemp, brandNameTemp, modelIdTemp, modelNameTemp);
                }
            }
        })
    }

    /**
     * Both load helpers read the user id from the application's current user and cover the picker
     * with clShadow until a loaded or error method hides it.
     */
    private fun loadModelList(modelBrandId: Int) {
        clShadow.visibility = View.VISIBLE;
        val userId = MainApplication.getInstance().getUser().id;
        presenter.loadModels(userId, modelBrandId);
    }

    private fun getBoilerBrandList() {
        clShadow.visibility = View.VISIBLE;
        val userId = MainApplication.getInstance().getUser().id;
        presenter.loadBrands(userId);
    }

    /**
     * Rebuilds the titles and the visible list from the ids. With no brand, it shows the select
     * prompt on the brand tab and the brand list. With a brand but no model, it shows the brand
     * name and, once the model list is non-empty, the select prompt and the model list. With both,
     * it shows both names. Names are read only when an adapter's selected index lies inside its
     * list.
     */
    private fun refreshTitles() {

        if(brandIdTemp == 0) {
            tvTitleLv1.text = context.getString(R.string.settings_user_select)
            tvTitleLv2.text = ""
            brandNameTemp = ""
            modelNameTemp = ""
            scrollToSelection(0)
            updateTitleColors(0, context)
        }
        else if(modelIdTemp == 0) {
            lv1Adapter.getItems()?.let { listLv1Items->
                if(lv1Adapter.getSelectedPosition() >= 0 && lv1Adapter.getSelectedPosition() < listLv1Items.size) {
                    tvTitleLv1.text = listLv1Items[lv1Adapter.getSelectedPosition()].name
                    brandNameTemp = listLv1Items[lv1Adapter.getSelectedPosition()].name
                }
            }

            lv2Adapter.getItems()?.let { listLv2Items->
                if(listLv2Items.isNotEmpty()) {

                    if(modelIdTemp == 0) {
                        tvTitleLv2.text = context.getString(R.string.settings_user_select)
                        modelNameTemp = ""
                    }
                    else if(lv2Adapter.getSelectedPosition() >= 0 && lv2Adapter.getSelectedPosition() < listLv2Items.size) {
                        tvTitleLv2.text = listLv2Items[lv2Adapter.getSelectedPosition()].name
                        modelNameTemp = listLv2Items[lv2Adapter.getSelectedPosition()].name
                    }

                    scrollToSelection(1)
                    updateTitleColors(1, context)
                }
            }
        }
        else {
            lv1Adapter.getItems()?.let { listLv1Items->
                if(lv1Adapter.getSelectedPosition() >= 0 && lv1Adapter.getSelectedPosition() < listLv1Items.size) {
                    tvTitleLv1.text = listLv1Items[lv1Adapter.getSelectedPosition()].name
                    brandNameTemp = listLv1Items[lv1Adapter.getSelectedPosition()].name
                }
            }
            lv2Adapter.getItems()?.let { listLv2Items->
                if(lv2Adapter.getSelectedPosition() >= 0 && lv2Adapter.getSelectedPosition() < listLv2Items.size) {
                    tvTitleLv2.text = listLv2Items[lv2Adapter.getSelectedPosition()].name
                    modelNameTemp = listLv2Items[lv2Adapter.getSelectedPosition()].name
                }
            }

            scrollToSelection(1)
            updateTitleColors(1, context)
        }
    }

    /**
     * 0 shows the brand list and 1 the model list, hiding the other one. It then scrolls to the
     * selected row when its index is in range, otherwise to the top; any other value does nothing.
     */
    fun scrollToSelection(lv1OrLv2:Int) {
        when(lv1OrLv2) {
            0-> {
                rvListLv1.visibility = View.VISIBLE
                rvListLv2.visibility = View.GONE
                if(lv1Adapter.getSelectedPosition() >= 0 && lv1Adapter.getSelectedPosition() < (lv1Adapter.getItems()?.size ?: 0)) {
                    rvListLv1.scrollToPosition(lv1Adapter.getSelectedPosition())
                }
                else {
                    rvListLv1.scrollToPosition(0);
                }
            }
            1-> {
                rvListLv1.visibility = View.GONE
                rvListLv2.visibility = View.VISIBLE

                if(lv2Adapter.getSelectedPosition() >= 0 && lv2Adapter.getSelectedPosition() < (lv2Adapter.getItems()?.size ?: 0)) {
                    rvListLv2.scrollToPosition(lv2Adapter.getSelectedPosition())
                }
                else {
                    rvListLv2.scrollToPosition(0);
                }
            }
        }
    }


    /**
     * A load error only hides the overlay; the cached list is left as it was, so a null list makes
     * the next tab tap request it again.
     */
    fun onBrandLoadError(errorCode:Int, loading:Boolean) {
        clShadow.visibility = View.GONE;
    }

    fun onBrandListLoaded(brandList: List<BoilerModelAdapter.BoilerItem>) {
        clShadow.visibility = View.GONE;
        lv1List = brandList
        lv1Adapter.setItems(brandList)
        // Restores the highlight for a preset brand id; if several items share that id, the last
        // match is selected.
        if(brandIdTemp != 0) {
            for (i in brandList.indices) {
                if (brandList[i].id == brandIdTemp) {
                    lv1Adapter.setSelectedPosition(i)
                }
            }
        }
        else {
            lv1Adapter.setSelectedPosition(-1)
        }

        lv1Adapter.notifyDataSetChanged()
        refreshTitles()
    }
    fun onModelLoadError(errorCode:Int, loading:Boolean) {
        clShadow.visibility = View.GONE;
    }

    /**
     * Mirrors onBrandListLoaded for models, matching against modelIdTemp.
     */
    fun onModelListLoaded(regionList: List<BoilerModelAdapter.BoilerItem>) {
        clShadow.visibility = View.GONE;
        lv2List = regionList
        lv2Adapter.setItems(regionList)
        if(modelIdTemp != 0) {
            for (i in regionList.indices) {
                if (regionList[i].id == modelIdTemp) {
                    lv2Adapter.setSelectedPosition(i)
                }
            }
        }
        else {
            lv2Adapter.setSelectedPosition(-1)
        }

        lv2Adapter.notifyDataSetChanged()
        refreshTitles()
    }

    /**
     * Only 0 and 1 are handled; any other value, such as the 2 passed after a model tap, leaves
     * the colors unchanged.
     */
    fun updateTitleColors(lv1OrLv2:Int, context: Context) {
        when(lv1OrLv2) {
            0->{
                tvTitleLv1.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_blue_dark))
                tvTitleLv2.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
            }
            1->{
                tvTitleLv1.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_black_3))
                tvTitleLv2.setTextColor(ContextCompat.getColor(context, R.color.ciaowarm_blue_dark))
            }
        }
    }

    /**
     * Each id that differs from the stored one triggers a reload, so the loaded methods can
     * highlight the matching rows. Models are fetched for brandId, so calling (5, 12) on a fresh
     * picker requests the brands and then brand 5's models, while repeating the same call requests
     * nothing.
     */
    fun setCurrentBrandAndModel(brandId:Int, modelId:Int) {
        if(brandIdTemp != brandId) {
            brandIdTemp = brandId
            getBoilerBrandList()
        }
        if(modelIdTemp != modelId) {
            modelIdTemp = modelId
            loadModelList(brandId)
        }
    }
}
