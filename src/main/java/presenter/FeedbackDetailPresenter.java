/*
 * Drives the feedback form through FeedbackApi, and each request reports back to
 * FeedbackDetailActivity. Error types are parsed with the shared Gson into a list. Images are
 * uploaded one at a time, and the slot index given by the caller comes back with the result. The
 * caller collects the returned image ids and passes them to submitFeedback, so uploads have to
 * finish before the feedback is sent.
 */
package presenter;

import android.graphics.Bitmap;
import android.util.Base64;

import com.calvetor.api.biz.FeedbackApi;
import com.calvetor.ciaowarm.activity.settings.FeedbackDetailActivity;
import com.calvetor.model.ErrorType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import json.GsonHolder;

/**
 * Feedback submission: loads the problem types, uploads each picked image (base64) and sends the
 * feedback with the uploaded image ids.
 */
public class FeedbackDetailPresenter {
    private final FeedbackDetailActivity view;

    public FeedbackDetailPresenter(FeedbackDetailActivity view) {
        this.view = view;
    }

    public void loadErrorTypes() {
        FeedbackApi.getErrorTypes(new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // A parse failure and a null result both end as an empty list, so the view never
                // gets null.
                ArrayList<ErrorType> types = null;
                try {
                    types = GsonHolder.gson().fromJson(json, new TypeToken<ArrayList<ErrorType>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    types = null;
                }
                view.onErrorTypesLoaded(types == null ? new ArrayList<>() : types);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                // A failed type request makes the view hide the sub-problem item, with the code
                // and the network flag from JsonResultCallback.
                view.hideSubProblemItem(code, isTimeout);
            }
        });
    }

    public void submitFeedback(int userId, int gatewayId, int errorType, int errorCodeId, String description, ArrayList<Integer> imageIds) {
        FeedbackApi.submitFeedback(userId, gatewayId, errorType, errorCodeId, description, imageIds, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onSubmitSuccess();
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.retryErrorPost(code, isTimeout);
            }
        });
    }

    /**
     * The answer carries the stored image's id (a number, or an object holding it).
     */
    public void uploadImage(int userId, Bitmap bitmap, String suffix, int index) {
        // The bitmap is compressed to JPEG at quality 90 and base64-encoded with NO_WRAP, so the
        // string has no line breaks inside it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        FeedbackApi.uploadFeedbackImg(userId, base64, suffix, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The callback keeps the bitmap and index it was given, so the view can match the
                // answer to the slot that started it even if several uploads overlap.
                view.onImageAdded(bitmap, imageId(json), index);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.removeImageAt(code, isTimeout, index);
            }
        });
    }

    /**
     * A bare number is read directly, so "7" gives 7. For an object, the keys are tried in the
     * listed order and the first one present wins: {"image_id":12} gives 12. An array, an object
     * without those keys, or text that cannot be parsed gives 0.
     */
    private static int imageId(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonPrimitive()) {
                return e.getAsInt();
            }
            JsonObject o = e.getAsJsonObject();
            for (String key : new String[]{"app_after_sales_record_details_image_id", "image_id", "id"}) {
                if (o.has(key)) {
                    return o.get(key).getAsInt();
                }
            }
        } catch (RuntimeException ignored) {
            // no id in the answer
        }
        return 0;
    }
}
