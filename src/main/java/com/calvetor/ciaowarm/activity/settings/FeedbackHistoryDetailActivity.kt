/*
 * Shows one past feedback entry, parsed from the JSON in the "his" extra, and lets the user rate
 * its solution. onCreate binds the views, calls showDetail to fill the text, the state and the
 * current score, and sets up an image grid whose taps open FeedbackImgActivity. The rate button
 * opens a dialog through the companion's static helpers, which pass the chosen rate, multiplied by
 * 20, to scorePresenter. onScoreSubmitted stores the new score in history and runs showDetail
 * again, so the stars and the button label follow the stored score; onScoreFailed only shows a
 * toast.
 */
package com.calvetor.ciaowarm.activity.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.settings.adapter.FeedbackHisImgAdapter
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.ciaowarm.widget.StarRate
import com.calvetor.model.FeedbackHis

import listener.ItemClickListener

import presenter.FeedbackScoreApi

import util.FeedbackTextFormatter
import y4.JsonUtils

class FeedbackHistoryDetailActivity : MyAppCompatActivity() {

    /**
     * The back icon closes the screen; middle and right clicks do nothing.
     */
    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(getString(R.string.settings_service_feedback_his))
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

    private var titleText: TextView? = null
    private var contentText: TextView? = null
    private var imageRecycler: RecyclerView? = null
    private var solutionTitleText: TextView? = null
    private var solutionText: TextView? = null
    private var stateIcon: ImageView? = null
    private var stateText: TextView? = null
    private var starRate: StarRate? = null
    private var rateButton: Button? = null
    /**
     * The rating area, which showDetail shows only for STATE_FINISH and hides for waiting or
     * solving entries.
     */
    var clRate: View? = null

    private var history: FeedbackHis? = null
    private var imgAdapter: FeedbackHisImgAdapter? = null

    /**
     * Set to true by showDetail once a positive score is shown, and nothing here sets it back;
     * showScoreDialog prefills the dialog only when it is true.
     */
    private var scored = false
    /**
     * Built with this activity when the object is constructed, before onCreate runs; submitScore
     * sends ratings through it.
     */
    private var scorePresenter: FeedbackScoreApi = FeedbackScoreApi(this)

    override fun mainLayoutId(): Int {
        return R.layout.activity_feedback_history_detail
    }

