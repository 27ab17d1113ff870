/*
 * Holds one purchase entry for a prepaid item: identifiers, name, image, specification, prices,
 * quantity, stock state, end time and a selection flag. Every field is public and also has a
 * getter and setter pair that only reads or assigns it, with no checks or conversion. Prices and
 * counts therefore stay as text and must be parsed before any arithmetic.
 */
package com.lanratia.xishou.bean;

import java.util.List;

public class BuyBean {

	/**
	 * 此项目已与预付id绑定 有可能出现库存不足
	 */
	public boolean isOut_time;
	
	/**
	 * 预付的结束时间
	 */
	public String end_time;
	/**
	 * 是否被选中
	 */
	public boolean isSelect;
	/**
	 * 购买规格
	 */
	public List<String> list_standard;
	/**
	 * 购买数量
	 */
	public List<String> list_num;
	/**
	 * 商品现价
	 */
	public String product_current_price;
	/**
	 * 市场价格
	 */
	public String order_price;
	/**
	 * 规格意向
	 */
	public String standard_intent;
	/**
	 * 预付束id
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
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 规格
	 */
	public String product_standard;
	/**
	 * 图片
	 */
	public String product_ico;
	/**
	 * 商品单价
	 */
	public String product_price;
	/**
	 * 购买数量
	 */
	public String product_num;
	/**
	 * 库存状态
	 */
	public String is_out;
	/**
	 * The boolean field is named isOut_time, so this getter and setOut_time follow the is/set form
	 * and expose a property called out_time rather than isOut_time.
	 */
	public boolean isOut_time() {
		return isOut_time;
	}
	public void setOut_time(boolean isOut_time) {
		this.isOut_time = isOut_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	/**
	 * Same is/set pattern: the property these two expose is select, while the field stays
	 * isSelect.
	 */
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through the result alter this
	 * bean; a list never set comes back null.
	 */
	public List<String> getList_standard() {
		return list_standard;
	}
	public void setList_standard(List<String> list_standard) {
		this.list_standard = list_standard;
	}
	/**
	 * Like getList_standard, hands out the same list instance that setList_num stored.
	 */
	public List<String> getList_num() {
		return list_num;
	}
	public void setList_num(List<String> list_num) {
		this.list_num = list_num;
	}
	/**
	 * Price fields hold text; parse them, for example "12.50" to 12.50, before comparing or
	 * adding.
	 */
	public String getProduct_current_price() {
		return product_current_price;
	}
	public void setProduct_current_price(String product_current_price) {
		this.product_current_price = product_current_price;
	}
	public String getOrder_price() {
		return order_price;
	}
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}
	public String getStandard_intent() {
		return standard_intent;
	}
	public void setStandard_intent(String standard_intent) {
		this.standard_intent = standard_intent;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAdvance_id() {
		return advance_id;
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
	
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getProduct_standard() {
		return product_standard;
	}
	public void setProduct_standard(String product_standard) {
		this.product_standard = product_standard;
	}
	
	public String getProduct_ico() {
		return product_ico;
	}
	public void setProduct_ico(String product_ico) {
		this.product_ico = product_ico;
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
	/**
	 * is_out is a String, unlike the boolean isOut_time, so test its text rather than a truth
	 * value.
	 */
	public String getIs_out() {
		return is_out;
	}
	public void setIs_out(String is_out) {
		this.is_out = is_out;
	}
	
	
	
}
