/*
 * Shows a paged list of notification messages fetched from the server for the message type passed
 * in the fragment's arguments. onActivityCreated wires up the title bar and the pull-to-refresh
 * list, then starts a MessageLoadTask if the network is available. The task requests the page held
 * in `page` on a background thread. Back on the main thread, handleResponse appends the results to
 * `messages`, advances `page` and sets `allLoaded`, and MessageAdapter renders `messages`. The
 * package-visible `page`, `loading`, `refreshing` and `allLoaded` are shared with the listener and
 * runnables that this fragment passes itself to.
 */
package com.quabenor.android.activity.message;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabenor.android.R;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.MessageBean;
import com.quabenor.android.bean.NotifyMessageBean;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.DateUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.quabenor.android.fragment.BaseFragment;
import com.quabenor.android.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotifyMessageFragment extends BaseFragment implements
		XListView.XListViewListener {
	private ProgressDialog progressDialog;
	private List<NotifyMessageBean> messages;
	private MessageAdapter adapter;
	private XListView listView;
	private MessageBean messageBean;

	private Handler handler = new Handler();
	/**
	 * Next page number to request. It starts at 1 and is incremented only after a successful,
	 * non-empty page.
	 */
	int page = 1;
	/**
	 * Set true in onPreExecute and back to false at the end of handleResponse.
	 */
	boolean loading = false;
	boolean allLoaded = false;
	/**
	 * When true, the next successful response replaces the list instead of appending to it, and no
	 * progress dialog is shown.
	 */
	boolean refreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding a MessageBean under "extra_data", because its type is sent
		// with every request.
		messageBean = (MessageBean) getArguments().getSerializable("extra_data");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notify_message, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView tvTitle = (TextView) getActivity().findViewById(R.id.tvTitle);
		TextView tvLeft = (TextView) getActivity().findViewById(R.id.tvLeft);
		tvLeft.setOnClickListener(new NotifyMessageClickListener(this));
		tvTitle.setText("系统消息");

		listView = (XListView) getActivity().findViewById(android.R.id.list);
		listView = (XListView) getActivity().findViewById(android.R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// onPostExecute runs on the main thread only after this method returns, so the list
			// and adapter created below already exist when handleResponse uses them.
			new MessageLoadTask().execute();
		} else {
			showToast(R.string.NoSignalException);
		}
		messages = new ArrayList<NotifyMessageBean>();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	class MessageLoadTask extends
			AsyncTask<Void, Void, ResponseBean<NotifyMessageBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			// The blocking dialog appears only for a first-page, non-refresh load such as the
			// initial one; later pages rely on the list footer instead.
			if (!refreshing && page == 1) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
				}
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}

		}

		@Override
		protected ResponseBean<NotifyMessageBean> doInBackground(
				Void... params) {
			String token = UserUtils.getUserKey(getActivity());
			// The current time in milliseconds is sent as a string along with the page, token and
			// message type.
			return new QuabenorApi().getNotifyMessages(page, token, System
					.currentTimeMillis()
					+ "", messageBean.getType());
		}

		@Override
		protected void onPostExecute(ResponseBean<NotifyMessageBean> result) {
			handleResponse(result);
		}

		protected void handleResponse(ResponseBean<NotifyMessageBean> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			boolean noData = false;
			// Any status other than "success" goes to AppUtils.showMessage and leaves the list,
			// page and allLoaded untouched.
			if (result.getStatus().equals("success")) {
				// The list is cleared only after a successful response, so a failed refresh keeps
				// the old rows.
				if (refreshing)
					messages.clear();
				List<NotifyMessageBean> objList = result.getObjList();
				if (objList.size() > 0) {
					messages.addAll(objList);
					adapter.notifyDataSetChanged();
					page++;
					noData = false;
				} else {
					noData = true;
				}
				// a page with fewer than 20 items is the last one; a full page clears the flag
				if (noData) {
					allLoaded = true;
				} else if (objList.size() > 0 && objList.size() < 20) {
					allLoaded = true;
				} else {
					allLoaded = false;
				}
				if (allLoaded) {
					listView.setFooterViewInvisible(true);
				} else {
					listView.setFooterViewInvisible(false);
				}
				// After the first page, `page` is 2, so a short first page ends the list silently.
				// The toast appears only when a later page ends it, for example when page 2
				// returns 7 items and `page` becomes 3.
				if (page > 2 && allLoaded) {
					showToast("全部加载完毕");
				}
			} else {
				AppUtils.showMessage(result.getStatus(), getActivity());

			}
			// Both flags are reset even after a failed status, so a new load or refresh can start.
			loading = false;
			refreshing = false;

		}
	}

	/**
	 * Stops both the pull-down and load-more animations and stamps the header with the current
	 * time as HH:mm.
	 */
	final void onLoadComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.format("HH:mm", new Date()));
	}

	final void reload() {
		// Runs the refresh runnable synchronously on the calling thread instead of posting it.
		new NotifyMessageRefreshRunnable(this).run();
	}

	@Override
	public void onRefresh() {
		// Defers the refresh runnable by 2000 ms on the handler created with this fragment;
		// onLoadMore does the same with the load runnable.
		handler.postDelayed(new NotifyMessageRefreshRunnable(this), 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new NotifyMessageLoadRunnable(this), 2000);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when a refresh replaces the rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotifyMessageBean message = messages.get(position);
			MessageViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.notify_message_item, null);
				viewHolder = new MessageViewHolder();
				viewHolder.contentView = (TextView) convertView
						.findViewById(R.id.tvContent);
				viewHolder.dateView = (TextView) convertView
						.findViewById(R.id.tvDate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MessageViewHolder) convertView.getTag();
			}
			viewHolder.contentView.setText(message.getMessage());
			viewHolder.dateView.setText(message.getCreatetime());
			return convertView;
		}

		class MessageViewHolder {
			TextView contentView;
			TextView dateView;
		}
	}
}
