/*
 * Wraps a message and a list of entries, each holding a type, list id, URL, name and event string.
 */
package com.lanratia.xishou.bean;

import java.util.List;

public class HomePagerDetailBean {

	public String message;
	public List<HomeDetailData> data;

	public class HomeDetailData {
		public String umeng_event;
		public int type;
		public int list_id;
		public String url;
		public String name;

	}

}
