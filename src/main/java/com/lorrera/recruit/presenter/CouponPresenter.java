package com.lorrera.recruit.presenter;

/** Presenter of coupons; ObjectFactory creates it, and nothing calls it yet. */
public class CouponPresenter {
}
