/*
 * Carries eight String fields, each with a plain getter and setter and no logic. Prices and
 * discounts are held as text, so any arithmetic or formatting needs parsing by the caller.
 */
package com.beltarex.wyb.model;

public class BargainItem {
	private String good_uid;
	private String good_name;
	/**
	 * Stored as received: setters accept null and do no trimming or number check, so a value that
	 * is not numeric fails only where someone parses it.
	 */
	private String good_price;
	private String good_img;
	private String good_desc;
	private String discounts;
	private String name;
	private String shop_uid;
	public String getGood_uid() {
		return good_uid;
	}
	public void setGood_uid(String good_uid) {
		this.good_uid = good_uid;
	}
	public String getGood_name() {
		return good_name;
	}
	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	public String getGood_price() {
		return good_price;
	}
	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}
	public String getGood_img() {
		return good_img;
	}
	public void setGood_img(String good_img) {
		this.good_img = good_img;
	}
	public String getGood_desc() {
		return good_desc;
	}
	public void setGood_desc(String good_desc) {
		this.good_desc = good_desc;
	}
	public String getDiscounts() {
		return discounts;
	}
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShop_uid() {
		return shop_uid;
	}
	public void setShop_uid(String shop_uid) {
		this.shop_uid = shop_uid;
	}
}
