/*
 * Serializable holder for a login token's string, expiry value and scope; only the token string
 * can be read back here, while expires_in and scope have setters only.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

public class AccessToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;
	private int expires_in;
	private String scope;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

}
