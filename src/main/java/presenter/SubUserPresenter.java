/*
 * Runs the family-account requests of one home through GatewayApi and CommonApi and writes each
 * answer into the shared Home, its gateway, its sub-users or the logged-in user. The screen is
 * then told to re-read that model. Each error goes to its own view callback together with the code
 * and flag. findRegion is static and parses region lists for queryRegion, but it can also be
 * called on its own.
 */
package presenter;

import android.text.TextUtils;

import com.calvetor.api.biz.CommonApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.settings.MultiUserListActivity;
import com.calvetor.model.Apply;
import com.calvetor.model.Home;
import com.calvetor.model.OptionHis;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Family accounts of one home: sub-users, join requests, operation records and the region names
 * that home-city records show. Results are stored on the home and its users, then the screen
 * re-reads them.
 */
public class SubUserPresenter {
    private final MultiUserListActivity view;
    private final Home home;

    public SubUserPresenter(MultiUserListActivity view, Home home) {
        this.view = view;
        this.home = home;
    }

    public void querySubUsers(int userId, int gatewayId) {
        GatewayApi.getSubUsers(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Gson gives null for an empty or "null" body, so the cached list is kept as it
                // was. The view is refreshed in either case.
                List<User> subUsers = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<User>>() {}.getType());
                if (subUsers != null) {
                    home.setSubUsers(subUsers);
                }
                view.loadSubUsers();
                view.onRefreshDone();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSubUserQueryFailed(code, flag);
            }
        });
    }

    public void deleteSubUser(int userId, int gatewayId, int subUserId) {
        GatewayApi.deleteSubUser(userId, gatewayId, subUserId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                if (home.getSubUsers() != null) {
                    // Walking backwards keeps the indices valid while removing. Every entry with
                    // that id is removed, not just the first.
                    for (int i = home.getSubUsers().size() - 1; i >= 0; i--) {
                        if (home.getSubUsers().get(i).getId() == subUserId) {
                            home.getSubUsers().remove(i);
                        }
                    }
                }
                view.refreshSubUserList();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onDeleteUserFailed(code, flag);
            }
        });
    }

    /** Accepts (status 1) or refuses (other values) the join request of the user. */
    public void requestUserStatus(int subUserId, int status) {
        // Takes the ids from the logged-in user and this presenter's home rather than from
        // parameters. The numeric status becomes a boolean, so 1 gives true and 2 gives false.
        GatewayApi.agreeJoinHome(MainApplication.getInstance().getUser().getId(), home.getGateway().getGateway_id(), subUserId, status == 1, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onHomeUpdated();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onStatusUpdateFailed(code, flag);
            }
        });
    }

    public void queryApplies(int userId, int gatewayId) {
        GatewayApi.getApplyList(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                List<Apply> applies = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<Apply>>() {}.getType());
                if (applies != null) {
                    // Join requests are stored on the gateway, not on the home, and
                    // updateNotifyBadge reads them from there.
                    home.getGateway().setApplies(applies);
                }
                view.updateNotifyBadge();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSubUserCallFailed(code, flag);
            }
        });
    }

    /** Operation records of the main user, kept on the logged-in user. */
    public void queryOptionHis(int userId, int gatewayId, int index, int length) {
        GatewayApi.getMainUserOptionHis(userId, gatewayId, index, length, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                List<OptionHis> list = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<OptionHis>>() {}.getType());
                if (list != null) {
                    // Main-user records replace the list on the logged-in user, not on any entry
                    // of the home.
                    MainApplication.getInstance().getUser().setOptionHisList(list);
                }
                view.showLatestOption();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onOptionFailed(code, flag);
            }
        });
    }

    /** Operation records of one sub-user, kept on that sub-user. */
    public void querySubUserOptionHis(int userId, int gatewayId, int subUserId, int index, int length) {
        GatewayApi.getSubUserOptionHis(userId, gatewayId, subUserId, index, length, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                List<OptionHis> list = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<OptionHis>>() {}.getType());
                if (list != null && home.getSubUsers() != null) {
                    // Every sub-user with a matching id gets the same list. With no sub-users
                    // loaded the records are dropped, but the adapter is still refreshed.
                    for (User subUser : home.getSubUsers()) {
                        if (subUser.getId() == subUserId) {
                            subUser.setOptionHisList(list);
                        }
                    }
                }
                view.refreshAdapter();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onLoadFailed(code, flag);
            }
        });
    }

    /** Name of the region of a home-city record, for the user with id forUserId. */
    public void queryRegion(int userId, String areaCode, String regionId, int forUserId) {
        CommonApi.getUpperRegions(userId, areaCode, regionId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                Region region = findRegion(json, regionId);
                // A null region, from an empty or non-array answer, means no callback at all,
                // neither an update nor an error.
                if (region != null) {
                    view.updateRegion(region, forUserId);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRegionFailed(code, flag);
            }
        });
    }

    /**
     * The region with the given id in a list of regions (upper levels included), else the deepest
     * level; null for an empty answer.
     */
    public static Region findRegion(String json, String regionId) {
        // Anything that is not a JSON array is rejected before parsing, for example an empty body
        // or an object.
        if (TextUtils.isEmpty(json) || !json.trim().startsWith("[")) {
            return null;
        }
        List<Region> regions = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<Region>>() {}.getType());
        if (regions == null || regions.isEmpty()) {
            return null;
        }
        // The first entry is the fallback. A later entry replaces it only with a strictly higher
        // level, so on equal levels the earlier one stays.
        Region deepest = regions.get(0);
        for (Region region : regions) {
            // An exact id match returns at once. For example, with [{id "A", level 1}, {id "B",
            // level 2}], an id of "A" gives A, and an id of "C" gives B as the deepest.
            if (region.getId() != null && region.getId().equals(regionId)) {
                return region;
            }
            if (region.getLevel() > deepest.getLevel()) {
                deepest = region;
            }
        }
        return deepest;
    }
}
