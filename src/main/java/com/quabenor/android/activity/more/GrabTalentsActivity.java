/*
 * Shows a paged list of resumes fetched from QuabenorApi.getResumes, filtered by city and keyword
 * and ordered by a sort key chosen in a three-header bar. Every reload goes through
 * LoadTalentsTask. It reads the shared fields cityName, keyword, pageNo and orderBy on a
 * background thread, then appends rows to or replaces rows in resumes on the main thread. Sort
 * taps, city picks and search results each set resetList and set pageNo to 1 before starting a
 * task, so the next reply replaces the list instead of extending it. Pull-to-refresh and load-more
 * post runnables with a two second delay.
 */
package com.quabenor.android.activity.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.bean.ResumeBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.BitmapUtils;
import com.quabenor.android.util.DateUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.quabenor.android.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 抢人才
 */
public class GrabTalentsActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
	
	/**
	 * Created lazily by the first load that needs it and reused after that. It is shown only for
	 * page-one loads that are not refreshes.
	 */
	private ProgressDialog progressDialog;
	private TextView backButton;
	private TextView titleView;
	private TextView cityButton;
	private EditText searchEditText;
	
	XListView listView;
	private TalentsAdapter adapter;
	/**
	 * Backing rows for TalentsAdapter, cleared and appended to in handleResult.
	 */
	ArrayList<ResumeBean> resumes;
	/**
	 * Stays null until a city is picked, and is set back to null when 全部 is chosen. It is passed
	 * as is to getResumes.
	 */
	private String cityName;
	private String keyword;
	
	//排序
	private View orderDefaultView;
	private View orderWorkageView;
	private View orderUpdateTimeView;
	private TextView orderDefaultText;
	private TextView orderWorkageText;
	private TextView orderUpdateTimeText;
	private ImageView workageArrow;
	private ImageView updateTimeArrow;
	/**
	 * The next page to request, starting at 1. handleResult raises it only for a non-empty page,
	 * so after three full pages it is 4. Every sort, city or search reset puts it back to 1.
	 */
	int pageNo = 1;
	/**
	 * True from onPreExecute until handleResult ends, whatever the reply status.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	
	/**
	 * When true, the next successful reply clears resumes first and no progress dialog is shown.
	 * handleResult sets it back to false.
	 */
	boolean isRefresh = false;
	private Handler handler = new Handler();
	
	//标识是否是筛选 重置列表状态
	private boolean resetList = false;
	//排序属性
	private int orderType = 1;
	/**
	 * Sent to getResumes as field:direction, for example workage:desc. It is empty for the default
	 * order.
	 */
	private String orderBy = "";
	/**
	 * Shared by both sortable headers, so switching from one header to the other restarts at desc.
	 */
	private String orderDirection = "desc";
	private static final String ORDER_DESC = "desc";
	private static final String ORDER_ASC = "asc";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_talents);
		
		// A keyword passed by the caller under extra_data becomes the first search term and is
		// also shown in the search box.
		if(getIntent()!=null) {
			keyword = getIntent().getStringExtra("extra_data");
		}
		
		initViews();
		
		((CommonApplication)getApplication()).addActivity(this);
	}

	/**
	 * @Description:完成刷新
	 * @return void
	 */
	final void finishRefresh() {
		// Stops both the pull-refresh and load-more indicators and stamps the current time as
		// HH:mm.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.format("HH:mm", new Date()));
	}
	
	private void initViews() {
		backButton = (TextView)findViewById(R.id.tvLeft);
		backButton.setOnClickListener(this);
		backButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_arrow_left), null, null, null);
		backButton.setText("返回");
		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setVisibility(View.GONE);
		
		searchEditText = (EditText)findViewById(R.id.etSearch);
		searchEditText.setOnClickListener(this);
		searchEditText.setHint("请输入关键词");
		searchEditText.setText(keyword);
		searchEditText.setVisibility(View.VISIBLE);
		// TYPE_NULL keeps the soft keyboard from opening, so a tap only opens SearchActivity
		// through onClick.
		searchEditText.setInputType(InputType.TYPE_NULL);
		
		//城市选择
		cityButton = (TextView)findViewById(R.id.btnRight);
		cityButton.setText("城市");
		cityButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down), null);
		cityButton.setOnClickListener(this);
		
		orderDefaultText = (TextView)findViewById(R.id.tvOrderDefault);
		orderWorkageText = (TextView)findViewById(R.id.tvOrderWorkage);
		orderUpdateTimeText = (TextView)findViewById(R.id.tvOrderUpdateTime);
		
		workageArrow = (ImageView)findViewById(R.id.ivWorkage);
		updateTimeArrow = (ImageView)findViewById(R.id.ivUpdateTime);
		
		orderDefaultView = findViewById(R.id.viewOrderDefault);
		orderWorkageView = findViewById(R.id.viewOrderWorkage);
		orderUpdateTimeView = findViewById(R.id.viewOrderUpdateTime);
		orderDefaultView.setOnClickListener(this);
		orderWorkageView.setOnClickListener(this);
		orderUpdateTimeView.setOnClickListener(this);
		
		// execute runs onPreExecute at once, and that touches only the dialog. The reply reaches
		// handleResult on the main thread after initViews returns, and by then listView, resumes
		// and adapter have been assigned below.
		if(NetworkUtils.isNetworkAvailable(this)) {
			new LoadTalentsTask().execute();
		}else {
			showToast(R.string.connect_server_exception);
		}
		
		listView = (XListView)findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(itemClickListener);
		resumes = new ArrayList<ResumeBean>();
		adapter = new TalentsAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onRefresh() {
		// The refresh work is delayed by 2000 ms on the main-thread handler, and the runnable is
		// given this activity.
		handler.postDelayed(new GrabTalentsRefreshRunnable(this),
				2000);
	}
	
	@Override
	public void onLoadMore() {
		handler.postDelayed(new GrabTalentsLoadMoreRunnable(this), 2000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.viewOrderDefault:
			// This does nothing if the default order is already active. Otherwise it clears
			// orderBy, highlights the default header, resets both arrows and reloads from page 1.
			if(orderType!=1) {
				if(NetworkUtils.isNetworkAvailable(this)) {
					orderType = 1;
					orderBy = "";
					orderDefaultText.setTextColor(getResources().getColor(android.R.color.black));
					orderDefaultView.setBackgroundResource(R.drawable.bg_filter_sel);
					orderWorkageText.setTextColor(getResources().getColor(R.color.lightgrey));
					workageArrow.setImageResource(R.drawable.arr_normal);
					orderWorkageView.setBackgroundDrawable(null);
					orderUpdateTimeText.setTextColor(getResources().getColor(R.color.lightgrey));
					updateTimeArrow.setImageResource(R.drawable.arr_normal);
					orderUpdateTimeView.setBackgroundDrawable(null);
					resetList = true;
					pageNo = 1;
					new LoadTalentsTask().execute();
				}else {
					showToast(R.string.NoSignalException);
				}
			}
			break;

		case R.id.viewOrderWorkage:
			// Tapping the active header flips its direction, while arriving from another order
			// starts at desc. Example: from the default order, one tap gives workage:desc and a
			// second tap gives workage:asc.
			if(orderType==2) {
				if(orderDirection.equals(ORDER_ASC)) {
					orderDirection = ORDER_DESC;
					workageArrow.setImageResource(R.drawable.arr_down);
				}else {
					orderDirection = ORDER_ASC;
					workageArrow.setImageResource(R.drawable.arr_up);
				}
			}else {
				orderDirection = ORDER_DESC;
				workageArrow.setImageResource(R.drawable.arr_down);
			}
			if(NetworkUtils.isNetworkAvailable(this)) {
				orderBy = "workage:"+orderDirection;
				orderType = 2;
				orderDefaultText.setTextColor(getResources().getColor(R.color.lightgrey));
				orderDefaultView.setBackgroundDrawable(null);
				orderWorkageText.setTextColor(getResources().getColor(android.R.color.black));
				orderWorkageView.setBackgroundResource(R.drawable.bg_filter_sel);
				orderUpdateTimeText.setTextColor(getResources().getColor(R.color.lightgrey));
				updateTimeArrow.setImageResource(R.drawable.arr_normal);
				orderUpdateTimeView.setBackgroundDrawable(null);
				resetList = true;
				pageNo = 1;
				new LoadTalentsTask().execute();
			}else {
				showToast(R.string.NoSignalException);
			}
			break;
			
		case R.id.viewOrderUpdateTime:
			if(orderType==3) {
				if(orderDirection.equals(ORDER_ASC)) {
					orderDirection = ORDER_DESC;
					updateTimeArrow.setImageResource(R.drawable.arr_down);
				}else {
					orderDirection = ORDER_ASC;
					updateTimeArrow.setImageResource(R.drawable.arr_up);
				}
			}else {
				orderDirection = ORDER_DESC;
				updateTimeArrow.setImageResource(R.drawable.arr_down);
			}
			if(NetworkUtils.isNetworkAvailable(this)) {
				// Follows the same toggle rule as workage and yields updatetime:desc or
				// updatetime:asc.
				orderBy = "updatetime"+":"+orderDirection;
				orderType = 3;
				orderDefaultText.setTextColor(getResources().getColor(R.color.lightgrey));
				orderDefaultView.setBackgroundDrawable(null);
				orderUpdateTimeText.setTextColor(getResources().getColor(android.R.color.black));
				orderUpdateTimeView.setBackgroundResource(R.drawable.bg_filter_sel);
				orderWorkageText.setTextColor(getResources().getColor(R.color.lightgrey));
				workageArrow.setImageResource(R.drawable.arr_normal);
				orderWorkageView.setBackgroundDrawable(null);
				resetList = true;
				pageNo = 1;
				new LoadTalentsTask().execute();
			}else {
				showToast(R.string.NoSignalException);
			}
			break;
			
		case R.id.tvLeft:
			finish();
			break;
			
		case R.id.btnRight://城市
			Intent intent = new Intent();
			intent.setClass(this, CityChangeActivity.class);
			// Request code 5 is matched in onActivityResult to apply the picked city.
			startActivityForResult(intent, 5);
			break;
			
		case R.id.etSearch:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra("extra_data", searchEditText.getText().toString());
			// The current box text is handed to SearchActivity, and request code 6 brings the new
			// keyword back.
			startActivityForResult(searchIntent, 6);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves filters and list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				cityName = data.getStringExtra("CITYNAME");
				// Choosing 全部 removes the city: cityName becomes null and the button shows its
				// default label again.
				if(cityName.equals("全部")) {
					cityButton.setText("城市");
					cityName = null;
				}else {
					cityButton.setText(cityName);
				}
				if(NetworkUtils.isNetworkAvailable(this)) {
					resetList = true;
					pageNo = 1;
					new LoadTalentsTask().execute();
				}else {
					showToast(R.string.NoSignalException);
				}
				break;

			case 6://搜索
				keyword = data.getStringExtra("extra_data");
				searchEditText.setText(keyword);
				if(NetworkUtils.isNetworkAvailable(this)) {
					resetList = true;
					pageNo = 1;
					new LoadTalentsTask().execute();
				}else {
					showToast(R.string.connect_server_exception);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Reads resumes directly, so it shows a new page only after handleResult calls
	 * notifyDataSetChanged.
	 */
	public class TalentsAdapter extends BaseAdapter {
		final GrabTalentsActivity activity = GrabTalentsActivity.this;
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
			// The position doubles as the id, since rows have no stable key here.
			return position;
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView,
				ViewGroup parent) {
			ResumeBean resume = resumes.get(position);
			TalentViewHolder viewHolder;
			// A fresh row is inflated and its child views are cached in a holder stored as its
			// tag. A recycled row takes its holder back from that tag.
			if(convertView==null) {
				viewHolder = new TalentViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.talents_item, null);
				viewHolder.name = (TextView)convertView.findViewById(R.id.tvName);
				viewHolder.company = (TextView)convertView.findViewById(R.id.tvCurrentCompany);
				viewHolder.job = (TextView)convertView.findViewById(R.id.tvCurrentJob);
				viewHolder.updateTime = (TextView)convertView.findViewById(R.id.tvUpdateTime);
				viewHolder.interestJobs = (TextView)convertView.findViewById(R.id.tvInterestjobs);
				viewHolder.workage = (TextView)convertView.findViewById(R.id.tvWorkage);
				viewHolder.avatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (TalentViewHolder) convertView.getTag();
			}
			
			String avatarUrl = resume.getPhoto();
			// The avatar view is tagged with the URL this row is meant to show. The image is set
			// here only when the loader returns it at once; until then the row shows the default.
			viewHolder.avatar.setTag(avatarUrl);
			Drawable cachedImage = ImageLoader.getInstance().loadDrawable(avatarUrl, new GrabTalentsAvatarCallback(this));
			if(cachedImage!=null) {
				viewHolder.avatar.setImageBitmap(BitmapUtils.roundBitmap(cachedImage, 0.12f));
			} else {
				viewHolder.avatar.setImageResource(R.drawable.default_avatar);
			}
			
			viewHolder.name.setText(resume.getRealname());
			viewHolder.company.setText(resume.getCurrentcompany());
			viewHolder.job.setText(resume.getCurrentjob());
			viewHolder.interestJobs.setText("目标："+resume.getInterestjobs());
			viewHolder.workage.setText("工作年限："+resume.getWorkage());
			viewHolder.updateTime.setText("更新时间："+resume.getUpdatetime());
			
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	class TalentViewHolder {
		public TextView name;
		public TextView workage;
		public TextView company;
		public TextView job;
		public TextView interestJobs;
		public TextView updateTime;
		public ImageView avatar;
	}
	
	/**
	 * @ClassName:LoadTalentsTask
	 * @Description: 抓取人才
	 */
	class LoadTalentsTask extends
			AsyncTask<Void, Void, ResponseBean<ResumeBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The blocking dialog appears only for the first page of a non-refresh load. Later
			// pages and refreshes rely on the list's own indicators.
			if (!isRefresh && pageNo == 1) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(GrabTalentsActivity.this);
				}
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}
		}
		
		@Override
		protected ResponseBean<ResumeBean> doInBackground(Void... params) {
			String token = UserUtils.getUserKey(GrabTalentsActivity.this);
			// Runs off the main thread and reads the filter and sort fields at that moment, so
			// callers must set them before execute.
			return new QuabenorApi().getResumes(cityName, keyword, pageNo, orderBy, token);
		}

		@Override
		protected void onPostExecute(ResponseBean<ResumeBean> result) {
			handleResult(result);
		}

		protected void handleResult(ResponseBean<ResumeBean> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only the status "success" updates the list. Any other status is passed to
			// AppUtils.showMessage.
			String status = result.getStatus();
			if (status.equals("success")) {
				// A refresh and a reset both replace the list by clearing resumes before the new
				// page is appended.
				if (isRefresh) {
					resumes.clear();
				}
				if(resetList) {
					resumes.clear();
				}
				boolean isEmpty = false;
				List<ResumeBean> resumeList = result.getObjList();
				if (resumeList.size() > 0) {
					isEmpty = false;
					resumes.addAll(resumeList);
					// pageNo moves only past a non-empty page, so an empty reply leaves it on the
					// page just requested.
					pageNo++;
				} else {
					isEmpty = true;
				}

				// An empty page, or one with 1 to 19 entries, sets noMoreData and the footer is
				// hidden. A full page of 20 clears it, also after a sort, filter or refresh.
				if (isEmpty) {
					noMoreData = true;
				} else {
					noMoreData = resumeList.size() < 20;
				}

				if (noMoreData) {
					listView.setFooterViewInvisible(true);
				} else {
					listView.setFooterViewInvisible(false);
				}

				// If pageNo is still 1 here, the first page came back empty, because a non-empty
				// page would have raised it to 2. Example: a search with no hits leaves pageNo at
				// 1 and toasts 无数据, while an empty third page leaves pageNo at 3 and toasts 无更多数据.
				if (pageNo == 1 && resumeList.size() == 0) {
					showToast("无数据");
				}

				if (pageNo >= 2 && resumeList.size() == 0) {
					showToast("无更多数据");
				}

				adapter.notifyDataSetChanged();
				// After a reset the list jumps back to its first row. This is skipped when the
				// list is empty.
				if(resetList && resumes.size() >0) {
					listView.setSelection(0);
				}
			}else {
				AppUtils.showMessage(result.getStatus(), GrabTalentsActivity.this);
			}
			// The flags are cleared whatever the status, so a failed reset does not carry into the
			// next load.
			isLoading = false;
			isRefresh = false;
			resetList = false;
		}
	}
	
	/**
	 * Built by the field initializer when the activity is constructed, before onCreate, so it is
	 * already set when initViews attaches it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new GrabTalentsItemClickListener(this);
}
