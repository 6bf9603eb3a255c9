/*
 * Sends a scanned serial number to ManifoldApi to pair it with a gateway.
 * ScanPairManifoldNewActivity is told when pairing succeeds, or given the code and flag when it
 * fails.
 */
package presenter;

import com.calvetor.api.biz.ManifoldApi;
import com.calvetor.ciaowarm.activity.settings.ScanPairManifoldNewActivity;

/**
 * Pairs a scanned manifold with the gateway.
 */
public class ManifoldPairApi {
    private final ScanPairManifoldNewActivity view;

    public ManifoldPairApi(ScanPairManifoldNewActivity view) {
        this.view = view;
    }

    public void pairManifold(int userId, int gatewayId, String sn) {
        ManifoldApi.pairManifold(userId, gatewayId, sn, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The answer body is ignored, and only the fact of success reaches the view.
                view.showPairTip();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.postError(code, flag);
            }
        });
    }
}
