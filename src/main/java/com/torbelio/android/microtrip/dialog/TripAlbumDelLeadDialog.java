package com.torbelio.android.microtrip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbelio.android.microtrip.R;

/**
 * 删除引导: 提示长按游记可以删除, 点击任意处关闭
 */
public class TripAlbumDelLeadDialog extends BaseDialog {

	public TripAlbumDelLeadDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_trip_album_lead);
		TextView tvLead = (TextView) findViewById(R.id.tvLead);
		tvLead.setText(R.string.lead_trip_album_del);
		tvLead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
