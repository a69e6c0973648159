/*
 * Handles a tapped push message. It records the click with UTrack and brings MainActivity forward
 * with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.quabenor.android.activity;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UHandler;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

class PushMessageHandler implements UHandler {

    final MainActivity activity;

    PushMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
	public void handleMessage(Context context, UMessage uMessage) {
		UTrack.getInstance(context).trackMsgClick(uMessage);

		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only the custom value "message" is passed on as extra_data. Other values open the main
		// screen without an extra.
		if ("message".equals(uMessage.custom)) {
			intent.putExtra("extra_data", uMessage.custom);
		}
		this.activity.startActivity(intent);
	}
}
