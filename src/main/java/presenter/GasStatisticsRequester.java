/*
 * Loads heating-gas counts through the inherited loadDaily and loadYearly helpers. Each call gets
 * a BoilerApi method and a store that decides which field of the inherited boiler receives the
 * result. Every request brackets its work with onLoadStart and onLoadEnd. onLoadEnd runs whether
 * or not loading succeeded, and the data-ready call runs only when it did.
 */
package presenter;

import android.util.SparseArray;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.activity.statistics.HeatingGasFragment;
import com.calvetor.model.Boiler;

/**
 * Heating gas counts for HeatingGasFragment, stored in the Boiler's heating gas fields.
 */
public class GasStatisticsRequester extends EnergyCountLoader {
    private final HeatingGasFragment view;

    public GasStatisticsRequester(HeatingGasFragment view, Boiler boiler) {
        super(boiler);
        this.view = view;
    }

    public void requestDaily(int userId, int gatewayId, int boilerId, int year, int month) {
        view.onLoadStart();
        // The store reads and writes the current-year or last-year daily SparseArray depending on
        // the flag, so the loader only deals with the boolean.
        loadDaily(BoilerApi::getBoilerHeatingGasCountMonth, new DailyStore() {
            @Override
            public SparseArray<float[]> get(boolean currentYear) {
                return currentYear ? boiler.getGasHeatingCountCurrentYear() : boiler.getGasHeatingCountLastYear();
            }

            @Override
            public void set(boolean currentYear, SparseArray<float[]> counts) {
                if (currentYear) boiler.setGasHeatingCountCurrentYear(counts);
                else boiler.setGasHeatingCountLastYear(counts);
            }
        }, userId, gatewayId, boilerId, year, month, ok -> {
            // The view is told which year and month are ready only on success. onLoadEnd still
            // runs afterwards, so a loading indicator is cleared in both cases.
            if (ok) {
                view.onDailyDataReady(year, month);
            }
            view.onLoadEnd();
        });
    }

    public void requestYearly(int userId, int gatewayId, int boilerId, int year) {
        view.onLoadStart();
        // The yearly results go into the current-year or last-year per-month fields; this store
        // only writes and never reads.
        loadYearly(BoilerApi::getBoilerHeatingGasCountYear, (currentYear, counts) -> {
            if (currentYear) boiler.setGasHeatingCountEveryMonth(counts);
            else boiler.setGasHeatingCountEveryMonthLastYear(counts);
        }, userId, gatewayId, boilerId, year, ok -> {
            if (ok) {
                view.onMonthlyDataReady(year);
            }
            view.onLoadEnd();
        });
    }
}
