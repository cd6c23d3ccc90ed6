package com.lorrera.recruit.presenter;

/** Presenter of favourite resumes; ObjectFactory creates it, and nothing calls it yet. */
public class FavoritePresenter {
}
