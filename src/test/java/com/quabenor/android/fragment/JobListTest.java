/*
 * Runs the job-list fragment inside MainActivity together with its city-picking and keyword-search
 * screens. openJobs() must come first: it fills the shared main, fragment and list fields and
 * waits for the first page of 20 jobs. rowText, footer and loadMore all read those fields. City
 * and search screens are opened for real, and their result intents are then handed back to main by
 * hand; that is how the filters reach the fragment.
 */
package com.quabenor.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabenor.android.AppTest;
import com.quabenor.android.R;
import com.quabenor.android.activity.CityChangeActivity;
import com.quabenor.android.activity.JobDetailsActivity;
import com.quabenor.android.activity.MainActivity;
import com.quabenor.android.activity.SearchActivity;
import com.quabenor.android.activity.more.GrabTalentsActivity;
import com.quabenor.android.util.UserUtils;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JobListTest extends AppTest {
	private MainActivity main;
	private JobFragment fragment;
	private ListView list;

	private void openJobs() {
		main = open(MainActivity.class, new Intent());
		fragment = (JobFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
		list = (ListView) main.findViewById(R.id.joblist);
		await(() -> fragment.jobs.size() == 20);
	}

	private String rowText(int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private int footer() {
		return list.findViewById(R.id.xlistview_footer_content).getVisibility();
	}

	private void loadMore(int size) {
		fragment.onLoadMore();
		pass(2000);
		await(() -> fragment.jobs.size() == size);
	}

	@Test
	public void pagesRefreshSalaryAndRowOpensDetails() {
		openJobs();
		assertEquals("\u57ce\u5e02", text(main, R.id.tvLeft));
		// The 22 rows are the 20 jobs plus one row before and one after them, so row n shows
		// jobs[n-1]: row 1 is job 28 and row 4 is job 25.
		assertEquals(22, list.getCount());
		assertEquals("28", fragment.jobs.get(0).getId());
		assertEquals(" \u00b7 8k~12k", rowText(1, R.id.tvSalary));
		assertEquals("\u4e0a\u6d77", rowText(1, R.id.tvCity));
		assertEquals("25", fragment.jobs.get(3).getId());
		// Job 25's row hides its salary view rather than showing empty text.
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.tvSalary).getVisibility());
		assertEquals(View.VISIBLE, footer());
		// 35 jobs are a page of 20 plus 15. The short page hides the footer, and a refresh back to
		// 20 shows it again.
		loadMore(35);
		assertEquals(View.GONE, footer());
		fragment.onRefresh();
		pass(2000);
		await(() -> fragment.jobs.size() == 20);
		assertEquals(View.VISIBLE, footer());
		loadMore(35);
		// Row 2 is jobs[1], id 27, which is passed as the string extra to JobDetailsActivity.
		list.performItemClick(row(list, 2), 2, 2);
		Intent details = next(main);
		assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("27", details.getStringExtra("extra_data"));
	}

	@Test
	public void cityAndKeywordFilterTheList() {
		openJobs();
		loadMore(35);
		click(main, R.id.tvLeft);
		Intent cityRequest = next(main);
		CityChangeActivity city = open(CityChangeActivity.class, cityRequest);
		ListView cities = (ListView) city.findViewById(R.id.lvCity);
		assertEquals("\u5168\u90e8", cities.getAdapter().getItem(0));
		assertEquals("\u5317\u4eac", cities.getAdapter().getItem(1));
		// Row 1 picks the second city item. The city screen finishes with RESULT_OK, and its own
		// result intent goes back to main under the same request.
		cities.performItemClick(row(cities, 1), 1, 1);
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		shadowOf(main).receiveResult(cityRequest, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		await(() -> fragment.jobs.size() == 20 && fragment.jobs.get(0).getId().equals("25"));
		assertEquals("\u5317\u4eac", text(main, R.id.tvLeft));
		// The chosen city is also cached through UserUtils, not only shown in tvLeft.
		assertEquals("\u5317\u4eac", UserUtils.getCachedCity(main));
		// This city has 25 jobs, so one load-more ends the list and hides the footer.
		loadMore(25);
		assertEquals(View.GONE, footer());

		click(main, R.id.etSearch);
		Intent searchRequest = next(main);
		SearchActivity search = open(SearchActivity.class, searchRequest);
		GridView keywords = (GridView) search.findViewById(R.id.gvSearchKey);
		await(() -> keywords.getAdapter() != null && keywords.getAdapter().getCount() == 8);
		((EditText) search.findViewById(R.id.etSearch)).setText("java");
		click(search, R.id.btnRight);
		// pass(100) lets the search screen finish before isFinishing is checked.
		pass(100);
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(searchRequest, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		// Keyword and city apply together: 5 jobs here, and 7 once the city is reset to all below.
		await(() -> fragment.jobs.size() == 5);
		assertEquals("java", text(main, R.id.etSearch));
		assertEquals(View.GONE, footer());
		main.findViewById(R.id.rb_more).performClick();
		main.findViewById(R.id.rb_job).performClick();
		// After switching to the more tab and back, and running pending work, the fragment keeps
		// its 5 jobs and the keyword, so returning does not reload the list.
		pass(0);
		assertTrue(fragment.isVisible());
		assertEquals(5, fragment.jobs.size());
		assertEquals("java", text(main, R.id.etSearch));

		// Uses the same value as the city list's item 0, after which tvLeft returns to the label
		// it showed at start.
		Intent all = new Intent().putExtra("CITYNAME", "\u5168\u90e8");
		shadowOf(main).receiveResult(cityRequest, Activity.RESULT_OK, all);
		await(() -> fragment.jobs.size() == 7);
		assertEquals("\u57ce\u5e02", text(main, R.id.tvLeft));
	}

	@Test
	public void tappedKeywordOpensTalentSearchWhenAsked() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		// With is_to_grab_talents set, a tapped keyword opens the talent search instead of
		// returning a result.
		SearchActivity search = open(SearchActivity.class, intent.putExtra("is_to_grab_talents", true));
		GridView keywords = (GridView) search.findViewById(R.id.gvSearchKey);
		await(() -> keywords.getAdapter() != null && keywords.getAdapter().getCount() == 8);
		// Tapping keyword row 1 fills etSearch at once. The talent search starts only after
		// pass(100), with the keyword as extra_data.
		row(keywords, 1).findViewById(R.id.tvSearchKey).performClick();
		assertEquals("Android", text(search, R.id.etSearch));
		pass(100);
		Intent talents = next(search);
		assertEquals(GrabTalentsActivity.class.getName(), talents.getComponent().getClassName());
		assertEquals("Android", talents.getStringExtra("extra_data"));
		assertTrue(search.isFinishing());
	}
}
