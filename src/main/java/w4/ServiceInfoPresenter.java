/*
 * Fetches a gateway's dealer service information and the chain of regions above an address region,
 * parsing each JSON reply and passing it to ServiceInfoActivity. Each request reports its failures
 * through its own error method.
 */
package w4;

import android.text.TextUtils;

import com.calvetor.api.biz.CommonApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.activity.settings.ServiceInfoActivity;
import com.calvetor.model.AgencyServiceInfo;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import presenter.JsonResultCallback;

/**
 * The dealer ("agency") service information of a gateway and the region names of its address.
 */
public class ServiceInfoPresenter {
    private final ServiceInfoActivity view;

    public ServiceInfoPresenter(ServiceInfoActivity view) {
        this.view = view;
    }

    public void getAgencyServiceInfo(int userId, int gatewayId) {
        GatewayApi.getAgencyServiceInfo(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Only a body starting with '{' is parsed. Otherwise nothing reaches the view, so
                // an empty answer leaves the screen as it was.
                AgencyServiceInfo info = TextUtils.isEmpty(json) || !json.trim().startsWith("{") ? null
                        : GsonBuilderUtil.create().fromJson(json, AgencyServiceInfo.class);
                if (info != null) {
                    view.onServiceInfoLoaded(info);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onServiceInfoError(code, flag);
            }
        });
    }

    /** The region and its upper levels; the screen joins their names by level. */
    public void getRegions(int userId, String areaCode, String regionId) {
        CommonApi.getUpperRegions(userId, areaCode, regionId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Only a JSON array is parsed, and other bodies give null. Unlike the service
                // info, that null is still handed to the view, and the first argument is always
                // null here.
                List<Region> regions = TextUtils.isEmpty(json) || !json.trim().startsWith("[") ? null
                        : GsonBuilderUtil.create().fromJson(json, new TypeToken<List<Region>>() {}.getType());
                view.onRegionsLoaded(null, regions);
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRegionError(code, flag);
            }
        });
    }
}
