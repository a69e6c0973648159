/*
 * Exercises the received-resume screen and the interview-notice form, with user 1 signed in before
 * every test. open(n) fetches row n of user 1's received resumes into sent and starts the screen
 * with it. rate() reads sent's stored rate back through QuabenorApi, so it always reports on the
 * row opened last. Status changes go through an alert that confirm() accepts, and each outcome is
 * checked twice: once as a toast and once as the stored rate.
 */
package com.quabenor.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.ReceiveResumeBean;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReceiveResumeTest extends AppTest {
	/**
	 * Set by open() and read by rate() and by the interview test, so it holds whichever row was
	 * opened last.
	 */
	private ReceiveResumeBean sent;

	@Before
	public void signInFirst() {
		signIn(1);
	}

	/** Opens the received resume at row n of the list (newest first: online 0, attachment 1, passed 2, interview 3). */
	private ReceiveResumeActivity open(int n) {
		sent = new QuabenorApi().getReceivedResumes(1, "token-1").getObjList().get(n);
		ReceiveResumeActivity activity = open(ReceiveResumeActivity.class, new Intent().putExtra("extra_data", sent));
		// The wait ends when either the attachment name is filled or the web view shows, so it
		// covers online and attachment rows alike.
		await(() -> !text(activity, R.id.tvAttachment).isEmpty()
				|| activity.findViewById(R.id.webView).getVisibility() == View.VISIBLE);
		return activity;
	}

	private int rate() throws Exception {
		JSONObject seen = new QuabenorApi().seeResume("token-1", sent.getMd5key());
		return seen.getJSONObject("resumesend").getInt("rate");
	}

	private static void confirm() {
		// Takes the latest alert dialog, so it must follow the click that raised it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void onlineResumeIsPassedAfterConfirm() throws Exception {
		ReceiveResumeActivity activity = open(0);
		assertEquals(View.GONE, activity.findViewById(R.id.viewAttachment).getVisibility());
		click(activity, R.id.viewPass);
		confirm();
		awaitToast("修改成功");
		// A passed online resume is stored as rate 3. The refusal below stores -1, and a sent
		// interview notice stores 4.
		assertEquals(3, rate());
	}

	@Test
	public void attachmentIsDownloadedAndOpened() throws Exception {
		// Mounted external storage is set before opening, since the attachment download needs it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReceiveResumeActivity activity = open(1);
		assertEquals("resume3.doc", text(activity, R.id.tvAttachment));
		click(activity, R.id.layoutAttachment);
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载简历成功"));
		Intent view = next(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		String saved = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8");
		// The file named in the view intent's data is read back as UTF-8 and must start with the
		// label followed by the name shown in tvName.
		assertTrue(saved.startsWith("简历：" + text(activity, R.id.tvName)));
	}

	@Test
	public void backOnTheDownloadDialogCancelsTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReceiveResumeActivity activity = open(1);
		// The click, back press and main-looper idle all run while this test holds server's
		// monitor. The cancel toast is awaited only after the lock is released.
		synchronized (server) {
			click(activity, R.id.layoutAttachment);
			ShadowDialog.getLatestDialog().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		awaitToast("下载取消");
	}

	@Test
	public void decidedRatesCannotChange() throws Exception {
		ReceiveResumeActivity interviewed = open(3);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Row 3 is already at interview, so every state button must answer with only the refusal
		// toast. Resetting ShadowToast first makes each assertion see only that click's toast.
		for (int id : new int[] { R.id.viewPass, R.id.viewPassNot, R.id.viewInterview }) {
			ShadowToast.reset();
			click(interviewed, id);
			assertEquals("不能修改状态哦！", ShadowToast.getTextOfLatestToast());
		}
		// The same latest dialog and no started activity show the refused clicks did nothing
		// beyond the toast.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertNull(next(interviewed));

		ReceiveResumeActivity refused = open(0);
		click(refused, R.id.viewPassNot);
		confirm();
		awaitToast("修改成功");
		// A refused resume counts as decided too, so a later interview click is refused the same
		// way.
		assertEquals(-1, rate());
		ShadowToast.reset();
		click(refused, R.id.viewInterview);
		assertEquals("不能修改状态哦！", ShadowToast.getTextOfLatestToast());
	}

	private static void set(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static void send(Activity activity, String refusal) {
		click(activity, R.id.btnRight);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void interviewNoticeChecksItsFormAndSends() throws Exception {
		ReceiveResumeActivity resume = open(0);
		click(resume, R.id.viewInterview);
		Intent request = next(resume);
		NotifyInterviewActivity form = open(NotifyInterviewActivity.class, request);
		// Each send reads the toast right after the click, so validation is synchronous. It
		// reports only the first empty field, in the fixed order from company to email.
		send(form, "公司名称不能为空!");
		set(form, R.id.etCompany, "内推科技");
		send(form, "职位不能为空!");
		set(form, R.id.etJob, "Android工程师");
		send(form, "面试日期不能为空!");
		click(form, R.id.tvDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at zero, so month 2 is shown as 03.
		date.updateDate(2014, 2, 20);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014年03月20日", text(form, R.id.tvDate));
		send(form, "面试时间不能为空!");
		click(form, R.id.tvTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 30);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send(form, "面试地点不能为空!");
		set(form, R.id.etAddress, "北京市海淀区");
		send(form, "联系人不能为空!");
		set(form, R.id.etContact, "王芳");
		send(form, "联系电话不能为空!");
		set(form, R.id.etContactPhone, "13800000000");
		send(form, "联系邮箱不能为空!");
		set(form, R.id.etContactEmail, "hr@example.com");
		click(form, R.id.btnRight);
		awaitToast("提交成功");
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JSONObject seen = new QuabenorApi().seeResume("token-1", sent.getMd5key());
		assertEquals(4, seen.getJSONObject("resumesend").getInt("rate"));
		// The stored time joins date and time with no separator: 2014年03月20日 plus 14:30.
		assertEquals("2014年03月20日14:30", seen.getJSONObject("audition").getString("time"));

		// Delivering RESULT_OK for the form's request is enough to make the open screen refuse a
		// later pass at once.
		shadowOf(resume).receiveResult(request, Activity.RESULT_OK, null);
		click(resume, R.id.viewPass);
		assertEquals("不能修改状态哦！", ShadowToast.getTextOfLatestToast());
	}
}
