/*
 * Carries either a fee record or a prepayment record in one type, with is_cun_or_pay telling them
 * apart. YuFuJiluAdapter reads this field first. For "0" it uses cost_name, the three fee dates,
 * due_amount, debts_amount and room_sign. For "1" it uses do_amount, bank_id, act_id, card_type
 * and create_time. Every value is a String and is shown as given, except the fee dates, which the
 * adapter reparses.
 */
package com.beltarex.wyb.model;

public class PayDetailItem {
	private String id;// 	欠交款历史记录主键
	private String uid;// 	uid
	private String last_amount;// 	欠交款之前累计欠交款
	private String will_amount;// 	欠交款
	/**
	 * Shown as the prepayment amount after a currency sign, with no number formatting.
	 */
	private String do_amount;// 	预存金额
	private String left_amount;// 	预存款之后累计欠交款
	private String order;// 	订单号
	private String remark1;// 	备注1
	private String remark2;// 	备注2
	/**
	 * Displayed raw by the adapter, so its format reaches the screen unchanged.
	 */
	private String create_time;// 	预存款产生时间
	private String room_sign;// 	房号
	/**
	 * Prepayment rows show only the last four characters, so this must be at least four characters
	 * long.
	 */
	private String act_id;// 	卡号
	/**
	 * The adapter prints bank_id as the bank label; bank_name is never read there.
	 */
	private String bank_id;// 	银行类型
	private String bank_name;// 	银行名称
	/**
	 * Any value other than the two listed leaves the card-type label empty in the adapter.
	 */
	private String card_type;// 	银行卡类型 xyk:信用卡 jjk:储蓄卡
	/**
	 * Must be non-null for every item handed to the adapter, which calls equals on it.
	 */
	private String is_cun_or_pay;// 	是否是预存款或缴费流水  0:是缴费流水 1:是预存款流水
	/**
	 * id1, uid1 and room_sign1 mirror id, uid and room_sign under a suffixed name; the adapter
	 * reads only room_sign.
	 */
	private String id1;// 	预存款主键
	private String uid1;// 	uid
	private String room_sign1;// 	房号
	private String yucun_id;// 	预存款流水id
	// 缴费详情
	
	private String fees_id;// 	唯一标识
	private String cost_name;// 	费用名称
	/**
	 * The adapter parses fees_due_date, fees_state_date and fees_end_date with the pattern
	 * yyyy/MM/dd HH:mm:ss before display.
	 */
	private String fees_due_date;// 	使用期限(起始时间)
	private String accounts_due_date;// 	欠交款结算日期
	private String fees_state_date;// 	费用产生日期
	private String fees_end_date;// 	费用使用期限(终止时间)
	/**
	 * due_amount and debts_amount are inserted into the row text verbatim, between a currency sign
	 * and the yuan unit.
	 */
	private String due_amount;// 	应交费用
	private String debts_amount;// 	欠交费用
	private String paid_amount;// 	已缴费用
	/**
	 * Has no description, and the adapter never reads it.
	 */
	private String create_time1;

	
	
	
	
	/**
	 * Accessors for create_time1 come first, ahead of the fields in declaration order.
	 */
	public String getCreate_time1() {
		return create_time1;
	}

	public void setCreate_time1(String create_time1) {
		this.create_time1 = create_time1;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getLast_amount()
	{
		return last_amount;
	}

	public void setLast_amount(String last_amount)
	{
		this.last_amount = last_amount;
	}

	public String getWill_amount()
	{
		return will_amount;
	}

	public void setWill_amount(String will_amount)
	{
		this.will_amount = will_amount;
	}

	public String getDo_amount()
	{
		return do_amount;
	}

	public void setDo_amount(String do_amount)
	{
		this.do_amount = do_amount;
	}

	public String getLeft_amount()
	{
		return left_amount;
	}

	public void setLeft_amount(String left_amount)
	{
		this.left_amount = left_amount;
	}

	public String getOrder()
	{
		return order;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}

	public String getRemark1()
	{
		return remark1;
	}

	public void setRemark1(String remark1)
	{
		this.remark1 = remark1;
	}

	public String getRemark2()
	{
		return remark2;
	}

	public void setRemark2(String remark2)
	{
		this.remark2 = remark2;
	}

	public String getCreate_time()
	{
		return create_time;
	}

	public void setCreate_time(String create_time)
	{
		this.create_time = create_time;
	}

	public String getRoom_sign()
	{
		return room_sign;
	}

	public void setRoom_sign(String room_sign)
	{
		this.room_sign = room_sign;
	}

	public String getAct_id()
	{
		return act_id;
	}

	public void setAct_id(String act_id)
	{
		this.act_id = act_id;
	}

	public String getBank_id()
	{
		return bank_id;
	}

	public void setBank_id(String bank_id)
	{
		this.bank_id = bank_id;
	}

	public String getBank_name()
	{
		return bank_name;
	}

	public void setBank_name(String bank_name)
	{
		this.bank_name = bank_name;
	}

	public String getCard_type()
	{
		return card_type;
	}

	public void setCard_type(String card_type)
	{
		this.card_type = card_type;
	}

	public String getIs_cun_or_pay()
	{
		return is_cun_or_pay;
	}

	public void setIs_cun_or_pay(String is_cun_or_pay)
	{
		this.is_cun_or_pay = is_cun_or_pay;
	}

	public String getId1()
	{
		return id1;
	}

	public void setId1(String id1)
	{
		this.id1 = id1;
	}

	public String getUid1()
	{
		return uid1;
	}

	public void setUid1(String uid1)
	{
		this.uid1 = uid1;
	}

	public String getRoom_sign1()
	{
		return room_sign1;
	}

	public void setRoom_sign1(String room_sign1)
	{
		this.room_sign1 = room_sign1;
	}

	public String getYucun_id()
	{
		return yucun_id;
	}

	public void setYucun_id(String yucun_id)
	{
		this.yucun_id = yucun_id;
	}

	public String getFees_id()
	{
		return fees_id;
	}

	public void setFees_id(String fees_id)
	{
		this.fees_id = fees_id;
	}

	public String getCost_name()
	{
		return cost_name;
	}

	public void setCost_name(String cost_name)
	{
		this.cost_name = cost_name;
	}

	public String getFees_due_date()
	{
		return fees_due_date;
	}

	public void setFees_due_date(String fees_due_date)
	{
		this.fees_due_date = fees_due_date;
	}

	public String getAccounts_due_date()
	{
		return accounts_due_date;
	}

	public void setAccounts_due_date(String accounts_due_date)
	{
		this.accounts_due_date = accounts_due_date;
	}

	public String getFees_state_date()
	{
		return fees_state_date;
	}

	public void setFees_state_date(String fees_state_date)
	{
		this.fees_state_date = fees_state_date;
	}

	public String getFees_end_date()
	{
		return fees_end_date;
	}

	public void setFees_end_date(String fees_end_date)
	{
		this.fees_end_date = fees_end_date;
	}

	public String getDue_amount()
	{
		return due_amount;
	}

	public void setDue_amount(String due_amount)
	{
		this.due_amount = due_amount;
	}

	public String getDebts_amount()
	{
		return debts_amount;
	}

	public void setDebts_amount(String debts_amount)
	{
		this.debts_amount = debts_amount;
	}

	public String getPaid_amount()
	{
		return paid_amount;
	}

	public void setPaid_amount(String paid_amount)
	{
		this.paid_amount = paid_amount;
	}

}
