/*
 * Plain data for one image in the picker screens; being Serializable lets an ArrayList of these
 * travel in an Intent extra, as ImageBucketChooseActivity sends them.
 */
package com.ralvotro.multiphotopicker.model;

import java.io.Serializable;

/**
 * 一张图片：媒体库 id、缩略图路径、原图路径和是否已选中。
 * 公有字段和无参构造，供 Intent 序列化和 fastjson 读写。
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	/**
	 * Starts unselected; the grid draws its check mark from this flag.
	 */
	public boolean isSelected = false;

	public ImageItem() {
	}
}
