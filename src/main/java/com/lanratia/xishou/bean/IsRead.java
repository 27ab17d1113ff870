/*
 * Holds a message id with its first-time and read markers as strings; isFirst has a setter only.
 */
package com.lanratia.xishou.bean;

public class IsRead {
	/**
	 * 消息id
	 */
	public String id;
	/**
	 * 是否首次
	 */
	public String isFirst;
	/**
	 * 已读标记
	 */
	public String isRead;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	
}
