package com.lorrera.recruit.presenter;

/** Presenter of video interviews; ObjectFactory creates it, and nothing calls it yet. */
public class VideoInterviewPresenter {
}
