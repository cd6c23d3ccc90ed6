// Stands in for the NetEase IM SDK: builds messages sent by the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new ImServer.Message(sessionId, sessionType, MsgTypeEnum.text, text, null, ImServer.now());
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        // displayName is ignored, unlike the SDK, which uses it as the file's display name.
        return new ImServer.Message(sessionId, sessionType, MsgTypeEnum.image, "", new ImageAttachment(file), ImServer.now());
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return new ImServer.Message(sessionId, sessionType, MsgTypeEnum.audio, "", new AudioAttachment(file, duration), ImServer.now());
    }

    // An anchor for queryMessageListEx; time 0 with QUERY_OLD starts from the newest message.
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new ImServer.Message(sessionId, sessionType, MsgTypeEnum.text, "", null, time);
    }
}
