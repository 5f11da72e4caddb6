/*
 * Holds id, img, title and desc as strings behind plain getters and setters, with no validation or
 * derived values.
 */
package com.beltarex.wyb.model;

public class DisInfoItem {
	private String id;
	/**
	 * Kept as plain text with no format check.
	 */
	private String img;
	private String title;
	private String desc;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
