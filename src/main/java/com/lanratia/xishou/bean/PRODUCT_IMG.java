/*
 * Wraps one product image address.
 */
package com.lanratia.xishou.bean;

public class PRODUCT_IMG {
	/**
	 * 图片地址
	 */
	public String img;
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
}
