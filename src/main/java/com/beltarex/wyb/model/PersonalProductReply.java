/*
 * Holds chat_type, uid, content, user_type and img_path as strings with plain accessors. Unlike
 * AdviceItemReply and RepairItemReply, user_type has no default here, so a new instance starts
 * with null.
 */
package com.beltarex.wyb.model;

public class PersonalProductReply {
	/**
	 * Raw text; no allowed values are checked.
	 */
	private String chat_type;
	private String uid;
	private String content;
	private String user_type;
	private String img_path;
	public String getChat_type() {
		return chat_type;
	}
	public void setChat_type(String chat_type) {
		this.chat_type = chat_type;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
}
