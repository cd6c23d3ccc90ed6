/*
 * Keeps one eagerly created, process-wide instance that holds a context set through setContext;
 * the private constructor leaves getInstance as the only way to reach it.
 */
package com.lorrera.recruit.utils;

import android.content.Context;

/**
 * Holds the context the company side's background tasks run with.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private Context context;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
