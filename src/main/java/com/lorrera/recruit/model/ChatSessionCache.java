/*
 * Keeps one ChatSession per owner id, filled from three sources: server JSON in updateSessionInfo,
 * the latest IM message in updateLastMessage and the IM user profile in updateUserInfo. Each
 * update creates the session on first use, so they may arrive in any order. getSession returns
 * null for an id that was never updated or has been removed.
 */
package com.lorrera.recruit.model;

import com.lorrera.component.im.event.GlobalEventManager;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatSessionCache {
	private HashMap<String, ChatSession> sessions = new HashMap<String, ChatSession>();
	
	private synchronized ChatSession getOrCreateSession(String ownerId) {
		ChatSession session = sessions.get(ownerId);
		if (session == null) {
			session = new ChatSession();
			sessions.put(ownerId, session);
		}
		return session;
	}

	public void clear() {
		sessions.clear();
	}
	
	public ChatSession getSession(String ownerId) {
		return sessions.get(ownerId);
	}
	
	public void removeSession(String ownerId) {
		sessions.remove(ownerId);
	}
	
	public void updateSessionInfo(String ownerId, JSONObject info) {
		ChatSession session = getOrCreateSession(ownerId);
		
		// Absent keys become empty strings and both int fields default to 0, so a partial JSON
		// overwrites earlier values instead of keeping them.
		session.setJobId(info.optString("job_id"));
		session.setStation(info.optString("station"));
		session.setChatStatus(info.optInt("chat_status", 0));
		session.setCompanyName(info.optString("company_name"));
		session.setCommunication(info.optInt("is_communication", 0));
	}
	
	public void updateLastMessage(String ownerId, IMMessage message) {
		ChatSession session = getOrCreateSession(ownerId);
		
		session.setLastMessage(message);
		// Only an outgoing, non-event message takes its read flag from the remote read receipt. An
		// incoming message, an event message or a null message marks the session read.
		if (message != null && message.getDirect() == MsgDirectionEnum.Out && !GlobalEventManager.isEventMessage(message)) {
			session.setRead(message.isRemoteRead());
		} else {
			session.setRead(true);
		}
	}
	
	public void updateUserInfo(String ownerId, NimUserInfo userInfo) {
		ChatSession session = getOrCreateSession(ownerId);
		
		session.setName(userInfo.getName());
		session.setAvatar(userInfo.getAvatar());
	}
}
