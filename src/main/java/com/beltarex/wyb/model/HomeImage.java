/*
 * Holds id, type, img_path and content as strings with plain getters and setters; nothing derives
 * or checks a value.
 */
package com.beltarex.wyb.model;

public class HomeImage {
	private String id;
	/**
	 * type is raw text; any branching on it happens outside this class.
	 */
	private String type;
	private String img_path;
	private String content;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
