/*
 * Sends a new manifold name through ManifoldApi.setName. On success it calls saveManifoldName so
 * the activity can apply the name to its own model. On failure the error code and timeout flag go
 * to onRequestError.
 */
package presenters;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.ManifoldApi;
import com.calvetor.ciaowarm.activity.settings.EditManifoldNameActivity;

/**
 * Renames a manifold; the screen updates its model itself on success.
 */
public class ManifoldPresenter2 {
    private final EditManifoldNameActivity view;

    public ManifoldPresenter2(EditManifoldNameActivity view) {
        this.view = view;
    }

    public void updateManifoldName(int userId, int gatewayId, int manifoldId, String name) {
        ManifoldApi.setName(userId, gatewayId, manifoldId, name, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The response body is ignored; only success matters here.
                view.saveManifoldName();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onRequestError(code, isTimeout);
            }
        });
    }
}
