/*
 * Shows one message's details: it reads the MessageBean passed under "extra_data" and puts one of
 * two fragments in the viewMessage container, handing that fragment the same extras so it sees the
 * message too.
 */
package com.quabenor.android.activity.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quabenor.android.R;
import com.quabenor.android.bean.MessageBean;

public class MessageDetailActivity extends FragmentActivity {
	private MessageBean message;
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		extras = getIntent().getExtras();
		message = (MessageBean)extras.getSerializable("extra_data");

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Type 9 gets the notification fragment; every other type, including any unknown value,
		// falls through to the resume fragment. The extras bundle must exist and hold the bean, or
		// the cast and getType call above fail.
		if (message.getType() == 9) {
			NotifyMessageFragment notifyMessageFragment = new NotifyMessageFragment();
			notifyMessageFragment.setArguments(extras);
			fragmentTransaction.replace(R.id.viewMessage, notifyMessageFragment);
		} else {// 收到简历
			NotifyResumeFragment notifyResumeFragment = new NotifyResumeFragment();
			notifyResumeFragment.setArguments(extras);
			fragmentTransaction.replace(R.id.viewMessage, notifyResumeFragment);
		}
		fragmentTransaction.commit();

	}

}
