/*
 * Shows a paged list of jobs filtered by a chosen city and a search keyword, fetched through
 * QuabenorApi one page at a time. initViews starts the first LoadJobsTask; choosing a city or
 * keyword in another activity comes back through onActivityResult, which restarts at page 1 and
 * loads again, while pull-to-refresh and load-more from XListView post runnables that run two
 * seconds later. The fragment and its tasks share pageIndex, the loading, refreshing, noMoreData
 * and resetList flags, and the jobs list that JobAdapter renders. handleResponse runs on the main
 * thread, merges each page into jobs and clears the per-load flags.
 */
package com.quabenor.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.CommonApplication;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.CityChangeActivity;
import com.quabenor.android.activity.SearchActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.JobBean;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.BitmapUtils;
import com.quabenor.android.util.DateUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.quabenor.android.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobFragment extends BaseFragment implements View.OnClickListener, XListView.XListViewListener {
	private TextView cityButton, titleView;
	private EditText searchView;
	XListView jobListView; 
	/**
	 * Backing list for JobAdapter; handleResponse appends pages to it and clears it on refresh or
	 * reset.
	 */
	ArrayList<JobBean> jobs;
	private JobAdapter jobAdapter;
	/**
	 * cityName is null when no city is stored or when the picker returns its special all-cities
	 * value; keyword stays null until a search returns.
	 */
	private String cityName, keyword;
	private CommonApplication app;
	private ProgressDialog progressDialog;
	/**
	 * Next page to request, starting at 1; advanced only when a non-empty page arrives.
	 */
	int pageIndex = 1;
	/**
	 * loading is true while a LoadJobsTask runs; refreshing hides the progress dialog and makes
	 * the next successful response replace the list; noMoreData records that the last page was
	 * short or empty.
	 */
	boolean loading = false, noMoreData = false, refreshing = false;
	private Handler handler = new Handler();
	/**
	 * Set before a reload after a city or keyword change so the next successful response replaces
	 * the list and scrolls to the top.
	 */
	private boolean resetList = false;
	
	AdapterView.OnItemClickListener itemClickListener = new JobItemClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so initViews can read the stored city.
		app = (CommonApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.job_list, null);
		initViews(view);
		return view;
	}
	
	/**
	 * Stops both the refresh and load-more indicators and stamps the header with the current time
	 * as hours and minutes.
	 */
	final void finishLoading() {
		jobListView.stopRefresh();
		jobListView.stopLoadMore();
		jobListView.setRefreshTime(DateUtils.format("HH:mm", new Date()));
	}
	
	private void initViews(View view) {
		cityButton = (TextView) view.findViewById(R.id.tvLeft);
		cityButton.setOnClickListener(this);
		// Puts a down arrow to the right of the city label.
		cityButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down), null);
		
		// A stored city becomes both the label and the filter; without one a fixed label is shown
		// and cityName stays null.
		if (!TextUtils.isEmpty(app.getCity())) {
			cityButton.setText(app.getCity());
			cityName = app.getCity();
		}else{
			cityButton.setText("\u57ce\u5e02");
		}
		
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		titleView.setVisibility(View.GONE);
		
		searchView = (EditText) view.findViewById(R.id.etSearch);
		searchView.setOnClickListener(this);
		searchView.setHint("\u8bf7\u8f93\u5165\u5173\u952e\u8bcd");
		searchView.setVisibility(View.VISIBLE);
		// TYPE_NULL keeps the keyboard from opening, so a tap goes to onClick, which opens
		// SearchActivity instead of editing here.
		searchView.setInputType(InputType.TYPE_NULL);
		
		// The task starts before jobListView, jobs and jobAdapter exist; onPreExecute touches none
		// of them, and handleResponse runs on the main thread only after onCreateView has
		// returned.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new LoadJobsTask().execute();
		} else {
			showToast(R.string.connect_server_exception);
		}
		
		jobListView = (XListView) view.findViewById(R.id.joblist);
		// The load-more footer starts enabled; handleResponse hides it once noMoreData is set.
		jobListView.setPullLoadEnable(true);
		jobListView.setXListViewListener(this);
		jobListView.setOnItemClickListener(itemClickListener);
		
		jobs = new ArrayList<JobBean>();
		jobAdapter = new JobAdapter();
		jobListView.setAdapter(jobAdapter);
	}

	@Override
	public void onRefresh() {
		// Runs the refresh runnable after a 2000 ms delay on this fragment's Handler.
		handler.postDelayed(new JobRefreshRunnable(this), 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new JobLoadMoreRunnable(this), 2000);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tvLeft:
			intent= new Intent();
			intent.setClass(getActivity(), CityChangeActivity.class);
			// Request code 5 marks a city pick and 6 a keyword search; onActivityResult switches
			// on these.
			startActivityForResult(intent, 5);
			break;
		case R.id.etSearch:
			intent= new Intent();
			// Sends the current text under extra_data, the same key onActivityResult reads the
			// chosen keyword from.
			intent.putExtra("extra_data", searchView.getText().toString());
			intent.setClass(getActivity(), SearchActivity.class);
			startActivityForResult(intent, 6);
			break;
		default:
			break;
		} 
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the filters and list stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 5:
				
				
				// The picker's value is compared with a fixed string; on a match the filter is
				// cleared and the label reset, otherwise the city is saved through UserUtils and
				// shown.
				cityName = data.getStringExtra("CITYNAME");
				
				//清空标题！！切换城市
				if(cityName.equals("\u5168\u90e8")){
					cityButton.setText("\u57ce\u5e02");
					
					cityName = null;
				}else{
					
					UserUtils.saveCity(getActivity(), cityName);
					
					cityButton.setText(cityName);
				}
				
				// The filter changed, so paging restarts from the first page.
				if (NetworkUtils.isNetworkAvailable(getActivity())) {					
					resetList = true;
					pageIndex = 1;
					new LoadJobsTask().execute();
				} else {
					showToast(R.string.NoSignalException);
				}
				
				break;
			case 6:
				// The keyword stays in the search field and is sent with every later page request
				// until another search replaces it.
				keyword = data.getStringExtra("extra_data");
				searchView.setText(keyword);
				
				if (NetworkUtils.isNetworkAvailable(getActivity())) {					
					resetList = true;
					pageIndex = 1;
					new LoadJobsTask().execute();
				} else {
					showToast(R.string.connect_server_exception);
				}
				
				break;
			}
		}
	}
	
	
	/**
	 * Reads straight from jobs, so notifyDataSetChanged must follow any change to that list; item
	 * ids are just positions.
	 */
	public class JobAdapter extends BaseAdapter {
		final JobFragment fragment = JobFragment.this;

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int index) {
			return jobs.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Reuses a recycled row and its cached holder from the row's tag; otherwise inflates
		 * job_item and fills a new holder.
		 */
		@Override
		public View getView(int index, View view, ViewGroup parent) {
			View v = null;		
			JobBean job = jobs.get(index);
			JobViewHolder viewHolder = null;
			
			if (view != null) {
				viewHolder = (JobViewHolder) view.getTag();
				v = view;
			} else {
				viewHolder = new JobViewHolder();
				v = getActivity().getLayoutInflater().inflate(R.layout.job_item, null);
				viewHolder.nameView = (TextView) v.findViewById(R.id.tvName);
				viewHolder.dateView = (TextView) v.findViewById(R.id.tvDate);
				viewHolder.cityView = (TextView) v.findViewById(R.id.tvCity);
				viewHolder.departmentView = (TextView) v.findViewById(R.id.tvDepartment);
				viewHolder.salaryView = (TextView) v.findViewById(R.id.tvSalary);
				viewHolder.avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
				
				v.setTag(viewHolder);
			}
			
			String avatarUrl = job.getAvatar();
			// The avatar view is tagged with its URL; a drawable returned at once by loadDrawable
			// is shown rounded with factor 0.12, and on null the default avatar is shown while a
			// JobAvatarCallback built with this adapter is handed to the loader.
			viewHolder.avatarView.setTag(avatarUrl);
			Drawable cachedImage = ImageLoader.getInstance().loadDrawable(avatarUrl, new JobAvatarCallback(this));
			if (cachedImage != null) {
				viewHolder.avatarView.setImageBitmap(BitmapUtils.roundBitmap(cachedImage, 0.12f));
			} else {
				viewHolder.avatarView.setImageResource(R.drawable.default_avatar);
			}
			
			viewHolder.nameView.setText(job.getPosition());
			viewHolder.departmentView.setText(job.getDepartment());
			viewHolder.dateView.setText(job.getCreatedate());
			viewHolder.cityView.setText(job.getCity());
			// The salary appears only when both bounds are non-zero; for bounds 8 and 15 the text
			// ends with 8k~15k.
			if (job.getBeginsalary() == 0 || job.getEndsalary() == 0) {
				viewHolder.salaryView.setVisibility(View.GONE);
			} else {
				viewHolder.salaryView.setVisibility(View.VISIBLE);
				viewHolder.salaryView.setText(" \u00b7 " + job.getBeginsalary() + "k~" + job.getEndsalary() + "k");
			}
			
			return v;
		}
		
	}
	
	/**
	 * Child views of one job_item row, stored as that row's tag so getView need not look them up
	 * again.
	 */
	class JobViewHolder {
		public TextView nameView;
		public TextView dateView;
		public TextView cityView;
		public TextView departmentView;
		public TextView salaryView;
		public ImageView avatarView;
	}
	
	/**
	 * Fetches one page off the main thread and merges it on the main thread; cityName, keyword and
	 * pageIndex are read when doInBackground runs, not when execute is called.
	 */
	class LoadJobsTask extends AsyncTask<Void, Void, ResponseBean<JobBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			
			// The progress dialog appears only for a first-page load that is not a
			// pull-to-refresh; one dialog is created lazily and reused afterwards.
			if (!refreshing && pageIndex == 1 && getActivity() != null) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
				}
				
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}
		}
		
		protected ResponseBean<JobBean> requestJobs(Void... voids) {			
			return new QuabenorApi().getJobs(cityName, keyword, pageIndex);
		}

		@Override
		protected ResponseBean<JobBean> doInBackground(Void... voids) {
			return requestJobs(voids);
		}

		@Override
		protected void onPostExecute(ResponseBean<JobBean> result) {
			handleResponse(result);
		}
		
		protected void handleResponse(ResponseBean<JobBean> response) {
			// Dismissed after every response, including ones for which no dialog was shown.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (response.getStatus().equals("success")) {
				// Both a refresh and a filter reset empty the list before the new page is added.
				if (refreshing) {
					jobs.clear();
				}
				
				//重置列表
				if (resetList) {
					jobs.clear();
				}
				
				List<JobBean> objList = response.getObjList();
				int objListSize = objList.size();
				boolean noData = false;
				
				// A non-empty page is appended and advances pageIndex. An empty page, or one with
				// 1 to 19 items, sets noMoreData; a full page clears it. For example, pages of 20 and
				// then 7 items move pageIndex from 1 to 3 and set noMoreData after the second page.
				if (objListSize > 0) {
					jobs.addAll(objList);
					pageIndex++;
				} else {
					noData = true;
				}
				
				if (noData) {
					noMoreData = true;
				} else if (objListSize > 0 && objListSize < 20) {
					noMoreData = true;
				} else {
					noMoreData = false;
				}
				
				// The footer is hidden while no more pages are expected.
				if (noMoreData) {
					jobListView.setFooterViewInvisible(true);
				} else {
					jobListView.setFooterViewInvisible(false);
				}
				
				// pageIndex advances only on a non-empty page, so an empty first page leaves it at
				// 1 and shows one message, while an empty later page shows the other.
				if (pageIndex == 1 && objList.size() == 0) {
					showToast("\u65e0\u6570\u636e");
				}
				
				if (pageIndex >= 2 && objList.size() == 0) {
					showToast("\u65e0\u66f4\u591a\u6570\u636e");
				}
				
				// Redraws the list; after a reset that returned rows it also jumps back to the
				// first row.
				jobAdapter.notifyDataSetChanged();				
				if (resetList && jobs.size() > 0)
					jobListView.setSelection(0);				
			} else {
				// Any status other than success goes to AppUtils.showMessage and leaves the list
				// unchanged.
				AppUtils.showMessage(response.getStatus(), getActivity());
			}
			
			// All three flags are cleared after success and failure alike, so the next load starts
			// with default state.
			loading = false;
			refreshing = false;
			resetList = false;
		}
	}
}
