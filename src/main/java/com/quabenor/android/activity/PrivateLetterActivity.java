/*
 * Shows a one-to-one private-message conversation with the user whose id arrives in the
 * "extra_data" extra, loading it page by page and sending new messages. LoadLettersTask fetches a
 * page through QuabenorApi, merges it into the shared letters list, sorts it and refreshes
 * MessageAdapter. The adapter draws the current user's letters with the right-hand layout and the
 * other party's with the left-hand one. SendMessageTask posts the typed text and, on success,
 * appends a local copy rather than reloading. LoadLettersTask reads page and refreshFirstPage and
 * clears isLoading, isRefreshing and refreshFirstPage once a result is handled, and a polling
 * timer runs only between onResume and onPause.
 */
package com.quabenor.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.PrivateLetterBean;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.BitmapUtils;
import com.quabenor.android.util.DateUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;
import com.quabenor.android.view.XListView;
import com.quabenor.android.view.XListView.XListViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信页.
 */
public class PrivateLetterActivity extends BaseActivity implements
		OnClickListener,XListViewListener {
	EditText sendEdit;
	XListView listView;
	/**
	 * Id of the other party, read from extras; MessageAdapter.getItemViewType also reassigns it
	 * from each letter it classifies.
	 */
	private int otherUserId;
	private String userName;
	private ImageView sendButton;
	/**
	 * Logged-in user's id; compared with a letter's sender to choose the row side, and used to
	 * refuse messages to oneself.
	 */
	private int currentUserId; 	
	private ProgressDialog progressDialog;
 	private MessageAdapter adapter;
	
	/**
	 * Next page number to request; starts at 1 and grows by one after each non-empty page.
	 */
	private int page = 1;
	boolean isLoading = false;
	/**
	 * Set when a page came back empty or with fewer than 20 letters.
	 */
	boolean noMoreData = false;
	boolean isRefreshing = false;
	private Handler handler = new Handler();
	
	List<PrivateLetterBean> letters;
	/**
	 * When true, the next LoadLettersTask asks for page 1 whatever page holds and replaces the
	 * list; cleared after every result.
	 */
	boolean refreshFirstPage = false;
	/**
	 * Recipient avatar URL recorded by getView; when non-empty it becomes the avatar of the local
	 * copy of a sent letter.
	 */
	private String otherAvatar; 
	/**
	 * Passed unchanged to sendPrivateLetter; keeps its empty default only when the intent has no
	 * extras at all.
	 */
	private String isFree = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras, otherUserId stays 0 and userName stays null, leaving the title blank.
		if (getIntent().getExtras() != null) {
			otherUserId = getIntent().getExtras().getInt(
					"extra_data");
			userName = getIntent().getExtras().getString("name");
			isFree = getIntent().getExtras().getString("isfree");
		}
		
		currentUserId = UserUtils.getUid(this);
		
		// The layout must be set before initViews, whose findViewById calls need it.
		setContentView(R.layout.fragment_private_letter);
		initViews();
	}

	private void initViews(){
		((TextView) findViewById(R.id.tvTitle)).setText(userName);
		((TextView) findViewById(R.id.tvLeft)).setOnClickListener(this);
		
		listView = (XListView) findViewById(android.R.id.list);
		listView.setPullLoadEnable(false);
		
		listView.setXListViewListener(this);
		listView.setHeaderHintText("下拉更多");
		// The task is started before letters and the adapter exist; this works because
		// onPostExecute is posted to the main thread and cannot run until initViews has returned.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadLettersTask().execute();
		} else {
			showToast(R.string.NoSignalException);
		}

		letters = new ArrayList<PrivateLetterBean>();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setFooterViewInvisible(true);
		listView.setPullLoadEnable(false);

		sendEdit = (EditText) findViewById(R.id.etSend);
		sendEdit.setOnFocusChangeListener(new PrivateLetterFocusListener(this));
		sendButton = (ImageView) findViewById(R.id.ivSend);
		sendButton.setOnClickListener(this);
		
		listView.setOnTouchListener(new PrivateLetterTouchListener(this));
	} 
	
	private Timer refreshTimer; //计时器
	private TimerTask refreshTask;
	
	/**
	 * Polls while the screen is visible: the first run comes 5 s after onResume, then every 10 s
	 * on the Timer's own thread. A new Timer is built each time because a cancelled Timer cannot
	 * be scheduled again.
	 */
	private void startRefreshTimer() {
		this.refreshTimer = new Timer();
		this.refreshTask = new PrivateLetterRefreshTask(this);
		this.refreshTimer.schedule(this.refreshTask, 5000L, 10000L);
	}
	
	/**
	 * Cancelling stops future runs but does not interrupt one already running; clearing both
	 * fields lets the next startRefreshTimer build fresh ones.
	 */
	private void stopRefreshTimer(){
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
		if (this.refreshTask != null) {
			this.refreshTask = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startRefreshTimer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopRefreshTimer();
	}
	
	class LoadLettersTask extends AsyncTask<Void, Void, ResponseBean<PrivateLetterBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking loading indicator appears only for the first load of page 1, not for
			// page-1 reloads or later pages.
			if (!refreshFirstPage && page == 1) {
				showLoading(R.string.loading);
			}
		}

		@Override
		protected ResponseBean<PrivateLetterBean> doInBackground(
				Void... params) {
			ResponseBean<PrivateLetterBean> bean;
			String token = UserUtils.getUserKey(PrivateLetterActivity.this);
			// A page-1 reload ignores page, so the paging position is only reset when the result
			// arrives.
			if (refreshFirstPage) {
				bean = new QuabenorApi().getPrivateLetters(1, token,
						otherUserId + "");
			} else {
				bean = new QuabenorApi().getPrivateLetters(page, token,otherUserId + "");
			}

			return bean;
		}

		@Override
		protected void onPostExecute(ResponseBean<PrivateLetterBean> reponse) {
			handleLoadResult(reponse);
		}

		protected void handleLoadResult(ResponseBean<PrivateLetterBean> reponse) {
			hideLoading();
			if (reponse.getStatus().equals("success")) {
				boolean noData = false;
				List<PrivateLetterBean> privateLetterBeans = reponse
						.getObjList();
				// A page-1 reload replaces the list, so repeated polls do not stack duplicate
				// letters, and older pages are asked again from page 2.
				if (refreshFirstPage) {
					letters.clear();
					page = 1;
				}

				// Example: a full page of 20 letters moves page from 2 to 3 and leaves noMoreData
				// false; a page of 7 sets noMoreData; an empty page sets it and leaves page
				// unchanged.
				if (privateLetterBeans.size() > 0) {
					letters.addAll(privateLetterBeans);
					sortLetters(letters);
					adapter.notifyDataSetChanged();
					page++; // 下一页数据
				} else {
					noData = true;
				}

				if (noData) {
					noMoreData = true;
				} else {
					// Pages hold up to 20 letters, so a shorter page is treated as the last one and a full one
					// clears the flag.
					if (privateLetterBeans.size() > 0
							&& privateLetterBeans.size() < 20) {
						noMoreData = true;
					} else {
						noMoreData = false;
					}
				}
				
				// After a load the list jumps to its last row, except while isRefreshing is set.
				if (letters.size() > 0 && !isRefreshing) {
					listView.setSelection(letters.size() - 1);
                }
			} else {
				// A non-success status goes to AppUtils.showMessage; the flags below are still
				// cleared so later loads can run.
				AppUtils.showMessage(reponse.getStatus(),
						PrivateLetterActivity.this);
			}
			
			isLoading = false;
			isRefreshing = false;
			refreshFirstPage = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		case R.id.ivSend://发送私信
			// Checks run in this order: sending to oneself, empty text, no network; each failure
			// shows a toast and sends nothing. Text of only spaces passes TextUtils.isEmpty and is
			// sent.
			if(otherUserId == currentUserId){
				showToast("不能给自己发私信哦！");
				return;
			}
			
			String content = sendEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				showToast("发送的内容不能为空!");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.NoSignalException);
				return;
			}
			new SendMessageTask(content).execute();
			break;

		default:
			break;
		}
	}
 	
	
	private class SendMessageTask extends
			AsyncTask<Void, Void, JSONObject> {
		private String content;

		public SendMessageTask(String content) {
			this.content = content;
		}

		
		@Override
		protected JSONObject doInBackground(Void... params) {
			String token = UserUtils.getUserKey(PrivateLetterActivity.this);
			JSONObject reponse = null;
			// An ApiException is swallowed and leaves null, which handleSendResult reports as a
			// server-connection error.
			try {
				reponse = new QuabenorApi().sendPrivateLetter(token, otherUserId
						+ "", content, isFree);
			} catch (ApiException e) {
			}
			return reponse;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One ProgressDialog is created on the first send and reused for later sends.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(PrivateLetterActivity.this);
			}
			progressDialog.setMessage("发送中...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(
				JSONObject reponse) {
			handleSendResult(reponse);
		}
		
		protected void handleSendResult(JSONObject reponse) {
			super.onPostExecute(reponse);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (reponse != null) {
				try {
					// Success is signalled by the "className" key; if it or "message" is missing,
					// JSONException leads to the json_exception toast.
					if (reponse.getString("className")
							.equals("success")) {
						PrivateLetterBean bean = new PrivateLetterBean();
						bean.setContent(content);
						bean.setFromuid(currentUserId);
						bean.setTouid(otherUserId);
						
						// The local copy's sender avatar is otherAvatar when getView has recorded
						// one, otherwise the current user's own avatar.
						if (!TextUtils.isEmpty(otherAvatar)) {
							bean.setFuavatar(otherAvatar);
						} else {
							bean.setFuavatar(UserUtils
									.getAvatar(PrivateLetterActivity.this));
						}
						
						// The local copy is appended at the end; its stamp has the server's format
						// and time zone (GMT+8) so that a later page still sorts it by date.
						SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						stamp.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						bean.setCreatedate(stamp.format(new Date()));

						// The input is cleared only on success, so after a failed send the text
						// stays for another try.
						sendEdit.setText("");
						letters.add(bean);
						hideKeyboard(sendEdit);
						adapter.notifyDataSetChanged();
						listView.setSelection(letters.size() - 1);
						
						// Sends a broadcast with this action so any receiver registered for it can
						// react to the new message.
						Intent intent = new Intent(
								"com.quabenor.android.fragment.MessageFragment");
						sendBroadcast(intent);
					} else {
						AppUtils.showMessage(reponse.getString("message"),
								PrivateLetterActivity.this);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}
			} else {
				showToast(R.string.connect_server_exception);
			}

		}
	}

	class MessageAdapter extends BaseAdapter {
		final PrivateLetterActivity activity = PrivateLetterActivity.this;

		/**
		 * Row types must stay within 0 to getViewTypeCount() - 1, as ListView requires; here 0 and
		 * 1 for a count of 2.
		 */
		final int TYPE_RIGHT = 0;
		final int TYPE_LEFT = 1;

		@Override
		public int getCount() {
			return letters.size();
		}

		@Override
		public Object getItem(int position) {
			return letters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A letter sent by the current user is a right-hand row and any other is left-hand; as
			// a side effect otherUserId becomes that letter's other party.
			int type = TYPE_RIGHT;
			if (letters.get(position).getFromuid() == currentUserId) {
				otherUserId = letters.get(position).getTouid();
				type = TYPE_RIGHT;
			} else {
				otherUserId = letters.get(position).getFromuid();
				type = TYPE_LEFT;
			}
			
			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PrivateLetterBean letter = letters.get(position);

			int type = getItemViewType(position);
			switch (type) {
			case TYPE_RIGHT:
				// A new row is inflated on every call, so the tag check below always finds no tag
				// and builds a fresh holder.
				convertView = getLayoutInflater().inflate(
						R.layout.private_letter_right_item, null);
				break;
			case TYPE_LEFT:
				convertView = getLayoutInflater().inflate(
						R.layout.private_letter_left_item, null);
				break;
			default:
				break;
			}
			String avatar;
			// After getItemViewType, otherUserId equals currentUserId only for a letter both from
			// and to the current user; that case shows and records the recipient avatar, all
			// others show the sender avatar.
			if (otherUserId == currentUserId) {
				avatar = letter.getTuavatar();
				otherAvatar = avatar;
			} else {
				avatar = letter.getFuavatar();
			}

			MessageViewHolder holder;
			if (convertView.getTag() == null) {
				holder = new MessageViewHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.ivAvatar);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tvDate);

				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView
						.getTag();
			}

			holder.contentView.setText(letter.getContent());
			holder.dateView.setText(letter.getCreatedate());
			
			// The avatar view is tagged with the URL before loading; a drawable returned at once
			// is drawn immediately, rounded with factor 0.12.
			if (!TextUtils.isEmpty(avatar)) {
				holder.avatarView.setTag(avatar);
				Drawable drawable = ImageLoader.getInstance()
						.loadDrawable(avatar,
								new PrivateLetterImageCallback(this));
				if (drawable != null) {
					holder.avatarView.setImageBitmap(BitmapUtils
							.roundBitmap(drawable, 0.12f));
				}
			}
			
			return convertView;
		}

		class MessageViewHolder {
			ImageView avatarView;
			TextView contentView;
			TextView dateView;
		}

	}

	/**
	 * Stops both pull indicators and stamps the header with the current time as HH:mm.
	 */
	final void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.format("HH:mm",
				new Date()));
	}

	@Override
	public void onRefresh() {
		// The reload is deferred by 2 s on the main-thread handler; PrivateLetterReloadRunnable
		// receives this activity to do the work.
		handler.postDelayed(new PrivateLetterReloadRunnable(this), 2000);
	}

	@Override
	public void onLoadMore() {
		// Same 2 s deferral for PrivateLetterLoadMoreRunnable.
		handler.postDelayed(new PrivateLetterLoadMoreRunnable(this), 2000);
	}
	
	private void sortLetters(List<PrivateLetterBean> letters){
		// Sorts the list in place with a comparator built on this activity.
		Collections.sort(letters, new PrivateLetterDateComparator(this));
	}
	
	/**
	 * Parses both stamps as yyyy-MM-dd HH:mm:ss in GMT+8 and returns Date.compareTo: negative if
	 * the left is earlier, 0 if equal, positive if later. If either stamp fails to parse, the
	 * result is 0 and the two letters count as equal. A new formatter is built on each call
	 * because SimpleDateFormat is not thread-safe.
	 */
	final int compareDate(String leftDate, String rightDate) {
		int ret = 0;
		try {
			SimpleDateFormat formater = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			formater.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			Date dt1 = formater.parse(leftDate);
			Date dt2 = formater.parse(rightDate);
			ret = dt1.compareTo(dt2);
		} catch (ParseException e) {
			
		}

		return ret;
	}

}
