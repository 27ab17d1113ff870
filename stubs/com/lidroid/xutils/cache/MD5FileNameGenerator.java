/*
 * Stand-in for xUtils 2's com.lidroid.xutils.cache.MD5FileNameGenerator (xUtils 2 is not
 * served): names a disk-cache file by the hex MD5 of its URL.
 */
package com.lidroid.xutils.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileNameGenerator {

	public String generate(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
