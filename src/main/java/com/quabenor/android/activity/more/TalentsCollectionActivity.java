/*
 * Shows the user's collected talents as a paged, pull-to-refresh list. LoadTalentsTask fetches one
 * page for the current uid in the background; back on the main thread it appends the rows to
 * resumes, or replaces them when refreshing, and advances pageIndex and sets noMoreData. The
 * delayed refresh and load-more runnables and the broadcast receiver all start that task. The
 * fields loading, refreshing, noMoreData and pageIndex are the state those starters share.
 * TalentsAdapter renders resumes and loads avatars through ImageLoader with a callback that
 * matches rows by tag.
 */
package com.quabenor.android.activity.more;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.CommonApplication;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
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

public class TalentsCollectionActivity extends BaseActivity implements View.OnClickListener,XListView.XListViewListener{
	/**
	 * Created at the start of onCreate so it exists when initViews hands it to the list.
	 */
	AdapterView.OnItemClickListener itemClickListener;

	private TextView backButton;
	private TextView titleView;
	private ProgressDialog progressDialog;
	private TalentsAdapter adapter;
	XListView listView;
	
	/**
	 * Created on the main thread, so the runnables posted by onRefresh and onLoadMore run there
	 * too.
	 */
	private Handler handler;
	ArrayList<ResumeBean> resumes;
	
	/**
	 * True from onPreExecute until handleResult finishes; the load-more runnable starts no task
	 * while it is set.
	 */
	boolean loading;
	/**
	 * Set when the last reply was empty or held fewer than 20 items; it blocks further load-more
	 * requests and hides the footer.
	 */
	boolean noMoreData;
	/**
	 * When true, the next successful result clears resumes before adding and no progress dialog is
	 * shown.
	 */
	boolean refreshing;
	/**
	 * Next page to request, starting at 1; only a non-empty page advances it.
	 */
	int pageIndex = 1;
	
	private RefreshReceiver receiver;
	
