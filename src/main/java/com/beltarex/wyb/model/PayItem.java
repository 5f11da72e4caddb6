/*
 * Describes one fee item: identifier, cost name, usage period, settlement and creation dates,
 * amounts due and owed, and room. It also carries a boolean flagPay that starts false and changes
 * only through setFlagPay. All other values are Strings with capitalized field names, while the
 * accessors follow standard bean naming, for example FeesID behind getFeesID and setFeesID.
 */
package com.beltarex.wyb.model;

public class PayItem {
	private String FeesID;// 唯一标识
	private String CostName;// 费用名称
	private String FeesDueDate;// 使用期限(起始时间)
	private String AccountsDueDate;// 结算日期
	private String FeesStateDate;// 费用产生日期
	private String FeesEndDate;// 费用使用期限(结束时间)
	private String DueAmount;// 应交费用
	private String DebtsAmount;// 欠交费用
	/**
	 * Unlike the other fields, it has no description.
	 */
	private String RoomSign;
	/**
	 * Starts false for every new instance; nothing in this class sets it otherwise.
	 */
	private boolean flagPay=false;
	public String getFeesID() {
		return FeesID;
	}
	public void setFeesID(String feesID) {
		FeesID = feesID;
	}
	public String getCostName() {
		return CostName;
	}
	public void setCostName(String costName) {
		CostName = costName;
	}
	public String getFeesDueDate() {
		return FeesDueDate;
	}
	public void setFeesDueDate(String feesDueDate) {
		FeesDueDate = feesDueDate;
	}
	public String getAccountsDueDate() {
		return AccountsDueDate;
	}
	public void setAccountsDueDate(String accountsDueDate) {
		AccountsDueDate = accountsDueDate;
	}
	public String getFeesStateDate() {
		return FeesStateDate;
	}
	public void setFeesStateDate(String feesStateDate) {
		FeesStateDate = feesStateDate;
	}
	public String getFeesEndDate() {
		return FeesEndDate;
	}
	public void setFeesEndDate(String feesEndDate) {
		FeesEndDate = feesEndDate;
	}
	public String getDueAmount() {
		return DueAmount;
	}
	public void setDueAmount(String dueAmount) {
		DueAmount = dueAmount;
	}
	public String getDebtsAmount() {
		return DebtsAmount;
	}
	public void setDebtsAmount(String debtsAmount) {
		DebtsAmount = debtsAmount;
	}
	/**
	 * A boolean property, so its getter uses the is prefix rather than get.
	 */
	public boolean isFlagPay() {
		return flagPay;
	}
	public void setFlagPay(boolean flagPay) {
		this.flagPay = flagPay;
	}
	public String getRoomSign() {
		return RoomSign;
	}
	public void setRoomSign(String roomSign) {
		RoomSign = roomSign;
	}
}
