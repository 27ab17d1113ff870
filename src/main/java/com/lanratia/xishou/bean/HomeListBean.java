/*
 * Holds one home-list entry for a prepay item: ids, name, counts, selling points, after-sale text,
 * deposit, several prices, start, end, pay and refresh times, plus two nested lists. Every field
 * is public and paired with a getter and setter that just read or assign it. Counts and prices
 * therefore arrive and stay as strings.
 */
package com.lanratia.xishou.bean;

import java.util.List;

public class HomeListBean {
	/**
	 * 刷新
	 */
	public String refresh_time;
	/**
	 * 最终价格
	 */
	public String final_price;
	/**
	 * 制定id
	 */
	public String id;
	/**
	 * 商品id
	 */
	public String product_id;
	/**
	 * 商品名称
	 */
	public String product_name;
	/**
	 * 最少起购量
	 */
	public String min_num;
	/**
	 * 人数上限
	 */
	public String total;
	/**
	 * 已售数量
	 */
	public String sales_num;
	/**
	 * 卖点
	 */
	public String selling_points;
	/**
	 * 售后保障
	 */
	public String after_sale;
	/**
	 * 预付定金
	 */
	public String earnest;
	/**
	 * 缩略图
	 */
	public String product_ico;
	/**
	 * 原价
	 */
	public String product_price;
	/**
	 * 样品价格
	 */
	public String sample_price;
	/**
	 * 开始时间
	 */
	public String start_time;
	/**
	 * 结束时间
	 */
	public String end_time;
	/**
	 * 支付时间
	 */
	public String pay_time;
	/**
	 * 折扣
	 */
	public List<ADVANCE_PRICE> advance_price ;
	/**
	 * 详细图片
	 */
	public List<PRODUCT_IMG> product_img;
	public String getRefresh_time() {
		return refresh_time;
	}
	public void setRefresh_time(String refresh_time) {
		this.refresh_time = refresh_time;
	}
	public String getFinal_price() {
		return final_price;
	}
	public void setFinal_price(String final_price) {
		this.final_price = final_price;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	/**
	 * min_num, total and sales_num are strings; convert them before comparing, since as text "9"
	 * sorts after "10".
	 */
	public String getMin_num() {
		return min_num;
	}
	public void setMin_num(String min_num) {
		this.min_num = min_num;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getSales_num() {
		return sales_num;
	}
	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}
	public String getSelling_points() {
		return selling_points;
	}
	public void setSelling_points(String selling_points) {
		this.selling_points = selling_points;
	}
	public String getAfter_sale() {
		return after_sale;
	}
	public void setAfter_sale(String after_sale) {
		this.after_sale = after_sale;
	}
	/**
	 * earnest is a string like the price fields, so parse it before any arithmetic with them.
	 */
	public String getEarnest() {
		return earnest;
	}
	public void setEarnest(String earnest) {
		this.earnest = earnest;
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
	public String getSample_price() {
		return sample_price;
	}
	public void setSample_price(String sample_price) {
		this.sample_price = sample_price;
	}
	/**
	 * start_time, end_time, pay_time and refresh_time are strings with no parsing here. Ordering
	 * them as text matches time order only when every value uses one fixed-width layout.
	 */
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getPay_time() {
		return pay_time;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	/**
	 * Returns the stored list itself; it is null when never set, so check it before iterating.
	 */
	public List<ADVANCE_PRICE> getAdvance_price() {
		return advance_price;
	}
	public void setAdvance_price(List<ADVANCE_PRICE> advance_price) {
		this.advance_price = advance_price;
	}
	/**
	 * Same as getAdvance_price: the list instance is shared, not copied, and defaults to null.
	 */
	public List<PRODUCT_IMG> getProduct_img() {
		return product_img;
	}
	public void setProduct_img(List<PRODUCT_IMG> product_img) {
		this.product_img = product_img;
	}
	
	
}
