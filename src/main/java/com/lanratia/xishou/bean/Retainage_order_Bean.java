/*
 * Holds one order eligible for paying the remaining balance, with its id, number, type, status,
 * totals, deposit, shipping fee, pay type and time. Beside the server fields it carries isSelect,
 * a boolean that defaults to false and is set through setSelect. Each product line is an
 * order_product entry carrying its own deposit unit price and payment deadline. Many fields have
 * setters only and are read through the public fields; money values are strings to be parsed
 * before arithmetic.
 */
package com.lanratia.xishou.bean;

import java.util.List;

public class Retainage_order_Bean {
	/**
	 * 是否可支付尾款
	 */
	public boolean isSelect;
	/**
	 * 订单id
	 */
	public String order_id;
	/**
	 * 订单号
	 */
	public String order_no;
	/**
	 * 订单类型
	 */
	public String order_type;
	/**
	 * 订单状态
	 */
	public String order_status;
	/**
	 * 订单总额
	 */
	public String order_total;
	/**
	 * 下单时间
	 */
	public String order_time;
	/**
	 * 支付方式
	 */
	public String pay_type;
	/**
	 * 商品总价
	 */
	public String product_total;
	/**
	 * 定金
	 */
	public String product_earnest;
	/**
	 * 运费
	 */
	public String send_fee;
	/**
	 * 订单商品
	 */
	public List<order_product> order_product;
	
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public void setOrder_total(String order_total) {
		this.order_total = order_total;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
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
	public void setSend_fee(String send_fee) {
		this.send_fee = send_fee;
	}
	public List<order_product> getOrder_product() {
		return order_product;
	}
	public void setOrder_product(List<order_product> order_product) {
		this.order_product = order_product;
	}
	/**
	 * The only setter for isSelect; the field is read directly since it has no getter.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	/**
	 * Static nested type for one product line, so it can be created without an enclosing order
	 * instance.
	 */
	public static class order_product {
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
		/**
		 * 定金单价
		 */
		public String earnest_price;
		/**
		 * 尾款截止时间
		 */
		public String pay_time;
	
		public void setId(String id) {
			this.id = id;
		}
		public void setAdvance_id(String advance_id) {
			this.advance_id = advance_id;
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
		public void setProduct_standard(String product_standard) {
			this.product_standard = product_standard;
		}
		public void setEarnest_price(String earnest_price) {
			this.earnest_price = earnest_price;
		}
		public String getPay_time() {
			return pay_time;
		}
		public void setPay_time(String pay_time) {
			this.pay_time = pay_time;
		}
	}
	
}
