/*
 * Hosts the heating, hot-water and tank schedule pages in a ViewPager2 tied to a TabLayout.
 * setGateway creates fresh child pages for a new gateway. refreshTabs rebuilds the page and title
 * lists from the first boiler's capabilities, and it also runs on each resume and when a
 * LiveEventBus boiler event changes a relevant property. The host activity drives the drawer state
 * with setSlideProgress, and the up arrow collapses the drawer.
 */
package com.calvetor.ciaowarm.activity.schedule

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MainControlActivity
import com.calvetor.model.Gateway
import com.calvetor.model.Properties
import com.jeremyliao.liveeventbus.LiveEventBus

import v4.BoilerEvent

class ScheduleFragment : Fragment() {
    private var mainActivity: MainControlActivity? = null

    private var slideUpView: View? = null

    private var heatingFragment: HeatingScheduleFragment? = null
    private var dhwFragment: DHWScheduleFragment? = null
    private var tankFragment: TankScheduleFragment? = null
    private var gateway: Gateway? = null
    private var gatewayIndex = 0
    private var tabMediator: TabLayoutMediator? = null
    private var handler: Handler? = null

    /**
     * Pages in tab order. refreshTabs rebuilds this list, and setSlideProgress passes drawer
     * progress to each page in it.
     */
    private val fragments = ArrayList<LoadingCallback>()

    lateinit var tabLayout: TabLayout
    lateinit var viewPager2: ViewPager2
    val titles = ArrayList<String>()
    val pagerAdapter: SchTitleFragmentPagerAdapter by lazy {
        SchTitleFragmentPagerAdapter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_schedule, container, false)

        if (activity is MainControlActivity) {
            mainActivity = activity as MainControlActivity
        }

        // Created on the thread running onCreateView, so bus events are handled by posting back to
        // that thread.
        handler = Handler()

        tabLayout = view.findViewById(R.id.tlSchedule)
        viewPager2 = view.findViewById(R.id.vpSchedule)

        slideUpView = view.findViewById(R.id.ivUpSlide)

        // Keeps up to two pages on each side alive, so all three schedule pages stay created while
        // switching tabs.
        viewPager2.offscreenPageLimit = 2
        viewPager2.adapter = this.pagerAdapter

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Log.d("SchFragment", "切换到${tab?.text}")
                scheduleListener
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        slideUpView?.setOnClickListener {
            mainActivity?.collapseDrawer()
        }

        observeBoilerData()
        return view
    }

    override fun onResume() {
        super.onResume()
        refreshTabs()
    }

    /**
     * Heating's title is always first. DHW is added when the boiler has DHW control, the preheat
     * feature and preheat enabled. Tank is added when it has DHW control, a tank and
     * supportNewFun. Example: DHW control on, preheat present and enabled, and no tank give the
     * tabs heating and DHW. This method uses tabLayout and viewPager2, so it must not run before
     * onCreateView.
     */
    private fun refreshTabs() {
        this.pagerAdapter.clearFragments()
        fragments.clear()
        titles.clear()
        heatingFragment?.let {
            fragments.add(it)
        }
        titles.add(getString(R.string.sch_heating_sch))

        gateway?.let { gateway ->
            val boilers = gateway.getBoilers()
            if (boilers != null && boilers.size > 0) {
                val boiler = boilers[0]
                boiler?.let {
                    // 增加热水Tab
                    if (it.isDhw_ctrl() && it.existDHWPreheat() && it.isDhw_preheat_enable()) {
                        dhwFragment?.let { fragment ->
                            fragments.add(fragment)
                        }
                        titles.add(getString(R.string.sch_dhw_sch))
                    }

                    // 增加储热模块Tab
                    if (it.isDhw_ctrl() && it.existTank() && it.supportNewFun()) {
                        tankFragment?.let { fragment ->
                            fragments.add(fragment)
                        }
                        titles.add(getString(R.string.sch_tank_sch))
                    }
                }
            }
        }
        pagerAdapter.setFragments(fragments)
        // The old mediator is detached before a new one is attached, because tab texts are read
        // from titles only when a mediator configures the tabs.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(tabLayout, viewPager2,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.text = titles[position]
                }
            })
        tabMediator?.attach()
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * boiler数据变更需要刷新tab
     */
    private fun observeBoilerData() {
        // Only events for the first boiler's id count. Each listed property id that is project id,
        // rated power, DHW control or DHW preheat enable triggers its own refreshTabs. The
        // observer is bound to this fragment's lifecycle.
        LiveEventBus.get<BoilerEvent>("boilerData", BoilerEvent::class.java)
            .observe(this, Observer { busAction ->
                val boilerId = busAction.deviceId
                if (gateway != null && gateway!!.boilers != null) {
                    if (gateway!!.boilers.size > 0) {
                        if (gateway!!.boilers[0].getBoiler_id() == boilerId) {
                            handler?.post {
                                busAction.propertyIds?.let { codeList ->
                                    if (codeList.size > 0) {
                                        codeList.forEach {
                                            if (it == Properties.BOILER_PROJECT_ID || it == Properties.BOILER_RATED_POWER
                                                    || it == Properties.BOILER_DHW_CTRL || it == Properties.BOILER_DHW_PREHEAT_ENABLE) {
                                                refreshTabs()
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

    fun setGateway(gateway: Gateway, gatewayIndex: Int) {
        // Uses equals, so passing the same gateway again keeps the current child pages and tabs.
        if (gateway != this.gateway) {
            this.gateway = gateway
            this.gatewayIndex = gatewayIndex
            heatingFragment = HeatingScheduleFragment.newInstance(gatewayIndex, 0)
            dhwFragment = DHWScheduleFragment.newInstance(gatewayIndex)
            tankFragment = TankScheduleFragment.newInstance(gatewayIndex)
            refreshTabs()
        }
    }

    /**
     * Page 0 always returns to the first tab. Any other value moves to the second tab, but only
     * from the first tab and only when pages exist, so selectPage(2) while on the tank tab does
     * nothing.
     */
    fun selectPage(page: Int) {
        if (page == 0) {
            if (viewPager2.currentItem != 0) {
                viewPager2.currentItem = 0
            }
        } else {
            if (fragments.size > 0 && viewPager2.currentItem == 0) {
                viewPager2.currentItem = 1
            }
        }
    }

    fun forwardToHeating(thermostatIndex: Int) {
        heatingFragment?.setThermostatIndex(thermostatIndex)
    }

    fun setSlideProgress(progress: Float) {
        // Maps drawer progress to arrow opacity and keeps the arrow hidden for the lower half:
        // 0.25 gives 0, 0.75 gives 0.5 and 1 gives 1.
        var alpha = 2 * progress - 1
        if (alpha < 0) {
            alpha = 0f
        }
        slideUpView?.alpha = alpha

        for (fragment in fragments) {
            fragment.setProgress(progress)
        }
    }

    interface ScheduleListener

    val scheduleListener: ScheduleListener?
        get() = null
}
