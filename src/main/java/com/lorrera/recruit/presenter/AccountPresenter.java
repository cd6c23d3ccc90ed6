package com.lorrera.recruit.presenter;

/** Presenter of sub-accounts; ObjectFactory creates it, and nothing calls it yet. */
public class AccountPresenter {
}
