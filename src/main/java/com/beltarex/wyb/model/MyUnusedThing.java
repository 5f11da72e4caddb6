/*
 * Holds six String fields with plain accessors and no logic. There is no copy or conversion to or
 * from UnusedThing, so shared fields such as title and price are mapped by hand.
 */
package com.beltarex.wyb.model;

public class MyUnusedThing {
	private String img_path;
	private String title;
	/**
	 * pay_time stays as text; no date format is enforced.
	 */
	private String pay_time;
	private String price;
	private String tel;
	private String state;
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPay_time() {
		return pay_time;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
