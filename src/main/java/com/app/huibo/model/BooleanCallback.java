/*
 * Generic callback interface whose one method receives a single value of type T.
 */
package com.app.huibo.model;

/** The outcome of a request, as one value. */
public interface BooleanCallback<T> {
    void onResult(T result);
}
