package com.velsara.red5.lib.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 解密
 * 
 *
 */
public class DesEncrypt {
	
	public static byte[] hexStringToByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
	
	public static Key getKey(byte[] keyBytes) throws Exception {
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
	}
	
	public static byte[] decode(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
