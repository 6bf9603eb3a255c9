/*
 * Drives the P42 boiler settings screen for a third-party boiler. Catalogue and brand responses
 * are parsed by the static helpers, which return an empty list or null for a body of the wrong
 * shape instead of handing it to Gson. The current brand and model are stored on the
 * P42Ext.Boiler, and the dealer info on the matching Gateway among the logged-in user's homes.
 * Setting a model triggers loadBoilerBrand so the stored brand is re-read from the gateway.
 */
package w4;

import android.text.TextUtils;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.settings.P42BoilerSettingsActivity;
import com.calvetor.model.AgencyServiceInfo;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.P42Ext;
import com.calvetor.model.TriPartBoiler;
import com.calvetor.model.TriPartBoilerPara;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import presenter.JsonResultCallback;

/**
 * Third-party boiler behind a P42 gateway: the boiler catalogue, the brand / model the gateway
 * reports, the dealer info, and the boiler parameters sent through the gateway (157 auto control,
 * 160 CH enable, 161 DHW enable, 162 CH setpoint, 163 DHW setpoint). Results are stored on the
 * P42Ext.Boiler / Gateway the screen re-reads.
 */
public class BoilerSettingsController {
    private final P42BoilerSettingsActivity view;
    private final P42Ext.Boiler boiler;

    public BoilerSettingsController(P42BoilerSettingsActivity view, P42Ext.Boiler boiler) {
        this.view = view;
        this.boiler = boiler;
    }

    /** The paras argument of GatewayApi.setTriPartBoilerParas: the list as JSON text. */
    public static String toJson(List<TriPartBoilerPara> paras) {
        return GsonBuilderUtil.create().toJson(paras);
    }

    public static List<TriPartBoiler> parseBoilers(String json) {
        List<TriPartBoiler> list = null;
        // Only a body that starts with '[' after trimming is parsed. An error object or an empty
        // body yields an empty list, so callers never get null.
        if (!TextUtils.isEmpty(json) && json.trim().startsWith("[")) {
            list = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<TriPartBoiler>>() {}.getType());
        }
        return list == null ? new ArrayList<>() : list;
    }

    public static TriPartBoiler parseBoiler(String json) {
        // Same guard for a single object: anything not starting with '{' gives null.
        if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) {
            return null;
        }
        return GsonBuilderUtil.create().fromJson(json, TriPartBoiler.class);
    }

    // ---- the P42 boiler settings screen

    public void loadTriPartBoilers(int userId) {
        BoilerApi.getTriPartBoilers(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onTriPartBoilersLoaded(parseBoilers(json));
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onBoilerBrandError(code, flag);
            }
        });
    }

    public void loadBoilerBrand(int userId, int gatewayId) {
        GatewayApi.getTriPartBoiler(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                TriPartBoiler triPartBoiler = parseBoiler(json);
                // A null result is stored too, clearing any brand the model held, and the screen
                // is told of the null.
                boiler.setTriPartBoiler(triPartBoiler);
                view.onTriPartBoilerChanged(triPartBoiler);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onBoilerBrandError(code, flag);
            }
        });
    }

    public void loadAgencyServiceInfo(int userId, int gatewayId) {
        GatewayApi.getAgencyServiceInfo(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // A body that is not an object is dropped, and no view method is called.
                if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) {
                    return;
                }
                AgencyServiceInfo info = GsonBuilderUtil.create().fromJson(json, AgencyServiceInfo.class);
                // The info is kept and shown only when the gateway is among the user's homes;
                // otherwise the screen hears nothing.
                Gateway gateway = findGateway(gatewayId);
                if (info != null && gateway != null) {
                    gateway.setAgencyServiceInfo(info);
                    view.onAgencyServiceInfoChanged(info);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                // the "my agency" entry just stays hidden
            }
        });
    }

    public void setBoilerParas(int userId, int gatewayId, List<TriPartBoilerPara> paras) {
        GatewayApi.setTriPartBoilerParas(userId, gatewayId, toJson(paras), new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // On success the screen is only told to refresh; the stored boiler is not updated
                // here.
                view.onDataRefreshed();
            }

            @Override
            public void onError(int code, boolean flag) {
                // The error method is chosen by the first parameter's key alone. A list starting
                // with key 162 goes to onChTargetError even if it holds other keys. Keys 160 and
                // 161, any other key, and an empty list (key 0) go to onBoilerModeError.
                int key = paras.isEmpty() ? 0 : paras.get(0).getOption_key();
                if (key == 157) {
                    view.onAutoCtrlError(code, flag);
                } else if (key == 162) {
                    view.onChTargetError(code, flag);
                } else if (key == 163) {
                    view.onDhwTargetError(code, flag);
                } else {
                    view.onBoilerModeError(code, flag);
                }
            }
        });
    }

    public void setBoilerModel(int userId, int gatewayId, int brandId, int modelId) {
        GatewayApi.setTriPartBoilerModel(userId, gatewayId, brandId, modelId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The brand is re-read after the change so the stored TriPartBoiler matches the
                // gateway. That request's result or error arrives separately through
                // loadBoilerBrand's callbacks.
                view.onSyncCompleted();
                loadBoilerBrand(userId, gatewayId);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onBoilerBrandError(code, flag);
            }
        });
    }

    /**
     * Searches the logged-in user's homes in order and returns the first gateway with this id.
     * Returns null when there is no user, no home list or no match.
     */
    static Gateway findGateway(int gatewayId) {
        if (MainApplication.getInstance().getUser() == null || MainApplication.getInstance().getUser().getHomeList() == null) {
            return null;
        }
        for (Home home : MainApplication.getInstance().getUser().getHomeList()) {
            if (home.getGateway() != null && home.getGateway().getGateway_id() == gatewayId) {
                return home.getGateway();
            }
        }
        return null;
    }
}
