/*
 * Holds one review as shown on an item's detail page. Unlike CommentBean, comment_img here is a
 * single string rather than a list of image entries. id, comment_img, grade and member_id have
 * setters only and are read through the public fields.
 */
package com.lanratia.xishou.bean;

public class HomeDeatilCommentBean {
	/**
	 * 评价id
	 */
	public String id;
	/**
	 * 评价图片
	 */
	public String comment_img;
	/**
	 * 评价内容
	 */
	public String content;
	/**
	 * 评分
	 */
	public String grade;
	/**
	 * 会员头像
	 */
	public String member_head;
	/**
	 * 会员id
	 */
	public String member_id;
	/**
	 * 会员名称
	 */
	public String member_name;
	/**
	 * 评价时间
	 */
	public String time;
	
	public void setId(String id) {
		this.id = id;
	}
	public void setComment_img(String comment_img) {
		this.comment_img = comment_img;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getMember_head() {
		return member_head;
	}
	public void setMember_head(String member_head) {
		this.member_head = member_head;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
