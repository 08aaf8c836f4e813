/*
 * Holds comments from an API reply: the base class reads status and info, and the comment list is
 * parsed only when that status reports success.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.Comment;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= -7482413070098463581L;
	private ArrayList<Comment>	mComments;

	public ArrayList<Comment> getComments() {
		return mComments;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// isSuccess is valid here because super has already set status; on any other status
		// mComments stays null, so callers must check before iterating.
		if (isSuccess()) {
			mComments = JsonParserHelper.parseComment(jsonObj);
		}

	}
}
