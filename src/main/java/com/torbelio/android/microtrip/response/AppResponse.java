/*
 * Holds the App entries from an API reply: the base class reads the status and info header, then
 * the helper parses the app list from the same JSON object.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.App;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= 8228851282455070437L;
	/* API返回的数据区域嵌入一个数组 */
	private ArrayList<App>		mAppList;

	public ArrayList<App> getAppList() {
		return mAppList;
	}

	@Override
	protected void onSetDataFromJsonObj(final JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Parsed whatever the status is, unlike the list replies that check isSuccess first.
		mAppList = JsonParserHelper.parseApp(jsonObj);
	}

}
