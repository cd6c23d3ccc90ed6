package com.lorrera.recruit.view;

/** The recharge page the payment gates open when the account has not paid. */
public class RechargeActivity extends BaseActivity {
}
