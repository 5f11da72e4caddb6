/*
 * Holds five String fields with getters and setters only; values such as good_price, price and
 * create_time stay as text and are parsed wherever they are used.
 */
package com.beltarex.wyb.model;

public class BargainOrder {
	private String good_name;
	private String create_time;
	private String good_price;
	private String price;
	/**
	 * No set of allowed values is enforced here; any string, including null, is kept.
	 */
	private String state;
	public String getGood_name() {
		return good_name;
	}
	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getGood_price() {
		return good_price;
	}
	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
