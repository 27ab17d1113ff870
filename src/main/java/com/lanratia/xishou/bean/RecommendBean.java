/*
 * Holds one recommended item. id is the pre-sale id and product_id the product's own id; only the
 * former has a getter. Price and sales count are strings to be parsed before comparing or sorting.
 */
package com.lanratia.xishou.bean;

public class RecommendBean {
	/**
	 * 预付id
	 */
	public String id;
	/**
	 * 缩略图
	 */
	public String product_ico;
	/**
	 * 商品id
	 */
	public String product_id;
	/**
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 商品价格
	 */
	public String product_price;
	/**
	 * 已售数量
	 */
	public String sales_num;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProduct_ico() {
		return product_ico;
	}
	public void setProduct_ico(String product_ico) {
		this.product_ico = product_ico;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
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
	public String getSales_num() {
		return sales_num;
	}
	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}
	
}
