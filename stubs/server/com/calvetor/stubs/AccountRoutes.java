/*
 * In-memory account routes for the test server: register adds them to a CloudServer, and seed
 * refills their static stores after each reset. Portraits, news, notification settings and
 * feedback live in static maps keyed by user id, and most routes first check the user id against
 * the request's token through server.user. Closing an account needs sms_checked, which only the
 * check route sets, and only after the SMS code route has stored sms_code on the user whose phone
 * matches.
 */
package com.calvetor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's paths for the Account area's jobs: the user centre (portrait, unread
 * news), the account (nickname, phone, WeChat unlink, closing with an SMS check and the usage
 * figures), news read states, the notification switches, and the feedback records with their images.
 * Page addresses by product code are served by MainRoutes' "product/instruction" from its
 * manuals map; this class adds the codes of its screens there.
 */
public class AccountRoutes {

    /** The SMS code does not match the one sent. */
    public static final int WRONG_CODE = 500003;
    /** A required value is missing. */
    public static final int MISSING_VALUE = 500005;
    /** The phone number is another account's. */
    public static final int PHONE_TAKEN = 500006;

    /** Portraits by id: {id, portrait_name, portrait (base64)}. */
    public static final Map<Integer, JsonObject> portraits = new HashMap<>();
    /** News of each user: [{news_id, read_status}]. */
    public static final Map<Integer, JsonArray> news = new HashMap<>();
    /** Notification settings of each user (the app's NotificationConfig). */
    public static final Map<Integer, JsonObject> notifications = new HashMap<>();
    /** Feedback records sent, by user: the app's feedback history items. */
    public static final Map<Integer, JsonArray> feedback = new HashMap<>();
    /** Feedback images uploaded: {id, image, suffix}. */
    public static final JsonArray feedbackImages = new JsonArray();
    /** Feedback categories (error types), each with its sub-problems (error codes). */
    public static final JsonArray errorTypes = new JsonArray();

