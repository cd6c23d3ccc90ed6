package com.lorrera.recruit.presenter;

/** Presenter of messages; ObjectFactory creates it, and nothing calls it yet. */
public class MessagePresenter {
}
