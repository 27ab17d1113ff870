/*
 * Holds one product line of an order. Three ids sit side by side: id for this line, advance_id for
 * the pre-sale entry, and product_id for the product itself, so the right one must be picked for
 * each lookup. advance_id has a setter only and is read through the public field. Quantity and
 * price are strings that must be parsed before computing a line total.
 */
package com.lanratia.xishou.bean;

public class OrdersProductBean {
	/**
	 * 订单商品id
	 */
	public String id;
	/**
	 * 预付商品id
	 */
	public String advance_id;
	/**
	 * 商品id
	 */
	public String product_id;
	/**
	 * 商品图片
	 */
	public String product_img;
	/**
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 购买数量
	 */
	public String product_num;
	/**
	 * 商品价格
	 */
	public String product_price;
	/**
	 * 规格
	 */
	public String product_standard;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setAdvance_id(String advance_id) {
		this.advance_id = advance_id;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_img() {
		return product_img;
	}
	public void setProduct_img(String product_img) {
		this.product_img = product_img;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getProduct_num() {
		return product_num;
	}
	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}
	public String getProduct_price() {
		return product_price;
	}
	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}
	public String getProduct_standard() {
		return product_standard;
	}
	public void setProduct_standard(String product_standard) {
		this.product_standard = product_standard;
	}
	
}
