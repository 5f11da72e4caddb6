/*
 * Holds sixteen String fields, each with a getter and setter, and implements Serializable, so an
 * instance can be written to an object stream or put into an Intent or Bundle as a serializable
 * extra.
 */
package com.beltarex.wyb.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding or
 * removing a field changes that value, and data serialized before the change then fails to
 * deserialize with InvalidClassException.
 */
public class UserInfo implements Serializable {
	private String card_id;
	private String room;
	private String floors;
	private String unit;
	private String floor;
	private String tel;
	private String com_name;
	private String name;
	private String head_img;
	private String is_bind_card;
	/**
	 * ID_card and card_id are distinct fields with similar names. Setters do no validation, so any
	 * check such as IDCard.IDCardValidate has to run before the value is set.
	 */
	private String ID_card;
	private String real_name;
	/**
	 * Kept as text; IDCard.getBirthDateFromCard produces yyyy-MM-dd strings, but nothing here
	 * enforces that format.
	 */
	private String birthday;
	private String sex;
	private String nick_name;
	private String pro_name;
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public String getFloors() {
		return floors;
	}
	public void setFloors(String floors) {
		this.floors = floors;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public String getIs_bind_card() {
		return is_bind_card;
	}
	public void setIs_bind_card(String is_bind_card) {
		this.is_bind_card = is_bind_card;
	}
	public String getID_card() {
		return ID_card;
	}
	public void setID_card(String ID_card) {
		this.ID_card = ID_card;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getPro_name() {
		return pro_name;
	}
	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}
}
