package presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.biz.NewsApi;
import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.settings.UserCenterActivity;
import com.calvetor.model.Home;
import com.calvetor.model.OptionHis;
import com.calvetor.model.Portrait;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import utils.AvatarFileUtils;

/**
 * Requests of the user centre: the user record, the portrait, the sub-users and operation records
 * of the home, the unread news count and the DHW preheat duration set from the home card.
 */
public class UserPresenter {
    private final UserCenterActivity view;

    public UserPresenter(UserCenterActivity view) {
        this.view = view;
    }

    private static User user() {
        return MainApplication.getInstance().getUser();
    }

    private static Home findHome(int gatewayId) {
        if (user() == null || user().getHomeList() == null) {
            return null;
        }
        for (Home home : user().getHomeList()) {
            if (home.getGateway() != null && home.getGateway().getGateway_id() == gatewayId) {
                return home;
            }
        }
        return null;
    }

    /** Refreshes nickname, phone, portrait and WeChat link of the logged-in user. */
    public void queryUserInfo(int userId) {
        view.onLoadStarted();
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                User fresh = GsonBuilderUtil.create().fromJson(json, User.class);
                User current = user();
                if (fresh != null && current != null) {
                    current.setNickname(fresh.getNickname());
                    current.setPhone(fresh.getPhone());
                    current.setPortrait(fresh.getPortrait());
                    current.setWx_open_id(fresh.getWx_open_id());
                    current.setWx_union_id(fresh.getWx_union_id());
                }
                view.onLoadFinished();
                view.onHomeDataRefreshed();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onLoadFinished();
                view.onRequestError(code, flag);
            }
        });
    }

    /** Number of unread news for the red point. */
    public void queryUserMessages(int userId) {
        NewsApi.getReadStates(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.updateRedPoint(countUnread(json));
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onQueryError(code, flag);
            }
        });
    }

    /** A number, or a list / object whose entries carry a 0 read state, gives the unread count. */
    static int countUnread(String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonPrimitive()) {
                return element.getAsInt();
            }
            int unread = 0;
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    unread += isUnread(item) ? 1 : 0;
                }
            } else if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        JsonArray array = entry.getValue().getAsJsonArray();
                        for (JsonElement item : array) {
                            unread += isUnread(item) ? 1 : 0;
                        }
                    } else if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()) {
                        unread += isUnread(entry.getValue()) ? 1 : 0;
                    }
                }
            }
            return unread;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isUnread(JsonElement item) {
        if (item.isJsonPrimitive()) {
            return item.getAsInt() == 0;
        }
        if (item.isJsonObject()) {
            JsonObject object = item.getAsJsonObject();
            for (String key : new String[]{"read_status", "read_state", "status", "read"}) {
                if (object.has(key) && object.get(key).isJsonPrimitive()) {
                    return object.get(key).getAsInt() == 0;
                }
            }
        }
        return false;
    }

    /** Downloads the portrait into the user's portrait file, then reloads it. */
    public void downloadPortrait(int userId, int portraitId) {
        UserApi.getPortrait(userId, portraitId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                Portrait portrait = GsonBuilderUtil.create().fromJson(json, Portrait.class);
                if (portrait == null || TextUtils.isEmpty(portrait.getPortrait())) {
                    view.onPortraitCancelled();
                    return;
                }
                try {
                    byte[] bytes = Base64.decode(portrait.getPortrait(), Base64.DEFAULT);
                    writeFile(AvatarFileUtils.getPortraitFile(view, "" + userId), bytes);
                    view.reloadPortrait();
                } catch (IllegalArgumentException | IOException e) {
                    view.onPortraitCancelled();
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onRequestError(code, flag);
            }
        });
    }

    /** Uploads the (already compressed) portrait as base64 JPEG and keeps it as the local file. */
    public void uploadPortrait(int userId, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] bytes = out.toByteArray();
        final String name = userId + "_" + System.currentTimeMillis() + ".jpg";
        UserApi.setPortrait(userId, Base64.encodeToString(bytes, Base64.NO_WRAP), name, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                try {
                    writeFile(AvatarFileUtils.getPortraitFile(view, "" + userId), bytes);
                } catch (IOException e) {
                    // the picture on screen stays; it is downloaded again next time
                }
                if (!TextUtils.isEmpty(json) && json.trim().startsWith("{")) {
                    Portrait portrait = GsonBuilderUtil.create().fromJson(json, Portrait.class);
                    if (portrait != null && user() != null) {
                        user().setPortrait(portrait);
                    }
                }
                view.onRefreshFinished();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onUploadError(code, flag);
            }
        });
    }

    public void querySubUsers(int userId, int gatewayId) {
        GatewayApi.getSubUsers(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                List<User> subUsers = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<User>>() {}.getType());
                Home home = findHome(gatewayId);
                if (home != null && subUsers != null) {
                    home.setSubUsers(subUsers);
                    view.loadSubUsers();
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onQueryError(code, flag);
            }
        });
    }

    /** Gateway record of the home; the home card is redrawn from it. */
    public void queryGatewayInfo(int userId, int gatewayId) {
        GatewayApi.getGatewayData(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onRequestStart();
                view.onRefreshFinished();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onQueryError(code, flag);
            }
        });
    }

    /** Operation records of the main user (first page), kept on the user. */
    public void queryGatewayRecords(int userId, int gatewayId, int index, int length) {
        GatewayApi.getMainUserOptionHis(userId, gatewayId, index, length, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                List<OptionHis> list = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<OptionHis>>() {}.getType());
                if (list != null && user() != null) {
                    user().setOptionHisList(list);
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onQueryError(code, flag);
            }
        });
    }

    /** Operation records of one sub-user, kept on that sub-user. */
    public void querySubUserRecords(int userId, int gatewayId, int subUserId, int index, int length) {
        GatewayApi.getSubUserOptionHis(userId, gatewayId, subUserId, index, length, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                List<OptionHis> list = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<OptionHis>>() {}.getType());
                Home home = findHome(gatewayId);
                if (list != null && home != null && home.getSubUsers() != null) {
                    for (User subUser : home.getSubUsers()) {
                        if (subUser.getId() == subUserId) {
                            subUser.setOptionHisList(list);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onQueryError(code, flag);
            }
        });
    }

    /** DHW preheat duration (seconds) chosen on the home card. */
    public void setBoilerMode(int userId, int gatewayId, int boilerId, int duration) {
        BoilerApi.setDHWPreheatDuration(userId, gatewayId, boilerId, duration, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onRefreshFinished();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onOperationError(code, flag);
            }
        });
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
