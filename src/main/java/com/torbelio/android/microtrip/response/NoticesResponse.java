/*
 * Holds notices from an API reply: the base class reads status and info, and the notice list is
 * parsed only when that status reports success.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.Notice;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticesResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= -7482413070098463581L;
	private ArrayList<Notice>	mNotices			= null;

	public ArrayList<Notice> getNotices() {
		return mNotices;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// isSuccess is valid here because super has already set status; otherwise mNotices keeps
		// its initial null, so callers must check before use.
		if (isSuccess()) {
			mNotices = JsonParserHelper.parseNotices(jsonObj);
		}

	}
}
