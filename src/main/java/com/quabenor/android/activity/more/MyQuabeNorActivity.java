/*
 * Lists the jobs returned by QuabenorApi.getMyJobs for the user's token, page by page, with
 * pull-to-refresh and load-more posted as two second delayed runnables. LoadJobsTask reads the
 * shared pageNo and isRefresh, and its handleResult appends each page to jobs, which JobsAdapter
 * displays. Each row's send button gets a listener bound to that row's JobBean. RepublishJobTask
 * calls republishJob for one job id and reports the reply as a toast or a message.
 */
package com.quabenor.android.activity.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.JobBean;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.DateUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.quabenor.android.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQuabeNorActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

	private TextView titleView;
    private TextView backButton;
	private XListView listView;
	private JobsAdapter adapter;
	
	/**
	 * Backing rows for JobsAdapter. They are cleared on a refresh and appended to by handleResult.
	 */
	List<JobBean> jobs;
	/**
	 * The next page to fetch. It is raised by one for each non-empty page only.
	 */
	int pageNo = 1;
	boolean isLoading = false;
	boolean noMoreData = false;
	
	boolean isRefresh = false;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_quabenor);
		
		initViews();
		// initViews must run first, because initList configures the listView it finds.
		initList();
		
		((CommonApplication)getApplication()).addActivity(this);
	}

	private void initViews() {
		backButton = (TextView)findViewById(R.id.tvLeft);
        backButton.setOnClickListener(this);
        titleView  = (TextView)findViewById(R.id.tvTitle);
        titleView.setText("我发的内推");
		listView = (XListView)findViewById(R.id.lvMyQuabenor);
	}

	private void initList() {
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// itemClickListener is a field initialized at construction, so it is already non-null
		// here.
		listView.setOnItemClickListener(itemClickListener);
		jobs = new ArrayList<JobBean>();
		adapter = new JobsAdapter();
		listView.setAdapter(adapter);
		if(NetworkUtils.isNetworkAvailable(this)) {
			new LoadJobsTask().execute();
		}else {
			showToast(R.string.NoSignalException);
		}
	}
	
	@Override
	public void onRefresh() {
		handler.postDelayed(new MyQuabeNorRefreshRunnable(this), 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new MyQuabeNorLoadMoreRunnable(this), 2000);
	}

	/**
	 * @Description:完成刷新
	 * @return void
	 */
	final void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.format("HH:mm", new Date()));
	}
	
	class LoadJobsTask extends AsyncTask<Void, Void, ResponseBean<JobBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The loading indicator shows only for the first page of a non-refresh load.
			if(!isRefresh) {
				if(pageNo==1) {
					showLoading(R.string.loading);
				}
			}
		}
		
		@Override
		protected ResponseBean<JobBean> doInBackground(Void... params) {
			String token = UserUtils.getUserKey(MyQuabeNorActivity.this);
			// Runs off the main thread and uses the pageNo current at that moment.
			return new QuabenorApi().getMyJobs(token, pageNo);
		}
		
		@Override
		protected void onPostExecute(ResponseBean<JobBean> result) {
			handleResult(result);
		}

		protected void handleResult(ResponseBean<JobBean> result) {
			super.onPostExecute(result);
			// The indicator is hidden before the status check, so it also goes away when the
			// request fails.
			hideLoading();
			String status = result.getStatus();
			if(status.equals("success")) {
				if(isRefresh) {
					jobs.clear();
				}
				boolean isEmpty = false;
				// This local list shadows the field jobs. The clear above empties the field, the
				// addAll below goes through MyQuabeNorActivity.this.jobs, and the size checks that
				// follow read this page.
				List<JobBean> jobs = result.getObjList();
				if(jobs.size()>0) {
					isEmpty = false;
					MyQuabeNorActivity.this.jobs.addAll(jobs);
					adapter.notifyDataSetChanged();
					pageNo++;
				}else {
					isEmpty = true;
				}
				
				if (isEmpty) {
					noMoreData = true;
				} else {
					// Here jobs is the page just received, so a page of 1 to 19 entries marks the
					// end. A full page of 20 clears noMoreData, as more may follow.
					if (jobs.size() > 0 && jobs.size() < 20) {
						noMoreData = true;
					} else {
						noMoreData = false;
					}
				}
				
				if (noMoreData) {
					listView.setFooterViewInvisible(true);
				} else {
					listView.setFooterViewInvisible(false);
				}
				
				// If pageNo is still 1 here, the first page was empty, so the tvEmpty text takes
				// the list's place.
				if (pageNo == 1 && noMoreData) {
					TextView emptyView = (TextView) findViewById(R.id.tvEmpty);
					emptyView.setText("你还没有发布过内推哦~");
					listView.setEmptyView(emptyView);
				}
				
			}else {
				AppUtils.showMessage(status, MyQuabeNorActivity.this);
			}
			isRefresh = false;
			isLoading = false;
		}
	}
	
	class JobsAdapter extends BaseAdapter {
		final MyQuabeNorActivity activity = MyQuabeNorActivity.this;

		private JobsAdapter() {}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JobBean job = jobs.get(position);
			JobViewHolder viewHolder;
			if(convertView==null) {
				viewHolder = new JobViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.my_quabenor_item, null);
				viewHolder.position = (TextView)convertView.findViewById(R.id.tvPosition);
				viewHolder.date = (TextView)convertView.findViewById(R.id.tvDate);
				viewHolder.sendButton = (Button)convertView.findViewById(R.id.btnSend);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (JobViewHolder)convertView.getTag();
			}
			
			viewHolder.position.setText(job.getPosition());
			viewHolder.date.setText(job.getCreatedate());
			// A new listener is bound on every call, because a recycled row may now show a
			// different job.
			viewHolder.sendButton.setOnClickListener(new MyQuabeNorRepublishClickListener(this, job));
			
			return convertView;
		}
		
		class JobViewHolder {
			public TextView position;
			public TextView date;
			public Button sendButton;
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new MyQuabeNorItemClickListener(this);

	class RepublishJobTask extends AsyncTask<Void, Void, JSONObject> {
		
		private String jobId;
		
		public RepublishJobTask(String jobId) {
			this.jobId = jobId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("发送中...");
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onSendResult(result);
		}

		protected JSONObject sendRequest(Void... params) {
			JSONObject result = null;
			// An ApiException leaves result null, and onSendResult reports a null result as a
			// connection error toast.
			try {
				String token = UserUtils.getUserKey(MyQuabeNorActivity.this);
				result = new QuabenorApi().republishJob(jobId, token);
			} catch (ApiException e) {
				
			}
			return result;
		}
		
		protected void onSendResult(JSONObject result) {
			super.onPostExecute(result);
			hideLoading();
			if(result!=null) {
				try {
					// The reply's "className" field carries the status. Anything but "success"
					// passes the "message" field to AppUtils.showMessage.
					String status = result.getString("className");
					if(status.equals("success")) {
						showToast("发送成功");
					}else {
						AppUtils.showMessage(result.getString("message"), MyQuabeNorActivity.this);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}
			}else {
				showToast(R.string.connect_server_exception);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	    // Only the back button is handled, and every other id falls through.
	    switch (v.getId()) {
        case R.id.tvLeft:
            finish();
            break;

        default:
            break;
        }
	}
}
