/*
 * Search screen with a text box, pre-filled from the "extra_data" extra, and a grid of suggested
 * keywords fetched from the server's keyword configuration. The Search button hides the keyboard
 * and hands off to SearchConfirmRunnable, while each keyword cell gets a
 * SearchKeywordClickListener with its position; both receive this activity. toGrabTalents is read
 * from the "is_to_grab_talents" extra and defaults to false.
 */
package com.quabenor.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements OnClickListener {
	private TextView leftButton;
	private TextView titleView;
	private TextView rightButton;
	EditText searchEdit;
	private GridView keywordGrid;

	private KeywordAdapter keywordAdapter;

	/**
	 * Filled by LoadKeywordsTask and handed as the same list object to KeywordAdapter.
	 */
	private ArrayList<String> keywords;

	boolean toGrabTalents = false; // 是否是去抢人才

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		
		if (getIntent().getExtras() != null) {
			toGrabTalents = getIntent().getExtras().getBoolean("is_to_grab_talents");
		}

		initViews();
		initData();
	}

	private void initViews() {
		leftButton = (TextView) findViewById(R.id.tvLeft);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		rightButton = (TextView) findViewById(R.id.btnRight);
		rightButton.setText("搜索");
		rightButton.setOnClickListener(this);
		keywordGrid = (GridView) findViewById(R.id.gvSearchKey);
	}

	private void initData() {
		this.keywords = new ArrayList<String>();

		if (getIntent().getStringExtra("extra_data") != null) {
			String keyword = getIntent().getStringExtra(
					"extra_data");
			searchEdit.setText(keyword);
			// Places the cursor after the pre-filled text.
			searchEdit.setSelection(keyword.length());
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadKeywordsTask().execute();
		} else {
			// Without a network no keywords are requested and the grid stays without an adapter.
			showToast(R.string.connect_server_exception);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		case R.id.btnRight:
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard first, then runs SearchConfirmRunnable 100 ms later on a Handler
	 * bound to the calling main thread.
	 */
	final void search() {
		AppUtils.hideSoftKeyboard(this);

		new Handler().postDelayed(new SearchConfirmRunnable(this), 100);
	}

	private class LoadKeywordsTask extends
			AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject reponse = null;
			try {
				reponse = new QuabenorApi().getKeywordConfig();
			} catch (ApiException e) {
				// After the stack trace the task returns null, which handleKeywordsResult reports
				// as a connection error.
				e.printStackTrace();
			}
			return reponse;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(R.string.loading);
		}

		@Override
		protected void onPostExecute(
				JSONObject reponse) {
			handleKeywordsResult(reponse);
		}
		
		protected void handleKeywordsResult(JSONObject reponse) {
			super.onPostExecute(reponse);
			hideLoading();
			if (reponse == null) {
				showToast(R.string.connect_server_exception);
				return;
			}
			try {
				// Only a reply whose "className" is "success" fills the grid; any other reply is
				// ignored without a message. A JSONException while reading keywords leaves the
				// grid without an adapter, although strings already read stay in keywords.
				if (reponse.has("className")
						&& reponse.getString("className")
								.equals("success")) {
					JSONArray keywordsJson = reponse
							.getJSONArray("keywords");

					for (int i = 0; i < keywordsJson.length(); i++) {
						String keyword = keywordsJson.getString(i);
						keywords.add(keyword);
					}

					keywordAdapter = new KeywordAdapter(keywords);
					keywordGrid.setAdapter(keywordAdapter);
				}
			} catch (JSONException e) {
			}
		}

	}

	class KeywordAdapter extends BaseAdapter {
		final SearchActivity activity = SearchActivity.this;
		/**
		 * Same list object as the activity's keywords.
		 */
		ArrayList<String> keywords;

		public KeywordAdapter(ArrayList<String> keywords) {
			this.keywords = keywords;
		}

		@Override
		public int getCount() {
			return keywords.size();
		}

		@Override
		public Object getItem(int position) {
			return keywords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KeywordViewHolder holder;
			if (convertView == null) {
				holder = new KeywordViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.search_item,
						null);
				holder.keywordView = (TextView) convertView
						.findViewById(R.id.tvSearchKey);

				convertView.setTag(holder);
			} else {
				holder = (KeywordViewHolder) convertView.getTag();
			}

			// Four cells share the grid width minus 15 px, each half as tall as it is wide.
			// Example: a 735 px grid gives (735 - 15) / 4 = 180 px wide and 90 px high cells;
			// integer division drops any remainder.
			int itemWidth = (keywordGrid.getWidth() - 15) / 4;
			ViewGroup.LayoutParams layoutParams = holder.keywordView.getLayoutParams();
			layoutParams.width = itemWidth;
			layoutParams.height = itemWidth / 2;
			holder.keywordView.setLayoutParams(layoutParams);

			holder.keywordView.setText(keywords.get(position));
			// A new listener carrying the position is attached on every bind, so a recycled view
			// reports the row it now shows.
			holder.keywordView
					.setOnClickListener(new SearchKeywordClickListener(this,
							position));

			return convertView;
		}

		class KeywordViewHolder {
			private TextView keywordView;
		}

	}

}
