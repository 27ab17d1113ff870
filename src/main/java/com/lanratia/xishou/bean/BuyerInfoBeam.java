/*
 * Holds one buyer entry of a purchase record: quantity, phone, nickname, order source and order
 * time. Every value is a string with a getter and setter, so a quantity must be parsed before
 * adding it up.
 */
package com.lanratia.xishou.bean;

public class BuyerInfoBeam {
	/**
	 * 购买数量
	 */
	public String product_num;
	/**
	 * 手机号
	 */
	public String phone;
	/**
	 * 昵称
	 */
	public String nick_name;
	/**
	 * 下单来源
	 */
	public String source;
	/**
	 * 下单时间
	 */
	public String order_time;
	
	public String getProduct_num() {
		return product_num;
	}
	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	
}
