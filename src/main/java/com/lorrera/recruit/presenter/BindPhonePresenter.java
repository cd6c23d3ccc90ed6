package com.lorrera.recruit.presenter;

/** Presenter of phone binding; ObjectFactory creates it, and nothing calls it yet. */
public class BindPhonePresenter {
}
