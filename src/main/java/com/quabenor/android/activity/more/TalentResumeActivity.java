/*
 * Shows one talent's resume from a ResumeBean passed in the intent, loads its full details from
 * the server in the background, and lets the user call, message or collect that talent. onCreate
 * reads the bean and binds views in initViews. loadData then shows the avatar and starts
 * LoadResumeTask, which fills the company line, the collect state, the web view and resumeUid.
 * Each action button starts its own AsyncTask whose result is applied on the UI thread. Call and
 * message share requestMode, which ContactTask reads to pick the request mode and the follow-up
 * step. Paid actions show a fee dialog built by showFeeDialog.
 */
package com.quabenor.android.activity.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.PrivateLetterActivity;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.ResumeBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.BitmapUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class TalentResumeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These are the only two values requestMode takes; ContactTask sends "msg" for MESSAGE_MODE
	 * and "mobile" for anything else.
	 */
	private static int CALL_MODE = 1;
	private static int MESSAGE_MODE = 2;

	private TextView titleView;
	private TextView backButton;
	ImageView avatarView;
	private TextView nameView;
	private TextView companyView;
	private WebView webView;
	private View phoneCallView;
	private View sendMessageView;
	private View collectView;
	private ImageView collectIcon;
	private TextView collectText;

	/**
	 * Every server request here uses this bean's md5key. Its real name fills the title, the name
	 * view and the bundles for the private-letter screen.
	 */
	private ResumeBean resume;
	/**
	 * onClick sets this before it starts a fee task, and ContactTask reads it later. Because there
	 * is one field, the last button pressed decides the mode.
	 */
	private int requestMode = CALL_MODE;
	/**
	 * Only a successful LoadResumeTask sets this. Until then it stays 0, and that 0 is what gets
	 * put in the private-letter bundles.
	 */
	private int resumeUid;

	/**
	 * When true, onClick answers the call, message and collect buttons with a toast and starts no
	 * task.
	 */
	private boolean accountFrozen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_resume);
		// getExtras() must be non-null and must hold a ResumeBean under "extra_data", because
		// initViews dereferences resume straight away.
		resume = (ResumeBean) this.getIntent().getExtras()
				.getSerializable("extra_data");

		// initViews must run first, since loadData writes into the views it looks up.
		initViews();
		loadData();
		((CommonApplication) getApplication()).addActivity(this);
		// This is assigned after loadData, so it is still false while loadData runs. Only onClick
		// reads it.
		accountFrozen = ((CommonApplication) getApplicationContext()).isReady();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		// The title is the real name followed by a fixed suffix.
		titleView.setText(resume.getRealname() + "的简历");
		backButton = (TextView) findViewById(R.id.tvLeft);
		backButton.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		nameView = (TextView) findViewById(R.id.tvName);
		companyView = (TextView) findViewById(R.id.tvCurrentcompany);
		webView = (WebView) findViewById(R.id.webView);
		phoneCallView = findViewById(R.id.viewPhoneCall);
		phoneCallView.setOnClickListener(this);
		sendMessageView = findViewById(R.id.viewSendMessage);
		sendMessageView.setOnClickListener(this);
		collectView = findViewById(R.id.viewCollect);
		collectView.setOnClickListener(this);
		collectIcon = (ImageView) findViewById(R.id.ivCollect);
		collectText = (TextView) findViewById(R.id.tvCollect);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void loadData() {
		String path = resume.getPhoto();
		// The path is stored as the view's tag before loading. If loadDrawable returns null, the
		// avatar is left to TalentResumeAvatarCallback.
		avatarView.setTag(path);
		Drawable drawable = ImageLoader.getInstance().loadDrawable(path,
				new TalentResumeAvatarCallback(this));
		if (drawable != null) {
			// A cached drawable is shown at once, rounded by BitmapUtils with factor 0.12f.
			avatarView.setImageBitmap(BitmapUtils.roundBitmap(drawable, 0.12f));
		}

		nameView.setText(resume.getRealname());

		// 简历内容只做展示，webview不执行js脚本
		webView.getSettings().setJavaScriptEnabled(false);
		// 设置字体大小
		webView.getSettings().setDefaultFontSize((int) (96 * 0.75));

		// The default font size above evaluates to 96 * 0.75 = 72. setTextZoom exists only from
		// API 14, so older devices get just that font size. Newer devices also get a zoom of 100 *
		// 1.07, truncated to 107.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// API 14使用以下代码设置字体大小
			webView.getSettings().setTextZoom((int) (100 * 1.07));
		}

		// Without a network the details are never fetched. The company line, collect state, web
		// view and resumeUid then stay at their initial values.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadResumeTask().execute();
		} else {
			showToast(R.string.connect_server_exception);
		}
	}

	@Override
	public void onClick(View v) {

		// The three action cases follow the same order: the frozen-account check, then the network
		// check, then the task.
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		case R.id.viewPhoneCall:
			if (accountFrozen) {
				showToast(R.string.account_freeze);
				break;
			}
			// The mode is recorded before the network check, so it changes even when the request
			// never starts.
			requestMode = CALL_MODE;
			if (NetworkUtils.isNetworkAvailable(this)) {
				new PhoneFeeTask().execute();
			} else {
				showToast(R.string.connect_server_exception);
			}
			break;
		case R.id.viewSendMessage:
			if (accountFrozen) {
				showToast(R.string.account_freeze);
				break;
			}
			requestMode = MESSAGE_MODE;
			if (NetworkUtils.isNetworkAvailable(this)) {
				new MessageFeeTask().execute();
			} else {
				showToast(R.string.connect_server_exception);
			}
			break;
		case R.id.viewCollect:
			if (accountFrozen) {
				showToast(R.string.account_freeze);
				break;
			}
			if (NetworkUtils.isNetworkAvailable(this)) {
				new CollectTask().execute();
			} else {
				showToast(R.string.connect_server_exception);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a loading indicator, fetches the resume by md5key and user key on a worker thread, and
	 * applies the result on the UI thread.
	 */
	private class LoadResumeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(R.string.loading);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return fetchResume(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handleResumeResult(result);
		}

		protected JSONObject fetchResume(Void... params) {
			String userKey = UserUtils.getUserKey(TalentResumeActivity.this);
			JSONObject json = null;
			try {
				// An ApiException is swallowed and json stays null, which handleResumeResult
				// reports as a server connection problem.
				json = new QuabenorApi().getResume(
						resume.getMd5key(), userKey);
			} catch (ApiException e) {
				// 获取简历异常
			}
			return json;
		}

		protected void handleResumeResult(JSONObject json) {
			super.onPostExecute(json);
			// The loading indicator is hidden before any parsing, so it goes away on every
			// outcome, including exceptions.
			hideLoading();

			if (json != null) {
				try {
					// A "className" of "success" marks a good response, and any other value shows
					// the server's "message". A missing key throws JSONException, which leads to
					// the json_exception toast.
					if (json.getString("className").equals("success")) {
						String resumeInfo = json.getString("resume");
						ObjectMapper mapper = new ObjectMapper();
						// The "resume" field is itself a JSON string, which Jackson parses into a
						// new bean. The resume field is not replaced, so later requests still use
						// the intent's md5key and real name.
						ResumeBean resumeBean = mapper.readValue(resumeInfo,
								ResumeBean.class);
						// An iscollect of 0 means not collected. Any other value shows the
						// collected icon and the cancel text.
						if (resumeBean.getIscollect() == 0) {
							collectIcon.setImageResource(R.drawable.ic_collect_not);
							collectText.setText("收藏");
						} else {
							collectIcon.setImageResource(R.drawable.ic_collected);
							collectText.setText("取消收藏");
						}
						resumeUid = resumeBean.getUid();
						companyView.setText(resumeBean.getCurrentcompany()
								+ " · " + resumeBean.getCurrentjob() + " · "
								+ resumeBean.getCity());
						// JavaScript was disabled in loadData, so this HTML is only rendered, with
						// a null base URL.
						webView.loadDataWithBaseURL(null,
								resumeBean.getExperiencehtml(), "text/html",
								"utf-8", null);
					} else {
						AppUtils.showMessage(json.getString("message"),
								TalentResumeActivity.this);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				} catch (Exception e) {
					// Any other exception, such as a Jackson parse failure, is shown through its
					// own message.
					showToast(e.getMessage());
				}
			} else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

	/**
	 * Toggles the collect state on the server. The UI then follows the server's "collect" value,
	 * not the state shown before the click.
	 */
	private class CollectTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			return toggleCollect(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handleCollectResult(result);
		}

		protected JSONObject toggleCollect(Void... params) {
			String userKey = UserUtils.getUserKey(TalentResumeActivity.this);
			JSONObject json = null;
			try {
				json = new QuabenorApi().collectResume(
						resume.getMd5key(), userKey);
			} catch (ApiException e) {
				// 收藏异常
			}
			return json;
		}

		protected void handleCollectResult(JSONObject json) {
			super.onPostExecute(json);

			if (json != null) {
				try {
					if (json.getString("className").equals("success")) {
						int collect = json.getInt("collect");
						// A collect of 1 shows the collected state, and any other number shows the
						// not-collected state. Both branches toast the server's message first.
						if (collect == 1) {
							showToast(json.getString("message"));
							collectIcon.setImageResource(R.drawable.ic_collected);
							collectText.setText("取消收藏");
						} else {
							showToast(json.getString("message"));
							collectIcon.setImageResource(R.drawable.ic_collect_not);
							collectText.setText("收藏");
						}
						Intent intent = new Intent("");
						sendBroadcast(intent);
					} else {
						AppUtils.showMessage(json.getString("message"),
								TalentResumeActivity.this);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}
			} else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

	class PhoneFeeTask extends AsyncTask<Void, Void, JSONObject> {
		final TalentResumeActivity activity = TalentResumeActivity.this;

		private PhoneFeeTask() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return checkPhoneFee(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handlePhoneFeeResult(result);
		}

		protected JSONObject checkPhoneFee(Void... params) {
			String userKey = UserUtils.getUserKey(TalentResumeActivity.this);
			JSONObject json = null;
			try {
				json = new QuabenorApi().getPhoneFee(
						resume.getMd5key(), userKey);
			} catch (ApiException e) {
				// 拨打电话费用异常
			}
			return json;
		}

		protected void handlePhoneFeeResult(JSONObject json) {
			super.onPostExecute(json);

			if (json != null) {
				try {
					if (json.getString("className").equals("success")) {
						int isfree = json.getInt("isfree");
						// An isfree of 1 means calling costs nothing. The returned mobile number
						// goes into a confirm dialog, whose listener gets this task and the
						// number.
						if (isfree == 1) {
							String tel = json.getString("mobile");
							showConfirmDialog(
									"确认提示",
									"呼叫号码: " + tel + " ?",
									new CallConfirmListener(this, tel));
						} else {
							// Example: with price 5 and total 8, 8 > 5 gives the pay dialog. With
							// total 5 or less, the insufficient dialog is shown instead, because
							// the test is strictly greater.
							int price = json.getInt("price");
							int total = json.getInt("total");
							// cost and info are HTML fragments that showFeeDialog renders with
							// Html.fromHtml, with amounts in red.
							String cost = "<a><font color='#000000'>电话联系需支付</a> <a><font color='#fe0000'>"
									+ price + "</a> <a><font color='#000000'>个推币</a>";
							if (total > price) {
								String info = "您现在有<a><font color='#fe0000'>"
										+ total + "个推币</a>";
								showPayDialog(cost, info);
							} else {
								String info = "您现在有<a><font color='#fe0000'>"
										+ total + "</a>个推币，推币不足。请去网页版充值。";
								showInsufficientDialog(cost, info);
							}
						}
					} else {
						AppUtils.showMessage(json.getString("message"),
								TalentResumeActivity.this);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}
			} else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

	/**
	 * Sends a contact request in the mode given by requestMode. On success, call mode runs the
	 * phone fee check again, while message mode opens the private-letter screen marked "pay".
	 */
	class ContactTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			return sendContactRequest(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handleContactResult(result);
		}

		protected JSONObject sendContactRequest(Void... params) {
			String userKey = UserUtils.getUserKey(TalentResumeActivity.this);
			JSONObject json = null;
			try {
				String mode = "mobile";
				if (requestMode == MESSAGE_MODE) {
					mode = "msg";
				}
				json = new QuabenorApi().requestContact(
						resume.getMd5key(), userKey, mode);
			} catch (ApiException e) {
				// 联系请求异常
			}
			return json;
		}

		protected void handleContactResult(JSONObject json) {
			super.onPostExecute(json);

			if (json != null) {
				try {
					if (json.getString("className").equals("success")) {
						// The network is checked again here because each success path starts
						// another request or screen.
						if (!NetworkUtils
								.isNetworkAvailable(TalentResumeActivity.this)) {
							showToast(R.string.NoSignalException);
						} else {
							if (requestMode == CALL_MODE) {
								// This runs the whole fee check again. If the server now reports
								// isfree as 1, that check ends in the number confirm dialog.
								new PhoneFeeTask().execute();
							} else {
								Bundle bundle = new Bundle();
								// "extra_data" carries resumeUid, which is 0 if LoadResumeTask has
								// not succeeded.
								bundle.putInt("extra_data", resumeUid);
								bundle.putString("name", resume.getRealname());
								bundle.putString("isfree", "pay");
								openActivity(PrivateLetterActivity.class,
										bundle);
							}

						}
					} else {
						AppUtils.showMessage(json.getString("message"),
								TalentResumeActivity.this);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}
			} else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

	/**
	 * Asks the server what a private message costs. A free message opens the private-letter screen
	 * marked "free". Otherwise the fee dialog follows the same price and total rule as the phone
	 * flow.
	 */
	private class MessageFeeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			return checkMessageFee(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handleMessageFeeResult(result);
		}

		protected JSONObject checkMessageFee(Void... params) {
			String userKey = UserUtils.getUserKey(TalentResumeActivity.this);
			JSONObject json = null;
			try {
				json = new QuabenorApi().getMessageFee(
						resume.getMd5key(), userKey);
			} catch (ApiException e) {
				// 私信费用异常
			}
			return json;
		}

		protected void handleMessageFeeResult(JSONObject json) {
			super.onPostExecute(json);

			if (json != null) {
				try {
					if (json.getString("className").equals("success")) {
						int isfree = json.getInt("isfree");
						if (isfree == 1) {
							Bundle bundle = new Bundle();
							bundle.putInt("extra_data", resumeUid);
							bundle.putString("name", resume.getRealname());
							bundle.putString("isfree", "free");
							openActivity(PrivateLetterActivity.class, bundle);
						} else {
							int price = json.getInt("price");
							int total = json.getInt("total");
							String cost = "<a><font color='#000000'>私信联系需支付</a> <a><font color='#fe0000'>"
									+ price
									+ "</a> <a><font color='#000000'>个推币</a>";
							// The same strictly-greater test as for calls: a total equal to the
							// price gets the insufficient dialog.
							if (total > price) {
								String info = "<a>您现在有<font color='#fe0000'>"
										+ total + "</a>个推币";
								showPayDialog(cost, info);
							} else {
								String info = "<a>您现在有<font color='#fe0000'>"
										+ total + "</a>个推币，推币不足。请去网页版充值。";
								showInsufficientDialog(cost, info);
							}
						}
					} else {
						AppUtils.showMessage(json.getString("message"),
								TalentResumeActivity.this);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}
			} else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

	/**
	 * The single-button layout is used when the coin total does not exceed the price.
	 */
	private void showInsufficientDialog(String cost, String info) {
		showFeeDialog(true, cost, info);
	}

	/**
	 * The full layout keeps the left and right buttons as the layout defines them.
	 */
	private void showPayDialog(String cost, String info) {
		showFeeDialog(false, cost, info);
	}

	/**
	 * Inflates the fee layout, renders both HTML strings and wires all three buttons to listeners
	 * that receive this activity and the dialog, then shows the dialog.
	 */
	private void showFeeDialog(boolean isSingleButtonDialog, String cost,
			String info) {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(
				R.layout.dialog_contact_talent_fee, null);

		TextView costView = (TextView) dialogView.findViewById(R.id.tvCost);
		costView.setText(Html.fromHtml(cost));
		TextView infoView = (TextView) dialogView.findViewById(R.id.tvInfo);
		infoView.setText(Html.fromHtml(info));

		Button leftButton = (Button) dialogView.findViewById(R.id.btnLeft);
		Button centerButton = (Button) dialogView.findViewById(R.id.btnCenter);
		Button rightButton = (Button) dialogView.findViewById(R.id.btnRight);

		// Single-button mode shows only the center (cancel) button. Otherwise the left (pay) and
		// right (close) buttons keep their layout visibility.
		if (isSingleButtonDialog) {
			centerButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		}

		final Dialog dialog = new Dialog(this, R.style.dialog);

		// All three buttons get listeners even when hidden. A GONE button takes no clicks, so only
		// the visible ones act.
		leftButton.setOnClickListener(new TalentResumePayListener(this, dialog));
		centerButton.setOnClickListener(new TalentResumeCancelListener(this, dialog));
		rightButton.setOnClickListener(new TalentResumeCloseListener(this, dialog));

		dialog.setContentView(dialogView);
		dialog.show();

		// The width is set on the window attributes after show(). It is the display width in
		// pixels minus 60, so a 720-pixel display gives a 660-pixel dialog.
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		int margin = 60;
		p.width = d.getWidth() - margin;
		dialog.getWindow().setAttributes(p);
	}
}
