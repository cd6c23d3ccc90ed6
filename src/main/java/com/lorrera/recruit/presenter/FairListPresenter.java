package com.lorrera.recruit.presenter;

/** Presenter of job fairs; ObjectFactory creates it, and nothing calls it yet. */
public class FairListPresenter {
}
