/*
 * Loads pages of operation history for either the logged-in user or one sub-user of the home, and
 * stores them on that User object, which the activity then reads. Both fetches share PageCallback,
 * which remembers the target user and the page index. Index 0 replaces the list and calls
 * loadOptionHisList; any later index appends and calls reloadOptionHisList. getRegion resolves a
 * region for one record and hands it back with that record's list position.
 */
package w4;

import com.calvetor.api.biz.CommonApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.settings.UserCtrlHisActivity;
import com.calvetor.model.Home;
import com.calvetor.model.OptionHis;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import presenter.JsonResultCallback;
import presenter.SubUserPresenter;

/**
 * Operation records of one account, page by page: the first page replaces the user's list, later
 * pages are appended to it.
 */
public class OptionHisPresenter {
    private final UserCtrlHisActivity view;
    private final Home home;

    public OptionHisPresenter(UserCtrlHisActivity view, Home home) {
        this.view = view;
        this.home = home;
    }

    public void getMainUserOptionHis(int userId, int gatewayId, int index, int length) {
        GatewayApi.getMainUserOptionHis(userId, gatewayId, index, length, new PageCallback(MainApplication.getInstance().getUser(), index));
    }

    public void getSubUserOptionHis(int userId, int gatewayId, int subUserId, int index, int length) {
        // Scans every sub-user without stopping, so with duplicate ids the last match is used. It
        // stays null when none matches, in which case the page is still fetched but not stored.
        User subUser = null;
        if (home != null && home.getSubUsers() != null) {
            for (User u : home.getSubUsers()) {
                if (u.getId() == subUserId) {
                    subUser = u;
                }
            }
        }
        GatewayApi.getSubUserOptionHis(userId, gatewayId, subUserId, index, length, new PageCallback(subUser, index));
    }

    /** Region of the home-city record at listIndex. */
    public void getRegion(int userId, String areaCode, String regionId, int listIndex) {
        CommonApi.getUpperRegions(userId, areaCode, regionId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                Region region = SubUserPresenter.findRegion(json, regionId);
                if (region != null) {
                    view.addRegion(region, listIndex);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onNextPageError(code, flag);
            }
        });
    }

    private class PageCallback extends JsonResultCallback {
        private final User user;
        private final int index;

        PageCallback(User user, int index) {
            this.user = user;
            this.index = index;
        }

        @Override
        public void onOk(String json) {
            List<OptionHis> page = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<OptionHis>>() {}.getType());
            // A null parse result, such as from an empty body, becomes an empty page, so size()
            // below works and a first-page replace still clears the list.
            if (page == null) {
                page = new ArrayList<>();
            }
            // With no target user the page is dropped and the view gets no callback at all.
            if (user == null) {
                return;
            }
            // A missing list is handled like the first page, so appending never meets null.
            // Example: index 20 on a 20-item list with a full page of 20 grows it to 40.
            if (index == 0 || user.getOptionHisList() == null) {
                user.setOptionHisList(page);
                view.loadOptionHisList();
            } else {
                user.getOptionHisList().addAll(page);
                view.reloadOptionHisList();
            }
            // Reports the size of this page only, not the size of the whole stored list.
            view.onOptionHisRefreshed(page.size(), false);
        }

        @Override
        public void onError(int code, boolean flag) {
            if (index == 0) {
                view.onFirstPageError(code, flag);
            } else {
                view.onNextPageError(code, flag);
            }
        }
    }
}
