/*
 * Binds a list of rental-house JSON objects to rows and opens the detail screen when a row is
 * tapped. setData swaps in the new list. getView reuses the recycled row or inflates a new one,
 * then fills four text views from the item at that position. The click listener is replaced on
 * every bind, so each tap carries the out_flag and persion_id of the item currently shown. The
 * detail screen gets these values through CommonUtils.startActivity as its "param_map" extra.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.RentalHouseDetailActivity;
import com.app.huibo.utils.CommonUtils;
import com.lorrera.basic.util.JsonAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** Rental rows (title, area|type+acreage, fee, source/time); a tap opens the house's detail. */
public class RentalHouseAdapter extends JsonAdapter {

    private final Activity activity;

    public RentalHouseAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setData(List<JSONObject> houses) {
        // A null list passes the adapter's current data back to the superclass, so the rows stay
        // as they were instead of being cleared.
        super.setData(houses == null ? data : houses);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_rental_house, parent, false);
        }
        JSONObject item = data.get(position);
        String acreage = item.optString("rentout_acreage");
        ((TextView) view.findViewById(R.id.tv_houseTitleName)).setText(item.optString("title"));
        TextView addressAndSize = view.findViewById(R.id.tv_addressAndSize);
        // With area "A", type "B" and acreage "80" the text is "A|B80m2". An empty acreage gives
        // "A|B" with no unit.
        addressAndSize.setText(item.optString("area_name") + "|" + item.optString("house_type_name") + acreage
                + (TextUtils.isEmpty(acreage) ? "" : "m2"));
        // Must run after setText, because it reads the view's text back to colour the "|"
        // separator.
        CommonUtils.formatTextView(addressAndSize);
        ((TextView) view.findViewById(R.id.tv_price)).setText(item.optString("fee"));
        ((TextView) view.findViewById(R.id.tv_sourceAndReleaseTime)).setText(
                ("2".equals(item.optString("recruit_type")) ? "中介" : "个人") + "/" + item.optString("short_issue_time"));
        // Recycled rows would otherwise keep the listener of an earlier item. The lambda captures
        // this call's item.
        view.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("rent_type", "2");
            params.put("out_flag", item.optString("out_flag"));
            params.put("persion_id", item.optString("persion_id"));
            CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, params);
        });
        return view;
    }
}
