package com.lorrera.recruit.utils;

import android.widget.Toast;

import com.lorrera.basic.context.ContextHolder;

/** Short toasts on the application context. */
public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(ContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
