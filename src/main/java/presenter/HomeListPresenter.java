package presenter;

import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.activity.settings.HomeListFragment;

import java.util.List;

import presenters.RegionLists;

/**
 * Region names and "final region" state for the home list.
 */
public class HomeListPresenter {
    private final HomeListFragment view;

    public HomeListPresenter(HomeListFragment view) {
        this.view = view;
    }

    /** The regions above regionId, its own entry included. */
    public void queryRegion(int userId, String countryCode, String regionId) {
        RegionLists.upper(userId, countryCode, regionId, new RegionLists.Result() {
            @Override
            public void onRegions(List<Region> regions) {
                view.onRegionsLoaded(regionId, regions);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRegionsLoaded(regionId, null);
                view.onCodeReceived(code, isTimeout);
            }
        });
    }

    /** The regions under regionId: an empty list means a final region. */
    public void queryRegionStatus(int userId, String countryCode, String regionId) {
        RegionLists.sub(userId, countryCode, regionId, new RegionLists.Result() {
            @Override
            public void onRegions(List<Region> regions) {
                view.onRegionFinalChanged(regionId, regions);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onStatusReceived(code, isTimeout);
            }
        });
    }
}
