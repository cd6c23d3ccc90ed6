/*
 * Generic callback interface whose one method receives two values, typed A and B.
 */
package com.app.huibo.model;

/** The outcome of a request, as two values. */
public interface ResultCallback<A, B> {
    void onResult(A first, B second);
}
