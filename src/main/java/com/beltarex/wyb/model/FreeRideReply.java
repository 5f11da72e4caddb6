/*
 * Holds head_img, name, content and create_time as strings with plain accessors. The time is text
 * and is not parsed here, so any relative-time display is computed by the caller.
 */
package com.beltarex.wyb.model;

public class FreeRideReply {
	private String head_img;
	private String name;
	private String content;
	private String create_time;
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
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
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
