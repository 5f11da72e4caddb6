package com.beltarex.wyb.model;

public class AdviceItemReply {
	private String name;
	private String content;
	// "0" = the user's own reply, so a reply added on the device shows as "我"
	private String user_type = "0";
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
}
