package com.app.huibo.activity;

/** The chat's settings, opened for a result with the HR's ChatJobCompany as "key_target_hr_info". */
public class ChatBlackSettingActivity extends BaseActivity {
}
