/*
 * Holds five String fields with plain accessors. Unlike AdviceItem and RepairItem, it keeps no
 * reply list, only a huifus string, so there is no list to append to.
 */
package com.beltarex.wyb.model;

public class PersonalProduct {
	private String chatId;
	private String content;
	private String create_time;
	private String img_path;
	/**
	 * Stored and returned as a single string; nothing here splits or counts it.
	 */
	private String huifus;
	public String getChatId() {
		return chatId;
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getHuifus() {
		return huifus;
	}
	public void setHuifus(String huifus) {
		this.huifus = huifus;
	}
}
