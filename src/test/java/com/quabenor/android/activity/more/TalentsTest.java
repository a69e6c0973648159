/*
 * Covers the talent pages: collected resumes, the talent search list with its sort, city and
 * keyword filters, and a resume screen whose contact buttons may cost coins. Tests sign in through
 * as(), find a resume by uid by paging the server list, and open TalentResumeActivity with it.
 * They then wait for its company line so that later assertions see loaded data. Fee dialogs and
 * confirm alerts appear asynchronously, so feeDialog() and confirmDialog() wait for the right kind
 * to be showing before a button is pressed.
 */
package com.quabenor.android.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.activity.CityChangeActivity;
import com.quabenor.android.activity.PrivateLetterActivity;
import com.quabenor.android.activity.SearchActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.ResumeBean;
import com.quabenor.android.util.UserUtils;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TalentsTest extends AppTest {
	private static String as(int uid) {
		// Builds the token as "token-" plus the uid (token-1 for uid 1) for direct QuabenorApi
		// calls as the same user.
		signIn(uid);
		return "token-" + uid;
	}

	private static ResumeBean resume(int uid) {
		// The loop has no page limit, so uid must appear on some page; the first match in server
		// order is returned.
		for (int page = 1;; page++) {
			for (ResumeBean r : new QuabenorApi().getResumes(null, null, page, "", null).getObjList()) {
				if (r.getUid() == uid) {
					return r;
				}
			}
		}
	}

	private static TalentResumeActivity resumeScreen(Intent intent) {
		TalentResumeActivity screen = open(TalentResumeActivity.class, intent);
		await(() -> !text(screen, R.id.tvCurrentcompany).isEmpty());
		return screen;
	}

	private static TalentResumeActivity resumeScreen(int uid) {
		return resumeScreen(new Intent().putExtra("extra_data", resume(uid)));
	}

	/** Runs the list's delayed load-more or refresh runnable. */
	private static void later() {
		pass(2000);
	}

	private static Dialog feeDialog() {
		// Only the fee dialog has btnLeft, so this wait skips any other dialog that is latest or
		// not yet showing.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static AlertDialog confirmDialog() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent started(Activity activity, Class<?> type) {
		Intent intent = next(activity);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void collectedTalentsPageOpenResumeAndFollowItsCollectToggle() throws Exception {
		String token = as(1);
		TalentsCollectionActivity list = open(TalentsCollectionActivity.class, new Intent());
		await(() -> list.resumes.size() == 2);
		assertEquals("黄涛", list.resumes.get(0).getRealname());
		// The row before the first resume makes position 1 open resumes[0].
		list.listView.performItemClick(null, 1, 0);
		TalentResumeActivity screen = resumeScreen(started(list, TalentResumeActivity.class));
		assertEquals("黄涛的简历", text(screen, R.id.tvTitle));
		assertEquals("搜狐 · 测试工程师 · 北京", text(screen, R.id.tvCurrentcompany));
		assertEquals("取消收藏", text(screen, R.id.tvCollect));
		click(screen, R.id.viewCollect);
		awaitToast("已取消收藏");
		assertEquals("收藏", text(screen, R.id.tvCollect));
		// Toggling collect on the resume screen updates the open collection list without any call
		// on it, from 2 to 1 and back to 2.
		await(() -> list.resumes.size() == 1);
		assertEquals("王芳", list.resumes.get(0).getRealname());
		click(screen, R.id.viewCollect);
		awaitToast("收藏成功");
		assertEquals("取消收藏", text(screen, R.id.tvCollect));
		await(() -> list.resumes.size() == 2);

		QuabenorApi api = new QuabenorApi();
		// Collects every resume on the first two server pages except uids 3 and 8. Uncollecting
		// the current resume then reloads the list to a full page of 20, and one load-more brings
		// it to 28.
		for (int page = 1; page <= 2; page++) {
			for (ResumeBean r : api.getResumes(null, null, page, "", null).getObjList()) {
				if (r.getUid() != 3 && r.getUid() != 8) {
					api.collectResume(r.getMd5key(), token);
				}
			}
		}
		click(screen, R.id.viewCollect);
		awaitToast("已取消收藏");
		await(() -> list.resumes.size() == 20);
		list.onLoadMore();
		later();
		await(() -> list.resumes.size() == 28);
	}

	@Test
	public void talentSearchSortsFiltersAndPages() {
		as(1);
		GrabTalentsActivity grab = open(GrabTalentsActivity.class, new Intent());
		await(() -> grab.resumes.size() == 20);
		grab.onLoadMore();
		later();
		// 20 rows on the first page plus 9 on the next make 29 talents in all.
		await(() -> grab.resumes.size() == 29);
		click(grab, R.id.viewOrderWorkage);
		// The first workage tap sorts descending from 11 down to 1 as the last of 29, and the
		// second tap reverses it. The update-time button toggles the same way, newest first, then
		// oldest first.
		await(() -> grab.resumes.size() == 20 && grab.resumes.get(0).getWorkage() == 11);
		grab.onLoadMore();
		later();
		await(() -> grab.resumes.size() == 29);
		assertEquals(1, grab.resumes.get(28).getWorkage());
		click(grab, R.id.viewOrderWorkage);
		await(() -> grab.resumes.size() == 20 && grab.resumes.get(0).getWorkage() == 1);
		click(grab, R.id.viewOrderUpdateTime);
		await(() -> "2014-03-28 13:00:00".equals(grab.resumes.get(0).getUpdatetime()));
		click(grab, R.id.viewOrderUpdateTime);
		await(() -> "2014-03-01 08:00:00".equals(grab.resumes.get(0).getUpdatetime()));

		click(grab, R.id.btnRight);
		// The city screen is not run; its result is injected. One city narrows the list to 3
		// resumes and shows the city on btnRight. The all-cities value restores 20 rows and the
		// default label.
		shadowOf(grab).receiveResult(started(grab, CityChangeActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("CITYNAME", "上海"));
		await(() -> grab.resumes.size() == 3);
		assertEquals("上海", text(grab, R.id.btnRight));
		assertEquals("曹阳", grab.resumes.get(0).getRealname());
		click(grab, R.id.btnRight);
		shadowOf(grab).receiveResult(next(grab), Activity.RESULT_OK, new Intent().putExtra("CITYNAME", "全部"));
		await(() -> grab.resumes.size() == 20);
		assertEquals("城市", text(grab, R.id.btnRight));

		click(grab, R.id.etSearch);
		shadowOf(grab).receiveResult(started(grab, SearchActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("extra_data", "java"));
		await(() -> grab.resumes.size() == 11);
		for (ResumeBean r : grab.resumes) {
			// Every keyword match contains the term in its current job or interested jobs,
			// ignoring case.
			assertTrue((r.getCurrentjob() + r.getInterestjobs()).toLowerCase().contains("java"));
		}
		// Position 2 maps to resumes[1] because of the leading row. The intent carries that
		// ResumeBean as a serializable extra.
		grab.listView.performItemClick(null, 2, 0);
		ResumeBean opened = (ResumeBean) started(grab, TalentResumeActivity.class).getSerializableExtra("extra_data");
		assertEquals(grab.resumes.get(1).getMd5key(), opened.getMd5key());
	}

	@Test
	public void paidPhoneContactChargesThenDials() throws Exception {
		String token = as(1);
		TalentResumeActivity screen = resumeScreen(5);
		click(screen, R.id.viewPhoneCall);
		Dialog pay = feeDialog();
		assertEquals("电话联系需支付 10 个推币", ((TextView) pay.findViewById(R.id.tvCost)).getText().toString().trim());
		assertEquals(View.GONE, pay.findViewById(R.id.btnCenter).getVisibility());
		assertTrue(pay.findViewById(R.id.btnLeft).performClick());
		assertTrue(!pay.isShowing());
		// Paying with btnLeft closes the fee dialog and raises a separate confirm alert. The dial
		// intent starts only after its positive button and a main-looper idle.
		AlertDialog call = confirmDialog();
		assertEquals("呼叫号码: 13800000005 ?", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = next(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000005", dial.getDataString());
		// The fee total is read through resume 6's key after paying 10 for the call. The message
		// test reads 95 the same way after paying for a message.
		assertEquals(90, new QuabenorApi().getPhoneFee(resume(6).getMd5key(), token).getInt("total"));
	}

	@Test
	public void messageContactIsFreeOnceWrittenOtherwisePaid() throws Exception {
		String token = as(1);
		TalentResumeActivity free = resumeScreen(3);
		// uid 3 needs no fee dialog. Its letter screen gets the uid as an int extra with isfree
		// set to free, while uid 5 goes through the fee dialog and gets pay.
		click(free, R.id.viewSendMessage);
		await(() -> shadowOf(free).peekNextStartedActivity() != null);
		Intent letter = started(free, PrivateLetterActivity.class);
		assertEquals(3, letter.getIntExtra("extra_data", 0));
		assertEquals("free", letter.getStringExtra("isfree"));

		TalentResumeActivity paid = resumeScreen(5);
		click(paid, R.id.viewSendMessage);
		feeDialog().findViewById(R.id.btnLeft).performClick();
		await(() -> shadowOf(paid).peekNextStartedActivity() != null);
		letter = started(paid, PrivateLetterActivity.class);
		assertEquals(5, letter.getIntExtra("extra_data", 0));
		assertEquals("pay", letter.getStringExtra("isfree"));
		assertEquals(95, new QuabenorApi().getPhoneFee(resume(6).getMd5key(), token).getInt("total"));
	}

	@Test
	public void tooFewCoinsShowsOnlyTheCancelButton() {
		as(2);
		TalentResumeActivity screen = resumeScreen(5);
		click(screen, R.id.viewSendMessage);
		Dialog dialog = feeDialog();
		// User 2 holds too few coins, so btnLeft and btnRight are hidden. btnCenter only closes
		// the dialog and starts nothing.
		assertTrue(((TextView) dialog.findViewById(R.id.tvInfo)).getText().toString().contains("3个推币，推币不足"));
		assertEquals(View.GONE, dialog.findViewById(R.id.btnLeft).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btnRight).getVisibility());
		assertTrue(dialog.findViewById(R.id.btnCenter).performClick());
		assertTrue(!dialog.isShowing());
		assertEquals(null, next(screen));
	}
}
