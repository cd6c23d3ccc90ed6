/*
 * Locates the device's city and shows its name. A tap on that name is accepted only after a
 * successful fix; it saves the city's code and name in AppPreferences and closes with RESULT_OK
 * but no data, so the caller must read the new city from the preferences.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.HomePageLocationUtils;
import com.app.huibo.utils.JobFlagUtils;

/**
 * City choice: offers the city of the last position fix; tapping it saves it as the city and
 * answers RESULT_OK.
 */
public class CityLocationActivity extends BaseActivity {

    private String cityCode = "";
    private String cityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_location);
        initTitleBar();
        TextView cityView = findView(R.id.tv_locatedCity);
        cityView.setOnClickListener(v -> {
            // cityCode stays empty until the locate callback succeeds and is reset to empty on
            // failure, so taps before a fix or after a failed one do nothing.
            if (TextUtils.isEmpty(cityCode)) {
                return;
            }
            AppPreferences.setHistoryLocationCityCode(cityCode);
            AppPreferences.setHistoryLocationCityName(cityName);
            setResult(RESULT_OK);
            finish();
        });
        new HomePageLocationUtils(this).locateCity(JobFlagUtils.getValue("3"), (success, code, name) -> {
            cityCode = success ? code : "";
            cityName = name;
            cityView.setText(success ? name : getString(R.string.home_locate_failed));
        });
    }
}
