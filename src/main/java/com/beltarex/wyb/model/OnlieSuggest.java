/*
 * Holds content, re_content and create_time as strings. OnlineSuggestAdapter shows re_content when
 * it is neither null nor empty, otherwise a waiting label, and passes create_time to getDateDesc.
 */
package com.beltarex.wyb.model;

public class OnlieSuggest {
	private String content;
	private String re_content;
	private String create_time;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getRe_content() {
		return re_content;
	}
	public void setRe_content(String re_content) {
		this.re_content = re_content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
