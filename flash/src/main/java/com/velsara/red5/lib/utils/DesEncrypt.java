/*
 * DES decryption helpers: hex text to bytes, key bytes to a DES key, and a decrypt using the
 * provider's default DES mode and padding.
 */
package com.velsara.red5.lib.utils;

import java.security.Key;
import java.util.HexFormat;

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
		return HexFormat.of().parseHex(hex);
	}
	
	public static Key getKey(byte[] keyBytes) throws Exception {
		// DESKeySpec reads the first 8 bytes and throws InvalidKeyException on fewer.
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
	}
	
	public static byte[] decode(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
