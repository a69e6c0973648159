/*
 * These tests cover the private-letter conversation with user 1 signed in. letters() moves the
 * default time zone before it opens the screen, and @After pauses the screen and restores the
 * zone. This keeps dates and their ordering checked on a phone whose clock differs from the
 * server's. Seeded letter texts are reduced to their numbers so that whole orderings can be
 * compared as short lists.
 */
package com.quabenor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.PrivateLetterBean;
import com.quabenor.android.util.UserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PrivateLetterTest extends AppTest {
	private ActivityController<PrivateLetterActivity> controller;

	/**
	 * The zone is captured when the test instance is created, before letters() changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	private PrivateLetterActivity letters(int other) {
		// a phone outside GMT+8, the server's zone
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
		signIn(1);
		controller = Robolectric.buildActivity(PrivateLetterActivity.class,
				new Intent().putExtra("extra_data", other).putExtra("name", "王五")).setup();
		return controller.get();
	}

	@After
	public void pause() {
		controller.pause();
		TimeZone.setDefault(zone);
	}

	private static List<String> contents(PrivateLetterActivity activity) {
		List<String> shown = new ArrayList<>();
		for (PrivateLetterBean letter : activity.letters) {
			// Only the digit group of a seeded letter text is kept, so letter 4 reads as "4"; any
			// other text passes through unchanged.
			shown.add(letter.getContent().replaceAll("第(\\d+)条私信", "$1"));
		}
		return shown;
	}

	private static void pullDown(PrivateLetterActivity activity) {
		// Refresh posts its request with a delay, and moving the clock 2000 ms lets that request
		// run.
		activity.onRefresh();
		pass(2000);
	}

	@Test
	public void pagesAreSortedByDateAndALetterIsSent() throws Exception {
		PrivateLetterActivity activity = letters(3);
		await(() -> activity.letters.size() == 20);
		assertEquals("王五", text(activity, R.id.tvTitle));
		// The first page is ordered by creation date, which does not follow the letters'
		// numbering.
		assertEquals(Arrays.asList("4", "5", "6", "10", "11", "12", "7", "8", "9", "13"), contents(activity).subList(0, 10));
		((EditText) activity.findViewById(R.id.etSend)).setText("明天面试");
		click(activity, R.id.ivSend);
		await(() -> activity.letters.size() == 21);
		// A successful send clears the input.
		assertEquals("", text(activity, R.id.etSend));
		PrivateLetterBean sent = new QuabenorApi().getPrivateLetters(1, "token-3", "1").getObjList().get(0);
		assertEquals("明天面试", sent.getContent());
		SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The screen's date and the server's date for the same letter must agree within a minute
		// despite the shifted zone.
		long apart = stamp.parse(activity.letters.get(20).getCreatedate()).getTime() - stamp.parse(sent.getCreatedate()).getTime();
		assertTrue(Math.abs(apart) < 60000);
		assertEquals("com.quabenor.android.fragment.MessageFragment",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		pullDown(activity);
		await(() -> activity.letters.size() == 25);
		// A pull-down puts older letters in front: 25 = 20 + 1 sent + 4 older, with 1 to 4 first
		// and the sent letter still last.
		assertEquals(Arrays.asList("1", "2", "3", "4"), contents(activity).subList(0, 4));
		assertEquals("明天面试", contents(activity).get(24));
	}

	@Test
	public void emptyLettersAndLettersToYourselfAreRefused() {
		PrivateLetterActivity activity = letters(3);
		await(() -> activity.letters.size() == 20);
		// With no text typed the send is refused at once, so the toast is read without waiting.
		click(activity, R.id.ivSend);
		assertEquals("发送的内容不能为空!", ShadowToast.getTextOfLatestToast());
		controller.pause();
		// Reopening with the signed-in user's own uid makes the recipient oneself.
		PrivateLetterActivity self = letters(1);
		((EditText) self.findViewById(R.id.etSend)).setText("备忘");
		click(self, R.id.ivSend);
		assertEquals("不能给自己发私信哦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void periodicReloadShowsNewLettersAndOlderPagesStillLoad() throws Exception {
		PrivateLetterActivity activity = letters(3);
		await(() -> activity.letters.size() == 20);
		new QuabenorApi().sendPrivateLetter("token-3", "1", "刚发的", null);
		// The periodic reload brings in the new letter as the last entry while the count stays 20,
		// and a later pull-down still adds the 4 older ones.
		await(() -> "刚发的".equals(contents(activity).get(activity.letters.size() - 1)));
		assertEquals(20, activity.letters.size());
		pullDown(activity);
		await(() -> activity.letters.size() == 24);
	}
}