    /** Adds this area's paths. */
    static void register(CloudServer server) {
        server.route("GET android/v1/user/portrait", call -> {
            server.user(call, call.intParam("user_id"));
            JsonObject portrait = portraits.get(call.intParam("portrait_id"));
            if (portrait == null) {
                throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such portrait");
            }
            return portrait;
        });
        server.route("PUT android/v1/user/portrait", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            String data = call.param("portrait_data");
            if (data == null || data.isEmpty()) {
                throw new CloudServer.ApiError(MISSING_VALUE, "portrait missing");
            }
            JsonObject portrait = new JsonObject();
            portrait.addProperty("id", portraits.size() + 1);
            portrait.addProperty("portrait_name", call.param("portrait_name"));
            portrait.addProperty("portrait", data);
            portraits.put(portraits.size() + 1, portrait);
            JsonObject onUser = portrait.deepCopy();
            onUser.remove("portrait");
            user.add("portrait", onUser);
            return onUser;
        });
        server.route("PUT android/v1/user/nickname", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            String nickname = call.param("nickname");
            if (nickname == null || nickname.trim().isEmpty()) {
                throw new CloudServer.ApiError(MISSING_VALUE, "nickname missing");
            }
            user.addProperty("nickname", nickname);
            return null;
        });
        // The account's new phone number, checked against the SMS code sent to it.
        server.route("PUT android/v1/user/phoneNum", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            for (JsonObject other : server.users.values()) {
                if (other != user && other.has("phone") && other.get("phone").getAsString().equals(call.param("new_phone_num"))) {
                    throw new CloudServer.ApiError(PHONE_TAKEN, "phone number registered");
                }
            }
            user.addProperty("phone", LoginRoutes.checkCode(call, "new_phone_num"));
            return null;
        });
        server.route("PUT android/v1/user/unbindingWeChat", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            user.remove("wx_open_id");
            user.remove("wx_union_id");
            return null;
        });
        // One route for every SMS code (login, phone binding, account closing): LoginRoutes keeps
        // the last code sent to each number, the number's account (if any) keeps it as sms_code.
        server.route("GET android/v1/user/login/verificationCodeByGraph", call -> {
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            LoginRoutes.sentCodes.put(call.param("phone_num"), code);
            for (JsonObject user : server.users.values()) {
                if (user.has("phone") && user.get("phone").getAsString().equals(call.param("phone_num"))) {
                    user.addProperty("sms_code", code);
                }
            }
            return null;
        });
        server.route("GET android/v1/user/verificationCode/check", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            if (!user.has("sms_code") || !user.get("sms_code").getAsString().equals(call.param("verification_code"))
                    || !user.get("phone").getAsString().equals(call.param("phone_num"))) {
                throw new CloudServer.ApiError(WRONG_CODE, "wrong verification code");
            }
            user.addProperty("sms_checked", true);
            return null;
        });
        server.route("GET android/v1/user/use/statistics", call -> {
            server.user(call, call.intParam("user_id"));
            return CloudServer.object("{add_time:1577836800000, energy_report_num:12, set_room_temp_num:40,"
                    + " set_sch_data_num:5, set_work_mode_num:9}");
        });
        server.route("DELETE android/v1/user/cancel", call -> {
            JsonObject user = server.user(call, call.intParam("user_id"));
            if (!user.has("sms_checked")) {
                throw new CloudServer.ApiError(WRONG_CODE, "phone not checked");
            }
            server.users.remove(call.intParam("user_id"));
            return null;
        });
        server.route("GET android/v1/news/read/status", call -> {
            server.user(call, call.intParam("user_id"));
            return news.computeIfAbsent(call.intParam("user_id"), id -> new JsonArray());
        });
        server.route("PUT android/v1/news/read/status", call -> {
            server.user(call, call.intParam("user_id"));
            for (JsonElement item : news.computeIfAbsent(call.intParam("user_id"), id -> new JsonArray())) {
                item.getAsJsonObject().addProperty("read_status", 1);
            }
            return null;
        });
        server.route("GET android/v1/error/type/list", call -> errorTypes);
        server.route("POST android/v1/after/sales/record/details/image", call -> {
            server.user(call, call.intParam("user_id"));
            JsonObject image = new JsonObject();
            image.addProperty("app_after_sales_record_details_image_id", feedbackImages.size() + 1);
            image.addProperty("image", call.param("image"));
            image.addProperty("suffix", call.param("suffix"));
            feedbackImages.add(image);
            return image.get("app_after_sales_record_details_image_id");
        });
        server.route("POST android/v1/after/sales/record/details", call -> {
            server.user(call, call.intParam("user_id"));
            String description = call.param("description");
            if (description == null || description.trim().isEmpty()) {
                throw new CloudServer.ApiError(MISSING_VALUE, "description missing");
            }
            JsonArray records = feedback.computeIfAbsent(call.intParam("user_id"), id -> new JsonArray());
            JsonObject record = new JsonObject();
            record.addProperty("after_sales_record_details_id", records.size() + 1);
            record.addProperty("gateway_id", call.intParam("gateway_id"));
            record.addProperty("error_type_id", call.intParam("error_type_id"));
            record.addProperty("error_code_id", call.intParam("error_code_id"));
            record.addProperty("description", description);
            JsonArray images = new JsonArray();
            for (int i = 0; call.param("app_after_sales_record_details_image_id[" + i + "]") != null; i++) {
                images.add(call.intParam("app_after_sales_record_details_image_id[" + i + "]"));
            }
            record.add("image_ids", images);
            records.add(record);
            return null;
        });
        // The records as the history shows them: state 0 (waiting) until the test sets another,
        // their images with an address each.
        server.route("GET android/v1/after/sales/record/details/list", call -> {
            server.user(call, call.intParam("user_id"));
            JsonArray list = new JsonArray();
            for (JsonElement stored : feedback.getOrDefault(call.intParam("user_id"), new JsonArray())) {
                JsonObject record = stored.getAsJsonObject().deepCopy();
                for (String key : new String[]{"error_type_name", "error_code_name", "solution"}) {
                    if (!record.has(key)) {
                        record.addProperty(key, "");
                    }
                }
                if (!record.has("state")) {
                    record.addProperty("state", 0);
                }
                JsonArray images = new JsonArray();
                for (JsonElement id : record.has("image_ids") ? record.getAsJsonArray("image_ids") : new JsonArray()) {
                    JsonObject image = new JsonObject();
                    image.add("app_after_sales_record_details_image_id", id);
                    image.addProperty("image_url", "https://images.example.com/feedback/" + id.getAsInt() + ".jpg");
                    images.add(image);
                }
                record.add("app_after_sales_record_details_image_list", images);
                list.add(record);
            }
            return list;
        });
        server.route("PUT android/v1/after/sales/record/details/score", call -> {
            server.user(call, call.intParam("user_id"));
            for (JsonElement record : feedback.getOrDefault(call.intParam("user_id"), new JsonArray())) {
                JsonObject r = record.getAsJsonObject();
                if (r.get("after_sales_record_details_id").getAsInt() == call.intParam("after_sales_record_details_id")) {
                    JsonObject score = new JsonObject();
                    score.addProperty("after_sales_record_score_id", r.get("after_sales_record_details_id").getAsInt());
                    score.addProperty("after_sales_record_details_id", r.get("after_sales_record_details_id").getAsInt());
                    score.addProperty("score", call.intParam("score"));
                    score.addProperty("content", call.param("content"));
                    r.add("after_sales_record_score", score);
                    return null;
                }
            }
            throw new CloudServer.ApiError(CloudServer.NOT_FOUND, "no such feedback record");
        });
        server.route("GET android/v1/query/user/put/message", call -> {
            server.user(call, call.intParam("user_id"));
            return notifications.get(call.intParam("user_id"));
        });
        server.route("PUT android/v1/update/user/message/sms/put", call -> {
            server.user(call, call.intParam("user_id"));
            JsonObject config = notifications.get(call.intParam("user_id"));
            for (String key : new String[]{"push_message_switch", "push_sms_switch", "push_sign"}) {
                config.addProperty(key, call.intParam(key));
            }
            for (JsonElement info : config.getAsJsonArray("gateway_info_list")) {
                if (info.getAsJsonObject().get("boiler_id").getAsInt() == call.intParam("boiler_id")) {
                    info.getAsJsonObject().addProperty("user_sms_ctrl", call.intParam("user_sms_ctrl"));
                }
            }
            return null;
        });
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
        portraits.clear();
        news.clear();
        notifications.clear();
        feedback.clear();
        while (feedbackImages.size() > 0) {
            feedbackImages.remove(0);
        }
        while (errorTypes.size() > 0) {
            errorTypes.remove(0);
        }
        errorTypes.add(CloudServer.object("{error_type_id:1, error_type:1, error_type_name:'Heating', errorCodeList:[]}"));
        JsonArray userNews = new JsonArray();
        userNews.add(CloudServer.object("{news_id:1, read_status:0}"));
        userNews.add(CloudServer.object("{news_id:2, read_status:1}"));
        news.put(1, userNews);
        notifications.put(1, CloudServer.object("{user_id:1, push_message_switch:1, push_sms_switch:1, push_sign:87,"
                + " gateway_info_list:[{boiler_id:201, gateway_id:101, gateway_name:'Home', user_sms_ctrl:1}]}"));
        MainRoutes.manuals.put("0006", "https://news.example.com/list?lang=en");
        MainRoutes.manuals.put("0007", "https://faq.example.com/faq?lang=en");
        MainRoutes.manuals.put("0012", "https://manuals.example.com/boiler-c2.pdf");
        MainRoutes.manuals.put("0005", "https://manuals.example.com/multiroom?lang=en");
    }
}
