/*
 * Base reply parser that keeps the error code and message from the JSON. A missing code reads as
 * 0, which isError treats as no error.
 */
package com.rentalor.zsns.http.response;

import org.json.JSONObject;

/**
 * Base of Sina replies: reads error_code and error when present.
 */
public class SinaResp extends SnsBaseResponse implements SnsHttpResponseParams {

	private int mErrorCode;
	private String mErrorInfo = "";

	@Override
	protected void onSetDataFromJson(JSONObject jsonObject) throws Exception {
		mErrorCode = jsonObject.optInt(RESP_PARAM_SINA_ERROR_CODE, 0);
		mErrorInfo = jsonObject.optString(RESP_PARAM_SINA_ERROR_INFO, "");
	}

	public boolean isError() {
		return mErrorCode != 0;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

}
