/*
 * Holds chatId, content, create_time and img_path strings with a list of RepairItemReply entries.
 * The list begins as an empty ArrayList, so getList is non-null until setList is given null.
 */
package com.beltarex.wyb.model;

import java.util.ArrayList;
import java.util.List;

public class RepairItem {
	private String chatId;
	private String content;
	private String create_time;
	private String img_path;
	/**
	 * Returned by reference from getList, so appending there updates this object in place.
	 */
	private List<RepairItemReply> list = new ArrayList<RepairItemReply>();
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
	public List<RepairItemReply> getList() {
		return list;
	}
	public void setList(List<RepairItemReply> list) {
		this.list = list;
	}
}
