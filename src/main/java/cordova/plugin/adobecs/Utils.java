/*
 * Converts between Android Bundles and string-keyed maps, so that push extras can be carried as
 * plain string pairs.
 */
package cordova.plugin.adobecs;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Every non-null value is kept in its string form.
     */
    public static Map<String, String> BundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        // A null bundle gives an empty map rather than null, so callers can iterate or log the
        // result directly.
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Every entry becomes a string extra, so a value read through BundleToMap as the int 7 comes
     * back as the string "7"; map must not be null.
     */
    public static Bundle MapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
