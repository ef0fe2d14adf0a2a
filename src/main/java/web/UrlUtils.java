/*
 * Builds page addresses against the server base URL stored in a string resource, and reads the
 * face-check app id from resources.
 */
package web;

import android.text.TextUtils;

import com.example.moliao.R;

import common.ResUtil;
import okhttp3.HttpUrl;

public class UrlUtils {

    /**
     * The address to load: a full http(s) URL as it is, a path joined to the server's base URL,
     * "" when there is none.
     */
    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // OkHttp resolves the link against the base: a full http(s) address replaces the base; a
        // path starting with a slash replaces the base's whole path; any other path replaces what
        // follows the base's last slash. When no http(s) address results, resolve gives null,
        // returned as "".
        HttpUrl page = HttpUrl.get(ResUtil.getString(R.string.aml_base_url)).resolve(url);
        return page == null ? "" : page.toString();
    }

    /** The app's server. */
    public static String getBaseUrl() {
        return ResUtil.getString(R.string.aml_base_url);
    }

    /** The app's id at the face-check service. */
    public static String getAppId() {
        return ResUtil.getString(R.string.aml_face_app_id);
    }
}
