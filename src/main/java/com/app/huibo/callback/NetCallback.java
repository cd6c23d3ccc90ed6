/*
 * Callback interface whose single method receives a reply as one string.
 */
package com.app.huibo.callback;

/**
 * Gets the backend reply of a NetWorkRequest: the JSON text, or an error JSON when the request
 * failed.
 */
public interface NetCallback {
    void onResponse(String result);
}
