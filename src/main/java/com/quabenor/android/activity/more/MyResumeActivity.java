/*
 * Shows the signed-in user's resume and, when a job id arrives in the "extra_data" extra, lets the
 * user send it to that job. onCreate reads the extra, binds the views, then starts LoadResumeTask,
 * whose JSON reply showResume uses to fill the online fields and the attachment link and to set
 * the hasOnlineResume and hasAttachment flags. The radio group flips onlineMode and redraws
 * through showOnlineResume or showAttachmentResume, which read those flags. The send button runs
 * SendResumeTask, which turns onlineMode into the resume type and closes the screen on success.
 * The refresh button repeats the load.
 */
package com.quabenor.android.activity.more;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.ImageLoader;
import com.quabenor.android.R;
import com.quabenor.android.activity.CheckResumeActivity;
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

public class MyResumeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private TextView backButton, refreshButton;
	private Button sendButton;
	private String jobId; // 发送简历时的目标，为空时不显示发送按钮
	/**
	 * Starts true, so the first successful load draws the online view until the user picks the
	 * attachment tab; SendResumeTask maps it to "online" or "attach".
	 */
	private boolean onlineMode = true; // true为在线简历，false为附件简历
	/**
	 * Both stay false until a load succeeds; if a reply lacks the "online" or "attach" key, the
	 * matching flag keeps its earlier value rather than being reset.
	 */
	private boolean hasOnlineResume, hasAttachment; // 判断账户中是否有在线简历和附件简历
	private RadioGroup resumeGroup;
	private RadioButton onlineRadio, accessoryRadio;
	private View onlineView;
	ImageView avatarView;
	private TextView nameView, ageView, phoneView, emailView, experienceView, educationView, jobsView, citysView,
			promptView, attachmentView;
	private View educationContainer, jobsContainer, citysContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_resume);
		if(getIntent().getExtras()!=null) {
			jobId = getIntent().getExtras().getString("extra_data");
		}
		// Must run after jobId is read and before loadResume, whose task callbacks use these
		// views.
		initViews();
		loadResume();
		((CommonApplication)getApplication()).addActivity(this);
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.tvLeft);
		backButton.setOnClickListener(this);
		refreshButton = (TextView) findViewById(R.id.btnRight);
		refreshButton.setText("刷新");
		refreshButton.setOnClickListener(this);
		resumeGroup = (RadioGroup) findViewById(R.id.rgResume);
		onlineRadio = (RadioButton) findViewById(R.id.rbOnLineResume);
		accessoryRadio = (RadioButton) findViewById(R.id.rbAccessoryResume);
		resumeGroup.setOnCheckedChangeListener(this);
		onlineView = findViewById(R.id.viewOnline);
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		nameView = (TextView) findViewById(R.id.tvName);
		ageView = (TextView) findViewById(R.id.tvAge);
		phoneView = (TextView) findViewById(R.id.tvPhone);
		emailView = (TextView) findViewById(R.id.tvEmail);
		experienceView = (TextView) findViewById(R.id.tvExperience);
		sendButton = (Button) findViewById(R.id.btnSend);
		sendButton.setOnClickListener(this);
		promptView = (TextView)findViewById(R.id.tvPrompt);
		// With no job id the button keeps the visibility the layout gives it; later calls to the
		// show methods only make it visible when a job id exists.
		if(!TextUtils.isEmpty(jobId)) {
			sendButton.setVisibility(View.VISIBLE);
		}
		attachmentView = (TextView)findViewById(R.id.tvAttachMent);
		attachmentView.setOnClickListener(this);
		educationContainer = findViewById(R.id.viewEducation);
		jobsContainer = findViewById(R.id.viewInterestJobs);
		citysContainer = findViewById(R.id.viewInterestCitys);
		educationView = (TextView)findViewById(R.id.tvEducation);
		jobsView = (TextView)findViewById(R.id.tvInterestJobs);
		citysView = (TextView)findViewById(R.id.tvInterestCitys);
	}

	/** 获取简历信息 */
	private void loadResume() {
		// Offline, only a toast is shown and the views keep whatever the last load put there.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadResumeTask().execute();
		} else {
			showToast(R.string.NoSignalException);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two radio buttons are ignored, so onlineMode changes only through
		// these two cases.
		switch (checkedId) {
		case R.id.rbOnLineResume:
			onlineMode = true;
			onlineRadio.setTextColor(getResources().getColor(R.color.blue));
			accessoryRadio.setTextColor(getResources().getColor(R.color.white));
			showOnlineResume();
			break;
		case R.id.rbAccessoryResume:
			onlineMode = false;
			onlineRadio.setTextColor(getResources().getColor(R.color.white));
			accessoryRadio.setTextColor(getResources().getColor(R.color.blue));
			showAttachmentResume();
			break;
		}
	}

	/** 展示在线简历 */
	private void showOnlineResume() {
		if (hasOnlineResume) {
			onlineView.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(jobId)) {
				sendButton.setVisibility(View.VISIBLE);
			}
			promptView.setVisibility(View.GONE);
		} else {
			onlineView.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			promptView.setVisibility(View.VISIBLE);
		}
		// The attachment link is hidden in online mode whatever hasAttachment is.
		attachmentView.setVisibility(View.GONE);
	}

	/** 展示附件简历 */
	private void showAttachmentResume() {
		if (hasAttachment) {
			if(!TextUtils.isEmpty(jobId)) {
				sendButton.setVisibility(View.VISIBLE);
			}
			promptView.setVisibility(View.GONE);
			attachmentView.setVisibility(View.VISIBLE);
		} else {
			sendButton.setVisibility(View.INVISIBLE);
			promptView.setVisibility(View.VISIBLE);
			attachmentView.setVisibility(View.GONE);
		}
		// Runs in both branches so the online card never shows under the attachment tab.
		onlineView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			loadResume();
			break;
		case R.id.tvLeft:
			finish();
			break;
		case R.id.tvAttachMent:
			Bundle bundle = new Bundle();
			// The link text is the raw "attach" value that showResume wrote, handed on unchanged
			// to CheckResumeActivity.
			bundle.putString("extra_data", attachmentView.getText().toString());
			openActivity(CheckResumeActivity.class, bundle);
			break;
		case R.id.btnSend:
			if (NetworkUtils.isNetworkAvailable(this)) {
				// The task reads onlineMode when its background work runs, so the tab selected at
				// that moment decides the resume type.
				new SendResumeTask().execute();
			} else {
				showToast(R.string.NoSignalException);
			}
			break;
		}
	}

	/**
	 * 展示简历
	 * 
	 * @throws Exception
	 */
	private void showResume(JSONObject result) throws Exception {
		// A present but null or non-object "online" value makes optJSONObject return null, which
		// counts as having no online resume.
		if (result.has("online")) {
			if (result.optJSONObject("online") != null) {
				hasOnlineResume = true;
				// Jackson parses the object again from its string form, so any field name
				// ResumeBean does not map can make readValue throw, which LoadResumeTask shows as
				// a toast.
				ResumeBean resumeBean = new ObjectMapper().readValue(result.getString("online"),ResumeBean.class);
				String iconPath = resumeBean.getPhoto();
				avatarView.setTag(iconPath);
				Drawable drawable = ImageLoader.getInstance().loadDrawable(iconPath, new MyResumeAvatarCallback(this));
				// Only a drawable the loader returns at once is rounded with factor 0.12f and
				// shown here; a null return leaves the current image in place.
				if (null != drawable) {
					Bitmap bitmap = BitmapUtils.roundBitmap(drawable,0.12f);
					avatarView.setImageBitmap(bitmap);
				}
				nameView.setText(resumeBean.getRealname());
				ageView.setText("年龄：" + resumeBean.getAge());
				phoneView.setText("手机：" + resumeBean.getMobile());
				emailView.setText("邮箱：" + resumeBean.getEmail());
				experienceView.setText(resumeBean.getExperience());
				// The server may send the literal text "null", which is treated like an empty
				// value. These containers are only ever set to VISIBLE here, never hidden again on
				// a later refresh.
				if(!TextUtils.isEmpty(resumeBean.getEducation()) && !resumeBean.getEducation().equals("null")) {
					educationContainer.setVisibility(View.VISIBLE);
					educationView.setText(resumeBean.getEducation());
				}
				if(!TextUtils.isEmpty(resumeBean.getInterestjobs()) && !resumeBean.getInterestjobs().equals("null")) {
					jobsContainer.setVisibility(View.VISIBLE);
					jobsView.setText(resumeBean.getInterestjobs());
				}
				if(!TextUtils.isEmpty(resumeBean.getInterestcitys()) && !resumeBean.getInterestcitys().equals("null")) {
					citysContainer.setVisibility(View.VISIBLE);
					citysView.setText(resumeBean.getInterestcitys());
				}
			}else {
				hasOnlineResume = false;
			}
		}
		if (result.has("attach")) {
			String attachment = result.getString("attach");
			// "no" marks the absence of an attachment; e.g. "attach":"no" sets hasAttachment
			// false, and the attachment tab then shows the prompt.
			if(!TextUtils.isEmpty(attachment) && !attachment.equals("no")) {
				attachmentView.setText(attachment);
				hasAttachment = true;
			}else {
				hasAttachment = false;
			}
		}
		// Redraws the tab the user is on, so a refresh while the attachment tab is selected stays
		// on that tab.
		if (onlineMode) {
			showOnlineResume();
		} else {
			showAttachmentResume();
		}

	}

	private class LoadResumeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(R.string.loading);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when the API throws, which onPostExecute reports as a server connection
			// error.
			JSONObject result = null;
			String token = UserUtils.getUserKey(MyResumeActivity.this);
			try {
				result = new QuabenorApi().getResume(token);
			} catch (ApiException e) {
				// 返回null，在onPostExecute中提示连接失败
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			hideLoading();
			if(result!=null) {
				try {
					// Any className other than "success" shows the server's "message"; a missing
					// "className" or "message" key throws JSONException and gives the
					// json_exception toast instead.
					if(!result.getString("className").equals("success")) {
						AppUtils.showMessage(result.getString("message"), MyResumeActivity.this);
					}else {
						showResume(result);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				}  catch (Exception e) {
					// Catches what showResume throws beyond JSONException, for example Jackson
					// parse failures, and shows that exception's message.
					showToast(e.getMessage());
				}
				
			}else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

	private class SendResumeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("发送中...");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			String token = UserUtils.getUserKey(MyResumeActivity.this);
			// For example, with the attachment tab selected onlineMode is false, so the request
			// carries "attach".
			String resumeType = onlineMode?"online":"attach";
			try {
				result = new QuabenorApi().sendResume(jobId,token,resumeType);
			} catch (ApiException e) {
				// 返回null，在onPostExecute中提示连接失败
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			hideLoading();
			if(result!=null) {
				try {
					if(!result.getString("className").equals("success")) {
						AppUtils.showMessage(result.getString("message"), MyResumeActivity.this);
					}else {
						showToast("简历发送成功");
						// Closing after a successful send returns the user to the screen that
						// passed the job id.
						finish();
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				} 
			}else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

}
