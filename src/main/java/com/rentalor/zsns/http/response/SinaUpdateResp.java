/*
 * Parses the reply to posting a status. It reports success only when the reply carried a non-empty
 * created-at value, ignoring the inherited success flag.
 */
package com.rentalor.zsns.http.response;

import org.json.JSONObject;

public class SinaUpdateResp extends SinaResp{

	private String mCreateAt = "";
	
	public String getCreateAt() {
		return mCreateAt;
	}

	public void setCreateAt(String createAt) {
		this.mCreateAt = createAt == null ? "" : createAt;
	}

	@Override
	public boolean isSuccess() {
		return mCreateAt.length() != 0;
	}
	@Override
	public void onSetDataFromJson(JSONObject jsonObject) throws Exception {
		super.onSetDataFromJson(jsonObject);
		if (isError()) {
			return;
		} 
		setCreateAt(jsonObject.getString(RESP_PARAM_SINA_CREATED_AT));
	}
}
