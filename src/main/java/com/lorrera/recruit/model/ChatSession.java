/*
 * Mutable record of one chat session: job and company details, the peer's name and avatar, the
 * last message and a read flag.
 */
package com.lorrera.recruit.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** One chat peer's session as ChatSessionCache keeps it. */
public class ChatSession {
    /**
     * Fields stay null, 0 or false until set; of all of them, only lastMessage, read and name can
     * be read back here.
     */
    private String jobId;
    private String station;
    private int chatStatus;
    private String companyName;
    private int communication;
    private IMMessage lastMessage;
    private boolean read;
    private String name;
    private String avatar;

    public void setJobId(String jobId) { this.jobId = jobId; }
    public void setStation(String station) { this.station = station; }
    public void setChatStatus(int chatStatus) { this.chatStatus = chatStatus; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public void setCommunication(int communication) { this.communication = communication; }
    public IMMessage getLastMessage() { return lastMessage; }
    public void setLastMessage(IMMessage lastMessage) { this.lastMessage = lastMessage; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
