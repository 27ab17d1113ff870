/*
 * Holds one order with its id, number, totals, deposit, status and the list of ordered products.
 * Money values are strings that must be parsed before any arithmetic. order_total has a setter
 * only, so it is read through the public field.
 */
package com.lanratia.xishou.bean;

import java.util.List;

public class OrdersBean {
	/**
	 * 订单id
	 */
	public String order_id;
	/**
	 * 订单号
	 */
	public String order_no;
	/**
	 * 订单总额
	 */
	public String order_total;
	/**
	 * 商品总价
	 */
	public String product_total;
	/**
	 * 定金
	 */
	public String product_earnest;
	/**
	 * 订单状态
	 */
	public String order_status;
	/**
	 * 订单商品
	 */
	public List<OrdersProductBean> order_product;
	
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public void setOrder_total(String order_total) {
		this.order_total = order_total;
	}
	public String getProduct_total() {
		return product_total;
	}
	public void setProduct_total(String product_total) {
		this.product_total = product_total;
	}
	public String getProduct_earnest() {
		return product_earnest;
	}
	public void setProduct_earnest(String product_earnest) {
		this.product_earnest = product_earnest;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public List<OrdersProductBean> getOrder_product() {
		return order_product;
	}
	public void setOrder_product(List<OrdersProductBean> order_product) {
		this.order_product = order_product;
	}
	
}
