/*
 * Shows the signed-in user's collected positions in a paged list, fetched from the server one page
 * at a time by PositionLoadTask. The first page is requested from initViews when the network is
 * up. A broadcast with this activity's own action string resets paging to page 1 and reloads, so
 * that result replaces the rows instead of being appended. pageIndex, refreshing, loading and
 * allLoaded are shared between the task, the receiver and the listener objects built with this
 * activity.
 */
package com.quabenor.android.activity.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.ApiException;
import com.quabenor.android.bean.CollectPositionBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectPositionActivity extends BaseActivity implements View.OnClickListener {

	private TextView backView;
	private TextView titleView;

	private ListView positionList;

	private PositionAdapter adapter;
	/**
	 * Backing list for PositionAdapter; it is appended to page by page and cleared only when a
	 * refresh result arrives.
	 */
	ArrayList<CollectPositionBean> positions;

	private View footerView;
	private ProgressBar progressBar;
	private TextView moreTextView;

	/**
	 * Next page to request, starting at 1; raised only after a non-empty page arrives, and reset
	 * to 1 by the receiver.
	 */
	private int pageIndex = 1;
	private PositionRefreshReceiver receiver;
	/**
	 * Set by the receiver so the next parsed page replaces the list; cleared after every result,
	 * including failures.
	 */
	private boolean refreshing = false;
	/**
	 * True from the task's onPreExecute until its onPostExecute.
	 */
	boolean loading = false;
	boolean pending = false;
	/**
	 * True once a page comes back empty or with fewer than 20 items.
	 */
	boolean allLoaded = false;
	boolean atBottom = false;
	
	/**
	 * Both listeners get this activity so they can reach its package-visible fields.
	 */
	AdapterView.OnItemClickListener positionClickListener = new CollectPositionItemClickListener(this);
	AbsListView.OnScrollListener scrollListener = new CollectPositionScrollListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_position);

		initViews();
		initList();

		// The receiver is paired with unregisterReceiver in onDestroy; registering here without
		// that call would leak it.
		IntentFilter intentFilter = new IntentFilter(
				"com.quabenor.android.activity.more.CollectPositionActivity");
		receiver = new PositionRefreshReceiver();
		registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tvLeft);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("职位收藏");

		positionList = (ListView) findViewById(R.id.listView);
		footerView = getLayoutInflater().inflate(R.layout.footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		moreTextView = (TextView) footerView.findViewById(R.id.tvMore);

		// The task starts before initList creates positions and the adapter, but onPostExecute
		// runs on the main thread after onCreate returns, so both exist by then.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new PositionLoadTask().execute();
		} else {
			showToast(R.string.connect_server_exception);
		}

	}

	private void initList() {

		positions = new ArrayList<>();
		adapter = new PositionAdapter();

		// The footer is added before setAdapter, which older Android versions require for footers.
		positionList.addFooterView(footerView);
		positionList.setAdapter(adapter);
		positionList.setOnScrollListener(scrollListener);
		positionList.setDivider(null);
		positionList.setFooterDividersEnabled(false);
		positionList.setOnItemClickListener(positionClickListener);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tvLeft:
			this.finish();
			break;
		}

	}

	public class PositionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			return positions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CollectPositionBean collectPosition = positions.get(position);
			PositionViewHolder viewHolder;

			// A new row is inflated only when no recycled view is offered; its child lookups are
			// cached in a holder stored as the tag.
			if (convertView == null) {
				viewHolder = new PositionViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.collect_position_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvPositionName);
				viewHolder.addressView = (TextView) convertView.findViewById(R.id.tvAddress);
				viewHolder.departmentView = (TextView) convertView.findViewById(R.id.tvDepartment);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PositionViewHolder) convertView.getTag();
			}

			// The city is set only when it is non-empty and not the literal text "null"; otherwise
			// the address is cleared, so a recycled row keeps no earlier city.
			if (!TextUtils.isEmpty(collectPosition.getCity())
					&& (!collectPosition.getCity().equals("null"))) {
				viewHolder.addressView.setText(collectPosition.getCity());
			} else {
				viewHolder.addressView.setText("");
			}
			viewHolder.nameView.setText(collectPosition.getPosition());
			viewHolder.departmentView.setText(collectPosition.getDepartment());

			return convertView;
		}

	}

	class PositionViewHolder {
		private TextView nameView;
		private TextView addressView;
		private TextView departmentView;

	}

	/**
	 * Fetches page pageIndex for the stored user key; an ApiException is printed and turned into a
	 * null result.
	 */
	class PositionLoadTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			showLoading(R.string.loading);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String key=UserUtils.getUserKey(CollectPositionActivity.this);
			JSONObject result = null;
			try {
				result = new QuabenorApi().getCollectPositions(key, pageIndex);
			} catch (ApiException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			hideLoading();
			loading = false;
			// When a request fails, the current list is kept and the refresh flag is cleared.
			if (result == null) {
				showToast(R.string.connect_server_exception);
				refreshing = false;
				return;
			}
			try {
				// A usable reply has className "success" and a jobcolls array; any other className
				// shows the server's message instead.
				if (result.getString("className").equals("success")) {
					if (result.has("jobcolls")) {
						JSONArray array = result.getJSONArray("jobcolls");
						if (array != null) {
							ArrayList<CollectPositionBean> list = CollectPositionBean.parseList(array);
							// The clear happens only once a parsed array is in hand, so a failed
							// refresh keeps the old rows.
							if (refreshing) {
								positions.clear();
							}
							boolean noData = false;
							// Example: a page of 20 items raises pageIndex by one, shows the
							// pull-for-more text and leaves allLoaded false; a page of 7 sets
							// allLoaded; an empty page shows a toast, sets allLoaded and leaves
							// pageIndex unchanged.
							if (list.size() > 0) {
								positions.addAll(list);
								adapter.notifyDataSetChanged();
								pageIndex++;
							} else {
								showToast("还没有收藏职位");
								noData = true;
							}

							if (noData) {
								progressBar.setVisibility(View.GONE);
								moreTextView.setText(R.string.load_all);
								allLoaded = true;
							} else {
								// A page with fewer than 20 items is treated as the last one.
								if (list.size() > 0 && list.size() < 20) {
									progressBar.setVisibility(View.GONE);
									moreTextView.setText(R.string.load_all);
									allLoaded = true;
								} else {
									progressBar.setVisibility(View.GONE);
									moreTextView.setText("上拉查看更多");
									allLoaded = false;
								}
							}

							// pageIndex 1 here means the first page was empty; pageIndex 2 means
							// one short first page was all there was. Example: the first request
							// returns 5 items, pageIndex becomes 2, allLoaded is true, and the
							// footer text is blanked.
							if (pageIndex == 1 && allLoaded) {
								moreTextView.setText("");
							}
							if (pageIndex == 2 && allLoaded) {
								moreTextView.setText("");
							}

							adapter.notifyDataSetChanged();
						}

					} else {
						// Without a jobcolls key the list and paging stay as they were and only
						// the footer text is cleared.
						moreTextView.setText("");
					}
				} else {
					AppUtils.showMessage(result.getString("message"),
							CollectPositionActivity.this);
				}
			} catch (JSONException e) {
				showToast(R.string.json_exception);
			}
			// Also reached after a JSON error, so a refresh never stays pending.
			refreshing = false;
		}

	}

	/**
	 * Restarts the list from page 1 when its action is broadcast, provided the network is up.
	 */
	private class PositionRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.quabenor.android.activity.more.CollectPositionActivity")) {
				if (NetworkUtils.isNetworkAvailable(CollectPositionActivity.this)) {
					// The page index and the refresh flag are set before the task starts, so it
					// requests page 1 and replaces the rows.
					pageIndex = 1;
					refreshing = true;
					new PositionLoadTask().execute();
				} else {
					showToast(R.string.NoSignalException);
				}
			}
		}
	}
}
