package com.lorrera.recruit.presenter;

/** Presenter of the talent pool; ObjectFactory creates it, and nothing calls it yet. */
public class TalentPoolPresenter {
}
