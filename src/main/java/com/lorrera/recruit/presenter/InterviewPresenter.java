package com.lorrera.recruit.presenter;

/** Presenter of interviews; ObjectFactory creates it, and nothing calls it yet. */
public class InterviewPresenter {
}
