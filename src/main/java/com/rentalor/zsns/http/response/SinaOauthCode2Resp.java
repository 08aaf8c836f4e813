/*
 * Reads an OAuth code from a redirect string rather than JSON, bypassing the base class parsing.
 */
package com.rentalor.zsns.http.response;

import org.json.JSONObject;

public class SinaOauthCode2Resp extends SnsBaseResponse{

	private String mOauthCode = "";
	
	@Override
	protected void onSetDataFromJson(JSONObject jsonObject) throws Exception {
	}
	
	/**
	 * 取最后一个 '=' 之后的内容作为 code
	 */
	@Override
	public void setDataFromJson(String info) {
		try{
			// With no '=' the index is -1, so the whole string becomes the code. Null input lands
			// in the catch.
			int targetIndex = info.lastIndexOf('=');
			setOauthCode(info.substring(targetIndex + 1, info.length()));
		}catch(Exception e){
			setSuccess(false);
		}
	}

	private void setOauthCode(String code){
		mOauthCode = code == null ? "" : code;
	}
	
	public String getOauthCode(){
		return mOauthCode;
	}
}
