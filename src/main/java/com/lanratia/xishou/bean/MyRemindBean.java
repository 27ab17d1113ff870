package com.lanratia.xishou.bean;

/**
 * Holds one reminder entry: its id, an on/off marker as a string, the product name and product id.
 * product_id has a setter only and is read through the public field.
 */
public class MyRemindBean {
	/**
	 * 提醒id
	 */
	public String id;
	/**
	 * 是否开启
	 */
	public String is_on;
	/**
	 * 商品名称
	 */
	public String name;
	/**
	 * 商品id
	 */
	public String product_id;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_on() {
		return is_on;
	}
	public void setIs_on(String is_on) {
		this.is_on = is_on;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	
}
