/*
 * Holds thirteen String fields with plain accessors and a copyData method that overwrites all of
 * them from another instance. Prices, times and flag-like fields stay as text, so parsing happens
 * where they are used.
 */
package com.beltarex.wyb.model;

public class UnusedThing {
	private String pid;
	private String uid;
	private String title;
	private String content;
	private String price;
	/**
	 * price and price_y are separate strings; nothing here relates or compares them.
	 */
	private String price_y;
	private String tel;
	private String create_time;
	private String newold;
	private String name;
	private String img_path;
	/**
	 * is_change and newold are kept as raw strings rather than booleans or enums, so callers
	 * compare text.
	 */
	private String is_change;
	private String state;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPrice_y() {
		return price_y;
	}
	public void setPrice_y(String price_y) {
		this.price_y = price_y;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getNewold() {
		return newold;
	}
	public void setNewold(String newold) {
		this.newold = newold;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getIs_change() {
		return is_change;
	}
	public void setIs_change(String is_change) {
		this.is_change = is_change;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * Copies all thirteen fields from ut into this object, overwriting the current values, nulls
	 * included. A null ut throws NullPointerException at the first read. Any field added to the
	 * class needs its own line here, or copyData will keep the old value for that field.
	 */
	public void copyData(UnusedThing ut) {
		pid = ut.pid;
		uid = ut.uid;
		title = ut.title;
		content = ut.content;
		price = ut.price;
		price_y = ut.price_y;
		tel = ut.tel;
		create_time = ut.create_time;
		newold = ut.newold;
		name = ut.name;
		img_path = ut.img_path;
		is_change = ut.is_change;
		state = ut.state;
	}
}
