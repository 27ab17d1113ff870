package com.lanratia.xishou.bean;

/**
 * Wraps one review image address so a review can carry a list of them.
 */
public class COMMENT_IMG_BEAN {
	/**
	 * 评价图片地址
	 */
	public String img;
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
}
