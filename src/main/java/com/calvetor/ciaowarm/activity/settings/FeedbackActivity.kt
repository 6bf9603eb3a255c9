/*
 * Builds the service-feedback start screen as two three-column grids of category tiles, one for
 * devices and one for other topics. onCreate fills the two FeedbackMark lists and then hands the
 * same list objects to their adapters, so the click listeners read the same entries the grids
 * show. The "other" grid always gets three fixed tiles. The device grid gets five tiles only when
 * at least one of the user's homes has a gateway; otherwise llNoDevice replaces the grid. A tile
 * tap opens FeedbackFaqActivity with the tile's type and name, and the toolbar's right icon opens
 * FeedbackHistoryActivity.
 */
package com.calvetor.ciaowarm.activity.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.settings.adapter.FeedbackAdapter
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.model.FeedbackMark
import listener.ItemClickListener

class FeedbackActivity: MyAppCompatActivity() {
    private var deviceList: RecyclerView? = null
    private var otherList: RecyclerView? = null
    /**
     * Created empty in onCreate and filled only when a gateway exists, so it stays empty whenever
     * the placeholder is shown. The device adapter and the click listener both use this same
     * instance, which keeps click positions in step with the grid.
     */
    var deviceMarks: ArrayList<FeedbackMark>?=null
        private set
    var otherMarks: ArrayList<FeedbackMark>?=null
        private set
    private var deviceAdapter: FeedbackAdapter? = null
    private var otherAdapter: FeedbackAdapter? = null

    override fun mainLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initToolbar() {
        myToolBar.setAllShow(true, false, false, true, true, false)
        myToolBar.setLeftIcon(R.drawable.icon_back)
        myToolBar.setMiddleText(resources.getString(R.string.settings_service_feedback))
        myToolBar.setRightIcon(R.drawable.icon_feedback_history)
        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener{
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {
            }

            // The right toolbar icon is the history entry point; it starts FeedbackHistoryActivity
            // without finishing this screen.
            override fun onRightClick() {
                val intent = Intent()
                intent.setClass(this@FeedbackActivity, FeedbackHistoryActivity::class.java)
                startActivity(intent)
            }

        })
    }

    /**
     * Placeholder shown instead of the device grid when the user has no home with a gateway.
     */
    var llNoDevice: View? = null
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceList = findViewById(R.id.rvDeviceProblems)
        otherList = findViewById(R.id.rvOtherProblems)
        llNoDevice = findViewById(R.id.llNoDevice)
        // Each RecyclerView gets its own GridLayoutManager, because a LayoutManager instance can
        // be attached to only one RecyclerView at a time.
        val deviceLayout = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        val otherLayout = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        deviceList?.layoutManager = deviceLayout
        otherList?.layoutManager = otherLayout
        deviceMarks = ArrayList<FeedbackMark>()
        otherMarks = ArrayList<FeedbackMark>()
        // These three tiles are added unconditionally, so the "other" grid is never empty.
        otherMarks!!.add(FeedbackMark(FeedbackMark.TYPE_APP,
            R.drawable.feedback_app, getString(R.string.settings_service_feedback_app)))
        otherMarks?.add(FeedbackMark(FeedbackMark.TYPE_WIRELESS,
            R.drawable.feedback_wireless, getString(R.string.settings_service_feedback_wireless)))
        otherMarks?.add(FeedbackMark(FeedbackMark.TYPE_SUGGESTION,
            R.drawable.feedback_suggestion, getString(R.string.settings_service_feedback_suggestion)))

        // Three cases show the placeholder: a null home list, an empty one, and one where no home
        // has a gateway. Only the remaining case adds the five device tiles. Example: homes A
        // (gateway null) and B (gateway set) give hasGateway = true, so the grid is shown with
        // five tiles.
        if(mainApplication.getUser().homeList != null) {
            if(mainApplication.getUser().homeList.isNotEmpty()) {
                var hasGateway = false
                // The loop does not stop at the first gateway found; the result is the same, since
                // the flag is only ever set to true.
                for(home in mainApplication.getUser().homeList) {
                    // The safe call lets null entries in homeList be skipped instead of throwing.
                    if(home?.gateway != null) {
                        hasGateway = true
                    }
                }
                if(!hasGateway) {
                    llNoDevice?.visibility = View.VISIBLE
                    deviceList?.visibility = View.GONE
                }else {
                    llNoDevice?.visibility = View.GONE
                    deviceList?.visibility = View.VISIBLE
                    deviceMarks?.add(FeedbackMark(FeedbackMark.TYPE_CIAOWARM_SMART,
                        R.drawable.feedback_ciaowarm_smart, getString(R.string.settings_service_feedback_ciaowarm_smart)))
                    deviceMarks?.add(FeedbackMark(FeedbackMark.TYPE_BOILER,
                        R.drawable.feedback_boiler, getString(R.string.settings_service_feedback_boiler)))
                    deviceMarks?.add(FeedbackMark(FeedbackMark.TYPE_THERMOSTAT,
                        R.drawable.feedback_thermostat, getString(R.string.settings_service_feedback_thermostat)))
                    deviceMarks?.add(FeedbackMark(FeedbackMark.TYPE_MANIFOLD,
                        R.drawable.feedback_manifold, getString(R.string.settings_service_feedback_manifold)))
                    deviceMarks?.add(FeedbackMark(FeedbackMark.TYPE_VALVE,
                        R.drawable.feedback_valve, getString(R.string.settings_service_feedback_valve)))

                }
            }else {
                llNoDevice?.visibility = View.VISIBLE
                deviceList?.visibility = View.GONE
            }
        }else {
            llNoDevice?.visibility = View.VISIBLE
            deviceList?.visibility = View.GONE
        }
        // Adapters are built after the lists are complete; in the placeholder case the device
        // adapter simply receives an empty list.
        deviceAdapter = FeedbackAdapter(deviceMarks)
        otherAdapter = FeedbackAdapter(otherMarks)
        deviceAdapter?.onRecyclerViewListener = (object : ItemClickListener {
            override fun onItemClick(position: Int) {
                deviceMarks?.let {
                    // Ignores positions past the end of the list. The "type" and "name" extras use
                    // the same keys that FeedbackFaqActivity reads in its onCreate.
                    if(it.size > position) {
                        val intent = Intent()
                        intent.putExtra("type", it[position].type)
                        intent.putExtra("name", it[position].name)
                        intent.setClass(this@FeedbackActivity, FeedbackFaqActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            override fun onItemLongClick(position: Int): Boolean {
                return true
            }

        })
        otherAdapter?.onRecyclerViewListener = (object : ItemClickListener {
            override fun onItemClick(position: Int) {
                otherMarks?.let {
                    if(it.size > position) {
                        val intent = Intent()
                        intent.putExtra("type", it[position].type)
                        intent.putExtra("name", it[position].name)
                        intent.setClass(this@FeedbackActivity, FeedbackFaqActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            override fun onItemLongClick(position: Int): Boolean {
                return true
            }

        })
        // The adapters are attached first and then refreshed once, after all tiles exist.
        deviceList?.adapter = deviceAdapter
        otherList?.adapter = otherAdapter
        deviceAdapter?.notifyDataSetChanged()
        otherAdapter?.notifyDataSetChanged()
    }

}
