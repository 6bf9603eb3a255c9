/*
 * Composes one feedback report: an optional gateway, an optional sub-problem code, a required
 * description and uploaded photos, then sends them through the presenter after a confirm dialog.
 * onCreate reads the "type" and "name" extras, wires the views and the image grid, and decides
 * whether a gateway must be picked. It ends by calling presenter.loadErrorTypes, whose result
 * returns through onErrorTypesLoaded. A photo from camera or album reaches onBitmapReady, which
 * adds a display entry and starts an upload for clickedPosition. The presenter then calls
 * onImageAdded or removeImageAt. Two lists run in parallel by index: the adapter's SelectableImage
 * list for display, and `images`, whose ids are the ones submitted.
 */
package com.calvetor.ciaowarm.activity.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.settings.adapter.FeedbackDetailImgAdapter
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.wheelpicker.WheelPicker
import com.calvetor.model.ErrorCode
import com.calvetor.model.ErrorType
import com.calvetor.model.FeedbackMark
import com.calvetor.model.Gateway
import com.calvetor.model.Home
import presenter.FeedbackDetailPresenter
import util.BitmapBlurUtils
import util.DensityUtil
import y4.JsonUtils
import y4.PopupHelper

class FeedbackDetailActivity : NewCameraRequestActivity() {
    /**
     * Computed in the RecyclerView's global layout listener and applied by applyImageButtonMargins
     * as tvAddImg's top and left margins, in pixels.
     */
    private var topOffset = 0
    private var rightOffset = 0
    /**
     * Thirty dp converted to pixels once at construction; it is added below the top of the last
     * grid child to give topOffset.
     */
    private val thirtyDp = DensityUtil.dp2px(MainApplication.getInstance(), 30f)
    /**
     * Holds the display list of SelectableImage entries. Outside code can read it but only this
     * class replaces it.
     */
    var imgAdapter: FeedbackDetailImgAdapter? = null
        private set
    private val presenter: FeedbackDetailPresenter = FeedbackDetailPresenter(this)
    /**
     * Only the image-source popup is stored here, so takePhoto can close it; the two picker popups
     * are kept local to their builders.
     */
    private var popupWindow: PopupWindow? = null
    private var itemChooseGateway: View? = null
    private var itemChooseSubProblem: View? = null
    private var tvGatewayName: TextView? = null
    private var tvSubProblem: TextView? = null
    private var tvTitle: TextView? = null
    private var etProblemDetail: EditText? = null
    private var tvAddImg: TextView? = null
    private var rvImg: RecyclerView? = null
    private var btSubmit: Button? = null
    /**
     * Replaced in onCreate by extras?.getInt("type"), which is null only when the intent has no
     * extras. Bundle.getInt gives 0 for a missing key.
     */
    private var errorType: Int? = 0
    private var tvTitleString: String? = ""
    /**
     * Set by onErrorTypesLoaded to the matching type's non-empty code list. While null, the
     * sub-problem popup hides its wheel and OK only dismisses.
     */
    private var errorCodes: ArrayList<ErrorCode>? = null
    /**
     * True only when the gateway row was made visible in onCreate; the submit check then demands a
     * non-zero gatewayId.
     */
    private var hasMUltiHomes = false
    /**
     * When true, submit is refused until errorCodeId is non-zero. onErrorTypesLoaded and
     * hideSubProblemItem maintain it.
     */
    private var hasSubProblems = false
    /**
     * Both ids use 0 for nothing chosen and are sent to submitFeedback as they stand.
     */
    private var gatewayId = 0
    private var errorCodeId = 0
    private var vShade: View? = null
    /**
     * Upload results indexed by grid position. onImageAdded may pad it with (null, 0)
     * placeholders, and showConfirmPost sends every entry's imageId, placeholders included.
     */
    val images: ArrayList<ImageEntry> = ArrayList()
    /**
     * Set by the grid click before the chooser opens. onBitmapReady passes it to uploadImage so
     * the result comes back for that slot.
     */
    private var clickedPosition = 0

