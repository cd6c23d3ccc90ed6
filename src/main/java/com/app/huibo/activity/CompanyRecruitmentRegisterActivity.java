/*
 * Collects a company account name, password, company name and contact person, checks their
 * lengths, and posts them as a register_company request. On success it shows a toast, opens
 * CompanyRecruitmentDownActivity and closes. Otherwise it shows the server's msg, or a failure
 * toast when the response cannot be read. Both the title-bar back and the system back key go
 * through a confirmation dialog.
 */
package com.app.huibo.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class CompanyRecruitmentRegisterActivity extends BaseActivity {

    /**
     * Static, so CompanyRecruitmentDownActivity can show the same number and link without
     * receiving them in an intent.
     */
    public static String servicePhone="400-0000-000";
    public static String downloadUrl="http://download.example/index/download";

    private EditText accountNameEdit, accountPasswordEdit, companyNameEdit, contactEdit;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_recruitment_register);

        initViews();
    }

    private void initViews() {
        initTitleBar();

        accountNameEdit = (EditText) findView(R.id.et_companyAccountName);
        accountPasswordEdit = (EditText) findView(R.id.et_companyAccountPassword);
        companyNameEdit = (EditText) findView(R.id.et_companyName);
        contactEdit = (EditText) findView(R.id.et_companyContact);

        findClickableView(R.id.tv_submit, true);

        TextView tvDownApp = (TextView) findClickableView(R.id.tv_downRecruitApp, true);
        TextView tvPhone = (TextView) findClickableView(R.id.tv_phoneNumber, true);
        tvDownApp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        tvPhone.setText(CommonUtils.fromHtml("<font color=#666666>联系电话：</font>" + servicePhone));

        setTitleText("企业注册");
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        String accountName = accountNameEdit.getText().toString().trim();
        String accountPassword = accountPasswordEdit.getText().toString().trim();
        String companyName = companyNameEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        // All fields are trimmed first, so surrounding spaces don't count: "ab " becomes "ab", two
        // characters, and fails the 3 to 30 rule. The bounds are inclusive: account 3–30, password
        // 6–18, company name 6–20, contact 1–10. Checks run in form order, and only the first
        // failing field gets a toast.
        if (TextUtils.isEmpty(accountName) || accountName.length() < 3 || accountName.length() > 30) {
            showToast("请输入3~30位的企业账号");
            return;
        }
        if (TextUtils.isEmpty(accountPassword) || accountPassword.length() < 6 || accountPassword.length() > 18) {
            showToast("请输入6~18位的登录密码");
            return;
        }
        if (TextUtils.isEmpty(companyName) || companyName.length() < 6 || companyName.length() > 20) {
            showToast("请输入6-20位的公司名称");
            return;
        }
        if (TextUtils.isEmpty(contact) || contact.length() < 1 || contact.length() > 10) {
            showToast("请输入1~10位的联系人");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", accountName);
        params.put("password", accountPassword);
        params.put("company_name", companyName);
        params.put("link_man", contact);
        NetWorkRequest.request(this, "register_company", params, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optBoolean treats a missing success flag as false, so the server's msg is
                    // shown.
                    if (object.optBoolean("success")) {
                        ToastUtils.show("企业账号注册成功");
                        CommonUtils.startActivity(CompanyRecruitmentRegisterActivity.this, CompanyRecruitmentDownActivity.class);
                        finish();
                    } else {
                        ToastUtils.show(object.optString("msg"));
                    }
                } catch (Exception e) {
                   // Reached when the response is not valid JSON; the form stays open for another
                   // try.
                   ToastUtils.show("企业账号注册失败");
                    LogUtils.log(e.getLocalizedMessage());
                }

            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title-bar back through the same confirmation as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed first. The activity finishes only when the user confirms; cancel
        // leaves the form as it was.
        hideSoftKeyboard();
        ConfirmDialog dialog = new ConfirmDialog(this, "您正在注册企业账号，是否要退出？");
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Handles the views registered through findClickableView: submit validates and sends the
        // form, the phone line dials the service number, and the underlined text opens the
        // download link.
        int i = v.getId();
        if (i == R.id.tv_submit) {
            submitRegister();
        } else if (i == R.id.tv_phoneNumber) {
            CommonUtils.callPhone(this, servicePhone);
        } else if (i == R.id.tv_downRecruitApp) {
            CommonUtils.openUrl(downloadUrl, this);
        }
    }
}
