/*
 * Returns the field when the stream is null or empty. Returns "" when a stream is present or the
 * field is null.
 */
package com.app.huibo.utils;

import android.text.TextUtils;

/**
 * Reads a field that the backend may send protected by a password stream. Nothing is decoded: a
 * field sent without a stream is plain and returned as it is; a protected field stays hidden ("").
 */
public class StreamFieldReader {

    public static String decode(String field, String passwordStream) {
        return TextUtils.isEmpty(passwordStream) && field != null ? field : "";
    }
}
