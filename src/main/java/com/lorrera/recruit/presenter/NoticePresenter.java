package com.lorrera.recruit.presenter;

/** Presenter of notices; ObjectFactory creates it, and nothing calls it yet. */
public class NoticePresenter {
}
