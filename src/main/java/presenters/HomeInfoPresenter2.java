/*
 * Saves single home and gateway settings through GatewayApi, then mirrors each saved value into
 * the cached Home so later reads on that Home see it without a reload. The two region queries go
 * through RegionLists and return raw lists to the activity, which decides what they mean. Each
 * request has its own pair of success and error view callbacks, with the error code and a timeout
 * flag passed on unchanged.
 */
package presenters;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.activity.settings.DeviceInfoActivity;
import com.calvetor.model.Home;

import java.util.List;

/**
 * Home/device attributes of DeviceInfoActivity: gateway name, home area, home type and region;
 * each saved value goes into the cached Home too.
 */
public class HomeInfoPresenter2 {
    private final DeviceInfoActivity view;
    private final Home home;

    public HomeInfoPresenter2(DeviceInfoActivity view, Home home) {
        this.view = view;
        this.home = home;
    }

    public void updateDeviceName(int userId, int gatewayId, String name) {
        GatewayApi.setGatewayName(userId, gatewayId, name, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The cache update is skipped when there is no home or gateway, but the activity
                // is still told the name was saved.
                if (home != null && home.getGateway() != null) {
                    home.getGateway().setName(name);
                }
                view.onNameSaved();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onNameError(code, isTimeout);
            }
        });
    }

    public void updateHomeArea(int userId, int gatewayId, int area) {
        GatewayApi.setHomeArea(userId, gatewayId, area, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (home != null) {
                    // The Home is updated only after the server accepts the area, so a failed save
                    // leaves the cached value as it was.
                    home.setHome_area(area);
                }
                view.onHomeAreaSaved();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onHomeAreaError(code, isTimeout);
            }
        });
    }

    public void updateHomeType(int userId, int gatewayId, int type) {
        GatewayApi.setHomeType(userId, gatewayId, type, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (home != null) {
                    home.setHome_type(type);
                }
                view.onHomeTypeSaved();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onHomeTypeError(code, isTimeout);
            }
        });
    }

    public void updateRegion(int userId, int gatewayId, String regionId, String countryCode) {
        GatewayApi.setHomeLocation(userId, gatewayId, regionId, countryCode, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (home != null) {
                    // Only the region id is cached; the country code sent with it is not stored on
                    // the Home.
                    home.setRegion_id(regionId);
                }
                view.onLocationSaved();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onLocationError(code, isTimeout);
            }
        });
    }

    /** The regions above regionId (its own entry included) give its name. */
    public void queryRegionName(int userId, String countryCode, String regionId) {
        // regionId is passed back with the list so the activity can match the answer to the region
        // it asked about.
        RegionLists.upper(userId, countryCode, regionId, new RegionLists.Result() {
            @Override
            public void onRegions(List<Region> regions) {
                view.onRegionNameLoaded(regionId, regions);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRegionNameError(code, isTimeout);
            }
        });
    }

    /** Regions under regionId: a non-empty list means the region is not yet a final one. */
    public void queryRegionList(int userId, String countryCode, String regionId) {
        // An empty list also arrives when the answer could not be parsed, since RegionLists turns
        // such answers into an empty list.
        RegionLists.sub(userId, countryCode, regionId, new RegionLists.Result() {
            @Override
            public void onRegions(List<Region> regions) {
                view.onRegionListLoaded(regionId, regions);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRegionListError(code, isTimeout);
            }
        });
    }
}
