/*
 * Describes one price tier by a sales count and the price at that count, both as strings to be
 * parsed before comparing.
 */
package com.lanratia.xishou.bean;

public class ADVANCE_PRICE {
	/**
	 * 达到该价格的销售数量
	 */
	public String num;
	/**
	 * 该阶梯的价格
	 */
	public String price;
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
}
