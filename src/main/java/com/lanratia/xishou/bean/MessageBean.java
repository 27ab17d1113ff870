/*
 * Holds one notification with its id, type, title, related id, content and time as strings.
 * related_id and time have setters only, so code that needs them reads the public fields.
 */
package com.lanratia.xishou.bean;

public class MessageBean {
	/**
	 * 消息id
	 */
	public String id;
	/**
	 * 消息类型
	 */
	public String type;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 关联id
	 */
	public String related_id;
	/**
	 * 消息内容
	 */
	public String content;
	/**
	 * 时间
	 */
	public String time;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setRelated_id(String related_id) {
		this.related_id = related_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
