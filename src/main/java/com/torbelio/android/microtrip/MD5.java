/*
 * A lazily created single instance that hashes the user name and password, joined, with MD5 over
 * UTF-8 bytes. The result is 32 lowercase hex characters, or an empty string if hashing throws.
 */
package com.torbelio.android.microtrip;

import java.security.MessageDigest;

/**
 * 登录和注册时的account_s: 用户名加密码的MD5(十六进制小写)
 */
public class MD5 {

	private static MD5 mSelf;

	private MD5() {
	}

	public static MD5 getInstance() {
		if (mSelf == null) {
			mSelf = new MD5();
		}
		return mSelf;
	}

	public String getAccountS(String userName, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((userName + password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte such as -1 into 255, printed as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
