/*
 * Declares the callback through which a push token, once received, is passed on for upload.
 */
package com.lorrera.basic.thirdpart.push;

/**
 * Hands a push token received from the phone's push channel to the side that uploads it.
 */
public class UploadPushTokenHelper {

    public interface IUploadPushToken {
        void uploadPushToken(String token);
    }
}
