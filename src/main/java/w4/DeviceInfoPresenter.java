/*
 * Handles the two requests of the home info screen shown after a gateway is bound. loadHomeInfo
 * only tells the screen whether the request succeeded and does not read the response body.
 * submitDeviceInfo writes the saved values into the Home given at construction once the server
 * accepts them. Both need a Home whose gateway is set.
 */
package w4;

import com.calvetor.api.biz.GatewayApi;
import com.calvetor.ciaowarm.activity.loginRegister.EnterDeviceInfoActivity;
import com.calvetor.model.Home;

import presenter.JsonResultCallback;

/**
 * Requests of the first-time home info screen after a gateway is bound.
 */
public class DeviceInfoPresenter {
    private final EnterDeviceInfoActivity view;
    /**
     * Used by submitDeviceInfo; loadHomeInfo works on its own home argument instead.
     */
    private final Home home;

    public DeviceInfoPresenter(EnterDeviceInfoActivity view, Home home) {
        this.view = view;
        this.home = home;
    }

    public void loadHomeInfo(int userId, Home home) {
        GatewayApi.getHomeInfo(userId, home.getGateway().getGateway_id(), new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onRequestDone();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestError(code, flag);
            }
        });
    }

    /** Saves name, area, type and region, keeps them on the home, then opens the main screen. */
    public void submitDeviceInfo(int userId, int gatewayId, String name, int area, int homeTypeIndex, String regionId, String countryCode) {
        GatewayApi.setHomeInfo(userId, gatewayId, name, area, homeTypeIndex, regionId, countryCode, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Local fields change only after the server accepts the save, so a failed save
                // leaves the Home as it was. countryCode is sent but not stored.
                home.getGateway().setName(name);
                home.setHome_area(area);
                home.setHome_type(homeTypeIndex);
                home.setRegion_id(regionId);
                view.navigateToMainControl();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onErrorResult(code, flag);
            }
        });
    }
}
