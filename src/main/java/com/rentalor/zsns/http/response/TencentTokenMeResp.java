/*
 * Parses the app id and open id from a Tencent reply that may come wrapped in a callback call.
 * Success means both are non-empty.
 */
package com.rentalor.zsns.http.response;

import org.json.JSONObject;

public class TencentTokenMeResp extends SnsBaseResponse{

	private String mAppId = "";
	private String mOpenId = "";
	
	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		this.mAppId = appId == null ? "" : appId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		this.mOpenId = openId == null ? "" : openId;
	}

	@Override
	protected void onSetDataFromJson(JSONObject jsonObject) throws Exception {
		this.mAppId = jsonObject.has("client_id")?jsonObject.getString("client_id"):"";
		this.mOpenId = jsonObject.has("openid")?jsonObject.getString("openid"):"";
	}
	
	public boolean isSuccess(){
		return !(mAppId.length() == 0 || mOpenId.length() == 0);
	}
	
	/**
	 * callback( {"client_id":"222222","openid":"88888","unionid":"888888888"} );
	 */
	public void setDataFromJson(String info) {
		try {
			info = info.trim();
			// Keeps the text from the first '{' to the last '}' to drop the wrapper. If either
			// brace is missing the text is parsed as is, and a failure leaves both ids unchanged.
			int start = info.indexOf('{');
			int end = info.lastIndexOf('}');
			if(start != -1 && end != -1){
				info = info.substring(start, end + 1);
			}
			onSetDataFromJson(new JSONObject(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
