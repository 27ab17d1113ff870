/*
 * Holds one product line keyed by its pre-sale id rather than a product id, with image, name,
 * price, quantity and standard. Every field has both a getter and a setter, and quantity and price
 * are strings to be parsed before use in any sum.
 */
package com.lanratia.xishou.bean;

public class ProductOrdersBean {
	/**
	 * 预付商品id
	 */
	public String advance_id;
	/**
	 * 商品图片
	 */
	public String product_img;
	/**
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 商品价格
	 */
	public String product_price;
	/**
	 * 购买数量
	 */
	public String product_num;
	/**
	 * 规格
	 */
	public String product_standard;
	
	public String getAdvance_id() {
		return advance_id;
	}
	public void setAdvance_id(String advance_id) {
		this.advance_id = advance_id;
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
	public String getProduct_price() {
		return product_price;
	}
	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}
	public String getProduct_num() {
		return product_num;
	}
	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}
	public String getProduct_standard() {
		return product_standard;
	}
	public void setProduct_standard(String product_standard) {
		this.product_standard = product_standard;
	}
	
}
