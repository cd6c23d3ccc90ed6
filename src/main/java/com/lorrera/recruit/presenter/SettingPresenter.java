package com.lorrera.recruit.presenter;

/** Presenter of settings; ObjectFactory creates it, and nothing calls it yet. */
public class SettingPresenter {
}
