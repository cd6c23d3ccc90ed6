/*
 * Loads the areas of the city saved in AppPreferences and lists them under a 不限 row, one inflated
 * option each. Each row carries its own ready-built result list, so a tap only returns that list
 * and closes. The page state goes to 1 before the request, to 2 once the rows are added, and to 3
 * with a message on failure.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home area filter: the areas of the saved city, asked of get_expect_area the way
 * CommonCodeMultiSelectActivity asks it (parentcode: the city code). A tap answers
 * "selectedAddressAndMetroData" as [city code, city name, area name, area code, "1" (an area, not
 * a metro line)]; 不限 answers an empty list, which clears the filter. The row of the area started
 * with (index 3 of the same extra) is marked.
 */
public class HomePageSelectAddressActivity extends BaseActivity {

    private LinearLayout options;
    private String selectedCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_select);
        initTitleBar();
        initLoadingView();
        setTitleText("地区");
        options = findView(R.id.ll_options);
        // The code of the area the caller had chosen sits at index 3 of its list, and it decides
        // which row is marked.
        selectedCode = CommonUtils.getListItem(getIntent().getStringArrayListExtra("selectedAddressAndMetroData"), 3);
        String cityCode = AppPreferences.getHistoryLocationCityCode();
        String cityName = AppPreferences.getHistoryLocationCityName();
        setPageState(1);
        // The city code is appended to the endpoint string itself.
        NetWorkRequest.request(this, "get_expect_area&parentcode=" + cityCode, null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // On an unsuccessful answer no rows are added, not even 不限, and the server's msg
                // is shown.
                if (!json.optBoolean("success")) {
                    setPageStateWithMessage(3, json.optString("msg"));
                    return;
                }
                // 不限 is added first and is marked only when selectedCode equals the empty string;
                // its result list is empty.
                addOption("不限", "", new ArrayList<>());
                JSONArray areas = json.optJSONArray("data");
                for (int i = 0; areas != null && i < areas.length(); i++) {
                    String name = areas.optJSONObject(i).optString("name");
                    String code = areas.optJSONObject(i).optString("code");
                    // Index 4 is the literal "1" and index 3 is the area code, the same slot this
                    // screen reads back as selectedCode.
                    addOption(name, code, new ArrayList<>(Arrays.asList(cityCode, cityName, name, code, "1")));
                }
                setPageState(2);
            } catch (JSONException e) {
                setPageStateWithMessage(3, "对不起，没找到您要的信息！");
            }
        });
    }

    private void addOption(String name, String code, ArrayList<String> result) {
        TextView option = (TextView) getLayoutInflater().inflate(R.layout.item_popup_option, options, false);
        option.setText(name);
        option.setSelected(code.equals(selectedCode));
        option.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedAddressAndMetroData", result));
            finish();
        });
        options.addView(option);
    }
}
