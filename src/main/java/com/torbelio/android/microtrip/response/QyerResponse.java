/*
 * Base for the API replies. setDataFromJson logs the raw text, builds a JSONObject and passes it
 * to onSetDataFromJsonObj, which reads the status and info header. Subclasses override that hook,
 * call super first, then parse their own data. A JSONException from the text or from a subclass's
 * parsing sets the status to STATUS_JSON_BROKEN.
 */
package com.torbelio.android.microtrip.response;

import com.rentalor.http.response.HttpTaskJsonResponse;
import com.rentalor.util.JsonParser;
import com.rentalor.util.LogMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class QyerResponse implements HttpTaskJsonResponse
{
	/** JSON解析错误 */
	public static final int	STATUS_JSON_BROKEN		= -9999;
	/** 请求成功 */
	public static final int	STATUS_SUCCESS			= 1;
	/** TOKEN无效 */
	public static final int	STATUS_TOKEN_INVALID	= 20003;
	/** TOKEN过期 */
	public static final int	STATUS_TOKEN_EXPIRED	= 20004;

	/**
	 * Never null: it starts empty and setInfo maps null to an empty string.
	 */
	private String			info					= "";
	/**
	 * Defaults to 0, which matches none of the constants, so a fresh instance reports no success
	 * and no token error.
	 */
	private int				status;

	public QyerResponse() {
	}

	public QyerResponse(final int status, final String info) {
		setStatus(status);
		setInfo(info);
	}

	/**
	 * API返回包头中的status
	 */
	public void setStatus(final int status) {
		this.status = status;
	}

	/**
	 * API返回包头中的info
	 */
	public void setInfo(final String info) {
		this.info = info == null ? "" : info;
	}

	/**
	 * API返回包头中的status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * API返回包头中的info
	 */
	public String getInfo() {
		return info;
	}

	public boolean isSuccess() {
		return status == STATUS_SUCCESS;
	}

	/**
	 * Token无效或则过期
	 */
	public boolean isToeknError() {
		return status == STATUS_TOKEN_INVALID || status == STATUS_TOKEN_EXPIRED;
	}

	/**
	 * Token过期
	 */
	public boolean isTokenExpired() {
		return status == STATUS_TOKEN_EXPIRED;
	}

	/**
	 * JSON解析错误
	 */
	public boolean isJsonBroken() {
		return status == STATUS_JSON_BROKEN;
	}

	@Override
	public void setDataFromJson(final String jsonText) {
		try {
			LogMgr.d(jsonText);
			onSetDataFromJsonObj(new JSONObject(jsonText));
		} catch (final JSONException e) {
			// Overwrites the status read from the header, so a reply with status 1 whose body then
			// fails to parse reports isSuccess false and isJsonBroken true.
			status = STATUS_JSON_BROKEN;
			e.printStackTrace();
		}
	}

	/**
	 * 从json中获得数据时会调用此方法，读取status和info。子类覆盖此方法设置数据。
	 * 
	 * @param jsonObj
	 *            API返回的完整Json数据
	 * @throws JSONException
	 */
	protected void onSetDataFromJsonObj(final JSONObject jsonObj) throws JSONException {
		setStatus(JsonParser.getIntegerFromJson(jsonObj, "status"));
		setInfo(JsonParser.getStringFromJson(jsonObj, "info"));
	}
}
