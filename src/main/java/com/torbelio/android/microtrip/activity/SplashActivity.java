/*
 * Shows the splash layout for one second, then opens MainTabActivity and finishes itself. If the
 * application holds a channel icon, the icon is shown. The channel text view shows the channel
 * text, or is made invisible when that text is empty.
 */
package com.torbelio.android.microtrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.util.TextUtil;
import com.torbelio.android.microtrip.MicroTripApplication;
import com.torbelio.android.microtrip.R;

public class SplashActivity extends Activity {

	/**
	 * The what code of the single delayed message; the handler ignores any other code.
	 */
	private static int START_ACT_MAIN = 1;
	public static Intent newInstance(Activity activity) {
		Intent intent = new Intent(activity, SplashActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Posted before the channel views are filled, so the one second counts from this point.
		handler.sendEmptyMessageDelayed(START_ACT_MAIN, 1000);
		if (MicroTripApplication.hasChannelIcon()) {
			ImageView iv = (ImageView) findViewById(R.id.ivIcon);
			iv.setImageBitmap(MicroTripApplication.getChannelIcon());
			iv.setVisibility(View.VISIBLE);
		}
		if (TextUtil.isEmpty(MicroTripApplication.getChannelText())) {
			// INVISIBLE keeps the text's space in the layout.
			findViewById(R.id.tvChanel).setVisibility(View.INVISIBLE);
		} else {
			((TextView) findViewById(R.id.tvChanel)).setText(MicroTripApplication.getChannelText());
			findViewById(R.id.tvChanel).setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back during the splash: the main tabs are not opened after the user left.
		handler.removeMessages(START_ACT_MAIN);
	}

	/**
	 * Created when the activity object is constructed, on the thread that constructs it, so the
	 * message is handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == START_ACT_MAIN) {
				startMainTabsActivity();
				// Finishing removes the splash from the back stack, so pressing back from the main
				// tabs does not return here.
				finish();
			}
		};
	};

	private void startMainTabsActivity() {
		Intent intent = MainTabActivity.newInstance(this);
		startActivity(intent);
	}
}
