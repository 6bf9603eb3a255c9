/*
 * Shows, read-only, the heating type, hot-water type and gas type of the first boiler in the
 * selected home. onCreate finds that home from the intent's homeId, binds the three labels and
 * subscribes to the boilerData bus. onResume redraws all three from the model, while each matching
 * bus event is handed to a BoilerDataTask on the main thread to redraw only the properties it
 * names.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.Boiler;
import com.calvetor.model.Home;
import com.jeremyliao.liveeventbus.LiveEventBus;

import v4.BoilerEvent;

public class HeatingSysActivity extends MyAppCompatActivity {
    TextView heatingTypeText;
    TextView dhwTypeText;
    TextView gasTypeText;
    /**
     * Home whose id equals the homeId extra; stays null if no home matches.
     */
    Home home;

    /**
     * Created in onCreate on the main thread, so tasks posted to it run there and may touch the
     * labels.
     */
    private Handler handler;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true,false,false,true,false,false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_boiler_heating_sys_attr));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
            @Override
            public void onMiddleClick() {
            }
            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    public int mainLayoutId(){
        return R.layout.activity_heating_sys;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0; if several homes share an id, the last one in the list wins.
        int homeId = getIntent().getIntExtra("homeId",0);
        for(Home home:mainApplication.getUser().getHomeList()) {
            if(home.getId() == homeId) {
                this.home = home;
            }
        }

        heatingTypeText = (TextView) findViewById(R.id.tvHeatingType);
        dhwTypeText = (TextView) findViewById(R.id.tvDHWType);
        gasTypeText = (TextView) findViewById(R.id.tvGasType);
        handler = new Handler();

        observeWebSocketBusAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBoilerViews();
    }

    private void refreshBoilerViews(){
        // Skipped when the gateway has no boilers, leaving the labels as the layout sets them.
        if(null != home.getGateway().getBoilers() && home.getGateway().getBoilers().size() > 0 ) {
            heatingTypeText.setText(getString(home.getGateway().getBoilers().get(0).getRadiator_type() == Boiler.RADIATOR_TYPE_FLOOR ? R.string.settings_boiler_underfloor : R.string.settings_boiler_radiator));
            gasTypeText.setText(getString(home.getGateway().getBoilers().get(0).getGas_type()== Boiler.GAS_TYPE_CNG ? R.string.settings_boiler_CNG : R.string.settings_boiler_LPG));
            dhwTypeText.setText(getString(home.getGateway().getBoilers().get(0).existTank() ? R.string.settings_boiler_tank : R.string.settings_boiler_instantaneous));
        }
    }

    private void onBoilerDataChanged(BoilerEvent event){
        int boilerId = event.getDeviceId();
        // Events for any boiler other than boiler 0 of this home are dropped, as is every event
        // while the home, gateway or boiler list is missing.
        if(null != home && null != home.getGateway() && null != home.getGateway().getBoilers() &&
                home.getGateway().getBoilers().size() > 0 && home.getGateway().getBoilers().get(0).getBoiler_id() ==  boilerId) {
            handler.post(new BoilerDataTask(this,event));
        }
    }

    private void observeWebSocketBusAction() {
        // The subscription is bound to this activity's lifecycle, so it needs no explicit removal.
        LiveEventBus.get("boilerData", BoilerEvent.class).observe(this, this::onBoilerDataChanged);
    }

}
