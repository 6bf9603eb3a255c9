/*
 * Loads child regions for the picker through CommonApi. All request paths share one callback,
 * which parses the answer as a plain Region list, or as Russian rows turned into Region objects.
 * Both the parse and the display depend on level, so the same level has to be passed to the
 * request and to the view.
 */
package presenter;

import com.calvetor.api.biz.CommonApi;
import com.calvetor.api.entity.Region;
import com.calvetor.api.entity.RussianRegion;
import com.calvetor.api.okhttp.CallBackUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Loads the child regions of one region (level 1 = provinces, 2 = cities, 3 = districts) for the
 * region picker. Russia ("007") is asked through its own district / subject / name lists.
 */
public class RegionPresenter {
    private static final String RUSSIA = "007";

    private final RegionView view;

    public RegionPresenter(RegionView view) {
        this.view = view;
    }

    public void loadRegions(int userId, String countryCode, String regionId, int level, boolean selectedIfOnlyLv1) {
        // Both failure paths hide the shadow for this level with false and show no list, so the
        // view gets no error code.
        CallBackUtil callback = new CallBackUtil.CallBackJson() {
            @Override
            public void onFailure(Call call, Exception e) {
                view.hideShadow(level, false);
            }

            @Override
            public void onContentFailed(int code, String msg) {
                view.hideShadow(level, false);
            }

            @Override
            public void onContentSuccess(String response) {
                // For countries other than Russia, each Region keeps whatever level and final flag
                // the JSON holds. Russian rows have both set from level.
                List<Region> regions = RUSSIA.equals(countryCode) ? russianRegions(response, level) : regions(response);
                view.showRegionList(regionId, level, regions, selectedIfOnlyLv1);
            }
        };
        // Other countries use one endpoint for every level. Russia uses level 1 for districts,
        // level 2 for subjects under regionId, and any other level for named places.
        if (!RUSSIA.equals(countryCode)) {
            CommonApi.getSubRegions(userId, countryCode, regionId, callback);
        } else if (level == 1) {
            CommonApi.getRussianDistrict(userId, callback);
        } else if (level == 2) {
            CommonApi.getRussianSubject(userId, regionId, callback);
        } else {
            CommonApi.getRussianSubjectName(userId, regionId, callback);
        }
    }

    /**
     * Malformed JSON and a null result both give an empty list, so showRegionList never gets null.
     */
    private static List<Region> regions(String json) {
        try {
            List<Region> list = new Gson().fromJson(json, new TypeToken<List<Region>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The Russian lists hold either plain names or RussianRegion rows; a district or subject is
     * its own id, a named place carries its region id.
     */
    private static List<Region> russianRegions(String json, int level) {
        // Gson reads untyped rows as String or as a map. A map is written back to a tree and read
        // as RussianRegion.
        List<Region> result = new ArrayList<>();
        List<Object> rows;
        try {
            rows = new Gson().fromJson(json, new TypeToken<List<Object>>() {
            }.getType());
        } catch (RuntimeException e) {
            return result;
        }
        if (rows == null) {
            return result;
        }
        Gson gson = new Gson();
        for (Object row : rows) {
            Region region = new Region();
            region.setLevel(level);
            if (row instanceof String) {
                region.setName((String) row);
                region.setId((String) row);
            } else {
                RussianRegion russian = gson.fromJson(gson.toJsonTree(row), RussianRegion.class);
                // A level-2 row whose subject is X gets name X and id X. A level-3 row takes its
                // name from the row and its id from region_id.
                String name = level == 1 ? russian.getDistrict() : level == 2 ? russian.getSubject() : russian.getName();
                region.setName(name);
                region.setId(level == 3 ? russian.getRegion_id() : name);
            }
            // Only level 3 is marked final, so levels 1 and 2 lead the picker one level further.
            region.setFinalRegion(level == 3);
            result.add(region);
        }
        return result;
    }
}
