package com.lorrera.recruit.presenter;

/** Presenter of job publishing; ObjectFactory creates it, and nothing calls it yet. */
public class JobPublishPresenter {
}
