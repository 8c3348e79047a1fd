package com.zalririx.sharedservices.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtility {
	/**
	 * Default Constructor - Made private to avoid instantiation
	 */
	private StringUtility() {
		super();
	}

	public static boolean isNullOrEmpty(String data) {
		// Strings that are only whitespace count as empty.
		return (data == null || "".equals(data.trim()));
	}

	/**
	 * Returns the SHA-1 digest of the given text as a lowercase hex string.
	 */
	public static String getSHA1Hash(String plainText) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.reset();

		md.update(plainText.getBytes());
		byte[] digest = md.digest();

		String hexStr = "";
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair, e.g.
			// 0x0a gives "10a", then "0a".
			hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
		}

		return hexStr;
	}

}
