package com.lorrera.recruit.presenter;

/** Presenter of statistics; ObjectFactory creates it, and nothing calls it yet. */
public class StatisticsPresenter {
}
