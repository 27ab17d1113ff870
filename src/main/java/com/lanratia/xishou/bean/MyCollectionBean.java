/*
 * Holds one saved favourite: its own id, the product id it points to, and the product's thumbnail,
 * name, price and end marker. The favourite id and product_id are separate values; only the
 * product id has a getter, so the favourite id is read through the public field. is_end is a
 * string marker.
 */
package com.lanratia.xishou.bean;

public class MyCollectionBean {
	/**
	 * 收藏id
	 */
	public String id;
	/**
	 * 商品id
	 */
	public String product_id;
	/**
	 * 缩略图
	 */
	public String product_ico;
	/**
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 商品价格
	 */
	public String product_price;
	/**
	 * 是否已下架
	 */
	public String is_end;
	
	public void setId(String id) {
		this.id = id;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_ico() {
		return product_ico;
	}
	public void setProduct_ico(String product_ico) {
		this.product_ico = product_ico;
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
	public String getIs_end() {
		return is_end;
	}
	public void setIs_end(String is_end) {
		this.is_end = is_end;
	}
	
}
