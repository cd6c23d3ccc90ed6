/*
 * Shows single-choice dialogs of codes, loaded from the backend or built locally. Backend lists go
 * through loadCodes, which requests the list and hands a JSONArray to a callback. Every list ends
 * in showChoices, which builds an AlertDialog and reports the chosen code and name. The education
 * picker chains two backend steps, and the year picker chains two local lists. Each callback fires
 * only after a dialog choice, so the TextView is updated later, not when the method returns.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Choice lists over the backend's code table (get_code&type=…[&parentcode=…], answering
 * data:[{code,name}]). A pick writes the name into the TextView and the code into its tag before
 * the listener is called.
 */
public class PickerHelper {

    public interface OnTypeChangedListener {
        void onChanged();
    }

    public interface OnEducationPickedListener {
        void onPicked(String degreeValue, String degreeName, String eduSysValue, String eduSysName);
    }

    public interface OnYearRangePickedListener {
        void onPicked(String startYear, String endYear);
    }

    private interface OnCodePicked {
        void onPicked(String code, String name);
    }

    /**
     * There is one shared instance. It holds no state, so every call is independent.
     */
    private static final PickerHelper INSTANCE = new PickerHelper();

    public static PickerHelper getInstance() {
        return INSTANCE;
    }

    public void showPicker(Activity activity, TextView textView, String type, String title, OnTypeChangedListener listener) {
        // The tag set by an earlier pick preselects the matching item.
        pickCode(activity, title, "get_code&type=" + type, CommonUtils.getViewTag(textView), (code, name) -> {
            textView.setText(name);
            textView.setTag(code);
            if (listener != null) {
                listener.onChanged();
            }
        });
    }

    /** A degree, then (when the degree has any) its education system. */
    public void showEducationPicker(Activity activity, TextView textView, String title, String type, String degreeText,
                                    String eduSysText, OnEducationPickedListener listener) {
        String api = "get_code&type=" + type;
        pickCode(activity, title, api, degreeText, (degreeCode, degreeName) ->
                loadCodes(activity, api + "&parentcode=" + degreeCode, codes -> {
                    if (codes.length() == 0) {
                        pickedEducation(textView, listener, degreeCode, degreeName, "", "");
                    } else {
                        showChoices(activity, title, codes, eduSysText, (sysCode, sysName) ->
                                pickedEducation(textView, listener, degreeCode, degreeName, sysCode, sysName));
                    }
                }));
    }

    private void pickedEducation(TextView textView, OnEducationPickedListener listener, String degreeCode, String degreeName,
                                 String sysCode, String sysName) {
        // Only the degree code goes into the tag. The text is left to the listener, which receives
        // both names.
        textView.setTag(degreeCode);
        listener.onPicked(degreeCode, degreeName, sysCode, sysName);
    }

    /**
     * A start year (up to this year), then an end year from the start year to yearsAhead years
     * after this year. Preselected: startYear/endYear, else a range of defaultSpan years.
     */
    public void showYearRangePicker(Activity activity, TextView textView, String title, int yearsAhead, String defaultSpan,
                                    String startYear, String endYear, OnYearRangePickedListener listener) {
        int now = Calendar.getInstance().get(Calendar.YEAR);
        // defaultSpan has to be empty or a number. With this year N and a span of 4, the start
        // defaults to N − 4 and the end to the picked start plus 4.
        int span = TextUtils.isEmpty(defaultSpan) ? 0 : Integer.parseInt(defaultSpan);
        String start = TextUtils.isEmpty(startYear) ? String.valueOf(now - span) : startYear;
        // Start years run from 60 years back up to this year. The end list begins at the picked
        // start, so an end before the start cannot be chosen.
        showChoices(activity, title, years(now - 60, now), start, (s, unused) -> {
            int from = Integer.parseInt(s);
            String end = TextUtils.isEmpty(endYear) ? String.valueOf(from + span) : endYear;
            showChoices(activity, title, years(from, now + yearsAhead), end, (e, unused2) -> {
                // The tag holds the range as "start-end".
                textView.setTag(s + "-" + e);
                listener.onPicked(s, e);
            });
        });
    }

    /**
     * Years are built in the same {code, name} shape as backend codes, so showChoices serves both.
     * Both bounds are included.
     */
    private static JSONArray years(int from, int to) {
        JSONArray years = new JSONArray();
        for (int year = from; year <= to; year++) {
            try {
                years.put(new JSONObject().put("code", String.valueOf(year)).put("name", String.valueOf(year)));
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        }
        return years;
    }

    private void pickCode(Activity activity, String title, String api, String selected, OnCodePicked picked) {
        loadCodes(activity, api, codes -> showChoices(activity, title, codes, selected, picked));
    }

    private interface OnCodesLoaded {
        void onLoaded(JSONArray codes);
    }

    private void loadCodes(Activity activity, String api, OnCodesLoaded loaded) {
        // On success, a missing data array becomes an empty one, so callers always receive a list.
        // On failure the backend's msg is shown and no callback follows, so the chain stops there.
        NetWorkRequest.request(activity, api, null, result -> {
            try {
                JSONObject json = new JSONObject(result);
                if (json.optBoolean("success")) {
                    JSONArray data = json.optJSONArray("data");
                    loaded.onLoaded(data == null ? new JSONArray() : data);
                    return;
                }
                ToastUtils.show(json.optString("msg"));
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        });
    }

    /** A single-choice list; selected (a code or a name) is checked at first. */
    private void showChoices(Activity activity, String title, JSONArray codes, String selected, OnCodePicked picked) {
        // The answer may arrive after the screen has started closing. The pick is then dropped.
        if (activity.isFinishing()) {
            return;
        }
        List<String> names = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < codes.length(); i++) {
            JSONObject item = codes.optJSONObject(i);
            names.add(item.optString("name"));
            // Matching by code or by name lets callers pass either. When several items match, the
            // last one is checked; -1 checks nothing.
            if (TextUtils.equals(selected, item.optString("code")) || TextUtils.equals(selected, item.optString("name"))) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names.toArray(new String[0]), checked, (dialog, which) -> {
                    // The dialog is dismissed before the callback, so a chained second dialog
                    // opens on its own.
                    dialog.dismiss();
                    JSONObject item = codes.optJSONObject(which);
                    picked.onPicked(item.optString("code"), item.optString("name"));
                })
                .show();
    }
}
