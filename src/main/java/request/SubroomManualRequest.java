/*
 * Asks ProductApi for the latest manual of a product code. It hands the address to the
 * MultiRoomSysManualActivity, or passes the error code and flag to the activity's onRequestError.
 */
package request;

import com.calvetor.api.biz.ProductApi;
import com.calvetor.ciaowarm.activity.settings.MultiRoomSysManualActivity;

import presenter.ProductUrlCallback;

/**
 * Address of the multi-room system manual (product code "0005").
 */
public class SubroomManualRequest {
    private final MultiRoomSysManualActivity view;

    public SubroomManualRequest(MultiRoomSysManualActivity view) {
        this.view = view;
    }

    public void requestManual(int userId, String productCode) {
        ProductApi.getLatestManual(userId, productCode, new ProductUrlCallback() {
            @Override
            public void onUrl(String url) {
                // A null address is dropped, so the screen gets neither a URL nor an error call.
                if (url != null) {
                    view.showUrl(url);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestError(code, flag);
            }
        });
    }
}
