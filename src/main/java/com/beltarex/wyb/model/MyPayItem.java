/*
 * Holds one payment record as nine String fields: ids, cost names, expected and actual amounts,
 * creation time and two remarks. Fields with plural names such as fees_ids and cost_names still
 * hold one String each, and this class never splits or parses them.
 */
package com.beltarex.wyb.model;

public class MyPayItem {
	private String id;
	private String uid;
	private String fees_ids;
	private String cost_names;
	private String will_amounts;
	private String amounts;
	private String create_time;
	private String remark1;
	private String remark2;
	/**
	 * The accessors are ordered alphabetically rather than in field order, so look a member up by
	 * name.
	 */
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getCost_names() {
		return cost_names;
	}
	public void setCost_names(String costNames) {
		cost_names = costNames;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String createTime) {
		create_time = createTime;
	}
	public String getFees_ids() {
		return fees_ids;
	}
	public void setFees_ids(String feesIds) {
		fees_ids = feesIds;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRemark1() {
		return remark1;
	}
	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}
	public String getRemark2() {
		return remark2;
	}
	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getWill_amounts() {
		return will_amounts;
	}
	public void setWill_amounts(String willAmounts) {
		will_amounts = willAmounts;
	}
	
}
