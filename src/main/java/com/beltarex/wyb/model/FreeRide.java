/*
 * Holds thirteen String fields, each with a plain getter and setter and no other logic. Times,
 * counts and phone-like values all stay as text, so parsing and formatting happen wherever they
 * are used.
 */
package com.beltarex.wyb.model;

public class FreeRide {
	private String pid;
	/**
	 * type is free text here and no allowed values are checked, so a caller branching on it must
	 * handle unexpected strings.
	 */
	private String type;
	private String name;
	private String head_img;
	/**
	 * If this value is shown through ToolUtils.getDateDesc with a null pattern, it must match
	 * yyyy/MM/dd HH:mm:ss; otherwise getDateDesc returns the raw text unchanged.
	 */
	private String create_time;
	/**
	 * Stored as a string, so any numeric use needs parsing and a null check first.
	 */
	private String recount;
	private String content;
	private String car;
	private String start;
	private String end;
	private String departure_time;
	private String car_tel;
	private String car_type;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getRecount() {
		return recount;
	}
	public void setRecount(String recount) {
		this.recount = recount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCar() {
		return car;
	}
	public void setCar(String car) {
		this.car = car;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getDeparture_time() {
		return departure_time;
	}
	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}
	public String getCar_tel() {
		return car_tel;
	}
	public void setCar_tel(String car_tel) {
		this.car_tel = car_tel;
	}
	public String getCar_type() {
		return car_type;
	}
	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}
}
