/*
 * Loads the center page with one get_center_info request and pushes the result to the attached
 * view. attachView must come first, since the request uses its activity and the response callback
 * calls its view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ViewContracts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The "my" tab: the HR account, its company and the adverts (get_center_info). */
public class CenterPresenter {

    private Activity activity;
    private ViewContracts.MyCenterView view;

    public void attachView(Activity activity, ViewContracts.MyCenterView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadUserInfo() {
        // Sends no extra parameters; the callback receives the raw response text.
        NetWorkRequestUtils.request(activity, "get_center_info", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // The view gets the full response even when it reports failure; the detail updates
                // follow only on success.
                view.onJsonResult(json);
                if (!json.optBoolean("success")) {
                    return;
                }
                // If data is missing, the next line throws and the catch ends the callback with no
                // update.
                JSONObject data = json.optJSONObject("data");
                // The flags are derived: a nonzero new_interview_msg_num means there are new
                // messages, and is_bind and hide_introduce_tips are true only for the string "1".
                view.updateUserInfo(data.optString("audit_status"), data.optInt("new_interview_msg_num") != 0,
                        data.optString("hr_name"), data.optString("hr_photo"), data.optString("company_name"),
                        data.optInt("info_percent"), "1".equals(data.optString("is_bind")),
                        "1".equals(data.optString("hide_introduce_tips")));
                JSONArray adverts = data.optJSONArray("advert_list");
                List<String> images = new ArrayList<>();
                List<String> links = new ArrayList<>();
                // A missing advert_list gives two empty lists; an image and a link at the same
                // index belong to one advert.
                for (int i = 0; adverts != null && i < adverts.length(); i++) {
                    images.add(adverts.optJSONObject(i).optString("img"));
                    links.add(adverts.optJSONObject(i).optString("link"));
                }
                view.showAdverts(images, links);
            } catch (Exception e) {
                // The exception is dropped, and the view gets no further call.
                e.getLocalizedMessage();
            }
        });
    }
}
