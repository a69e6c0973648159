/*
 * Shows a paged list of received resumes for the current user. onActivityCreated sets up the title
 * bar and the pull-to-refresh list, then starts a ResumeLoadTask when the network is available.
 * The task fetches the page held in `page` with the user's token in the background. On the main
 * thread, handleResponse appends the results to `resumes`, advances `page` and decides from the
 * page size whether everything is loaded. ResumeAdapter renders `resumes`, marks resumes whose
 * rate is 0 and attaches a click listener to each row. The package-visible paging flags are shared
 * with the listener and runnables that receive this fragment.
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
import com.quabenor.android.bean.ReceiveResumeBean;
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

public class NotifyResumeFragment extends BaseFragment implements
		XListView.XListViewListener {
	private ProgressDialog progressDialog;
	private ResumeAdapter adapter;
	private XListView listView;

	private Handler handler = new Handler();
	/**
	 * Next page to request. It moves forward only when a successful response contains items.
	 */
	int page = 1;
	boolean loading = false;
	boolean allLoaded = false;
	/**
	 * When true, the next successful response replaces `resumes` and the first-page progress
	 * dialog is skipped.
	 */
	boolean refreshing = false;
	/**
	 * Created after the load task starts. This is safe because onPostExecute cannot run before
	 * onActivityCreated returns on the main thread.
	 */
	List<ReceiveResumeBean> resumes;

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
		tvLeft.setOnClickListener(new NotifyResumeClickListener(this));
		tvTitle.setText("已收简历");

		listView = (XListView) getActivity().findViewById(android.R.id.list);
		listView = (XListView) getActivity().findViewById(android.R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new ResumeLoadTask().execute();
		} else {
			showToast(R.string.NoSignalException);
		}
		resumes = new ArrayList<ReceiveResumeBean>();
		adapter = new ResumeAdapter();
		listView.setAdapter(adapter);
	}

	class ResumeLoadTask extends
			AsyncTask<Void, Void, ResponseBean<ReceiveResumeBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			// The dialog is shown only for the initial, non-refresh load of page 1.
			if (!refreshing && page == 1) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
				}
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}

		}

		@Override
		protected ResponseBean<ReceiveResumeBean> doInBackground(
				Void... params) {
			String token = UserUtils.getUserKey(getActivity());
			// Unlike the message list, this request carries only the page and the token.
			return new QuabenorApi().getReceivedResumes(page, token);
		}

		@Override
		protected void onPostExecute(ResponseBean<ReceiveResumeBean> result) {
			handleResponse(result);
		}

		protected void handleResponse(ResponseBean<ReceiveResumeBean> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			boolean noData = false;
			// A non-success status is shown through AppUtils.showMessage, and the list and paging
			// state stay as they were.
			if (result.getStatus().equals("success")) {
				// Clearing happens only on success, so a failed refresh leaves the current rows
				// visible.
				if (refreshing)
					resumes.clear();
				List<ReceiveResumeBean> objList = result.getObjList();
				// For example, a first page of 20 items adds 20 rows, sets `page` to 2 and keeps
				// load-more enabled. An empty page leaves `page` unchanged and sets allLoaded.
				if (objList.size() > 0) {
					resumes.addAll(objList);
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
				// The toast needs `page` above 2, so it is shown only when a page after the first
				// ends the list.
				if (page > 2 && allLoaded) {
					showToast("全部加载完毕");
				}
			} else {
				AppUtils.showMessage(result.getStatus(), getActivity());

			}
			// These flags are reset on every response, successful or not.
			loading = false;
			refreshing = false;

		}
	}

	/**
	 * Ends both list animations and records the refresh time as HH:mm.
	 */
	final void onLoadComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.format("HH:mm", new Date()));
	}

	final void reload() {
		// Calls run() directly, so the refresh logic executes immediately on the caller's thread.
		new NotifyResumeRefreshRunnable(this).run();
	}

	@Override
	public void onRefresh() {
		// Both pull gestures are handled after a 2000 ms delay through the handler.
		handler.postDelayed(new NotifyResumeRefreshRunnable(this), 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new NotifyResumeLoadRunnable(this), 2000);
	}

	class ResumeAdapter extends BaseAdapter {
		/**
		 * Explicit reference to the enclosing fragment, kept on each adapter instance.
		 */
		final NotifyResumeFragment fragment = NotifyResumeFragment.this;

		private ResumeAdapter() {
		}

		@Override
		public int getCount() {
			return resumes.size();
		}

		@Override
		public Object getItem(int position) {
			return resumes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ReceiveResumeBean resume = resumes.get(position);
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.notify_resume_item, null);
				ResumeViewHolder viewHolder = new ResumeViewHolder();
				viewHolder.contentView = (TextView) convertView
						.findViewById(R.id.tvContent);
				viewHolder.statusView = (TextView) convertView
						.findViewById(R.id.viewStatus);
				convertView.setTag(viewHolder);
			}
			// The holder is read back from the tag in both cases, so a newly inflated row is bound
			// through the tag it was just given.
			ResumeViewHolder viewHolder = (ResumeViewHolder) convertView
					.getTag();
			viewHolder.contentView.setText(resume.getTitletrans());
			// status marker is shown only for resumes with no rate yet
			if (resume.getRate() == 0) {
				viewHolder.statusView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.statusView.setVisibility(View.INVISIBLE);
			}
			// A new listener is attached on every bind with this adapter, the position and the
			// resume, so a recycled row always acts on the item it currently shows.
			convertView.setOnClickListener(new ResumeItemClickListener(this,
					position, resume));
			return convertView;
		}

		class ResumeViewHolder {
			TextView contentView;
			TextView statusView;
		}

	}

}
