/*
 * Holds chatId, content and create_time strings plus a list of AdviceItemReply entries; the list
 * starts as an empty ArrayList, so getList returns a non-null list unless setList is given null.
 */
package com.beltarex.wyb.model;

import java.util.ArrayList;
import java.util.List;

public class AdviceItem {
	private String chatId;
	private String content;
	private String create_time;
	/**
	 * getList returns this same list, so a caller that adds to it changes this object directly.
	 */
	private List<AdviceItemReply> list = new ArrayList<AdviceItemReply>();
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
	public List<AdviceItemReply> getList() {
		return list;
	}
	public void setList(List<AdviceItemReply> list) {
		this.list = list;
	}
}
