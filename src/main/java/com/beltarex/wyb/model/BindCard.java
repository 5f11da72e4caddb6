/*
 * Holds seven String fields, among them bank_name and card_type, behind plain getters and setters
 * with no checks or derived values.
 */
package com.beltarex.wyb.model;

public class BindCard {
	private String id;
	private String bank_name;
	private String column1;
	private String name;
	/**
	 * Fields such as isfitst and act_type are kept as strings, so callers compare text values
	 * rather than booleans or numbers.
	 */
	private String isfitst;
	private String act_type;
	private String card_type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public String getColumn1() {
		return column1;
	}
	public void setColumn1(String column1) {
		this.column1 = column1;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIsfitst() {
		return isfitst;
	}
	public void setIsfitst(String isfitst) {
		this.isfitst = isfitst;
	}
	public String getAct_type() {
		return act_type;
	}
	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}
	public String getCard_type() {
		return card_type;
	}
	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}
}
