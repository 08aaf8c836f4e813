/*
 * setDataFromJson parses the text into a JSONObject for the subclass hook. An exception from
 * either step clears the success flag.
 */
package com.rentalor.zsns.http.response;

import com.rentalor.http.response.HttpTaskJsonResponse;

import org.json.JSONObject;

public abstract class SnsBaseResponse implements HttpTaskJsonResponse{
	
	/**
	 * Starts true, so a response never fed data still reports success.
	 */
	private boolean mIsSuccess = true;
	protected void setSuccess(boolean success) {
		mIsSuccess = success;
	}
	
	/**
	 * 解析失败, 比如异常 
	 * @return
	 */
	public boolean isSuccess(){
		return mIsSuccess;
	}
	
	
	@Override
	public void setDataFromJson(String info) {
		try {
			onSetDataFromJson(new JSONObject(info));
		} catch (Exception e) {
			setSuccess(false); //异常
			e.printStackTrace();
		}
	}
	
	protected abstract void onSetDataFromJson(JSONObject jsonObject) throws Exception;
}
