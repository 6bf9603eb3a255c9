/*
 * Wraps CommonApi's upper and sub region requests so callers receive a parsed list of Region
 * instead of JSON. Both requests share one callback factory, so they parse answers and pass on
 * errors in the same way.
 */
package presenters;

import presenter.JsonResultCallback;

import com.calvetor.api.biz.CommonApi;
import com.calvetor.api.entity.Region;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Region look-ups shared by the home/region presenters: the chain of regions above a region
 * (its own entry included) and the regions under it, as lists of api.entity.Region.
 */
public final class RegionLists {
    public interface Result {
        void onRegions(List<Region> regions);

        void onError(int code, boolean isTimeout);
    }

    private RegionLists() {
    }

    public static void upper(int userId, String countryCode, String regionId, Result result) {
        CommonApi.getUpperRegions(userId, countryCode, regionId, callback(result));
    }

    public static void sub(int userId, String countryCode, String regionId, Result result) {
        CommonApi.getSubRegions(userId, countryCode, regionId, callback(result));
    }

    /**
     * onRegions never receives null. A body that Gson cannot parse throws a RuntimeException,
     * which is caught here, and that case, like a body parsed as null (such as "null"), becomes an
     * empty list. Transport and server errors go to onError instead.
     */
    private static JsonResultCallback callback(Result result) {
        return new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                List<Region> regions = null;
                try {
                    regions = new Gson().fromJson(json, new TypeToken<ArrayList<Region>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    regions = null;
                }
                result.onRegions(regions == null ? new ArrayList<>() : regions);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                result.onError(code, isTimeout);
            }
        };
    }
}
