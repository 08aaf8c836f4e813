/*
 * Shows one string resource chosen at construction; the public constructor uses the sync hint, and
 * the protected one lets subclasses pass another.
 */
package com.torbelio.android.microtrip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbelio.android.microtrip.R;

/**
 * 同步引导: 第一次有游记时提示点击同步按钮上传, 点击任意处关闭
 */
public class TripAlbumSyncLeadDialog extends BaseDialog {

	/**
	 * String resource id, set in the constructor before onCreate reads it.
	 */
	private int mLeadRid;

	public TripAlbumSyncLeadDialog(Context context) {
		this(context, R.string.lead_trip_album_sync);
	}

	protected TripAlbumSyncLeadDialog(Context context, int leadRid) {
		super(context);
		mLeadRid = leadRid;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_trip_album_lead);
		TextView tvLead = (TextView) findViewById(R.id.tvLead);
		// setText(int) looks the id up in resources, so mLeadRid must be a valid string id or
		// Android throws Resources.NotFoundException.
		tvLead.setText(mLeadRid);
		tvLead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
