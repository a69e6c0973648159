/*
 * Covers two paged lists of the signed-in user: posted jobs in MyQuabeNorActivity and collected
 * positions in CollectPositionActivity. Tests wait on the size of the activity's jobs or positions
 * list. The posted list loads more through onLoadMore followed by pass(2000) for the delayed
 * runnable. The collected list loads more when scrollToEnd reports the last row visible and the
 * scroll idle. Footer visibility and the tvMore text show whether more pages remain.
 */
package com.quabenor.android.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.activity.JobDetailsActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.CollectPositionBean;
import com.quabenor.android.util.UserUtils;


import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyPagesTest extends AppTest {
	@Test
	public void postedJobsPageRepublishAndOpenDetails() {
		signIn(1);
		MyQuabeNorActivity mine = open(MyQuabeNorActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.lvMyQuabenor);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		await(() -> mine.jobs.size() == 20);
		// The list is newest first: page one holds ids 21 down to 2, and id 1 comes with the next
		// page. With 21 rows nothing is left to load, so the footer hides.
		assertEquals("21", mine.jobs.get(0).getId());
		assertEquals(View.VISIBLE, footer.getVisibility());
		mine.onLoadMore();
		pass(2000);
		await(() -> mine.jobs.size() == 21);
		assertEquals(View.GONE, footer.getVisibility());

		// Row 21 is the last job, id 1, because row n shows jobs[n-1] (row 1 opens id 1 below).
		// After it is sent again and the list refreshed, it comes first.
		row(list, 21).findViewById(R.id.btnSend).performClick();
		awaitToast("\u53d1\u9001\u6210\u529f");
		mine.onRefresh();
		pass(2000);
		await(() -> mine.jobs.size() == 20 && mine.jobs.get(0).getId().equals("1"));
		assertEquals(View.VISIBLE, footer.getVisibility());
		list.performItemClick(row(list, 1), 1, 1);
		Intent details = next(mine);
		assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("extra_data"));
	}

	@Test
	public void noPostedJobsShowsEmptyText() throws Exception {
		// Registers a fresh account and saves its token, so this user has posted nothing.
		UserUtils.saveToken(RuntimeEnvironment.getApplication(), new QuabenorApi().register("", 1, "", "a@b.cn", "qq-9", "new", "qq").getString("token"));
		MyQuabeNorActivity mine = open(MyQuabeNorActivity.class, new Intent());
		await(() -> text(mine, R.id.tvEmpty).length() > 0);
		assertEquals("\u4f60\u8fd8\u6ca1\u6709\u53d1\u5e03\u8fc7\u5185\u63a8\u54e6~", text(mine, R.id.tvEmpty));
		assertEquals(0, mine.jobs.size());
	}

	@Test
	public void collectedPositionsPageOnScrollAndRefreshOnBroadcast() throws Exception {
		signIn(1);
		// User 1 starts with 2 collected positions, as the last test shows, and 19 more make 21.
		// The first page holds 20 with the newest, 19, first, and one row follows on the next
		// page.
		for (int id = 1; id <= 19; id++) {
			new QuabenorApi().collectPosition("token-1", "" + id);
		}
		CollectPositionActivity collected = open(CollectPositionActivity.class, new Intent());
		ListView list = (ListView) collected.findViewById(R.id.listView);
		await(() -> collected.positions.size() == 20);
		assertEquals(19, collected.positions.get(0).getJobId());
		assertEquals("\u4e0a\u62c9\u67e5\u770b\u66f4\u591a", text(collected, R.id.tvMore));
		scrollToEnd(collected, list, 21);
		await(() -> collected.positions.size() == 21);
		assertEquals(23, collected.positions.get(20).getJobId());
		assertEquals(collected.getString(R.string.load_all), text(collected, R.id.tvMore));

		// Collecting job 22 from its details screen reloads the open collected list with no call
		// on it. The list drops back to a page of 20 with job 22 first, and 22 rows in all.
		JobDetailsActivity details = open(JobDetailsActivity.class, new Intent().putExtra("extra_data", "22"));
		await(() -> !text(details, R.id.tvPositionName).isEmpty());
		click(details, R.id.viewCollect);
		await(() -> collected.positions.size() == 20 && collected.positions.get(0).getJobId() == 22);
		assertEquals("\u4e0a\u62c9\u67e5\u770b\u66f4\u591a", text(collected, R.id.tvMore));
		scrollToEnd(collected, list, 21);
		await(() -> collected.positions.size() == 22);
		assertEquals(collected.getString(R.string.load_all), text(collected, R.id.tvMore));

		// Position 22 is one past the last of 22 rows and starts nothing. The only started intent
		// is for row 0, which maps straight to positions[0].
		list.performItemClick(null, 22, 22);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("22", next(collected).getStringExtra("extra_data"));
		assertEquals(null, next(collected));

		// Binding an item with an empty city into row 0's view checks that a recycled row does not
		// keep the old address.
		collected.positions.set(1, CollectPositionBean.parseList(new JSONArray("[{\"jobId\": 1, \"city\": \"\"}]")).get(0));
		View recycled = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals("", ((TextView) recycled.findViewById(R.id.tvAddress)).getText().toString());
	}

	@Test
	public void dragWhileTheFirstPageLoadsAsksNoPageAgain() throws Exception {
		signIn(1);
		final CollectPositionActivity collected;
		// The first page is requested, and the scroll to the end is reported, while this test
		// holds server's monitor.
		synchronized (server) {
			collected = open(CollectPositionActivity.class, new Intent());
			scrollToEnd(collected, (ListView) collected.findViewById(R.id.listView), 8);
		}
		await(() -> collected.positions.size() >= 2);
		// Sleeping and then idling the main looper gives a second page request time to land; a
		// size still at 2 shows none was made.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, collected.positions.size());
	}

	private static void scrollToEnd(CollectPositionActivity activity, ListView list, int total) {
		// With total 21, the first visible row 13 plus 8 visible rows reaches 21, so the last row
		// counts as shown. The idle state change is what triggers the load.
		activity.scrollListener.onScroll(list, total - 8, 8, total);
		activity.scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
