/*
 * Holds one delivery address as plain strings: recipient, phone, province, city, county, street
 * detail and postcode. The fields are public and also reached through matching getters and
 * setters, so both paths read the same value; nothing here checks or formats them.
 */
package com.lanratia.xishou.base;

public class MyAddressBean {
	/**
	 * 地址id
	 */
	public String id;
	/**
	 * 收货人
	 */
	public String name;
	/**
	 * 联系电话
	 */
	public String phone;
	/**
	 * 省
	 */
	public String province;
	/**
	 * 市
	 */
	public String city;
	/**
	 * 区县
	 */
	public String county;
	/**
	 * 详细地址
	 */
	public String addr;
	/**
	 * 邮编
	 */
	public String postcode;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	
}
