package com.lorrera.recruit.presenter;

/** Presenter of resume search; ObjectFactory creates it, and nothing calls it yet. */
public class SearchResumePresenter {
}
