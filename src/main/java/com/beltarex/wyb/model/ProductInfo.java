/*
 * Holds pid, title, content, img_path and stateInfo as strings with plain getters and setters and
 * no logic.
 */
package com.beltarex.wyb.model;

public class ProductInfo {
	private String pid;
	private String title;
	private String content;
	private String img_path;
	/**
	 * stateInfo is a stored string, not derived from any other field, so it changes only through
	 * setStateInfo.
	 */
	private String stateInfo;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getStateInfo() {
		return stateInfo;
	}
	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}
}
