/*
 * Holds five String fields with plain accessors; dateDesc is a stored field, not computed from
 * createtime, so it keeps its old value unless set again.
 */
package com.beltarex.wyb.model;

public class CommNotice {
	private String title;
	private String summry;
	private String dateDesc;
	private String content;
	/**
	 * This timestamp is text, and nothing here parses or validates it.
	 */
	private String createtime;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummry() {
		return summry;
	}
	public void setSummry(String summry) {
		this.summry = summry;
	}
	public String getDateDesc() {
		return dateDesc;
	}
	public void setDateDesc(String dateDesc) {
		this.dateDesc = dateDesc;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
