/*
 * Builds a list popup of a city's areas from a JSON raw resource and reports the tapped row to a
 * listener. The constructor reads the file and adds a whole-city row and one row per area through
 * addRow. It then marks the current choice with setSelectedArea, which can also be called later to
 * re-mark. Each row keeps its code as its view tag, and setSelectedArea compares against that tag.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.huibo.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Area choice from the raw file named areaFile: {"code","name","areas":[{"code","name"}]}. The
 * first row is the whole city. A tap reports [city code, city name, area name, area code]
 * (the city's own code for the whole city); the row whose code is selected[3] is marked.
 */
public class AreaPopupWindow extends PopupWindow {

    private final LinearLayout list;
    private OnAreaSelectedListener listener;

    public AreaPopupWindow(Activity activity, String areaFile, List<String> selected, String unused) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_area, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        list = getContentView().findViewById(R.id.ll_areaList);
        try {
            // The raw resource is looked up by name. An unknown name, an unreadable file or bad
            // JSON ends in the catch, leaving whatever rows were built so far.
            int res = activity.getResources().getIdentifier(areaFile, "raw", activity.getPackageName());
            InputStream in = activity.getResources().openRawResource(res);
            // The \A delimiter makes the Scanner return the whole stream as one token.
            JSONObject city = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            addRow(activity, city, city.optString("name"), city.optString("code"));
            JSONArray areas = city.optJSONArray("areas");
            for (int i = 0; areas != null && i < areas.length(); i++) {
                JSONObject area = areas.optJSONObject(i);
                addRow(activity, city, area.optString("name"), area.optString("code"));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        setSelectedArea(selected);
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedArea(List<String> selected) {
        // Index 3 is the area code in the list a tap reports, so a reported list can be passed
        // straight back. With fewer than four entries the code is empty, and only rows with an
        // empty code get marked.
        String code = selected != null && selected.size() > 3 ? selected.get(3) : "";
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setSelected(list.getChildAt(i).getTag().equals(code));
        }
    }

    private void addRow(Activity activity, JSONObject city, String name, String code) {
        TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_popup_option, list, false);
        row.setText(name);
        row.setTag(code);
        row.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // A fresh ArrayList is built on each tap, so the listener may keep or change it.
                listener.onAreaSelected(new ArrayList<>(Arrays.asList(
                        city.optString("code"), city.optString("name"), name, code)));
            }
        });
        list.addView(row);
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(List<String> list);
    }
}
