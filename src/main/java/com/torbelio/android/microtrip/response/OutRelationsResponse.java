/*
 * Holds RecommendApp entries from an API reply: the base class reads the status and info header,
 * then the helper parses the list from the same JSON object.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.RecommendApp;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OutRelationsResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= 8274219326419569466L;
	ArrayList<RecommendApp> list;
	
	public ArrayList<RecommendApp> getList() {
		return list;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Parsed whatever the status is; there is no isSuccess check here.
		list = JsonParserHelper.parseOutRelation(jsonObj);
	}

}
