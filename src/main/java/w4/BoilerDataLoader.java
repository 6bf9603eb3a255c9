/*
 * Loads gas consumption counts for the gas statistics screen through EnergyCountLoader's loadDaily
 * and loadYearly. This class supplies the BoilerApi request and where in the Boiler the counts are
 * kept. The Boiler passed to the constructor goes to the superclass, and the boiler used below is
 * not declared here. The fragment then redraws its chart from that model.
 */
package w4;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.activity.statistics.GasFragment;
import com.calvetor.model.Boiler;

import presenter.EnergyCountLoader;

/**
 * Gas counts for GasFragment, stored in the Boiler's gas fields.
 */
public class BoilerDataLoader extends EnergyCountLoader {
    private final GasFragment view;

    public BoilerDataLoader(GasFragment view, Boiler boiler) {
        super(boiler);
        this.view = view;
    }

    public void getDailyGasCount(int userId, int gatewayId, int boilerId, int year, int month) {
        // The store keeps the current and the previous year apart, so daily counts are read and
        // written under the year flag loadDaily passes in.
        loadDaily(BoilerApi::getBoilerGasCountMonth, new DailyStore() {
            @Override
            public android.util.SparseArray<float[]> get(boolean currentYear) {
                return currentYear ? boiler.getGasCountCurrentYear() : boiler.getGasCountLastYear();
            }

            @Override
            public void set(boolean currentYear, android.util.SparseArray<float[]> counts) {
                if (currentYear) boiler.setGasCountCurrentYear(counts);
                else boiler.setGasCountLastYear(counts);
            }
        }, userId, gatewayId, boilerId, year, month, ok -> {
            if (ok) {
                // The chart is filled from the stored counts before the fragment is told loading
                // finished.
                view.setDailyChartData(year, month);
                view.onDataLoaded();
            } else {
                view.onDataFailed();
            }
        });
    }

    public void getMonthlyGasCount(int userId, int gatewayId, int boilerId, int year) {
        // Monthly counts are only written here, never read back, unlike the daily store, which
        // also offers get.
        loadYearly(BoilerApi::getBoilerGasCountYear, (currentYear, counts) -> {
            if (currentYear) boiler.setGasCountEveryMonth(counts);
            else boiler.setGasCountEveryMonthLastYear(counts);
        }, userId, gatewayId, boilerId, year, ok -> {
            if (ok) {
                view.setMonthlyChartData(year);
                view.onDataLoaded();
            } else {
                view.onDataFailed();
            }
        });
    }
}
