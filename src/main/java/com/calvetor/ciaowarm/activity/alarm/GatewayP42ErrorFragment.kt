/*
 * Shows a gateway error screen whose buttons hand work to the host activity, and does nothing when
 * that host is not a MainControlActivity. onCreateView inflates the layout, keeps references to
 * its views and wires each click to a private handler. Both contact handlers open the host's
 * contact popup. The Wi-Fi wizard handler starts P42ScanReadyActivity with the ids of the home's
 * current gateway. showGatewayError fills in the error message and depends on the view references
 * that onCreateView sets.
 */
package com.calvetor.ciaowarm.activity.alarm

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MainControlActivity
import com.calvetor.ciaowarm.activity.esp.P42ScanReadyActivity
import com.calvetor.model.Gateway

class GatewayP42ErrorFragment : Fragment() {
    /**
     * These view references stay null until onCreateView runs, so every use goes through a safe
     * call.
     */
    private var wifiWizardButton: Button? = null
    private var contactButton: Button? = null
    private var contactText: TextView? = null
    private var errorText: TextView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_error_gateway_p42, container, false)
        wifiWizardButton = view.findViewById(R.id.btnWiFiWizard)
        contactButton = view.findViewById(R.id.btnContact)
        contactText = view.findViewById(R.id.tvContact)
        errorText = view.findViewById(R.id.tvError)
        contactButton?.setOnClickListener { onContactButtonClick(it) }
        contactText?.setOnClickListener { onContactTextClick(it) }
        wifiWizardButton?.setOnClickListener { onWifiWizardClick(it) }
        return view
    }

    /**
     * Before onCreateView has run, errorText is null and the call changes nothing. A null gateway
     * also leaves the current text in place.
     */
    fun showGatewayError(gateway: Gateway?) {
        gateway?.let {
            // The gateway id is put into the formatted error string, so the message names the
            // gateway that failed.
            errorText?.text = getString(R.string.error_gateway_p42_error, it.gateway_id)
        }
    }

    /**
     * The contact button and the contact text do the same thing. A detached fragment or a
     * different host activity makes the click do nothing.
     */
    private fun onContactButtonClick(view: View) {
        var activity = activity
        if (activity != null && activity is MainControlActivity) {
            val mainControlActivity = activity as MainControlActivity
            mainControlActivity.showContactPopup()
        }
    }

    /**
     * 联系方式文字点击
     */
    private fun onContactTextClick(view: View) {
        var activity = activity
        if (activity != null && activity is MainControlActivity) {
            val mainControlActivity = activity as MainControlActivity
            mainControlActivity.showContactPopup()
        }
    }

    /**
     * 设备快捷wifi绑定
     */
    private fun onWifiWizardClick(view: View) {
        // If the fragment is detached or hosted elsewhere, no screen is started.
        var activity = getActivity()
        if (activity != null && activity is MainControlActivity) {
            val mainControlActivity = activity as MainControlActivity
            val intent = Intent()
            // The extra keys "project_id" and "gateway_id" must match what P42ScanReadyActivity
            // reads. Both come from the home's current gateway.
            intent.putExtra("project_id", mainControlActivity.getHome().gateway.project_id)
            intent.putExtra("gateway_id", mainControlActivity.getHome().gateway.gateway_id)
            // The target class is set explicitly, so the intent does not depend on intent filters.
            intent.setClass(mainControlActivity, P42ScanReadyActivity::class.java)
            startActivity(intent)
        }
    }
}
