/*
 * These tests cover the main screen's tab bar, its unread mark, push handling, the rows of the
 * "more" page and exit. Every MainActivity is built through openMain, which records its controller
 * so that @After can pause, stop and destroy each one. Fragments are looked up only after the main
 * looper is idled, because a tab click commits its fragment change asynchronously.
 */
package com.quabenor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.quabenor.android.AppTest;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.R;
import com.quabenor.android.activity.message.MessageFragment;
import com.quabenor.android.activity.more.CollectPositionActivity;
import com.quabenor.android.activity.more.FeedBackActivity;
import com.quabenor.android.activity.more.MyQuabeNorActivity;
import com.quabenor.android.activity.more.MyResumeActivity;
import com.quabenor.android.activity.more.TalentsCollectionActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.fragment.JobFragment;
import com.quabenor.android.fragment.MoreFragment;
import com.quabenor.android.util.UserUtils;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 13-14: the main screen's tabs, new-message mark, push; the more page and exit. */
public class MainScreenTest extends AppTest {
	/**
	 * This holds every MainActivity controller built during a test, in order, so each can be torn
	 * down afterwards.
	 */
	private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

	@After
	public void destroy() {
		for (ActivityController<MainActivity> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	private MainActivity openMain(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
	}

	private static Fragment shown(MainActivity main) {
		// The looper is idled first so that a pending transaction from a tab click has been
		// applied.
		shadowOf(Looper.getMainLooper()).idle();
		// This returns the newest fragment in mainLayout even when it is hidden. Tabs hide and
		// show fragments instead of replacing them, which is why callers check isHidden.
		return main.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
	}

	@Test
	public void tabsShowTheirPagesAndMarkUnread() {
		signIn(1);
		MainActivity main = openMain(new Intent());
		Fragment jobs = shown(main);
		assertTrue(jobs instanceof JobFragment);
		// tvNew appears once user 1's unread state arrives from the server.
		await(() -> main.findViewById(R.id.tvNew).getVisibility() == View.VISIBLE);
		tab(main, R.id.rb_msg);
		assertTrue(shown(main) instanceof MessageFragment);
		assertTrue(jobs.isHidden());
		tab(main, R.id.rb_more);
		assertTrue(shown(main) instanceof MoreFragment);
		tab(main, R.id.rb_job);
		// Going back to the jobs tab hides the more page without removing it, so the fragment
		// found is still that hidden one.
		assertTrue(shown(main).isHidden());
		assertFalse(jobs.isHidden());
	}

	@Test
	public void markGoesWhenEverythingIsRead() throws Exception {
		// User 1 writes to user 2 so that user 2 starts with something unread.
		new QuabenorApi().sendPrivateLetter("token-1", "2", "你好", "1");
		signIn(2);
		MainActivity main = openMain(new Intent());
		await(() -> main.findViewById(R.id.tvNew).getVisibility() == View.VISIBLE);
		new QuabenorApi().getPrivateLetters(1, "token-2", "1");
		// After user 2 has fetched the letters, running MainRefreshTask directly must clear the
		// mark.
		new MainRefreshTask(main).run();
		await(() -> main.findViewById(R.id.tvNew).getVisibility() == View.GONE);
	}

	@Test
	public void pushClickOpensMessagesTabOnlyForMessages() {
		signIn(1);
		MainActivity main = openMain(new Intent());
		UMessage other = new UMessage();
		other.custom = "job";
		new PushMessageHandler(main).handleMessage(main, other);
		// A custom value other than "message" still starts an activity, but without the extra that
		// selects the messages tab.
		assertFalse(next(main).hasExtra("extra_data"));
		UMessage message = new UMessage();
		message.custom = "message";
		new PushMessageHandler(main).handleMessage(main, message);
		Intent intent = next(main);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The test delivers the CLEAR_TOP intent by opening a new MainActivity with it, which must
		// start on the messages tab.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MainActivity reopened = openMain(intent);
		assertTrue(((RadioButton) reopened.findViewById(R.id.rb_msg)).isChecked());
		assertTrue(shown(reopened) instanceof MessageFragment);
	}

	@Test
	public void moreRowsOpenTheirScreens() {
		signIn(1);
		MainActivity main = openMain(new Intent());
		tab(main, R.id.rb_more);
		shown(main);
		// Rows and expected screens are paired by index, so both arrays must keep the same length
		// and order.
		int[] rows = { R.id.rlMyResume, R.id.rlMyQuabeNor, R.id.rlCollectPosition, R.id.viewTalentsCollection,
				R.id.rlIdea, R.id.viewGrabTalents };
		Class<?>[] screens = { MyResumeActivity.class, MyQuabeNorActivity.class, CollectPositionActivity.class,
				TalentsCollectionActivity.class, FeedBackActivity.class, SearchActivity.class };
		Intent intent = null;
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			intent = next(main);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		// The last intent, from viewGrabTalents, must carry is_to_grab_talents set to true.
		assertTrue(intent.getBooleanExtra("is_to_grab_talents", false));
	}

	@Test
	public void exitFinishesEveryActivity() {
		// Login is opened first so that exit has to finish activities other than the one clicked.
		LoginActivity login = open(LoginActivity.class, new Intent());
		signIn(1);
		MainActivity main = openMain(new Intent());
		tab(main, R.id.rb_more);
		shown(main);
		click(main, R.id.rlExit);
		assertTrue(login.isFinishing());
		assertTrue(main.isFinishing());
		// Every activity tracked by the application must be finishing after exit.
		for (Activity activity : CommonApplication.getInstance().getActivities()) {
			assertTrue(activity.isFinishing());
		}
	}
}
