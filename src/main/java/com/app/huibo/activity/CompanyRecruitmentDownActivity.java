/*
 * Shown after a company account is registered. It shows the service phone number from
 * CompanyRecruitmentRegisterActivity's static field, opens that activity's static download link
 * from the button, and closes on the back icon.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;

public class CompanyRecruitmentDownActivity extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_recruitment_dwon);

        ((TextView) findView(R.id.tv_phoneNumber)).setText(CommonUtils.fromHtml("<font color=#666666>联系电话：</font>" + CompanyRecruitmentRegisterActivity.servicePhone));

        findView(R.id.btn_downApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openUrl(CompanyRecruitmentRegisterActivity.downloadUrl, CompanyRecruitmentDownActivity.this);
            }
        });

        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
