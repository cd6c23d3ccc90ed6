package com.lorrera.recruit.presenter;

/** Presenter of recharge; ObjectFactory creates it, and nothing calls it yet. */
public class RechargePresenter {
}
