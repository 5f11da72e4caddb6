/*
 * Holds one prepayment record as plain strings: the balance before and after, the amount
 * deposited, the order number, the creation time and the room. No field is parsed or checked here,
 * so amounts and times keep whatever text the source supplied. The class can be written with Java
 * serialization.
 */
package com.beltarex.wyb.model;

import java.io.Serializable;

/**
 * Because of Serializable, any field added here must itself be serializable; all nine current
 * fields are String.
 */
public class Deposit  implements Serializable
{
	private String id;					// 	预存款主键
	private String uid;					// 	uid
	private String last_amount;			// 	预存前预存款余额
	private String do_amount;			// 	预存金额
	private String left_amount;			// 	预存后预存款余额
	private String order;				// 	订单号
	private String remark2;				// 	备注2
	private String create_time;   		// 	预存款产生时间
	private String room_sign;			//	房号
	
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
	public void setLast_amount(String lastAmount)
	{
		last_amount = lastAmount;
	}
	public String getDo_amount()
	{
		return do_amount;
	}
	public void setDo_amount(String doAmount)
	{
		do_amount = doAmount;
	}
	public String getLeft_amount()
	{
		return left_amount;
	}
	public void setLeft_amount(String leftAmount)
	{
		left_amount = leftAmount;
	}
	public String getOrder()
	{
		return order;
	}
	public void setOrder(String order)
	{
		this.order = order;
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
	public void setCreate_time(String createTime)
	{
		create_time = createTime;
	}
	public String getRoom_sign()
	{
		return room_sign;
	}
	public void setRoom_sign(String roomSign)
	{
		room_sign = roomSign;
	}
	
}
