/*
 * Lets the user copy the weekly heating schedule of one thermostat to other thermostats on the
 * same home gateway. onCreate reads homeIndex and thermostatIndex from the intent, resolves the
 * source thermostat from the logged-in user's home list, and fills the adapter with a check item
 * for every other thermostat on that gateway. The Save button walks those items, gives each chosen
 * target a deep copy of the source week schedule, and sends it through SchedulePresenter2. The
 * presenter reports back through onSaveSuccess or onError.
 */
package com.calvetor.ciaowarm.activity.heating

import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.calvetor.ciaowarm.MainApplication
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.activity.heating.adapter.CopySchListAdapter
import com.calvetor.ciaowarm.widget.MyToolBar
import com.calvetor.model.Thermostat
import com.calvetor.model.Week_sch_data

import views.CopySchView

import presenters.SchedulePresenter2

class CopySchActivity: MyAppCompatActivity(), CopySchView {

    /**
     * Position of the home in the user's home list, read from the "homeIndex" extra.
     */
    var homeIndex : Int = 0
    /**
     * Position of the source thermostat in the gateway's thermostat list; that position is left
     * out of the copy targets.
     */
    private var thermostatIndex : Int = 0
    /**
     * Source thermostat whose week schedule is copied. It stays null if any lookup in onCreate
     * misses, and then Save copies nothing.
     */
    var thermostat : Thermostat? = null
    private var recyclerView : RecyclerView? = null
    private var adapter: CopySchListAdapter = CopySchListAdapter(null)
    /**
     * The adapter flips the chosen flags of these same objects in place, so onRightClick reads the
     * user's picks from here.
     */
    val thermostatItems= ArrayList<CopySchListAdapter.ThermostatCheckItem>()


    val presenter = SchedulePresenter2(this)

    override fun initToolbar() {
        myToolBar.setAllShow(false, true, false, true, false, true)
        myToolBar.setLeftText(resources.getString(android.R.string.cancel))
        myToolBar.setMiddleText(getString(R.string.sch_copy_sch))
        myToolBar.setRightText(getString(R.string.public_save))
        myToolBar.setRightTextColor(ContextCompat.getColor(this, R.color.ciaowarm_blue_dark))

        myToolBar.setOnItemChosenListener(object : MyToolBar.OnItemChosenListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onMiddleClick() {

            }

            override fun onRightClick() {
                // Targets are matched by thermostat id against the gateway's thermostat list, so
                // the copy lands on the app's Thermostat objects and not on the check items.
                val homeList = MainApplication.getInstance().getUser().homeList
                if (homeList != null && homeList.size > homeIndex) {
                    val home = homeList[homeIndex]
                    if (home != null) {
                        val gateway = home.gateway
                        if (gateway != null) {
                            val thermostatList = gateway.thermostats
                            if (thermostatList != null) {
                                for (item in thermostatItems) {
                                    if (item.chosen) {
                                        for (thermostat in thermostatList) {
                                            if (thermostat.thermostat_id == item.thermostatId) {
                                                val chosenThermostat = this@CopySchActivity.thermostat
                                                if (chosenThermostat != null) {
                                                    val gson = Gson()
                                                    // Serialising to JSON and parsing back with Gson
                                                    // gives the target its own Week_sch_data object, so
                                                    // a later edit to one thermostat's schedule does not
                                                    // change the other's.
                                                    thermostat.sch_data.week = gson.fromJson(gson.toJson(chosenThermostat.sch_data.week), Week_sch_data::class.java)
                                                    //copy数据到远端
                                                    presenter.setWeekSchedule(chosenThermostat.sch_data.week, MainApplication.getInstance().getUser().id, gateway.gateway_id, thermostat.thermostat_id)
                                                    finish()
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun mainLayoutId(): Int {
        return R.layout.activity_copy_sch
    }

    private var lastToastTime: Long = 0

    /**
     * Several saves may succeed in a row, so a toast shows only if more than 5000 ms have passed
     * since the previous call. lastToastTime is updated even when the toast is skipped: calls at
     * t, t+3000 and t+9000 show at t and t+9000, because 9000 − 3000 = 6000.
     */
    override fun onSaveSuccess() {
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastToastTime > 5000) {
            Toast.makeText(this, R.string.public_set_success, Toast.LENGTH_SHORT).show()
        }
        lastToastTime = System.currentTimeMillis()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both indices default to 0 when the extras are missing.
        homeIndex = getIntent().getIntExtra("homeIndex", 0)
        thermostatIndex = getIntent().getIntExtra("thermostatIndex", 0)
        recyclerView = findViewById(R.id.rvThermostats)
        if (recyclerView != null) {
            // The adapter was created with a null list, so it shows no rows until
            // setThermostatItems below.
            recyclerView!!.adapter = adapter
        }
        //分割线
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the app's divider drawable is missing, DividerItemDecoration keeps its default
        // drawable.
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider)
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable)
        }
        if (recyclerView != null) {
            recyclerView!!.addItemDecoration(divider)
        }

        val homeList = MainApplication.getInstance().getUser().homeList
        var thermostatList : List<Thermostat>? = null
        // Any null or too-short level leaves thermostat null. thermostatList is still kept when
        // only thermostatIndex is out of range, so the targets are listed anyway.
        if (homeList != null && homeList.size > homeIndex) {
            val home = homeList[homeIndex]
            if (home != null) {
                val gateway = home.gateway
                if (gateway != null) {
                    thermostatList = gateway.thermostats
                    if (thermostatList != null && thermostatList.size > thermostatIndex) {
                        val chosenThermostat = thermostatList[thermostatIndex]
                        if (chosenThermostat != null) {
                            this.thermostat = chosenThermostat
                        }
                    }
                }
            }
        }

        if (thermostatList != null) {
            for (index in thermostatList.indices) {
                // Every thermostat except the source gets a row: with four thermostats and
                // thermostatIndex 1, rows are built from positions 0, 2 and 3. Each row's chosen
                // state starts from the Thermostat's isChosen.
                if (index != thermostatIndex) {
                    thermostatItems.add(CopySchListAdapter.ThermostatCheckItem(
                        thermostatList[index].mark,
                        thermostatList[index].isChosen,
                        thermostatList[index].thermostat_id,
                        thermostatList[index].sub_index,
                        thermostatList[index].project_id,
                        thermostatList[index].name
                    ))
                }
            }
        }
        // setThermostatItems only stores the reference, so notifyDataSetChanged is needed to draw
        // the rows.
        adapter.setThermostatItems(thermostatItems)
        adapter.notifyDataSetChanged()
    }

    override fun onError(errorCode: Int, networkError: Boolean) {
        // Presenter errors go to errorPost with the code and whether the failure was a network
        // one.
        errorPost(errorCode, networkError)
    }

}
