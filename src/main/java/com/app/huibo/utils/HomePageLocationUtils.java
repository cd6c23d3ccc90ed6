/*
 * Resolves the city of a free-text address through one backend request. locateCity checks the
 * input, sends the address as the only parameter, and parses the reply in the NetWorkRequest
 * callback. Every path ends in exactly one CityCallback call: true with the code and name, or
 * false with empty strings.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.app.huibo.NetWorkRequest;

import org.json.JSONObject;

import java.util.HashMap;

/** Asks the backend (get_location_city) which city an address lies in. */
public class HomePageLocationUtils {

    public interface CityCallback {
        void onResult(boolean success, String cityCode, String cityName);
    }

    private final Activity activity;

    public HomePageLocationUtils(Activity activity) {
        this.activity = activity;
    }

    /** Without an address, or on a failed answer: (false, "", ""). */
    public void locateCity(String address, CityCallback callback) {
        // An empty or null address fails at once, without a request. In that case the callback
        // runs synchronously, on the caller's thread.
        if (TextUtils.isEmpty(address)) {
            callback.onResult(false, "", "");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("address", address);
        NetWorkRequest.request(activity, "get_location_city", params, result -> {
            try {
                // Unparseable reply text throws here. The exception is logged and control falls
                // through to the failure callback.
                JSONObject json = new JSONObject(result);
                JSONObject data = json.optJSONObject("data");
                // Both conditions must hold: "success" must be true and "data" must be an object.
                // A missing field reads as empty text.
                if (json.optBoolean("success") && data != null) {
                    callback.onResult(true, data.optString("city_code"), data.optString("city_name"));
                    // This return stops the failure call below, so a successful reply reports only
                    // once.
                    return;
                }
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
            callback.onResult(false, "", "");
        });
    }
}
