/*
 * These tests cover the messages tab's list and the message detail screen against the seeded
 * server. messages() signs in as user 1 but then replaces the token, so a bad token can reach the
 * server. It opens MainActivity with extra_data "message" so that the messages tab is shown.
 * Adapter counts and positions include the list's header row at position 0, so the first message
 * sits at position 1.
 */
package com.quabenor.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.activity.MainActivity;
import com.quabenor.android.activity.PrivateLetterActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.MessageBean;
import com.quabenor.android.bean.NotifyMessageBean;
import com.quabenor.android.util.UserUtils;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends AppTest {
	/**
	 * This scans page 1 of user 1's messages for the first one of the given type and fails if
	 * there is none.
	 */
	static MessageBean message(int type) {
		for (MessageBean m : new QuabenorApi().getMessages(1, "token-1", "0").getObjList()) {
			if (m.getType() == type) {
				return m;
			}
		}
		throw new AssertionError();
	}

	private static ListView messages(String token) {
		signIn(1);
		// The uid stays 1 while the token can be replaced, for example with "expired", so that the
		// server refuses the load.
		UserUtils.saveToken(RuntimeEnvironment.getApplication(), token);
		MainActivity main = open(MainActivity.class, new Intent().putExtra("extra_data", "message"));
		return (ListView) main.findViewById(android.R.id.list);
	}

	@Test
	public void rowsOpenLettersOrDetailAndBroadcastReloads() throws Exception {
		ListView list = messages("token-1");
		await(() -> list.getAdapter().getCount() == 7);
		assertEquals(1, ((MessageBean) list.getItemAtPosition(1)).getType());
		assertEquals(9, ((MessageBean) list.getItemAtPosition(5)).getType());
		View unread = row(list, 2);
		// Row 2 has unread letters, so ivNew shows; on row 4 ivNew is INVISIBLE, which keeps the
		// row's layout.
		assertEquals(View.VISIBLE, unread.findViewById(R.id.ivNew).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 4).findViewById(R.id.ivNew).getVisibility());
		// Clicking a letter row opens the conversation with uid 4 and sets that row's unread count
		// to 0 in the list.
		list.performItemClick(unread, 2, 2);
		Intent letters = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PrivateLetterActivity.class.getName(), letters.getComponent().getClassName());
		assertEquals(4, letters.getIntExtra("extra_data", 0));
		assertEquals(0, ((MessageBean) list.getItemAtPosition(2)).getNoreadnum());
		// A null view still routes by position, and a type 9 row opens the detail screen with the
		// whole MessageBean.
		list.performItemClick(null, 5, 5);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(9, ((MessageBean) detail.getSerializableExtra("extra_data")).getType());

		new QuabenorApi().sendPrivateLetter("token-5", "1", "新来的私信", null);
		// The broadcast makes the fragment reload, and user 5's new letter moves that conversation
		// to position 1 while the row count stays 7.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.quabenor.android.fragment.MessageFragment"));
		await(() -> "新来的私信".equals(((MessageBean) list.getItemAtPosition(1)).getLastcontent()));
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void secondPageLoadsOnPullUp() throws Exception {
		// Users 6 through 26 each write to user 1, which gives more conversations than the first
		// load shows.
		for (int uid = 6; uid <= 26; uid++) {
			new QuabenorApi().sendPrivateLetter("token-" + uid, "1", "你好", null);
		}
		ListView list = messages("token-1");
		await(() -> list.getAdapter().getCount() == 22);
		((MessageFragment) ((MainActivity) list.getContext()).getSupportFragmentManager()
				.findFragmentById(R.id.mainLayout)).onLoadMore();
		pass(2000);
		await(() -> list.getAdapter().getCount() == 28);
	}

	@Test
	public void pullUpWhileTheFirstPageLoadsAsksNoPageAgain() throws Exception {
		final ListView list;
		// Both the first load and a load-more are started while this thread holds the server's
		// monitor, so the load-more starts before the first page has arrived.
		synchronized (server) {
			list = messages("token-1");
			((MessageFragment) ((MainActivity) list.getContext()).getSupportFragmentManager()
					.findFragmentById(R.id.mainLayout)).onLoadMore();
			pass(2000);
		}
		await(() -> list.getAdapter().getCount() >= 7);
		// The wait gives any late answer to a second request time to arrive, and pass(0) applies
		// it; a count still at 7 shows that no page was loaded twice.
		Thread.sleep(500);
		pass(0);
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void pullDownOfflineClosesTheHeader() {
		ListView list = messages("token-1");
		await(() -> list.getAdapter().getCount() == 7);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// A press at y 0 followed by a move and a release at y 300 drags the header far enough
			// to start a refresh.
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 300, 0));
		}
		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		pass(2000);
		// Offline, the spinner shows and then closes after 2000 ms without a load.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	@Test
	public void recycledRowOfAMessageWithoutAvatarDropsTheOldOne() throws Exception {
		// A new user with an empty avatar sends a letter, so one conversation row has no avatar.
		String token = new QuabenorApi().register("", 1, "", "a@b.cn", "qq-9", "新人", "qq").getString("token");
		new QuabenorApi().sendPrivateLetter(token, "1", "你好", null);
		ListView list = messages("token-1");
		await(() -> list.getAdapter().getCount() == 8);
		assertEquals("", ((MessageBean) list.getItemAtPosition(1)).getAvatar());
		View view = row(list, 2);
		ImageView avatar = (ImageView) view.findViewById(R.id.ivAvatar);
		// The wait lasts until the adapter reuses the passed view for row 2 and its avatar has
		// loaded.
		await(() -> list.getAdapter().getView(2, view, list) == view
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
		// Binding the same view to the row without an avatar must reset it to default_avatar
		// instead of keeping row 2's picture.
		list.getAdapter().getView(1, view, list);
		assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void failedLoadShowsServerMessage() {
		messages("expired");
		// When the server refuses the token, the fragment shows the server's message as a toast.
		awaitToast("请先登录");
	}

	@Test
	public void detailListsNotificationsOrReceivedResumes() throws Exception {
		signIn(1);
		MessageDetailActivity notes = open(MessageDetailActivity.class,
				new Intent().putExtra("extra_data", message(9)));
		ListView list = (ListView) notes.findViewById(android.R.id.list);
		await(() -> list.getAdapter().getCount() == 4);
		assertEquals("系统消息", text(notes, R.id.tvTitle));
		assertEquals("您发布的职位Java工程师已通过审核", ((NotifyMessageBean) list.getItemAtPosition(1)).getMessage());

		MessageDetailActivity resumes = open(MessageDetailActivity.class,
				new Intent().putExtra("extra_data", message(1)));
		ListView rows = (ListView) resumes.findViewById(android.R.id.list);
		await(() -> rows.getAdapter().getCount() == 6);
		assertEquals("已收简历", text(resumes, R.id.tvTitle));
		// An unseen resume shows viewStatus, and clicking it opens ReceiveResumeActivity and
		// clears the mark in the list.
		View fresh = row(rows, 1);
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.viewStatus).getVisibility());
		assertEquals(View.INVISIBLE, row(rows, 3).findViewById(R.id.viewStatus).getVisibility());
		assertTrue(fresh.performClick());
		Intent seen = next(resumes);
		assertEquals(ReceiveResumeActivity.class.getName(), seen.getComponent().getClassName());
		assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.viewStatus).getVisibility());

		// After user 8 sends a new resume, clicking tvLeft must leave the list with one more row.
		new QuabenorApi().sendResume("2", "token-8", "online");
		click(resumes, R.id.tvLeft);
		await(() -> rows.getAdapter().getCount() == 7);
	}
}
