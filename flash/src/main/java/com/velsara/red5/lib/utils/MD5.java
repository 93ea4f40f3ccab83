/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 uppercase hex digits.
 */
package com.velsara.red5.lib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MD5 {
	
	/**
	 * @return 字符串的 MD5, 32 位大写十六进制
	 */
	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(digest);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
