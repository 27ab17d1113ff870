/*
 * Wraps one carousel image address for the detail page.
 */
package com.lanratia.xishou.bean;

public class HomeDetailPagersBean {
	/**
	 * 详情轮播图片地址
	 */
	public String img;
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
}
