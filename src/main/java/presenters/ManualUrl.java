package presenters;

import com.calvetor.api.biz.ProductApi;
import com.google.gson.JsonObject;

import y4.JsonUtils;

/**
 * Product code to page URL: ProductApi.getLatestManual's instruction_url, shared by the
 * URL-fetch presenters of the settings screens.
 */
public final class ManualUrl {
    public interface Result {
        void onUrl(String url);

        void onError(int code, boolean isTimeout);
    }

    private ManualUrl() {
    }

    public static void request(int userId, String productCode, Result result) {
        ProductApi.getLatestManual(userId, productCode, new ViewCallback() {
            @Override
            public void onOk(String json) {
                String url = null;
                try {
                    JsonObject o = JsonUtils.toJsonObject(json);
                    if (o.has("instruction_url") && !o.get("instruction_url").isJsonNull()) {
                        url = o.get("instruction_url").getAsString();
                    }
                } catch (RuntimeException e) {
                    url = null;
                }
                result.onUrl(url);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                result.onError(code, isTimeout);
            }
        });
    }
}
