/*
 * Holds the product part of an order line: name, current price, standard, quantity, after-sale
 * marker and refund amount, all as strings. product_id and product_standard have setters only and
 * are read through the public fields.
 */
package com.lanratia.xishou.bean;

public class PRODUCT_INFO {
	/**
	 * 商品id
	 */
	public String product_id;
	/**
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 当前价格
	 */
	public String current_price;
	/**
	 * 规格
	 */
	public String product_standard;
	/**
	 * 购买数量
	 */
	public String product_num;
	/**
	 * 售后
	 */
	public String after_sale;
	/**
	 * 退款金额
	 */
	public String tuikuan;
	
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getCurrent_price() {
		return current_price;
	}
	public void setCurrent_price(String current_price) {
		this.current_price = current_price;
	}
	public void setProduct_standard(String product_standard) {
		this.product_standard = product_standard;
	}
	public String getProduct_num() {
		return product_num;
	}
	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}
	public String getAfter_sale() {
		return after_sale;
	}
	public void setAfter_sale(String after_sale) {
		this.after_sale = after_sale;
	}
	public String getTuikuan() {
		return tuikuan;
	}
	public void setTuikuan(String tuikuan) {
		this.tuikuan = tuikuan;
	}
	
}
