/*
 * Requests the user's feedback records from FeedbackApi and parses them with the shared Gson into
 * a list for FeedbackHistoryActivity. Errors are passed on as a code and flag.
 */
package presenter;

import com.calvetor.api.biz.FeedbackApi;
import com.calvetor.ciaowarm.activity.settings.FeedbackHistoryActivity;
import com.calvetor.model.FeedbackHis;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import json.GsonHolder;

/**
 * Loads the user's feedback records.
 */
public class HistoryPresenter {
    private final FeedbackHistoryActivity view;

    public HistoryPresenter(FeedbackHistoryActivity view) {
        this.view = view;
    }

    public void getFeedbackHistory(int userId) {
        FeedbackApi.getFeedbackHis(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Malformed JSON and a null parse both become an empty list, so showHistory always
                // gets a list.
                ArrayList<FeedbackHis> list = null;
                try {
                    list = GsonHolder.gson().fromJson(json, new TypeToken<ArrayList<FeedbackHis>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    list = null;
                }
                view.showHistory(list == null ? new ArrayList<>() : list);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                // The flag is true when the request failed before reaching the server, as
                // JsonResultCallback sets it.
                view.onError(code, isTimeout);
            }
        });
    }
}
