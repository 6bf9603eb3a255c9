/*
 * Fetches hot water counts for one boiler, by day for a month and by month for a year, through the
 * inherited loadDaily and loadYearly. The stores passed to them route each result by a currentYear
 * flag into the boiler's current-year or last-year fields. Only when a load reports success does
 * the fragment get asked to draw the matching chart.
 */
package presenter;

import android.util.SparseArray;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.ciaowarm.activity.statistics.DhwFragment;
import com.calvetor.model.Boiler;

/**
 * Hot water counts for DhwFragment, stored in the Boiler's hot water fields.
 */
public class StatisticsRequester extends EnergyCountLoader {
    private final DhwFragment view;

    public StatisticsRequester(DhwFragment view, Boiler boiler) {
        super(boiler);
        this.view = view;
    }

    public void requestDailyDhw(int userId, int gatewayId, int boilerId, int year, int month) {
        // The daily store can both read and write, so the loader can reach the counts already held
        // for either year. boiler here is the one handed to the superclass constructor.
        loadDaily(BoilerApi::getBoilerDhwCountMonth, new DailyStore() {
            @Override
            public SparseArray<float[]> get(boolean currentYear) {
                return currentYear ? boiler.getDhwCountCurrentYear() : boiler.getDhwCountLastYear();
            }

            @Override
            public void set(boolean currentYear, SparseArray<float[]> counts) {
                if (currentYear) boiler.setDhwCountCurrentYear(counts);
                else boiler.setDhwCountLastYear(counts);
            }
        }, userId, gatewayId, boilerId, year, month, ok -> {
            // A failed load calls no view method, so nothing on the fragment changes.
            if (ok) {
                view.showDailyChart(year, month);
            }
        });
    }

    public void requestMonthlyDhw(int userId, int gatewayId, int boilerId, int year) {
        // The yearly store only writes, sending counts to the per-month field of the current or
        // the last year.
        loadYearly(BoilerApi::getBoilerDhwCountYear, (currentYear, counts) -> {
            if (currentYear) boiler.setDhwCountEveryMonth(counts);
            else boiler.setDhwCountEveryMonthLastYear(counts);
        }, userId, gatewayId, boilerId, year, ok -> {
            if (ok) {
                view.showMonthlyChart(year);
            }
        });
    }
}
