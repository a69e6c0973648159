/*
 * A form that sends an interview notice for one employment record. The "id" extra names the
 * record, and an optional AuditionBean under "extra_data" prefills the text fields. Date and time
 * are picked in dialogs that are seeded from calendar. Pressing send checks the fields in order;
 * SubmitInterviewTask then posts them in the background and, on a success status, returns
 * RESULT_OK and closes. Any other outcome shows a toast and leaves the form open.
 */
package com.quabenor.android.activity.message;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabenor.android.ApiException;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.bean.AuditionBean;
import com.quabenor.android.util.NetworkUtils;
import com.quabenor.android.util.UserUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyInterviewActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView leftButton;
	private TextView titleView;
	private TextView rightButton;
	private EditText company;
	private EditText job;
	private EditText address;
	private EditText contact;
	private EditText contactPhone;
	TextView timeView;
	TextView dateView;
	private EditText contactEmail;
	private EditText remark;
	
	/**
	 * Record id from the "id" extra, sent unchanged with the submission; it is null if that extra
	 * is absent.
	 */
	private String employmentId;
	/**
	 * Captured once when the activity is created; it supplies the starting values of both pickers.
	 */
	Calendar calendar = Calendar.getInstance();
	private AuditionBean audition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must return a bundle here. The "extra_data" entry may be missing, which
		// leaves audition null and the text fields blank.
		Bundle bundle = getIntent().getExtras();
		audition = (AuditionBean)bundle.getSerializable("extra_data");
		employmentId = getIntent().getExtras().getString("id");
		
		setContentView(R.layout.activity_notify_interview);
		initViews();
		fillForm();
		((CommonApplication)getApplication()).addActivity(this);
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews(){
		leftButton = (TextView) findViewById(R.id.tvLeft);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
    	titleView.setText("通知面试");
		rightButton = (TextView) findViewById(R.id.btnRight);
		rightButton.setText("发送");
		rightButton.setOnClickListener(this);
		company = (EditText) findViewById(R.id.etCompany);
		job = (EditText) findViewById(R.id.etJob);
		address = (EditText) findViewById(R.id.etAddress);
		contact = (EditText) findViewById(R.id.etContact);
		contactPhone = (EditText) findViewById(R.id.etContactPhone);
		contactEmail = (EditText) findViewById(R.id.etContactEmail);
		remark = (EditText) findViewById(R.id.etRemark);
		timeView = (TextView) findViewById(R.id.tvTime);
		timeView.setOnClickListener(this);
		dateView = (TextView) findViewById(R.id.tvDate);
		dateView.setOnClickListener(this);
	}
	
	private void fillForm(){
		// Only the seven text fields are filled from the bean; date and time are not set here.
		if(audition != null){
			company.setText(audition.getCompany());
			job.setText(audition.getPosition());
			address.setText(audition.getAddress());
			contact.setText(audition.getContact());
			contactPhone.setText(audition.getMobile());
			contactEmail.setText(audition.getEmail());
			remark.setText(audition.getRemark());

		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvLeft:
			finish();
			break;
		case R.id.btnRight:
			// Checks stop at the first empty field and show a toast naming it. The order is
			// company, position, date, time, place, contact, phone, email; remark may be empty.
			String company_text = company.getText().toString();
	    	if(TextUtils.isEmpty(company_text)){
	    		showToast("公司名称不能为空!");
	    		return;
	    	}
	    	String job_text = job.getText().toString();
	    	if(TextUtils.isEmpty(job_text)){
	    		showToast("职位不能为空!");
	    		return;
	    	}
	    	String date_text = dateView.getText().toString();
	    	if(TextUtils.isEmpty(date_text)){
	    		showToast("面试日期不能为空!");
	    		return;
	    	}
	    	String time_text = timeView.getText().toString();
	    	if(TextUtils.isEmpty(time_text)){
	    		showToast("面试时间不能为空!");
	    		return;
	    	}
	    	
	    	String address_text = address.getText().toString();
	    	if(TextUtils.isEmpty(address_text)){
	    		showToast("面试地点不能为空!");
	    		return;
	    	}
	    
	    	String contact_text = contact.getText().toString();
	    	if(TextUtils.isEmpty(contact_text)){
	    		showToast("联系人不能为空!");
	    		return;
	    	}
	    	String contact_phone_text = contactPhone.getText().toString();
	    	if(TextUtils.isEmpty(contact_phone_text)){
	    		showToast("联系电话不能为空!");
	    		return;
	    	}
	    	String contact_email_text = contactEmail.getText().toString();
	    	if(TextUtils.isEmpty(contact_email_text)){
	    		showToast("联系邮箱不能为空!");
	    		return;
	    	}
	    	String remark_text = remark.getText().toString();
	    	// Date and time are joined with no separator, so the value sent is exactly the date
	    	// view's text followed by the time view's text.
	    	if(NetworkUtils.isNetworkAvailable(this))
	    		new SubmitInterviewTask(company_text, job_text, date_text+time_text, address_text, contact_text, contact_phone_text, contact_email_text, remark_text).execute();
	    	else
	    		showToast(R.string.NoSignalException);
			break;
		case R.id.tvDate:
			showDatePicker();
			break;
		case R.id.tvTime:
			showTimePicker();
			break;
		}
	}
	
	private void showTimePicker(){
		TimePickerDialog.OnTimeSetListener callBack = new InterviewTimeListener(this);
		// Opens in 24-hour mode at the hour and minute held in calendar.
		TimePickerDialog p = new TimePickerDialog(this, callBack, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), true);
		p.show();
	}
	private void showDatePicker(){
		DatePickerDialog.OnDateSetListener callBack = new InterviewDateListener(this);
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
		// is needed.
		DatePickerDialog p = new DatePickerDialog(this, callBack, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		p.show();
	}


	/**
	 * 通知面试
	 */
	private class SubmitInterviewTask extends AsyncTask<Void, Void, JSONObject>{
		/**
		 * Values are taken from the form when the task is built, so edits made after pressing send
		 * do not reach a running submission.
		 */
		private String company;
		private String job;
		private String dateTime;
		private String address;
		private String contact;
		private String phone;
		private String email;
		private String remark;

		public SubmitInterviewTask(String company, String job, String dateTime, String address, String contact, 
				String phone, String email , String remark){
			super();
			this.company = company;
			this.job = job;
			this.dateTime = dateTime;
			this.address = address;
			this.contact = contact;
			this.phone = phone;
			this.email = email;
			this.remark = remark;
		}
		@Override
		protected JSONObject doInBackground(Void... params) {
			String token = UserUtils.getUserKey(NotifyInterviewActivity.this);
			JSONObject response = null;
			try {
				// Passes ReceiveResumeActivity.RATE_INTERVIEW together with employmentId, the user
				// token and the form values. An ApiException is caught here and leaves response
				// null.
				response = new QuabenorApi().rateResumeWithDetails(ReceiveResumeActivity.RATE_INTERVIEW, employmentId,
						token, company, job, dateTime, address, contact, phone, email, remark);
			} catch (ApiException e) {
			}
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading indicator stays up until handleSubmitResult hides it, which happens
			// before any result branch runs.
			showLoading("正在提交...");
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			handleSubmitResult(result);
		}
		
		protected void handleSubmitResult(JSONObject response) {
			super.onPostExecute(response);
			hideLoading();
			// A null response, including one left by an ApiException, is reported as a server
			// connection problem.
			if (response != null) {
				try {
					// Success is read from the "className" key, and any other value shows the
					// server's "message" text. A missing key throws JSONException, which is
					// reported with the json_exception toast.
					final String status = response.getString("className");
					if(status.equals("success")){
						showToast("提交成功");
						
						// RESULT_OK tells the calling screen the notice was sent, before this
						// screen closes.
						setResult(RESULT_OK);
						finish();
					}else{
						String error = response.getString("message");
						showToast(error);
					}
				} catch (JSONException e) {
					showToast(R.string.json_exception);
				} 
			} else {
				showToast(R.string.connect_server_exception);
			}
		}
	}

}
