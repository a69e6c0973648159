/*
 * Drives the feedback screen through its three outcomes. Empty text is refused with a toast. Text
 * without a saved token gets a sign-in prompt and the screen stays open. Once a token is saved,
 * the same click submits and finishes the screen.
 */
package com.quabenor.android.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.util.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends AppTest {
	@Test
	public void feedbackNeedsTextAndASignedInUser() {
		FeedBackActivity screen = open(FeedBackActivity.class, new Intent());
		click(screen, R.id.btnPut);
		assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.etFeedback)).setText("列表加载太慢");
		click(screen, R.id.btnPut);
		awaitToast("请先登录");
		assertFalse(screen.isFinishing());
		UserUtils.saveToken(RuntimeEnvironment.getApplication(), "token-1");
		click(screen, R.id.btnPut);
		awaitToast("提交成功");
		assertEquals(true, screen.isFinishing());
	}
}
