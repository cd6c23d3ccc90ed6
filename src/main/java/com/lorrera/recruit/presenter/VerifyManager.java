/*
 * Fetches an order's pay data from the backend through the token, hands it to the payment call and
 * reports the outcome to the view. attach must run before verify, because verify uses the stored
 * activity and view. The reply callback always dismisses the loading dialog and reports to the
 * view exactly once.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.view.BaseActivity;
import com.lorrera.recruit.view.ViewContracts;
import com.lorrera.stub.billing.BillingStandIn;

import org.json.JSONObject;

/**
 * Pays an order a web page asks for: the token is the API that answers the order's pay data
 * (e.g. "hr_weixin_pay&order_id=…"), which goes to the payment service; the view hears whether it
 * was paid.
 */
public class VerifyManager {

    private Activity activity;
    private ViewContracts.VerifyView view;

    public void attach(Activity activity, ViewContracts.VerifyView view) {
        this.activity = activity;
        this.view = view;
    }

    public void verify(String type, String token) {
        view.showProgress("加载中...");
        NetWorkRequestUtils.request(activity, token, null, response -> {
            // Stays false on a failed reply, a parse error or a refused payment, so each of these
            // reaches the view as unpaid.
            boolean paid = false;
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    paid = BillingStandIn.pay(String.valueOf(json.optJSONObject("data")));
                } else {
                    ToastUtils.show(json.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a BaseActivity has the loading dialog to dismiss; other activities skip this
            // step.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).dismissLoadingDialog();
            }
            view.onRpVerifyComplete(paid, token);
        });
    }
}
