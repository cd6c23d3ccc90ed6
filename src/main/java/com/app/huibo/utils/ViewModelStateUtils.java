/*
 * A ViewModel holding one MutableLiveData<Integer>. Tabs that obtain it from the same owner share
 * the instance, observe it and post state codes to it.
 */
package com.app.huibo.utils;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/** A page state shared between the main screen's tabs (257 reload, 258 user changed). */
public class ViewModelStateUtils extends ViewModel {

    private final MutableLiveData<Integer> state = new MutableLiveData<>();

    public MutableLiveData<Integer> getState() {
        return state;
    }
}
