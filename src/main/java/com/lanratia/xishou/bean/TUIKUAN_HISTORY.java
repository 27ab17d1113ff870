/*
 * Holds one refund record, its amount and time, both kept as strings with plain accessors and no
 * parsing.
 */
package com.lanratia.xishou.bean;

public class TUIKUAN_HISTORY {
	/**
	 * 退款金额
	 */
	public String money;
	/**
	 * 退款时间
	 */
	public String post_time;
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getPost_time() {
		return post_time;
	}
	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}
	
	
}
