/*
 * Lists the user's earlier feedback entries. onCreate attaches an adapter with no data. Every
 * onResume asks HistoryPresenter for the current user's history, and showHistory either fills the
 * list or shows the empty view. onError forwards failures to the base class. Tapping an entry
 * serializes it to JSON and passes it to FeedbackHistoryDetailActivity.
 */
package com.calvetor.ciaowarm.activity.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.settings.adapter.FeedbackHisAdapter
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.model.FeedbackHis
import listener.ItemClickListener
import presenter.HistoryPresenter
import y4.JsonUtils

class FeedbackHistoryActivity: MyAppCompatActivity() {
    /**
     * Built during field initialization, with the activity passed in as its callback target.
     */
    private var historyPresenter = HistoryPresenter(this)
    private var historyList: RecyclerView? = null
    private var emptyView: LinearLayout? = null
    var historyAdapter: FeedbackHisAdapter? = null
        private set
    override fun mainLayoutId(): Int {
        return R.layout.activity_feedback_history
    }

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(getString(R.string.settings_service_feedback_his))
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener{
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {

            }

            override fun onRightClick() {

            }

        })
    }

    fun onError(code: Int, flag: Boolean) {
        errorPost(code, flag)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showHistory(hisList: ArrayList<FeedbackHis>) {
        // An empty result hides the list and shows llNoHis; the adapter keeps its previous data,
        // which stays hidden.
        if(hisList.size > 0) {
            historyList?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            // Replaces the adapter's list reference and then redraws every row.
            historyAdapter?.histories = hisList
            historyAdapter?.notifyDataSetChanged()
        }else {
            historyList?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        historyList = findViewById<RecyclerView>(R.id.rvFeedbackHis)
        emptyView = findViewById<LinearLayout>(R.id.llNoHis)
        // With no histories set, the let block skips taps that arrive before the first result.
        historyAdapter = FeedbackHisAdapter(null)
        historyAdapter?.onRecyclerViewListener = (object : ItemClickListener {
            override fun onItemClick(position: Int) {
                historyAdapter?.histories?.let {
                    // The entry is passed as a JSON string under the "his" extra so it can travel
                    // in the Intent.
                    val json = JsonUtils.toJson(it.get(position))
                    val intent = Intent()
                    intent.setClass(this@FeedbackHistoryActivity, FeedbackHistoryDetailActivity::class.java)
                    intent.putExtra("his", json)
                    startActivity(intent)
                }

            }

            override fun onItemLongClick(position: Int): Boolean {
                return false
            }

        })
        historyList?.adapter = historyAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so the list is fetched
        // again after returning from a detail screen.
        historyPresenter.getFeedbackHistory(MainApplication.getInstance().getUser().id)
    }

}
