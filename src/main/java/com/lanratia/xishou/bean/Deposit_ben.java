/*
 * Holds one deposit prepay item: ids, name, image, stock state, pay and end times, three price
 * texts, specification and count lists, and a selection flag. All fields are public, with getters
 * and setters that only read or assign them. Nothing validates or converts, so prices and times
 * remain strings.
 */
package com.lanratia.xishou.bean;

import java.util.List;

public class Deposit_ben {
	
	/**
	 * 是否被选中
	 */
	public boolean isSelect;
	
	/**
	 * 定金预存商品id
	 */
	public String id;
	/**
	 * 规格
	 */
	public List<String> list_standard;
	/**
	 * 购买数量
	 */
	public List<String> list_num;
	/**
	 * 商品id
	 */
	public String product_id;
	/**
	 * 进入规定的时间
	 */
	public String end_time;
	/**
	 * 是否出库
	 */
	public String is_out;
	/**
	 * 折扣
	 */
	public String product_current_price;
	/**
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 商品
	 */
	public String advance_id;
	/**
	 * 支付时间
	 */
	public String pay_time;
	/**
	 * 商品市场价格
	 */
	public String order_price;
	/**
	 * 销售价格
	 */
	public String product_price;
	/**
	 * 商品图片
	 */
	public String product_ico;
	
	/**
	 * The boolean field isSelect gives this is/set pair a property named select.
	 */
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getProduct_ico() {
		return product_ico;
	}
	public void setProduct_ico(String product_ico) {
		this.product_ico = product_ico;
	}
	/**
	 * Stock state is text here, so compare its string value; this class has no boolean form of it.
	 */
	public String getIs_out() {
		return is_out;
	}
	public void setIs_out(String is_out) {
		this.is_out = is_out;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	/**
	 * product_price, order_price and product_current_price are all strings; parse them before any
	 * sum, since "3" plus "4" joined as text gives "34".
	 */
	public String getProduct_price() {
		return product_price;
	}
	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getAdvance_id() {
		return advance_id;
	}
	public void setAdvance_id(String advance_id) {
		this.advance_id = advance_id;
	}
	public String getPay_time() {
		return pay_time;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	public String getOrder_price() {
		return order_price;
	}
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}
	public String getProduct_current_price() {
		return product_current_price;
	}
	public void setProduct_current_price(String product_current_price) {
		this.product_current_price = product_current_price;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Both list getters return the stored instance, so edits made through them show in this bean.
	 */
	public List<String> getList_standard() {
		return list_standard;
	}
	public void setList_standard(List<String> list_standard) {
		this.list_standard = list_standard;
	}
	public List<String> getList_num() {
		return list_num;
	}
	public void setList_num(List<String> list_num) {
		this.list_num = list_num;
	}
	
	
}
