/*
 * Sends manifold commands for the manifold settings screen and, on success, mirrors the result
 * into the cached gateway model before telling the view. findManifold resolves a manifold id
 * against the gateway's manifold list and falls back to the manifold passed at construction. Both
 * commands therefore update whichever object matches the id in the command. Each command reports
 * failures through different view methods.
 */
package w4;

import com.calvetor.api.biz.ManifoldApi;
import com.calvetor.ciaowarm.activity.settings.ManifoldSettingsActivity;
import com.calvetor.model.Gateway;
import com.calvetor.model.Manifold;

import presenter.JsonResultCallback;

/**
 * Manifold commands: automatic valve control and unpairing. The manifold the command names (looked
 * up in the gateway) takes the new value, not necessarily the one the controller was built with.
 */
public class ManifoldController {
    private final ManifoldSettingsActivity view;
    private final Gateway gateway;
    private final Manifold manifold;

    public ManifoldController(ManifoldSettingsActivity view, Gateway gateway, Manifold manifold) {
        this.view = view;
        this.gateway = gateway;
        this.manifold = manifold;
    }

    /**
     * Linear search by id where the first match wins. It falls back to the constructor's manifold
     * when the gateway or its list is null or no id matches, and that fallback can itself be null.
     */
    private Manifold findManifold(int manifoldId) {
        if (gateway != null && gateway.getManifolds() != null) {
            for (Manifold m : gateway.getManifolds()) {
                if (m.getManifold_id() == manifoldId) {
                    return m;
                }
            }
        }
        return manifold;
    }

    public void setAutoCtrl(int userId, int gatewayId, final int manifoldId, final boolean enable) {
        ManifoldApi.setAutoCtrlValves(userId, gatewayId, manifoldId, enable, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                Manifold target = findManifold(manifoldId);
                if (target != null) {
                    target.setAutoCtrlValves(enable);
                }
                view.onAutoCtrlUpdated();
            }

            @Override
            public void onError(int code, boolean flag) {
                // onAutoCtrlUpdated also runs on failure, before the error is reported, so the
                // screen redraws from a model that was left unchanged.
                view.onAutoCtrlUpdated();
                view.onCommandFailed(code, flag);
            }
        });
    }

    public void unpairManifold(int userId, int gatewayId, final int manifoldId) {
        ManifoldApi.unpairManifold(userId, gatewayId, manifoldId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Removal is by object, not by id. When the id has no match, the fallback manifold
                // is removed if the list holds it; otherwise List.remove changes nothing.
                if (gateway != null && gateway.getManifolds() != null) {
                    Manifold target = findManifold(manifoldId);
                    gateway.getManifolds().remove(target);
                }
                view.closeScreen();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestFailed(code, flag);
            }
        });
    }
}
