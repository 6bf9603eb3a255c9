package y4;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * JSON text to and from objects, with Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /** Parses a JSON object text; throws on text that is not a JSON object (callers catch). */
    public static JsonObject toJsonObject(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
