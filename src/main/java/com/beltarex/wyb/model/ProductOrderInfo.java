/*
 * Holds the same pid, title, content and img_path fields as ProductInfo, plus a type string in
 * place of stateInfo. The two classes share no base type or conversion, so values move between
 * them field by field.
 */
package com.beltarex.wyb.model;

public class ProductOrderInfo {
	private String pid;
	private String title;
	private String content;
	private String img_path;
	private String type;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
