/*
 * Holds nine String fields, from id and state to room, floors, unit and floor, with a getter and
 * setter each and no logic.
 */
package com.beltarex.wyb.model;

public class CommInfoModel {
	private String id;
	/**
	 * state is kept as raw text; any mapping to a display label happens outside this class.
	 */
	private String state;
	private String com_name;
	private String user_name;
	private String card_id;
	private String room;
	/**
	 * floors and floor are separate fields with separate accessors, and both are String, so
	 * swapping them when mapping data compiles without any warning.
	 */
	private String floors;
	private String unit;
	private String floor;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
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
}
