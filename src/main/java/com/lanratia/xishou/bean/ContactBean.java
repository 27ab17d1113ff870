/*
 * Holds one service centre's address and phone; contactadapter shows both and dials the phone.
 */
package com.lanratia.xishou.bean;

public class ContactBean {
	/**
	 * 服务中心地址
	 */
	public String address;
	/**
	 * 服务中心电话
	 */
	public String phone;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
