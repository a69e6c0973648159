/*
 * Shows one received resume and lets the user change its handling state. onCreate reads a
 * ReceiveResumeBean from the intent, then LoadResumeTask fetches the full record by md5key.
 * showResume then fills either a WebView with online HTML or the attachment row and profile
 * fields. Tapping the attachment opens the local file or runs DownloadTask, whose loop polls the
 * cancelled flag set by UI callbacks. The rate buttons open NotifyInterviewActivity or
 * confirmation dialogs, and updateRateState reflects the current rate in icons and colours.
 */
package com.quabenor.android.activity.message;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.Constants;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.AuditionBean;
import com.quabenor.android.bean.ReceiveResumeBean;
import com.quabenor.android.bean.ResumeBean;
import com.quabenor.android.util.AppUtils;
import com.quabenor.android.util.BitmapUtils;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看收到的简历界面
 * 
 */
public class ReceiveResumeActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
	// 简历的处理状态
	static final int RATE_NOT_PASS = -1;
	/**
	 * These values are compared with receiveResume.getRate(). Once a resume is at RATE_INTERVIEW
	 * or RATE_NOT_PASS, onClick refuses any further change.
	 */
	static final int RATE_PASS = 3;
	static final int RATE_INTERVIEW = 4;
	// 下载简历的状态
	private static final int RESULT_ERROR = 0;
	/**
	 * Outcome codes of DownloadTask. onPostExecute treats any code other than success, no SD card
	 * or cancelled as an error.
	 */
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_NO_SDCARD = 2;
	private static final int RESULT_CANCELLED = 3;
	// 发送简历的类
	private ReceiveResumeBean receiveResume;
	// 面试事件类
	private AuditionBean audition;
	// 附件、网页简历布局
	private View attachmentLayout,attachIntroView;
	private TextView attachmentText;
	private View attachmentDivider;
	private View interviewLayout, passLayout, passNotLayout;
	private ImageView interviewIcon, passIcon, passNotIcon;
	private TextView interviewText, passText, passNotText;
	/**
	 * Set by onCancel or onKeyDown on the UI thread and checked by DownloadTask before writing
	 * each chunk.
	 */
	private boolean cancelled = false;
	/**
	 * Set in showResume from the attachment name. It stays null for online resumes or when
	 * resolveAttachmentFile rejects the name.
	 */
	private File resumeFile;
	private ProgressDialog progressDialog;
	private String errorMessage;
	private WebView webView;
	private ResumeBean resume;
	private TextView backButton, titleView;
	ImageView avatarView;
	private TextView nameView, companyJobView, workageView,emailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Until showResume replaces this bean with the one parsed from the response, it supplies
		// the md5key and the rate that onClick checks.
		receiveResume = (ReceiveResumeBean) bundle.getSerializable("extra_data");
		setContentView(R.layout.activity_receive_resume);
		// Views must exist before loadResume, because the task's result writes into them.
		initViews();
		loadResume();
		((CommonApplication) getApplication()).addActivity(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initViews() {
		backButton = (TextView) findViewById(R.id.tvLeft);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("简历");
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		nameView = (TextView) findViewById(R.id.tvName);
		companyJobView= (TextView) findViewById(R.id.tvCurrentCompanyJob);
		workageView=(TextView) findViewById(R.id.tvWorkage);
    	emailView=(TextView)findViewById(R.id.tvEmail);
		attachmentText = (TextView) findViewById(R.id.tvAttachment);
		attachmentDivider = findViewById(R.id.viewAttachment);
		attachmentLayout = findViewById(R.id.layoutAttachment);
		attachmentLayout.setOnClickListener(this);
		attachIntroView=findViewById(R.id.viewAttachIntro);
		interviewIcon = (ImageView) findViewById(R.id.ivInterview);
		passIcon = (ImageView) findViewById(R.id.ivPass);
		passNotIcon = (ImageView) findViewById(R.id.ivPassNot);
		interviewText = (TextView) findViewById(R.id.tvInterview);
		passText = (TextView) findViewById(R.id.tvPass);
		passNotText = (TextView) findViewById(R.id.tvPassNot);
		interviewLayout = findViewById(R.id.viewInterview);
		interviewLayout.setOnClickListener(this);
		passLayout = findViewById(R.id.viewPass);
		passLayout.setOnClickListener(this);
		passNotLayout = findViewById(R.id.viewPassNot);
		passNotLayout.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultFontSize(72);
		// setTextZoom exists only from API 14 onward, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			webView.getSettings().setTextZoom(107);
		}
	}

	private void loadResume() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadResumeTask().execute();
		} else {
			showToast(R.string.NoSignalException);
		}
	}

	@Override
	public void onClick(View v) {
		// The rate is read from the current bean on each click, so after a successful change the
		// new value governs later clicks.
		int rate = receiveResume.getRate();
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		case R.id.layoutAttachment:
			// An existing local file is opened without downloading again. Otherwise DownloadTask
			// fetches attachurl into resumeFile.
			if (resumeFile != null && resumeFile.exists()) {
				openAttachment();
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					new DownloadTask(receiveResume.getAttachurl()).execute();
				} else {
					showToast(R.string.NoSignalException);
				}
			}
			break;
		case R.id.viewInterview:
			if (rate != RATE_INTERVIEW && rate != RATE_NOT_PASS) {
				Bundle bundle = new Bundle();
				// audition stays null when the response had no interview record. Request code 12
				// is matched in onActivityResult.
				bundle.putSerializable("extra_data", audition);
				bundle.putString("id", receiveResume.getMd5key());
				Intent intent = new Intent(ReceiveResumeActivity.this, NotifyInterviewActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 12);
			} else {
				showToast("不能修改状态哦！");
			}
			break;
		case R.id.viewPass:
			if (rate != RATE_INTERVIEW && rate != RATE_NOT_PASS) {
				showConfirmDialog("", "确定[已内推]？",new ReceiveResumePassListener(this));
			} else {
				showToast("不能修改状态哦！");
			}
			break;
		case R.id.viewPassNot:
			if (rate != RATE_INTERVIEW && rate != RATE_NOT_PASS) {
				showConfirmDialog("", "确定[未通过]？",new ReceiveResumeNotPassListener(this));
			} else {
				showToast("不能修改状态哦！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses "resumesend" into receiveResume and, when present, "audition" into audition. An empty
	 * or "[]" audition leaves the field unchanged. Parse failures propagate to LoadResumeTask,
	 * which toasts their message.
	 */
	private void showResume(JSONObject jsonObj) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		receiveResume = mapper.readValue(jsonObj.getString("resumesend"), ReceiveResumeBean.class);
		if (!TextUtils.isEmpty(jsonObj.getString("audition"))
				&& !jsonObj.getString("audition").equals("[]")) {
			audition = mapper.readValue(jsonObj.getString("audition"), AuditionBean.class);
		}
		// An attachurl of "onlineResume" means the resume is HTML shown in the WebView. In that
		// case the divider is hidden and resumeFile is never set.
		if (receiveResume.getAttachurl().equals("onlineResume")) {
			webView.loadDataWithBaseURL(null, receiveResume.getOnlinehtml(), "text/html", "utf-8", null);
			attachmentDivider.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			attachmentDivider.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			// "resume" counts as absent when it is empty, "[]" or the text "null". Then the
			// profile fields stay unfilled and attachIntroView becomes invisible.
			if (!TextUtils.isEmpty(jsonObj.getString("resume"))
					&&!jsonObj.getString("resume").equals("[]")
					&& !jsonObj.getString("resume").equals("null")) {
				resume = mapper.readValue(jsonObj.getString("resume"), ResumeBean.class);
				String imgUrl = resume.getPhoto();
				// The URL is stored as the view tag so an asynchronous result can find this view.
				// A non-null drawable returned at once is shown immediately.
				avatarView.setTag(imgUrl);
				Drawable drawable = ImageLoader.getInstance().loadDrawable(imgUrl, new ReceiveResumeImageCallback(this));
				if (drawable != null) {
					avatarView.setImageBitmap(BitmapUtils.roundBitmap(drawable, 0.12f));
				}
				nameView.setText(resume.getRealname());
				companyJobView.setText(resume.getCurrentcompany()+"  "+resume.getCurrentjob());
				workageView.setText("工作年限："+resume.getWorkage());
			    emailView.setText("邮箱："+resume.getEmail());
			}
			else{
				attachIntroView.setVisibility(View.INVISIBLE);
			}
			// Without a display name, the last path segment of attachurl is both the label and the
			// local file name, e.g. "files/2/cv.pdf" gives "cv.pdf".
			if (TextUtils.isEmpty(receiveResume.getAttachurlname())) {
				String[] items = receiveResume.getAttachurl().split("/");
				if (items.length > 0) {
					attachmentText.setText(items[items.length - 1]);
					resumeFile = resolveAttachmentFile(items[items.length - 1]);
				}
			} else {
				attachmentText.setText(receiveResume.getAttachurlname());
				resumeFile = resolveAttachmentFile(receiveResume.getAttachurlname());
			}
		}
		// Runs for both resume kinds after receiveResume has been replaced, so the icons follow
		// the server's rate.
		updateRateState(receiveResume.getRate());
	}

	/**
	 * Maps a name to a file directly inside Constants.FILE_DIR. getName keeps only the last
	 * segment, so "a/../cv.pdf" becomes FILE_DIR/cv.pdf. Returns null when canonicalisation fails
	 * or when the canonical path does not start with the base path plus a separator, e.g. ".."
	 * resolves to the parent directory. The separator suffix keeps a sibling such as FILE_DIR-x
	 * from matching.
	 */
	private static File resolveAttachmentFile(String name) {
		File base = new File(Constants.FILE_DIR);
		File file = new File(base, new File(name).getName());
		try {
			String basePath = base.getCanonicalPath();
			if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * Only RATE_NOT_PASS also greys the pass button. RATE_PASS and RATE_INTERVIEW highlight only
	 * their own button, and any other rate changes nothing.
	 */
	private void updateRateState(int rate) {
		switch (rate) {
		case RATE_NOT_PASS:
			passNotIcon.setImageResource(R.drawable.ic_not_pass_sel);
			passNotText.setTextColor(getResources().getColor(R.color.blue));
			passIcon.setImageResource(R.drawable.ic_pass_nor);
			passText.setTextColor(getResources().getColor(R.color.lightgrey));
			break;
		case RATE_PASS:
			passIcon.setImageResource(R.drawable.ic_pass_sel);
			passText.setTextColor(getResources().getColor(R.color.blue));
			break;
		case RATE_INTERVIEW:
			interviewIcon.setImageResource(R.drawable.ic_interview_sel);
			interviewText.setTextColor(getResources().getColor(R.color.blue));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK for request 12, the interview state is applied locally, pass is greyed and
		// the bean's rate becomes RATE_INTERVIEW, with no server call here.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			interviewIcon.setImageResource(R.drawable.ic_interview_sel);
			interviewText.setTextColor(getResources().getColor(R.color.blue));
			passIcon.setImageResource(R.drawable.ic_pass_nor);
			passText.setTextColor(getResources().getColor(R.color.lightgrey));
			receiveResume.setRate(RATE_INTERVIEW);
		}
	}

	/**
	 * The MIME type comes from the extension: .doc and .docx give application/msword, .pdf gives
	 * application/pdf, and anything else an empty type. If starting the activity throws, an alert
	 * shows where the file was saved.
	 */
	private void openAttachment() {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_VIEW);
			shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String type = "";
			if (resumeFile.getName().toLowerCase().endsWith(".doc") || resumeFile.getName().toLowerCase().endsWith(".docx")) {
				type = "application/msword";
			} else if (resumeFile.getName().toLowerCase().endsWith(".pdf")) {
				type = "application/pdf";
			}

			shareIntent.setDataAndType(Uri.fromFile(resumeFile), type);
			startActivity(shareIntent);
		} catch (Exception e) {
			showAlertDialog(R.string.msg, "附件没有找到支持该格式的app打开，已被保存至\"" + resumeFile.getAbsoluteFile() + "\"", null);
		}
	}

	/**
	 * An ApiException in doInBackground is swallowed and yields null, which onPostExecute reports
	 * as a server connection failure.
	 */
	private class LoadResumeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(R.string.loading);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String userKey = UserUtils.getUserKey(ReceiveResumeActivity.this);
			JSONObject jsonObj = null;
			try {
				jsonObj = new QuabenorApi().seeResume(userKey, receiveResume.getMd5key());
			} catch (ApiException e) {

			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			hideLoading();
			if (jsonObj != null) {
				try {
					// A "className" of "success" shows the payload. Otherwise the server's
					// "message" is displayed.
					if (jsonObj.getString("className").equals("success")) {
						showResume(jsonObj);
					} else {
						AppUtils.showMessage(jsonObj.getString("message"), ReceiveResumeActivity.this);
					}
				} catch (JSONException ex) {
					showToast(R.string.json_exception);
				} catch (Exception ex) {
					showToast(ex.getMessage());
				}
			} else {
				showToast(R.string.connect_server_exception);
			}
		}

	}

	/**
	 * Sends newRate for this resume. The bean's rate and the icons change only when the response's
	 * className is "success", so a failed request leaves the old state on screen.
	 */
	class ChangeRateTask extends AsyncTask<Void, Void, JSONObject> {

		private int newRate;

		public ChangeRateTask(int newRate) {
			this.newRate = newRate;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("正在修改...");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String userKey = UserUtils.getUserKey(ReceiveResumeActivity.this);
			JSONObject jsonObj = null;
			try {
				jsonObj = new QuabenorApi().rateResume(newRate, receiveResume.getMd5key(), userKey);
			} catch (ApiException e) {

			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			hideLoading();
			if (jsonObj != null) {
				try {
					if (jsonObj.getString("className").equals("success")) {
						showToast("修改成功");
						receiveResume.setRate(newRate);
						updateRateState(newRate);
					} else {
						showToast(jsonObj.getString("message"));
					}
				} catch (JSONException ex) {
					showToast(R.string.json_exception);
				}
			} else {
				showToast(R.string.connect_server_exception);
			}
		}

	}

	private class DownloadTask extends AsyncTask<Void, Integer, Integer> {

		private String url;

		public DownloadTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset here so a cancel from an earlier download does not stop this one at its first
			// chunk.
			cancelled = false;
			progressDialog = new ProgressDialog(ReceiveResumeActivity.this);
			progressDialog.setMax(100);
			progressDialog.setTitle("下载中...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(ReceiveResumeActivity.this);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = RESULT_SUCCESS;
			if (!AppUtils.hasSdCard()) {
				result = RESULT_NO_SDCARD;
			} else {
				File file = new File(Constants.FILE_DIR);
				if (!file.exists()) {
					file.mkdirs();
				}

				try {
					url = URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
					URL resumeUrl = new URL(url);

					HttpURLConnection conn = (HttpURLConnection) resumeUrl.openConnection();
					conn.connect();

					int total = conn.getContentLength();

					int httpCode = conn.getResponseCode();
					if (httpCode == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(resumeFile);

						byte[] buffer = new byte[1024];
						int length = 0;
						long count = 0;
						// The cancelled check comes before each 1024-byte chunk is written, so a
						// cancel closes both streams within one read and returns RESULT_CANCELLED.
						while ((length = is.read(buffer)) != -1) {
							if (cancelled) {
								fos.close();
								is.close();
								return RESULT_CANCELLED;
							}

							count += length;
							// count is a long, so count * 100 does not overflow int for large
							// files. For example, 512 of 2048 bytes gives 25.
							publishProgress((int) (count * 100 / total));
							fos.write(buffer, 0, length);
						}
						fos.close();
						is.close();
					} else {
						result = RESULT_ERROR;
					}
				} catch (Exception e) {
					result = RESULT_ERROR;
					errorMessage = e.getMessage();
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (!cancelled) {
				progressDialog.setProgress(progress[0]);
			}
		}

		@Override
		@SuppressLint("DefaultLocale")
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result == null) {
				return;
			} else if (result == RESULT_SUCCESS) {
				showToast("下载简历成功," + "已保存至\"" + resumeFile.getAbsoluteFile() + "\"");
				openAttachment();
			} else if (result == RESULT_NO_SDCARD) {
				showToast("没有SD卡");
			} else if (result == RESULT_CANCELLED) {
				// A cancelled or failed download can leave a partial file. It is deleted so that
				// the next tap downloads again instead of opening that file.
				if (resumeFile != null && resumeFile.exists()) {
					resumeFile.delete();
				}
				showToast("下载取消");
			} else {
				if (resumeFile != null && resumeFile.exists()) {
					resumeFile.delete();
				}
				showAlertDialog(R.string.msg, errorMessage, null);
				showToast("下载简历失败");
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back while the download dialog is showing cancels the download and is consumed by
		// returning true. Any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && progressDialog != null && progressDialog.isShowing()) {
			cancelled = true;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/** Back on the download dialog cancels it, and with it the download. */
	@Override
	public void onCancel(DialogInterface dialog) {
		cancelled = true;
	}

}
