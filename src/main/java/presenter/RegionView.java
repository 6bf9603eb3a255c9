package presenter;

import com.calvetor.api.entity.Region;

import java.util.List;

/**
 * Receiver of RegionPresenter's results (the region picker).
 */
public interface RegionView {
    void hideShadow(int level, boolean show);

    void showRegionList(String parentRegionId, int level, List<Region> regionList, boolean selectedIfOnlyLv1);
}
