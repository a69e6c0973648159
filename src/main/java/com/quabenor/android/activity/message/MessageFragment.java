/*
 * Lists the user's message threads in a paged pull-to-refresh list and opens the chosen one.
 * LoadMessagesTask fetches a page and handleResult appends it to the shared messages list,
 * advances page and sets noMoreData; MessageAdapter renders that same list. A broadcast with this
 * fragment's action resets paging: refreshing is set and page returns to 1, so the next successful
 * result replaces the list instead of extending it. The loading and refreshing flags are set
 * before a request and cleared once its result is handled.
 */
package com.quabenor.android.activity.message;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.PrivateLetterActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.MessageBean;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.fragment.BaseFragment;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.BitmapUtils;
import com.quabenor.android.util.DateUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.quabenor.android.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {
    XListView listView;
    /**
     * Next page to request, starting at 1; it rises by one after each non-empty page and goes back
     * to 1 when the broadcast receiver fires.
     */
    int page = 1;
	/**
	 * True from onPreExecute until handleResult finishes, whether the request succeeded or not.
	 */
	boolean loading = false;
    /**
     * Set once a page comes back empty or shorter than a full page; while true, the list footer is
     * hidden.
     */
    boolean noMoreData = false;
    /**
     * When true, the next successful result clears the list first, and no progress dialog is shown
     * for that request.
     */
    boolean refreshing = false;
    private List<MessageBean> messages;
    private MessageAdapter adapter;
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, null);
		initViews(v);
		
		// 注册广播，接收新消息
        IntentFilter filter = new IntentFilter("com.quabenor.android.fragment.MessageFragment");
        // Registered on the activity here; onDestroy unregisters the same receiver field.
        receiver = new MessageReceiver();
        getActivity().registerReceiver(receiver, filter);
		return v;
	}

	private void initViews(View v) {
		TextView title = (TextView) v.findViewById(R.id.tvTitle);
		title.setText("消息");
		TextView backBtn = (TextView)v.findViewById(R.id.tvLeft);
		backBtn.setVisibility(View.GONE);
		listView = (XListView) v.findViewById(android.R.id.list);
    	listView.setPullLoadEnable(true);
    	listView.setXListViewListener(this);
    	// The first page is requested before messages and adapter exist. This works because
    	// AsyncTask delivers onPostExecute on the main thread after initViews has returned, and
    	// onPreExecute touches only the dialog.
    	if (NetworkUtils.isNetworkAvailable(getActivity()))
    		new LoadMessagesTask().execute();
    	else
    		showToast(R.string.NoSignalException);
    	messages = new ArrayList<MessageBean>();
    	adapter = new MessageAdapter();
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of list indices, so position 1 maps to messages[0], and the
		// check admits positions up to messages.size(), the last message. Opening a row clears its
		// unread count and redraws, so the unread marker disappears.
		if(position <= messages.size()){
			
			MessageBean message = messages.get(position-1);
			messages.get(position-1).setNoreadnum(0);
			adapter.notifyDataSetChanged();
			Bundle b = new Bundle();
			// Type 99 opens PrivateLetterActivity with touid parsed to an int and the name. A
			// non-numeric touid throws NumberFormatException. Every other type hands the whole
			// serialized bean to MessageDetailActivity.
			if(message.getType() == 99){//私聊消息
				b.putInt("extra_data",Integer.parseInt(message.getTouid()));
				b.putString("name", message.getRealname());
				openActivity(PrivateLetterActivity.class,b);
			}else{
				b.putSerializable("extra_data", message);
				openActivity(MessageDetailActivity.class, b);
			}
		}
	}
	
	/**
	 * Reads the fragment's messages list directly and keeps no copy, so whoever changes that list
	 * must call notifyDataSetChanged. Item ids are simply the positions.
	 */
	class MessageAdapter extends BaseAdapter {
		final MessageFragment fragment = MessageFragment.this;

		private MessageAdapter() {
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int index) {
			return messages.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageBean message = messages.get(position);
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the ViewHolder kept in the
			// tag saves the findViewById lookups on reuse.
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.msg_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				holder.name = (TextView) convertView.findViewById(R.id.tvName);
				holder.content = (TextView) convertView.findViewById(R.id.tvContent);
				holder.date = (TextView) convertView.findViewById(R.id.tvDate);
				holder.unread = (ImageView)convertView.findViewById(R.id.ivNew);
				holder.arrow = (ImageView)convertView.findViewById(R.id.ivArrow);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(message.getRealname());
			holder.content.setText(message.getLastcontent());
			holder.date.setText(message.getCreatedate());
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift when the marker comes and goes.
			if(message.getNoreadnum() > 0){
				holder.unread.setVisibility(View.VISIBLE);
			}else{
				holder.unread.setVisibility(View.INVISIBLE);
			}
			// Content text is shown only for type 99 rows; every other type hides it and shows the
			// arrow.
			if(message.getType() == 99){//私聊消息不显示箭头
				holder.arrow.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE); 
			}else{
				holder.arrow.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE); 
			}
			String url = message.getAvatar();
			// A recycled row drops the previous message's avatar and tag first.
			holder.avatar.setTag(url);
			holder.avatar.setImageResource(R.drawable.default_avatar);
			// When loadDrawable returns a drawable at once, it is rounded with
			// BitmapUtils.roundBitmap and shown. On null the default avatar stays, and the
			// callback object built with this adapter is what loadDrawable was given.
			if(!TextUtils.isEmpty(url)){
				Drawable d  =  ImageLoader.getInstance().loadDrawable(url, new AvatarLoadCallback(this));
				if(d != null){
					Bitmap bd = BitmapUtils.roundBitmap(d,0.12f);
			        holder.avatar.setImageBitmap(bd);
				}
			}
			return convertView;
		}

		class ViewHolder{
			ImageView unread;
			ImageView arrow;
			ImageView avatar;
			TextView name;
			TextView content;
			TextView date;
		}
	}
	
	class LoadMessagesTask extends AsyncTask<Void, Void, ResponseBean<MessageBean>>{

		@Override
		protected ResponseBean<MessageBean> doInBackground(Void... params) {
			// Runs off the main thread; the current time in milliseconds goes to the API as a
			// decimal string with each request.
			String token = UserUtils.getUserKey(getActivity());
			return new QuabenorApi().getMessages(page, token, System.currentTimeMillis()+"");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			// The progress dialog appears only for the first page of a load that is not a refresh;
			// refreshes and later pages show no dialog. The dialog object is created once and
			// reused.
			if (!refreshing) {
				if(page == 1){
					if(progressDialog == null)
						progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.show();
				}
			}
			
		}
		
		@Override
		protected void onPostExecute(ResponseBean<MessageBean> result) {
			handleResult(result);
		}
		
		protected void handleResult(ResponseBean<MessageBean> response) {
			// The dialog is dismissed whenever it exists, whatever kind of load this was.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (response.getStatus().equals("success")) {
				// Clearing waits for a successful response, so a failed refresh keeps the old rows
				// on screen.
				if (refreshing) {
					messages.clear();
				}
				boolean pageNoData = false;
				List<MessageBean> ls = response.getObjList();
				if(ls.size() > 0){
					messages.addAll(ls);
					adapter.notifyDataSetChanged();
					page++;
				}else{
					pageNoData = true;
				}
				
				if(pageNoData){
					noMoreData = true;
				}else {
            		// A full page holds 20 items and clears noMoreData; a shorter or empty page ends
            		// paging. With 45 messages the pages hold 20, 20 and 5; after the third,
            		// noMoreData is true and page is 4.
            		if(ls.size() > 0 && ls.size() < 20){
            			noMoreData = true;
            		} else {
            			noMoreData = false;
            		}
            	}
				if(noMoreData)
					listView.setFooterViewInvisible(true);
				else 
					listView.setFooterViewInvisible(false);
				// Page stays 1 only when the first page came back empty, because any rows would
				// have advanced it. For example, with zero messages ls is empty, page stays 1 and
				// noMoreData is true, so tvEmpty from the activity's layout becomes the list's
				// empty view.
				if(page == 1 && noMoreData){
		        	TextView empty = (TextView)getActivity().findViewById(R.id.tvEmpty);
		        	empty.setText("还没消息哦~");
		        	listView.setEmptyView(empty);
	        	}
				if (page >= 2) {
				}
			} else {
				// On a non-success status the server's error text is shown, and the list, page and
				// noMoreData are left as they were.
				AppUtils.showMessage(response.getError(), getActivity());
			}
			// Both flags reset on the success path and the error path alike.
			loading = false;
			refreshing = false;
		}
		
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getActivity() is null once the fragment is detached; in that case the receiver is not
		// unregistered here.
		if(getActivity() != null)
			getActivity().unregisterReceiver(receiver);
	}
	
	/** 取消下拉刷新*/
    final void finishRefresh(){
    	// Stops both the pull-down and the load-more indicators and stamps the refresh time as
    	// hours and minutes, for example 14:05.
    	listView.stopRefresh();
        listView.stopLoadMore();
    	listView.setRefreshTime(DateUtils.format("HH:mm", new Date()));
    }
    
    @Override
	public void onRefresh() {
		// Both list callbacks defer their work by 2000 ms through the handler, and each runnable
		// is given this fragment.
		handler.postDelayed(new MessageRefreshRunnable(this), 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new MessageLoadRunnable(this), 2000);
	}
	

	private MessageReceiver receiver;
	
	/**
	 * 消息接收广播
	 */
	private class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A matching broadcast restarts paging from page 1 in refresh mode. With no network it
			// is ignored and the list stays as it is.
			if(intent.getAction().equals("com.quabenor.android.fragment.MessageFragment")){
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					refreshing = true;
					page =1;
					new LoadMessagesTask().execute();
				}
			}
		}
		
	}
}