    /**
     * Runs from onCreate and again from onScoreSubmitted, each time redrawing from the same
     * FeedbackHis object.
     */
    fun showDetail(feedback: FeedbackHis) {
        titleText?.text = FeedbackTextFormatter.errorTypeName(feedback.error_type_id)
        contentText?.text = feedback.description
        solutionText?.text = feedback.solution
        // Only STATE_WAIT, STATE_SOLVING and STATE_FINISH are handled. Any other value leaves the
        // state views and the rating area as the layout defines them.
        when (feedback.state) {
            FeedbackHis.STATE_WAIT -> {
                solutionTitleText?.visibility = View.GONE
                stateIcon?.setImageResource(R.drawable.icon_wait)
                stateText?.setText(R.string.settings_service_feedback_state_wait)
                clRate?.visibility = View.GONE
            }
            FeedbackHis.STATE_SOLVING -> {
                solutionTitleText?.visibility = View.GONE
                stateIcon?.setImageResource(R.drawable.icon_wait)
                stateText?.setText(R.string.settings_service_feedback_state_solving)
                clRate?.visibility = View.GONE
            }
            FeedbackHis.STATE_FINISH -> {
                solutionTitleText?.visibility = View.VISIBLE
                stateIcon?.setImageResource(R.drawable.icon_finish)
                stateText?.setText(R.string.settings_service_feedback_state_finish)
                clRate?.visibility = View.VISIBLE
            }
        }
        // Stored scores run from 0 to 100 and stars are score / 20 with integer division, so 80
        // shows 4 stars and 90 also shows 4. A zero or missing score hides the stars and leaves
        // scored as it was.
        feedback.after_sales_record_score?.let {
            if (it.score > 0) {
                starRate?.visibility = View.VISIBLE
                starRate?.setRate(it.score / 20)
                rateButton?.setText(R.string.settings_service_feedback_change_score)
                scored = true
            } else {
                starRate?.visibility = View.GONE
            }
        } ?: run {
            starRate?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole entry arrives as JSON in the "his" extra.
        history = JsonUtils.fromJson(intent.getStringExtra("his"), FeedbackHis::class.java) as FeedbackHis
        titleText = findViewById(R.id.tvTitle)
        contentText = findViewById(R.id.tvContent)
        imageRecycler = findViewById(R.id.rvImg)
        solutionTitleText = findViewById(R.id.tvSolutionTitle)
        solutionText = findViewById(R.id.tvSolutionContent)
        stateIcon = findViewById(R.id.ivSolveState)
        stateText = findViewById(R.id.tvSolveState)
        starRate = findViewById(R.id.starRate)
        rateButton = findViewById(R.id.btRate)
        clRate = findViewById(R.id.clRate)
        // Images are laid out three to a row, scrolling vertically.
        val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        imageRecycler?.layoutManager = layoutManager
        history?.let { h ->
            showDetail(h)
            imgAdapter = FeedbackHisImgAdapter(this, h.app_after_sales_record_details_image_list)
            imgAdapter?.onRecyclerViewListener = ImageItemClickListener(h, this)
            imageRecycler?.adapter = imgAdapter
            rateButton?.setOnClickListener { showScoreDialog(this, h, it) }
        }
    }

    /**
     * Updates the caption under the dialog's stars to the meaning of the tapped rate, so the
     * caption follows the user's current choice.
     */
    class StarRateChangeListener(private val view: TextView?) : StarRate.OnStarClickListener {
        override fun onRateChanged(rate: Int) {
            view?.text = FeedbackTextFormatter.scoreMeaning(rate)
        }
    }

    /**
     * Opens FeedbackImgActivity at the tapped image. The whole list goes as JSON in "img" and the
     * tapped position goes in "index", which that screen uses as its starting page.
     */
    class ImageItemClickListener(private val history: FeedbackHis, private val activity: FeedbackHistoryDetailActivity) :
        ItemClickListener {
        override fun onItemClick(position: Int) {
            val i = Intent()
            i.putExtra("img", JsonUtils.toJson(history.app_after_sales_record_details_image_list))
            i.setClass(activity, FeedbackImgActivity::class.java)
            i.putExtra("index", position)
            activity.startActivity(i)
        }

        override fun onItemLongClick(position: Int): Boolean {
            return false
        }
    }

    companion object {
        /**
         * These static helpers take the activity as a parameter and read its private fields
         * directly, which the companion object is allowed to do.
         */
        @JvmStatic
        private fun showScoreDialog(
            activity: FeedbackHistoryDetailActivity,
            history: FeedbackHis,
            view: View?
        ) {
            // The dialog is shown before its views are looked up, because an AlertDialog installs
            // its content view only when it is shown.
            val dialog = AlertDialog.Builder(activity, R.style.mAlertDialog)
                .setView(activity.layoutInflater.inflate(R.layout.dialog_score,  null, false)).show()
            val star: StarRate? = dialog.findViewById(R.id.starRate)
            val rateText: TextView? = dialog.findViewById(R.id.tvScoreMean)
            val scoreDetail: EditText? = dialog.findViewById(R.id.etScoreDetail)
            val submit: Button? = dialog.findViewById(R.id.btConfirm)
            val close: ImageView? = dialog.findViewById(R.id.ivCancel)
            // Prefilling turns the stored score back into stars the same way showDetail does, so
            // 60 gives 3 stars and the caption for 3.
            if (activity.scored) {
                activity.history?.after_sales_record_score?.let { score->
                    star?.visibility = View.VISIBLE
                    star?.setRate(score.score / 20)
                    rateText?.text = FeedbackTextFormatter.scoreMeaning(score.score / 20)
                    scoreDetail?.setText(score.content)
                }
            }
            star?.setOnStarClickListener(StarRateChangeListener(rateText))
            submit?.setOnClickListener{ submitScore(star, activity, history, scoreDetail, dialog, it) }
            close?.setOnClickListener{ dismissDialog(dialog, it)}
        }

        @JvmStatic
        private fun dismissDialog(dialog: AlertDialog, view: View?) {
            dialog.dismiss()
        }

        @JvmStatic
        private fun submitScore(
            star: StarRate?,
            activity: FeedbackHistoryDetailActivity,
            history: FeedbackHis,
            scoreDetail: EditText?,
            dialog: AlertDialog,
            view: View?
        ) {
            // A rate of 0 means no star was picked: a toast asks for a score and the dialog stays
            // open. Any other rate is multiplied by 20, so 3 stars sends 60. It is sent with the
            // user id, the entry's record id and the typed text, or an empty string if the field
            // is missing. The dialog closes as soon as the request has been handed to
            // scorePresenter.
            star?.rate?.let {
                if (it != 0) {
                    activity.scorePresenter.scoreFeedback(
                        MainApplication.getInstance().getUser().id, history.after_sales_record_details_id,
                        it * 20, scoreDetail?.text?.toString() ?: ""
                    )
                    dialog.dismiss()
                } else {
                    Toast.makeText(activity, R.string.settings_service_feedback_please_score, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Replaces the entry's score with a new Score that holds the given value and text, with zeros
     * in its first two fields, and then redraws. A score of 80 then shows 4 stars and switches the
     * button to its change-score label.
     */
    fun onScoreSubmitted(score: Int, content: String) {
        Toast.makeText(this, R.string.settings_service_feedback_score_successfully, Toast.LENGTH_SHORT).show()
        history?.let {
            it.after_sales_record_score = FeedbackHis.Score(
                0, 0,
                score, content
            )
            showDetail(it)
        }
    }

    /**
     * Only shows a toast. The displayed score and history are unchanged, so the user can open the
     * dialog and submit again.
     */
    fun onScoreFailed(code: Int, net: Boolean) {
        Toast.makeText(this, R.string.settings_service_feedback_score_failed, Toast.LENGTH_SHORT).show()
    }
}
