/*
 * Holds a refund view of one order: its id and number, the total and already-refunded amounts as
 * text, a product detail list and a list of past refund entries. Fields are public, and the
 * getters and setters only read or assign them.
 */
package com.lanratia.xishou.bean;

import java.util.List;

public class PayMentBean {
	
	/**
	 * 订单id
	 */
	public String order_id;
	/**
	 * 商品id
	 */
	public String order_no;
	/**
	 * 总退款
	 */
	public String total_tuikuan;
	/**
	 * 退款订单详细内容
	 */
	public List<PRODUCT_INFO> product_info;
	/**
	 * 退款订单退款历史
	 */
	public List<TUIKUAN_HISTORY> tuikuan_history;
	/**
	 * 已退款金额
	 */
	public String yituikuan;
	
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
	/**
	 * Amounts are strings here; parse them first, since "50" plus "20" joined as text yields
	 * "5020".
	 */
	public String getTotal_tuikuan() {
		return total_tuikuan;
	}
	public void setTotal_tuikuan(String total_tuikuan) {
		this.total_tuikuan = total_tuikuan;
	}
	/**
	 * Both list getters hand back the stored instance, which stays null until set.
	 */
	public List<PRODUCT_INFO> getProduct_info() {
		return product_info;
	}
	public void setProduct_info(List<PRODUCT_INFO> product_info) {
		this.product_info = product_info;
	}
	public List<TUIKUAN_HISTORY> getTuikuan_history() {
		return tuikuan_history;
	}
	public void setTuikuan_history(List<TUIKUAN_HISTORY> tuikuan_history) {
		this.tuikuan_history = tuikuan_history;
	}
	public String getYituikuan() {
		return yituikuan;
	}
	public void setYituikuan(String yituikuan) {
		this.yituikuan = yituikuan;
	}
	
}
