package presenter;

import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.activity.settings.HomeInfoFragment;

import java.util.List;

import presenters.RegionLists;

/**
 * Region check of the home settings page: the regions under the home's region decide the
 * "region incomplete" red point.
 */
public class HomeFragmentPresenter {
    private final HomeInfoFragment view;

    public HomeFragmentPresenter(HomeInfoFragment view) {
        this.view = view;
    }

    public void queryRegion(int userId, String countryCode, String regionId) {
        RegionLists.sub(userId, countryCode, regionId, new RegionLists.Result() {
            @Override
            public void onRegions(List<Region> regions) {
                view.updateRedPoint(regionId, regions);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onCodeResult(code, isTimeout);
            }
        });
    }
}
