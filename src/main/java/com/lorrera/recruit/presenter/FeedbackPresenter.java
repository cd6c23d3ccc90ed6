package com.lorrera.recruit.presenter;

/** Presenter of feedback; ObjectFactory creates it, and nothing calls it yet. */
public class FeedbackPresenter {
}
