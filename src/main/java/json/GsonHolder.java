package json;

import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.Gson;

/**
 * One shared Gson, with the model's date handling.
 */
public class GsonHolder {

    private static Gson gson;

    public static synchronized Gson gson() {
        if (gson == null) {
            gson = GsonBuilderUtil.create();
        }
        return gson;
    }
}
