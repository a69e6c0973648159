/*
 * Hosts the three tab pages and polls for unread messages. The radio group drives page switching.
 * Each tab's fragment is created the first time its tab is selected and is kept in pages, keyed by
 * button id. onCreate also enables push, routes notification taps to PushMessageHandler and binds
 * the push alias through AliasBindTask. It then starts a Timer that runs MainRefreshTask
 * immediately and every 30000 ms until onDestroy cancels it.
 */
package com.quabenor.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quabenor.android.CommonApplication;
import com.quabenor.android.R;
import com.quabenor.android.activity.message.MessageFragment;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.MessageBean;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.fragment.JobFragment;
import com.quabenor.android.fragment.MoreFragment;
import com.quabenor.android.util.UserUtils;
import com.umeng.message.PushAgent;

import java.util.Timer;

/**
 * 主页：职位、消息、更多三个标签
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private View newMessageView;
	private Timer refreshTimer;
	private final SparseArray<Fragment> pages = new SparseArray<Fragment>();
	private Fragment shownPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((CommonApplication) getApplication()).addActivity(this);
		newMessageView = findViewById(R.id.tvNew);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_main_btns);
		// The listener is registered before any button is checked, so the initial check below
		// already creates and shows the first page.
		tabs.setOnCheckedChangeListener(this);
		// 推送点击进入时直接打开消息页
		if ("message".equals(getIntent().getStringExtra("extra_data"))) {
			((RadioButton) findViewById(R.id.rb_msg)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.rb_job)).setChecked(true);
		}

		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();
		pushAgent.setNotificationClickHandler(new PushMessageHandler(this));
		new AliasBindTask(this, pushAgent).execute();

		refreshTimer = new Timer();
		refreshTimer.schedule(new MainRefreshTask(this), 0L, 30000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further scheduled runs, so the timer thread does not outlive the
		// activity.
		refreshTimer.cancel();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 每个标签的页面只建一次，切换时显示或隐藏，回到标签时保持原样
		Fragment fragment = pages.get(checkedId);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// shownPage is null only on the first selection.
		if (shownPage != null) {
			transaction.hide(shownPage);
		}
		if (fragment != null) {
			transaction.show(fragment);
		} else {
			switch (checkedId) {
			case R.id.rb_msg:
				fragment = new MessageFragment();
				break;
			case R.id.rb_more:
				fragment = new MoreFragment();
				break;
			// Any other id, including rb_job, gets the job page.
			default:
				fragment = new JobFragment();
				break;
			}
			// Stored by id, so returning to this tab shows the same instance.
			pages.put(checkedId, fragment);
			transaction.add(R.id.mainLayout, fragment);
		}
		shownPage = fragment;
		transaction.commit();
	}

	/** 取第一页消息，有未读时在消息标签上显示新消息标记 */
	class RefreshTask extends AsyncTask<Void, Void, ResponseBean<MessageBean>> {
		@Override
		protected ResponseBean<MessageBean> doInBackground(Void... params) {
			String token = UserUtils.getUserKey(MainActivity.this);
			// list never throws, so no try block is needed. The current time in milliseconds is
			// sent as a decimal string.
			return new QuabenorApi().getMessages(1, token, System.currentTimeMillis() + "");
		}

		@Override
		protected void onPostExecute(ResponseBean<MessageBean> result) {
			// A failed request has a status other than "success", so nothing changes and the
			// marker keeps its last state.
			if (!result.getStatus().equals("success")) {
				return;
			}
			boolean unread = false;
			// Any one row with a positive noreadnum shows the marker. For example, counts 0, 3 and
			// 0 make it visible.
			for (MessageBean message : result.getObjList()) {
				if (message.getNoreadnum() > 0) {
					unread = true;
				}
			}
			newMessageView.setVisibility(unread ? View.VISIBLE : View.GONE);
		}
	}
}
