package com.brabelor.lib;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the ids that FreePangPang puts into the partner's address (pn, key, ci): AES
 * (ECB, PKCS5 padding) of the UTF-8 text, written as lower-case hex so that it stands in a URL as it is.
 *
 * The key is the partner's: it comes with the partner's contract and is not part of this source. It
 * is read from the system property com.brabelor.aes_key (32, 48 or 64 hex digits). Without it a random
 * key is made for this run: the address then has the partner's format, but the partner's server
 * cannot read it and refuses it.
 */
public class AES_Util {
	static byte[] key;

	static synchronized byte[] key() {
		if (key == null) {
			String hex = System.getProperty("com.brabelor.aes_key", "");
			if (hex.isEmpty()) {
				key = new byte[16];
				new SecureRandom().nextBytes(key);
			} else {
				key = new byte[hex.length() / 2];
				for (int i = 0; i < key.length; i++)
					key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		}
		return key;
	}

	public static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(plain.getBytes("UTF-8")))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	/**
	 * With stamped, the text is sent with the time it was made ("text|yyyyMMddHHmmss"), so that the
	 * partner can tell a fresh authentication key from a replayed one.
	 */
	public static String encrypt(String plain, boolean stamped) throws Exception {
		if (!stamped)
			return encrypt(plain);
		return encrypt(plain + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}
}
