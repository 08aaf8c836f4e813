package com.rentalor.zsns.http.response;

import org.json.JSONObject;

/**
 * Reads the token out of the Qzone redirect URL: ...#access_token=...&expires_in=... (or the same
 * in the query).
 */
public class TencentOauth2Resp extends SnsBaseResponse {

	private String mAccessToken = "";
	private String mUid = "";
	private long mExpiresIn;

	/**
	 * Left empty: setDataFromJson below parses a URL, not JSON.
	 */
	@Override
	protected void onSetDataFromJson(JSONObject jsonObject) throws Exception {
	}

	@Override
	public void setDataFromJson(String info) {
		try {
			int start = info.indexOf('#');
			if (start == -1) {
				start = info.indexOf('?');
			}
			for (String pair : info.substring(start + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq == -1) {
					continue;
				}
				String key = pair.substring(0, eq);
				String value = pair.substring(eq + 1);
				if ("access_token".equals(key)) {
					mAccessToken = value;
				} else if ("expires_in".equals(key)) {
					mExpiresIn = Long.parseLong(value);
				} else if ("uid".equals(key) || "openid".equals(key)) {
					mUid = value;
				}
			}
		} catch (Exception e) {
			setSuccess(false);
		}
	}

	/**
	 * Success means a token was found.
	 */
	@Override
	public boolean isSuccess() {
		return mAccessToken.length() != 0;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getUid() {
		return mUid;
	}

	public long getExpiresIn() {
		return mExpiresIn;
	}
}
