package com.lorrera.recruit.presenter;

/** Presenter of company information; ObjectFactory creates it, and nothing calls it yet. */
public class CompanyInfoPresenter {
}
