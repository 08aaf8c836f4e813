/*
 * Holds a list of Push entries and an integer space. The values come either from the constructor
 * and setters, or from parsing, where the helper builds a separate PushResponse whose values are
 * copied into this one.
 */
package com.torbelio.android.microtrip.response;

import com.torbelio.android.microtrip.bean.Push;
import com.torbelio.android.microtrip.helper.JsonParserHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushResponse extends QyerResponse implements Serializable {
	private static final long serialVersionUID = 4001094939988479886L;
	
	private ArrayList<Push> mPushList;
	private int space;
	
	public PushResponse() {}
    
    /**
     * Built without JSON, status keeps its default 0, which is not STATUS_SUCCESS (1), so
     * isSuccess returns false.
     */
    public PushResponse(ArrayList<Push> pushList) {
        this.mPushList = pushList;
    }
    
    public ArrayList<Push> getPushList() {
        return mPushList;
    }
    
    public void setPushList(ArrayList<Push> pushList) {
        this.mPushList = pushList;
    }
    
	public int getSpace() {
		return space;
	}
	
	public void setSpace(int space) {
		this.space = space;
	}
	
	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		// Only space and the list are copied from the helper's result; its status and info are
		// not, so this object keeps the header read by super.
		PushResponse pushResponse = JsonParserHelper.parsePush(jsonObj);
		space = pushResponse.getSpace();
		mPushList = pushResponse.getPushList();
	}
}