	class LoadTalentsTask extends AsyncTask<Void, Void, ResponseBean<ResumeBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			// The blocking dialog appears only for the first page of a normal load; refreshes and
			// later pages rely on the list's own indicators. The dialog is created once and then
			// reused.
			if (!refreshing && pageIndex == 1) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(TalentsCollectionActivity.this);
				}
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}
		}
		
		@Override
		protected ResponseBean<ResumeBean> doInBackground(Void... params) {
			return loadData(params);
		}

		@Override
		protected void onPostExecute(ResponseBean<ResumeBean> result) {
			handleResult(result);
		}
		
		protected ResponseBean<ResumeBean> loadData(Void... params) {
			String uid=UserUtils.getUid(TalentsCollectionActivity.this)+"";
			return new QuabenorApi().getCollectedTalents(pageIndex,uid);
		}

		protected void handleResult(ResponseBean<ResumeBean> result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// Only the status "success" touches the list; any other status goes to
			// AppUtils.showMessage and the rows stay as they were.
			String status = result.getStatus();
			if (status.equals("success")) {
				// Clearing only after the new page has arrived keeps the old rows on screen while
				// a refresh is running.
				if (refreshing) {
					resumes.clear();
				}
				List<ResumeBean> datas = result.getObjList();
				boolean noData = false;
				// An empty reply leaves pageIndex alone, so the next request asks for the same
				// page again.
				if (datas.size() > 0) {
					resumes.addAll(datas);
					pageIndex++;
				} else {
					noData = true;
				}

				// a page with fewer than 20 items is the last one; a full page clears the mark,
				// also after a refresh
				if(noData){
					noMoreData = true;
				}else {
					noMoreData = datas.size()<20;
				}
				if(noMoreData)
					listView.setFooterViewInvisible(true);
				else
					listView.setFooterViewInvisible(false);
				
				// pageIndex can still be 1 here only if the first page came back empty, so the
				// empty view appears when nothing is collected.
				if (pageIndex == 1 && noMoreData) {
					TextView emptyView = (TextView) findViewById(R.id.tvEmpty);
					emptyView.setText("还没有收藏的人才哦~");
					listView.setEmptyView(emptyView);
				}
				
				// Any non-empty page moved pageIndex to 2 or more, so this fires when a later page
				// is empty. For example, 20 items on page 1 followed by an empty page 2 shows the
				// toast.
				if (pageIndex >= 2 && datas.size() == 0) {
					showToast("全部加载完毕");
				}
				adapter.notifyDataSetChanged();
			} else {
				AppUtils.showMessage(result.getStatus(), TalentsCollectionActivity.this);
			}
			// Both flags are reset on success and on failure so that later refresh and load-more
			// runs can start a task again.
			loading = false;
			refreshing = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must exist before initViews passes it to setOnItemClickListener.
		itemClickListener = new TalentsCollectionItemClickListener(this);
		
		handler = new Handler();
		
 		super.onCreate(savedInstanceState);
 		
		setContentView(R.layout.activity_talents_collection);
		
		initViews();
		
		((CommonApplication) getApplication()).addActivity(this);
		
		IntentFilter filter = new IntentFilter("");
		receiver = new RefreshReceiver();
		// Registered here and unregistered in onDestroy, so a matching broadcast reloads the list
		// only while this activity exists.
		this.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void initViews() {
		
		backButton = (TextView) findViewById(R.id.tvLeft);
		backButton.setOnClickListener(this);
		Drawable arrowLeft = getResources().getDrawable(R.drawable.ic_arrow_left);
		backButton.setCompoundDrawablesWithIntrinsicBounds(arrowLeft, null, null, null);
		backButton.setText("返回");
		
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("人才收藏");
		
		// The first page is requested before listView, resumes and adapter are set up. This works
		// because onPostExecute is posted to the main thread, so it runs only after initViews and
		// onCreate have returned.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadTalentsTask().execute();
		} else {
			showToast(R.string.connect_server_exception);
		}
		
		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(itemClickListener);
		resumes=new ArrayList<ResumeBean>();
		adapter = new TalentsAdapter();
		listView.setAdapter(adapter);
		
	}
	
	class ViewHolder {
		public TextView nameView;
		public TextView companyView;
		public TextView jobView;
		public TextView updateTimeView;
		public TextView interestView;
		public TextView workAgeView;
		public ImageView avatarView;
	}
	
	/**
	 * Renders one row per entry in resumes and reuses rows through ViewHolder.
	 */
	public class TalentsAdapter extends BaseAdapter {

		/**
		 * Exposed so TalentsCollectionAvatarCallback can reach listView and the resources.
		 */
		final TalentsCollectionActivity activity = TalentsCollectionActivity.this;
		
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ResumeBean data = resumes.get(position);
			
			View view = convertView;
			ViewHolder holder;
			
			String headUrl = data.getPhoto();
			
			// A new row is inflated and its views looked up once; a recycled row brings its
			// ViewHolder back as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.talents_item, null);
				
				holder.nameView = (TextView) view.findViewById(R.id.tvName);
				holder.companyView = (TextView) view.findViewById(R.id.tvCurrentCompany);
				holder.jobView = (TextView) view.findViewById(R.id.tvCurrentJob);
				holder.updateTimeView = (TextView) view.findViewById(R.id.tvUpdateTime);
				holder.interestView = (TextView) view.findViewById(R.id.tvInterestjobs);
				holder.workAgeView = (TextView) view.findViewById(R.id.tvWorkage);
				holder.avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The URL tag lets the avatar callback find this row through findViewWithTag. A
			// recycled row is retagged, so a late image for its old URL finds no match.
			holder.avatarView.setTag(headUrl);
			Drawable cachedImage = ImageLoader.getInstance().loadDrawable(headUrl, new TalentsCollectionAvatarCallback(this));
			// On a cache miss, TalentsAdapter's callback sets the image later with the same 0.12f
			// rounding; until then the row shows the default avatar.
			if (cachedImage != null) {
				holder.avatarView.setImageBitmap(BitmapUtils.roundBitmap(cachedImage, 0.12f));
			} else {
				holder.avatarView.setImageResource(R.drawable.default_avatar);
			}
			holder.nameView.setText(data.getRealname());
			holder.companyView.setText(data.getCurrentcompany());
			holder.jobView.setText(data.getCurrentjob());
			holder.interestView.setText("目标："+data.getInterestjobs());
			holder.workAgeView.setText("工作年限："+data.getWorkage());
			holder.updateTimeView.setText("更新时间："+data.getUpdatetime());
			
			return view;
		}
		
	}
	
	/**
	 * Ends both the pull-refresh and the load-more indicators and stamps the header with the
	 * current time as hours and minutes.
	 */
	final void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.format("HH:mm", new Date()));
	}

	@Override
	public void onRefresh() {
		// Both gestures wait 2000 ms before their runnable checks the network and may start a
		// load.
		handler.postDelayed(new TalentsCollectionRefreshRunnable(this), 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new TalentsCollectionLoadMoreRunnable(this), 2000);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		}
	}
	
	/**
	 * Reloads from page 1 as a refresh, so the result replaces the whole list instead of appending
	 * to it.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("")) {
				if(NetworkUtils.isNetworkAvailable(TalentsCollectionActivity.this)){
					pageIndex = 1;
					refreshing = true;
					new LoadTalentsTask().execute();
				} else {
					showToast(R.string.NoSignalException);
				}
			}
		}
	}
	
}
