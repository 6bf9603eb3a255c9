/*
 * Asks the server to pair a boiler, identified by a scanned serial number, with a gateway. The
 * outcome goes back to the scanning activity: a pairing tip on success, or the error code and
 * flag.
 */
package w4;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.GatewayApi;
import com.calvetor.ciaowarm.activity.alarm.ScanSNPairBoilerNewActivity;

/**
 * Pairs a scanned boiler serial number with a gateway.
 */
public class BoilerBindingClient {
    private final ScanSNPairBoilerNewActivity view;

    public BoilerBindingClient(ScanSNPairBoilerNewActivity view) {
        this.view = view;
    }

    public void bindBoiler(int userId, int gatewayId, String sn) {
        GatewayApi.pairBoiler(userId, gatewayId, sn, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.postError(code, flag);
            }

            @Override
            public void onOk(String response) {
                view.showPairTip();
            }
        });
    }
}
