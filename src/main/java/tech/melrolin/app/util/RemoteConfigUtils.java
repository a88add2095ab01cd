package tech.melrolin.app.util;

import android.content.res.Resources;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Remote config values with the string resource of the same name as their fallback.
 */
public class RemoteConfigUtils {

    public static String getStringOrDefault(String key, Resources resources) {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        if (!value.isEmpty()) {
            return value;
        }
        int resId = resources.getIdentifier(key, "string", "tech.melrolin.app");
        return resId != 0 ? resources.getString(resId) : "";
    }
}
