/*
 * These tests cover the job details screen, the resume-sending screen and the resume viewer
 * against the seeded server. Each test passes a job id or a URL in "extra_data" and waits for the
 * background loads. It then checks views, toasts, broadcasts and started intents. Server-side
 * effects are confirmed by calling QuabenorApi directly with the seeded tokens. The download tests
 * call the WebView's download listener themselves and read back the request that the shadow
 * DownloadManager recorded.
 */
package com.quabenor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.activity.more.MyResumeActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.ReceiveResumeBean;
import com.quabenor.android.util.UserUtils;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class JobDetailsTest extends AppTest {
	/**
	 * This is the expected action of the latest broadcast after a successful collect.
	 */
	private static final String ACTION = "com.quabenor.android.activity.more.CollectPositionActivity";

	private static Intent withData(String data) {
		return new Intent().putExtra("extra_data", data);
	}

	private static int visibility(android.app.Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static List<ReceiveResumeBean> receivedByUser2() {
		// This reads page 1 of the resumes received by seeded user 2, and the tests treat entry 0
		// as the one just sent.
		return new QuabenorApi().getReceivedResumes(1, "token-2").getObjList();
	}

	@Test
	public void detailsCollectAndSendResume() throws Exception {
		signIn(1);
		JobDetailsActivity details = open(JobDetailsActivity.class, withData("22"));
		// The title stays empty until the details are bound, so a non-empty title shows that the
		// load finished.
		await(() -> !text(details, R.id.tvPositionName).isEmpty());
		assertEquals("Android\u5f00\u53d1\u5de5\u7a0b\u5e08", text(details, R.id.tvPositionName));
		assertEquals("15k~25k", text(details, R.id.tvSalary));
		assertEquals("\u674e\u5a1c", text(details, R.id.tvName));
		assertEquals("2014-03-22", text(details, R.id.tvPutTime));
		// The avatar arrives separately from the text, so it is awaited on its own.
		await(() -> details.avatarView.getDrawable() instanceof BitmapDrawable);

		click(details, R.id.viewCollect);
		awaitToast("\u6536\u85cf\u6210\u529f");
		ImageView collect = (ImageView) details.findViewById(R.id.ivCollect);
		// getCreatedFromResId shows which resource the icon was set from, which proves the
		// collected state.
		assertEquals(R.drawable.ic_collected, shadowOf(collect.getDrawable()).getCreatedFromResId());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(ACTION, broadcasts.get(broadcasts.size() - 1).getAction());
		// This confirms on the server that job 22 is among user 1's collected positions, not only
		// that the UI changed.
		assertEquals(22, new QuabenorApi().getCollectPositions("token-1", 1).getJSONArray("jobcolls")
				.getJSONObject(0).getInt("jobId"));
		click(details, R.id.viewCollect);
		// Collecting the same job again gives a different toast; awaitToast works here only
		// because this text differs from the latest one.
		awaitToast("\u5df2\u7ecf\u6536\u85cf\u8fc7\u8be5\u804c\u4f4d");

		click(details, R.id.viewSendResume);
		// The click only records an intent, and the resume screen is opened from it by hand.
		Intent send = next(details);
		assertEquals(MyResumeActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("22", send.getStringExtra("extra_data"));
		MyResumeActivity resume = open(MyResumeActivity.class, send);
		// Waiting for the name means the resume has loaded, so the visibility of btnSend reflects
		// server data.
		await(() -> text(resume, R.id.tvName).equals("\u5f20\u4f1f"));
		assertEquals(View.VISIBLE, visibility(resume, R.id.btnSend));
		click(resume, R.id.btnSend);
		awaitToast("\u7b80\u5386\u53d1\u9001\u6210\u529f");
		assertTrue(resume.isFinishing());
		// A send from the online tab is stored with the attachment url "onlineResume".
		assertEquals("onlineResume", receivedByUser2().get(0).getAttachurl());
	}

	@Test
	public void unboundedSalaryHiddenAndUnknownJobReported() {
		JobDetailsActivity details = open(JobDetailsActivity.class, withData("25"));
		await(() -> !text(details, R.id.tvPositionName).isEmpty());
		assertEquals(View.GONE, visibility(details, R.id.tvSalary));
		// Only the toast is checked for id 99; the returned activity is not used.
		open(JobDetailsActivity.class, withData("99"));
		awaitToast("\u804c\u4f4d\u4e0d\u5b58\u5728");
	}

	@Test
	public void myResumeTabsRefreshAttachmentAndSend() {
		signIn(1);
		MyResumeActivity resume = open(MyResumeActivity.class, withData("24"));
		// viewOnline becomes visible once the resume data is bound, and the visibility checks
		// before that mean nothing.
		await(() -> visibility(resume, R.id.viewOnline) == View.VISIBLE);
		assertEquals("\u672c\u79d1", text(resume, R.id.tvEducation));
		assertEquals(View.GONE, visibility(resume, R.id.tvAttachMent));
		((RadioButton) resume.findViewById(R.id.rbAccessoryResume)).setChecked(true);
		assertEquals(View.GONE, visibility(resume, R.id.viewOnline));
		assertEquals(View.VISIBLE, visibility(resume, R.id.tvAttachMent));
		String attachment = text(resume, R.id.tvAttachMent);
		// Only the path is fixed, because the host and port in the attachment URL change on each
		// run.
		assertTrue(attachment, attachment.endsWith("/file/zhangwei.pdf"));

		// btnRight shows a dialog while it works, and after the dialog closes the attachment tab
		// must still be the one shown.
		click(resume, R.id.btnRight);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, visibility(resume, R.id.viewOnline));
		assertEquals(View.VISIBLE, visibility(resume, R.id.tvAttachMent));

		click(resume, R.id.tvAttachMent);
		Intent check = next(resume);
		assertEquals(CheckResumeActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(attachment, check.getStringExtra("extra_data"));
		click(resume, R.id.btnSend);
		awaitToast("\u7b80\u5386\u53d1\u9001\u6210\u529f");
		// A send from the attachment tab stores the file name instead of "onlineResume".
		assertEquals("zhangwei.pdf", receivedByUser2().get(0).getAttachurlname());
	}

	@Test
	public void withoutResumeSendIsHiddenAndPromptShown() {
		signIn(2);
		MyResumeActivity resume = open(MyResumeActivity.class, withData("1"));
		await(() -> visibility(resume, R.id.tvPrompt) == View.VISIBLE);
		assertEquals(View.GONE, visibility(resume, R.id.btnSend));
		assertEquals(View.GONE, visibility(resume, R.id.viewOnline));
		((RadioButton) resume.findViewById(R.id.rbAccessoryResume)).setChecked(true);
		// With no resume, btnSend is GONE on the online tab but INVISIBLE on the attachment tab.
		assertEquals(View.INVISIBLE, visibility(resume, R.id.btnSend));
		assertEquals(View.VISIBLE, visibility(resume, R.id.tvPrompt));
		assertEquals(View.GONE, visibility(resume, R.id.tvAttachMent));
	}

	private static DownloadManager.Request download(DownloadListener listener, String url, String disposition,
			String type) {
		// The listener is called the way the WebView would call it for a download, and it queues a
		// DownloadManager request.
		listener.onDownloadStart(url, "ua", disposition, type, 10);
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request just queued is taken to be the one with the largest id in the shadow
		// manager's list.
		Cursor downloads = dm.query(new DownloadManager.Query());
		long id = 0;
		while (downloads.moveToNext()) {
			id = Math.max(id, downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID)));
		}
		return shadowOf(dm).getRequest(id);
	}

	@Test
	public void checkResumePageDownloadsWithCookiesAndCloses() throws Exception {
		String url = "http://localhost:" + server.port() + "/file/zhangwei.pdf";
		CheckResumeActivity page = open(CheckResumeActivity.class, withData(url));
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The cookie must be stored before the download starts so that the request can carry it in
		// its headers.
		CookieManager.getInstance().setCookie(url, "sid=abc");
		// A real request to the test server supplies the Content-Disposition and content type that
		// a WebView download would report.
		URLConnection answer = new URL(url).openConnection();
		DownloadManager.Request request = download(shadowOf(web).getDownloadListener(), url,
				answer.getHeaderField("Content-Disposition"), answer.getContentType());
		assertEquals(url, shadowOf(request).getUri().toString());
		assertEquals("zhangwei.pdf", shadowOf(request).getTitle());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("quabenor/file/zhangwei.pdf"));
		// The whole Cookie value is compared, including AcSe=0, which this test never sets.
		assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Cookie", "sid=abc; AcSe=0")));
		click(page, R.id.tvLeft);
		assertTrue(page.isFinishing());
	}

	@Test
	public void downloadFileNameRule() {
		CheckResumeActivity page = open(CheckResumeActivity.class, withData("http://localhost/"));
		DownloadListener listener = shadowOf((WebView) page.findViewById(R.id.webview)).getDownloadListener();
		String url = "http://localhost/file/a.pdf";
		// The title is the last segment of the disposition filename for either separator, and it
		// falls back to the URL's last segment: "docs/cv.pdf" gives "cv.pdf", "C:\x\cv.doc" gives
		// "cv.doc", and a null disposition gives "a.pdf".
		assertEquals("cv.pdf", shadowOf(download(listener, url, "attachment; filename=docs/cv.pdf", "application/pdf")).getTitle());
		assertEquals("cv.doc", shadowOf(download(listener, url, "attachment; filename=C:\\x\\cv.doc", "application/msword")).getTitle());
		assertEquals("a.pdf", shadowOf(download(listener, url, null, "application/pdf")).getTitle());
	}
}