    /**
     * Builds the camera/album/cancel sheet full screen (-1 is MATCH_PARENT for both sizes) and
     * shows the shade until it is dismissed.
     */
    private fun initChooseImgPopWindow() {
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView: View =
            inflater.inflate(
                R.layout.pop_choose_img, null
            )
        val popWindow: PopupWindow = PopupWindow(contentView, -1, -1)
        // A chooser still showing is closed before the field points at the new one, so takePhoto
        // only ever dismisses the latest sheet.
        val shownWindow = this.popupWindow
        if (shownWindow != null) {
            if (shownWindow.isShowing) {
                this.popupWindow!!.dismiss()
            }
        }
        this.popupWindow = popWindow
        popWindow.isFocusable = true
        PopupHelper.prepare(this)
        this.setShade(true)
        popWindow.animationStyle = R.style.mPopWindowAnim
        // Gravity.BOTTOM anchors the sheet to the bottom of the window.
        popWindow.showAtLocation(this.findViewById<View>(R.id.vShade), Gravity.BOTTOM, 0, 0)
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }
        val tvTakePhone:
                TextView = contentView.findViewById(R.id.tvTakePhone)
        val tvFromAlbum: TextView = contentView.findViewById(R.id.tvFromAlbum)
        val tvCancel: TextView = contentView.findViewById(R.id.tvCancel)
        val content: ViewGroup =
            contentView.findViewById(R.id.content)
        // Tapping the sheet's content area outside the buttons closes it.
        content.setOnClickListener({ popWindow.dismiss() })
        // The options are swapped for the permission description before takePhoto runs. If
        // takePhoto returns false, the sheet stays open showing that description.
        tvTakePhone.setOnClickListener({ view ->
            content.removeAllViews()
            val descriptionView: View =
                LayoutInflater.from(
                    view.context
                )
                    .inflate(R.layout.layout_permission_description,
                        content,
                        false
                    )
            val tvDescription: TextView =
                descriptionView.findViewById(R.id.tvDescription)
            tvDescription.setText(R.string.feedback_permission_description)
            content.addView(descriptionView)
            if (this.takePhoto()) {
                popWindow.dismiss()
            }
        })
        // The album is opened and the sheet closed whatever openAlbum does.
        tvFromAlbum.setOnClickListener({
            this.openAlbum()
            popWindow.dismiss()
        })
        tvCancel.setOnClickListener({ popWindow.dismiss() })
    }

    /**
     * Opens a wheel over errorCodes, starting at the code whose id equals errorCodeId. If several
     * codes match, the last one is selected; with no match the wheel keeps its own default
     * position.
     */
    private fun initSingleSubProblemPopWindowLayout() {
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView: View =
            inflater.inflate(
                R.layout.pop_public_single_wp, null
            )
        val popWindow: PopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow.isFocusable = true
        PopupHelper.prepare(this)
        this.setShade(true)
        val wheelPicker: WheelPicker =
            contentView.findViewById(R.id.wheelPicker)
        val tvCancel: TextView = contentView.findViewById(R.id.tvCancel)
        val tvOK: TextView = contentView.findViewById(R.id.tvOK)
        if (this.errorCodes != null) {
            wheelPicker.setVisibility(View.VISIBLE)
            wheelPicker.setData(this.errorCodes)
            val len: Int = this.errorCodes!!.size
            for (i in 0 until len) {
                if (errorCodes!![i].error_code_id == errorCodeId) {
                    wheelPicker.setSelectedItemPosition(i)
                }
            }
        } else {
            wheelPicker.setVisibility(View.GONE)
        }
        tvCancel.setOnClickListener({ popWindow.dismiss() })
        // OK copies the name and id of the code at the wheel's position. If errorCodes is still
        // null, only the dismiss happens.
        tvOK.setOnClickListener({
            if (this.errorCodes != null) {
                tvSubProblem?.setText(errorCodes!!.get(wheelPicker.getCurrentItemPosition()).error_code_name
                )
                errorCodeId =
                    errorCodes!![wheelPicker.getCurrentItemPosition()].error_code_id
            }
            popWindow.dismiss()
        })
        popWindow.animationStyle = R.style.mPopWindowAnim
        popWindow.showAtLocation(vShade, Gravity.BOTTOM, 0, 0)
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }
    }

    /**
     * Wheel positions index gatewayList, not homeList, because null homes and homes without a
     * gateway are skipped. For homes [A with gateway 5, B with none, C with gateway 9], the list
     * is [5, 9] and position 1 picks gateway 9.
     */
    private fun initHomePopWindowLayout() {
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView: View =
            inflater.inflate(
                R.layout.pop_public_single_wp, null
            )
        val popWindow: PopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow.isFocusable = true
        PopupHelper.prepare(this)
        this.setShade(true)
        val wheelPicker: WheelPicker =
            contentView.findViewById(R.id.wheelPicker)
        val tvCancel: TextView = contentView.findViewById(R.id.tvCancel)
        val tvOK: TextView = contentView.findViewById(R.id.tvOK)
        val gatewayList: MutableList<Gateway> =
            ArrayList<Gateway>()
        var homeList: List<Home>? = MainApplication.getInstance().getUser().homeList
        if (homeList != null) {
            for (ih in homeList.indices) {
                if (homeList.get(ih) != null) {
                    if (homeList.get(ih).gateway != null) {
                        gatewayList.add(homeList.get(ih).gateway)
                    }
                }
            }
        }
        wheelPicker.setVisibility(View.VISIBLE)
        wheelPicker.setData(gatewayList)
        val len: Int = gatewayList.size
        for (i in 0 until len) {
            if (gatewayList.get(i).gateway_id == gatewayId) {
                wheelPicker.setSelectedItemPosition(i)
            }
        }
        tvCancel.setOnClickListener({ popWindow.dismiss() })
        tvOK.setOnClickListener({
            // The row shows the gateway's toString() text, and gatewayId takes that gateway's id.
            tvGatewayName?.setText(gatewayList.get(wheelPicker.getCurrentItemPosition())
                .toString()
            )
            gatewayId =
                gatewayList.get(wheelPicker.getCurrentItemPosition()).gateway_id
            popWindow.dismiss()
        })
        popWindow.animationStyle = R.style.mPopWindowAnim
        popWindow.showAtLocation(vShade, Gravity.BOTTOM, 0, 0)
        popWindow.setOnDismissListener {
            println("popWindow消失")
            setShade(false)
        }
    }

    /**
     * Asks for confirmation, then on OK sends the user id, gatewayId, errorType (null becomes 0),
     * errorCodeId, the description text and every imageId in `images` order. Cancel does nothing.
     */
    private fun showConfirmPost() {
        AlertDialog.Builder(this, R.style.mAlertDialog)
            .setTitle(getString(R.string.settings_service_feedback_confirm_submit))
            .setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    val imgs: ArrayList<Int> = ArrayList<Int>()
                    var i = 0
                    while (i < images.size) {
                        imgs.add(images.get(i).imageId)
                        i++
                    }
                    presenter.submitFeedback(
                        MainApplication.getInstance()
                            .getUser().id, gatewayId, if (errorType == null) 0 else errorType!!, errorCodeId, etProblemDetail?.getText()?.toString(), imgs
                    )
                })
            .setNegativeButton(android.R.string.cancel,
                { dialog: DialogInterface?, which: Int -> })
            .show()
    }

    override fun initToolbar() {
        // The flags choose which toolbar items are visible. Only the left item has behaviour: it
        // closes the screen.
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(getString(R.string.settings_service_feedback_button))
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onRightClick() {
            }

            override fun onMiddleClick() {
            }

            override fun onLeftClick() {
                finish()
            }
        })
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_feedback_detail
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are read before any view is touched; tvTitleString is shown later and
        // errorType drives the gateway and sub-problem logic.
        errorType = intent.extras?.getInt("type")
        tvTitleString = intent.extras?.getString("name")
        this.setCropEnabled(false)
        itemChooseGateway = findViewById(R.id.itemChooseGateway)
        this.itemChooseSubProblem = this.findViewById(R.id.itemChooseSubProblem)
        this.tvGatewayName = this.findViewById(R.id.tvGatewayName)
        tvSubProblem = this.findViewById(R.id.tvSubProblem)
        tvTitle = this.findViewById(R.id.tvTitle)
        etProblemDetail = this.findViewById(R.id.etProblemDetail)
        this.btSubmit = this.findViewById(R.id.btSubmit)
        this.vShade = this.findViewById(R.id.vShade)
        this.rvImg = this.findViewById(R.id.rvImg)
        // The grid starts empty; entries are added only through onBitmapReady.
        imgAdapter = FeedbackDetailImgAdapter(this, ArrayList())
        rvImg?.setAdapter(imgAdapter)
        // Three columns, orientation 1 (vertical), not reversed.
        val layoutManager: GridLayoutManager = GridLayoutManager(this, 3, 1, false)
        rvImg?.setLayoutManager(layoutManager)
        imgAdapter?.imageListener = (object : FeedbackDetailImgAdapter.ImageListener {
            override fun onImageClicked(position: Int) {
                // A thumbnail opens the preview; the slot after the last image adds one.
                if (position < (imgAdapter?.images?.size ?: 0)) {
                    onImageClick(position)
                    return
                }
                this@FeedbackDetailActivity.setClickedPosition(position)
                this@FeedbackDetailActivity.initChooseImgPopWindow()
            }

            // A retry is handled exactly like a delete of that slot.
            override fun onImageRetry(position: Int) {
                onImageDeleted(position)
            }

            // The adapter entry is removed first and the grid refreshed. The try block then
            // catches an out-of-range index when `images` has no entry at that position yet.
            override fun onImageDeleted(position: Int) {
                try {
                    val imgs: FeedbackDetailImgAdapter? =
                        this@FeedbackDetailActivity.imgAdapter
                    if (imgs != null) {
                        imgs.images.removeAt(position)
                        imgs.notifyDataSetChanged()
                    }
                    this@FeedbackDetailActivity.images
                        .removeAt(position)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The preview reads the list from the static field on
            // FeedbackSubmitImgPreviewActivity, so the field is set before the activity starts;
            // "index" picks the image to open.
            fun onImageClick(position: Int) {
                val intent: Intent = Intent()
                FeedbackSubmitImgPreviewActivity.images = this@FeedbackDetailActivity.images
                intent.setClass(
                    this@FeedbackDetailActivity,
                    FeedbackSubmitImgPreviewActivity::class.java
                )
                intent.putExtra("index", position)
                this@FeedbackDetailActivity.startActivity(intent)
            }
        })
        this.tvAddImg = this.findViewById(R.id.tvAddImg)
        // The "+" marks the add slot (which shows nothing itself) and adds through it.
        tvAddImg?.setOnClickListener { imgAdapter?.imageListener?.onImageClicked(imgAdapter!!.images.size) }
        val recyclerView = rvImg
        if (recyclerView != null) {
            val observer: ViewTreeObserver? = recyclerView.getViewTreeObserver()
            if (observer != null) {
                // Moves the add-image button next to the last thumbnail after each layout pass
                observer.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener({
                    // The add button is placed 30dp below the top of the last child and at its
                    // right edge. With a last child whose top is 240px and thirtyDp at 90px,
                    // topOffset is 330; with no children it is thirtyDp and rightOffset is 0.
                    topOffset =
                        ((if (recyclerView.getChildAt(recyclerView.getChildCount() - 1) == null)
                            0
                        else
                            recyclerView.getChildAt(recyclerView.getChildCount() - 1).getTop()) + thirtyDp)
                    rightOffset =
                        if (recyclerView.getChildAt(recyclerView.getChildCount() - 1) != null
                        ) recyclerView.getChildAt(
                            recyclerView.getChildCount() - 1
                        ).getRight() else 0
                    Log.d("TEST_COUNT", recyclerView.getChildCount().toString())
                    Log.d("TEST_RIGHT", rightOffset.toString())
                    Log.d("TEST_TOP", topOffset.toString())
                    this.applyImageButtonMargins()
                }))
            }
        }

        tvTitle?.setText(tvTitleString)
        // Types TYPE_APP and TYPE_SUGGESTION never show the gateway picker and leave `gatewayId`
        // at 0. For other types, the picker appears only when the user has more than one home.
        if (errorType == null || errorType != FeedbackMark.TYPE_APP) {
            if (errorType == null || errorType != FeedbackMark.TYPE_SUGGESTION) {
                if (MainApplication.getInstance().getUser().homeList != null) {
                    if ((MainApplication.getInstance().getUser().homeList?.size ?: 0) > 1) {
                        itemChooseGateway?.setVisibility(View.VISIBLE)
                        hasMUltiHomes = true
                    } else {
                        hasMUltiHomes = false
                    }
                } else {
                    hasMUltiHomes = false
                }
            } else {
                hasMUltiHomes = false
            }
        } else {
            hasMUltiHomes = false
        }
        // Without the picker, a user with exactly one home and a type other than TYPE_APP or
        // TYPE_SUGGESTION gets that home's gateway id, or 0 if the home or its gateway is null.
        // With zero homes, gatewayId stays 0.
        if (!((hasMUltiHomes))) {
            itemChooseGateway?.setVisibility(View.GONE)
            hasMUltiHomes = false
            if (MainApplication.getInstance().getUser().homeList != null) {
                if (MainApplication.getInstance().getUser().homeList?.size == 1) {
                    if ((errorType != null) && (errorType == FeedbackMark.TYPE_APP)) {
                    } else if ((errorType != null) && (errorType == FeedbackMark.TYPE_SUGGESTION)) {
                    } else {
                        gatewayId = if ((MainApplication.getInstance().getUser().homeList!![0] != null)) {
                            MainApplication.getInstance().getUser()
                                .homeList!![0].gateway?.gateway_id?:0
                        } else {
                            0
                        }
                    }
                }
            }
        }
        itemChooseGateway?.setOnClickListener({ this.initHomePopWindowLayout() })
        itemChooseSubProblem?.setOnClickListener({ this.initSingleSubProblemPopWindowLayout() })
        // Checks run in order: gateway, sub-problem, then a description that is non-empty after
        // trimming. The first failure shows its toast and stops; only when all pass does the
        // confirm dialog open.
        btSubmit?.setOnClickListener({
            if (hasMUltiHomes && gatewayId == 0) {
                Toast.makeText(
                    this, R.string.settings_service_feedback_home_notify,
                    Toast.LENGTH_SHORT
                ).show()
            } else if (hasSubProblems && errorCodeId == 0) {
                Toast.makeText(
                    this,
                    R.string.settings_service_feedback_classification_notify,
                    Toast.LENGTH_SHORT
                ).show()
            } else if ((etProblemDetail?.getText() == null) || (etProblemDetail!!.getText()
                    .toString().trim().length <= 0)
            ) {
                Toast.makeText(
                    this,
                    R.string.settings_service_feedback_description_notify,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                this.showConfirmPost()
            }
        })
        // Called last, once itemChooseSubProblem is bound, because onErrorTypesLoaded changes that
        // row's visibility.
        presenter.loadErrorTypes()
    }

    fun setItemChooseGateway(itemChooseGateway: View?) {
        this.itemChooseGateway = itemChooseGateway
    }

    fun setItemChooseSubProblem(itemChooseSubProblem: View?) {
        this.itemChooseSubProblem = itemChooseSubProblem
    }

    fun setVShade(vShade: View?) {
        this.vShade = vShade
    }

    /**
     * Closes the chooser only when the parent reports the camera started, and returns the same
     * flag so the caller can decide too.
     */
    override fun takePhoto(): Boolean {
        val started: Boolean = super.takePhoto()
        if (started) {
            if (popupWindow != null) {
                if (popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                }
            }
        }
        return started
    }

    /**
     * The compressed bitmap is shown right away with `selected` true, which onImageAdded later
     * clears. The upload carries clickedPosition so the result can be placed at that slot.
     */
    override fun onBitmapReady(bitmap: Bitmap?) {
        val bmp: Bitmap = BitmapBlurUtils.compress(bitmap, 200)
        Log.d(
            MyAppCompatActivity.TAG,
            "压缩后bitmap大小：" + (bmp.getByteCount())
        )
        val adapter: FeedbackDetailImgAdapter? = imgAdapter
        if (adapter != null) {
            adapter.images.add(FeedbackDetailActivity.SelectableImage(bmp, true))
            adapter.notifyDataSetChanged()
        }
        presenter.uploadImage(
            this@FeedbackDetailActivity.mainApplication
                .getUser().id, bmp, "jpg", this@FeedbackDetailActivity.clickedPosition
        )
    }

    /**
     * Runs from the layout listener after every layout pass. It relies on imgAdapter being set,
     * which onCreate does before adding the listener.
     */
    private fun applyImageButtonMargins() {
        // Shown while the list has an add slot: at five images there is none.
        tvAddImg?.visibility = if (imgAdapter!!.itemCount > imgAdapter!!.images.size) View.VISIBLE else View.GONE
        val params: ViewGroup.MarginLayoutParams =
            (tvAddImg?.getLayoutParams() as ConstraintLayout.LayoutParams)
        // Unchanged margins are not set again: each set asks for a new layout, which calls this again.
        if (params.topMargin == topOffset && params.leftMargin == rightOffset) return
        params.topMargin = topOffset
        params.leftMargin = rightOffset
        tvAddImg?.setLayoutParams(params)
    }

    /**
     * Only types whose error_type equals errorType are acted on, and the last matching one wins.
     * With no match, neither the row nor hasSubProblems changes.
     */
    fun onErrorTypesLoaded(errorTypeList: ArrayList<ErrorType>) {
        for (i in errorTypeList.indices) {
            if (errorTypeList.get(i).error_type == errorType) {
                if (errorTypeList.get(i).errorCodeList != null) {
                    if (errorTypeList.get(i).errorCodeList!!.size > 0) {
                        hasSubProblems = true
                        itemChooseSubProblem?.setVisibility(View.VISIBLE)
                        errorCodes =
                            errorTypeList.get(i).errorCodeList
                    } else {
                        itemChooseSubProblem?.setVisibility(View.GONE)
                        hasSubProblems = false
                    }
                } else {
                    itemChooseSubProblem?.setVisibility(View.GONE)
                    hasSubProblems = false
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing FeedbackActivity and clears the activities
     * above it; this screen then finishes as well.
     */
    fun onSubmitSuccess() {
        Toast.makeText(
            this,
            R.string.settings_service_feedback_submit_successfully,
            Toast.LENGTH_SHORT
        ).show()
        val intent: Intent = Intent()
        intent.setClass(this, FeedbackActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Clears the adapter flag at `index` when that slot exists, then places the upload result in
     * `images` at the same index. With `images` of size 1 and index 3, placeholders fill indices 1
     * and 2, and the real entry is appended as index 3.
     */
    fun onImageAdded(bitmap: Bitmap, imgId: Int, index: Int) {
        val adapter: FeedbackDetailImgAdapter? = imgAdapter
        if (adapter != null) {
            if (adapter.images.size > index) {
                adapter.images.get(index).selected = false
                adapter.notifyItemChanged(index)
            }
        }
        while (this@FeedbackDetailActivity.images.size < index) {
            this@FeedbackDetailActivity.images.add(
                FeedbackDetailActivity.ImageEntry(null, 0)
            )
        }
        // Appends when the list ends exactly at `index`, or fills a placeholder already at `index`.
        // An existing real entry at `index` is kept.
        if (this@FeedbackDetailActivity.images.size == index) {
            this@FeedbackDetailActivity.images.add(
                FeedbackDetailActivity.ImageEntry(bitmap, imgId)
            )
        } else if (this@FeedbackDetailActivity.images[index].bitmap == null && this@FeedbackDetailActivity.images[index].imageId == 0) {
            this@FeedbackDetailActivity.images[index] = FeedbackDetailActivity.ImageEntry(bitmap, imgId)
        }
    }

    /**
     * Drops the failed slot from the display list and reports the error through errorPost.
     * `images` is not changed here.
     */
    fun removeImageAt(errorCode: Int, networkError: Boolean, imageIndex: Int) {
        val adapter: FeedbackDetailImgAdapter? = imgAdapter
        if (adapter != null) {
            // The adapter entry is removed only when `imageIndex` is in range. `errorPost` then
            // runs regardless.
            if (adapter.images.size > imageIndex) {
                adapter.images.removeAt(imageIndex)
                adapter.notifyDataSetChanged()
            }
        }
        this@FeedbackDetailActivity.errorPost(errorCode, networkError)
    }

    /**
     * Reports a failed retry through errorPost without touching either image list.
     */
    fun retryErrorPost(errorCode: Int, networkError: Boolean) {
        errorPost(errorCode, networkError)
    }

    fun setClickedPosition(clickedPosition: Int) {
        this.clickedPosition = clickedPosition
    }

    override fun setProgressState(type: Int) {

    }

    /**
     * Hides the sub-problem row and clears hasSubProblems, so submit no longer needs a code.
     */
    fun hideSubProblemItem(i: Int, b: Boolean) {
        itemChooseSubProblem?.setVisibility(View.GONE)
        hasSubProblems = false
    }

    /**
     * ImageEntry pairs a bitmap with the server id used on submit, and (null, 0) marks a padding
     * slot. SelectableImage is the display entry, whose `selected` flag stays true from the add
     * until the upload result arrives.
     */
    class ImageEntry(val bitmap: Bitmap?, val imageId: Int)
    class SelectableImage(val bitmap: Bitmap, var selected: Boolean)
}
