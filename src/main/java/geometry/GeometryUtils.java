package geometry;

import org.json.JSONException;
import org.json.JSONObject;

public class GeometryUtils {
    public static JSONObject createRect(int left, int top, int width, int height) {
        JSONObject rect = new JSONObject();
        try {
            rect.put("x", left).put("y", top).put("width", width).put("height", height);
        } catch (JSONException ignored) {
            // put with a non-null key and an int value does not throw
        }
        return rect;
    }
}
