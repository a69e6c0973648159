/*
 * Client for the job server, where each public method maps to a path and a flat list of form
 * fields. Methods returning JSONObject go straight through post and throw ApiException on failure,
 * leaving the caller to check className. List methods wrap post, map objList into typed beans with
 * Jackson and never throw. They report failure through the ResponseBean status instead. Every call
 * opens a new blocking connection, so callers run them off the main thread, as the activities'
 * AsyncTasks do.
 */
package com.quabenor.android.b;

import com.quabenor.android.ApiException;
import com.quabenor.android.bean.JobBean;
import com.quabenor.android.bean.MessageBean;
import com.quabenor.android.bean.NotifyMessageBean;
import com.quabenor.android.bean.PrivateLetterBean;
import com.quabenor.android.bean.ReceiveResumeBean;
import com.quabenor.android.bean.ResponseBean;
import com.quabenor.android.bean.ResumeBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * The server's calls: form posts to the address in System property "quabenor.server", JSON replies
 * with "className" ("success" or not) and "message". Pages hold 20 rows.
 */
public class QuabenorApi {
	/**
	 * loginType is the string the login screen sets, "qq" or "sina", and is sent as logintype.
	 */
	public JSONObject login(String loginType, String openId) throws ApiException {
		return post("login", "logintype", loginType, "openid", openId);
	}

	public JSONObject register(String head, int sex, String intro, String email, String openId, String name,
			String loginType) throws ApiException {
		// sex goes through toString, so 1 is sent as "1".
		return post("register", "head", head, "sex", sex, "intro", intro, "email", email, "openid", openId,
				"name", name, "logintype", loginType);
	}

	public JSONObject getKeywordConfig() throws ApiException {
		return post("keywords");
	}

	/**
	 * A null city or keyword is left out of the form, so the server receives no such field.
	 */
	public ResponseBean<JobBean> getJobs(String city, String keyword, int page) {
		return list(JobBean.class, "jobs", "city", city, "keyword", keyword, "page", page);
	}

	public JSONObject getJob(String token, String jobId) throws ApiException {
		return post("job", "token", token, "id", jobId);
	}

	public JSONObject collectPosition(String token, String jobId) throws ApiException {
		return post("job/collect", "token", token, "id", jobId);
	}

	public JSONObject getCollectPositions(String token, int page) throws ApiException {
		return post("job/collected", "token", token, "page", page);
	}

	public ResponseBean<JobBean> getMyJobs(String token, int page) {
		return list(JobBean.class, "job/mine", "token", token, "page", page);
	}

	/**
	 * jobId comes first in the arguments, although token is written first in the form. Fields are
	 * sent by name, so their order does not matter.
	 */
	public JSONObject republishJob(String jobId, String token) throws ApiException {
		return post("job/republish", "token", token, "id", jobId);
	}

	public JSONObject getResume(String token) throws ApiException {
		return post("resume/mine", "token", token);
	}

	public JSONObject sendResume(String jobId, String token, String type) throws ApiException {
		return post("resume/send", "token", token, "id", jobId, "type", type);
	}

	public ResponseBean<ResumeBean> getResumes(String city, String keyword, int page, String orderBy, String token) {
		return list(ResumeBean.class, "resumes", "city", city, "keyword", keyword, "page", page, "orderby", orderBy,
				"token", token);
	}

	/**
	 * Overloads getResume(String). Two strings fetch one resume by md5key, while one string
	 * fetches the user's own resume.
	 */
	public JSONObject getResume(String md5key, String token) throws ApiException {
		return post("resume", "token", token, "md5key", md5key);
	}

	public JSONObject collectResume(String md5key, String token) throws ApiException {
		return post("resume/collect", "token", token, "md5key", md5key);
	}

	/**
	 * Keyed by uid rather than by token, unlike the other list calls.
	 */
	public ResponseBean<ResumeBean> getCollectedTalents(int page, String uid) {
		return list(ResumeBean.class, "resume/collected", "uid", uid, "page", page);
	}

	/**
	 * Both fee calls share one path and differ only in mode: "mobile" here and "msg" below.
	 */
	public JSONObject getPhoneFee(String md5key, String token) throws ApiException {
		return post("resume/fee", "token", token, "md5key", md5key, "mode", "mobile");
	}

	public JSONObject getMessageFee(String md5key, String token) throws ApiException {
		return post("resume/fee", "token", token, "md5key", md5key, "mode", "msg");
	}

	public JSONObject requestContact(String md5key, String token, String mode) throws ApiException {
		return post("resume/contact", "token", token, "md5key", md5key, "mode", mode);
	}

	/**
	 * t carries the caller's timestamp. MainActivity passes the current time in milliseconds.
	 */
	public ResponseBean<MessageBean> getMessages(int page, String token, String time) {
		return list(MessageBean.class, "messages", "token", token, "page", page, "t", time);
	}

	public ResponseBean<NotifyMessageBean> getNotifyMessages(int page, String token, String time, int type) {
		return list(NotifyMessageBean.class, "notifications", "token", token, "page", page, "t", time, "type", type);
	}

	public ResponseBean<PrivateLetterBean> getPrivateLetters(int page, String token, String otherUid) {
		return list(PrivateLetterBean.class, "letters", "token", token, "uid", otherUid, "page", page);
	}

	public JSONObject sendPrivateLetter(String token, String toUid, String content, String isFree)
			throws ApiException {
		return post("letter/send", "token", token, "uid", toUid, "content", content, "isfree", isFree);
	}

	public ResponseBean<ReceiveResumeBean> getReceivedResumes(int page, String token) {
		return list(ReceiveResumeBean.class, "received", "token", token, "page", page);
	}

	public JSONObject seeResume(String token, String md5key) throws ApiException {
		return post("received/see", "token", token, "md5key", md5key);
	}

	/**
	 * Same path as rateResumeWithDetails, but only the rate is sent.
	 */
	public JSONObject rateResume(int rate, String md5key, String token) throws ApiException {
		return post("received/rate", "token", token, "md5key", md5key, "rate", rate);
	}

	public JSONObject rateResumeWithDetails(int rate, String md5key, String token, String company, String job,
			String time, String address, String contact, String mobile, String email, String remark)
			throws ApiException {
		// Detail fields left null are dropped by post, so this can send any subset. job is sent
		// under the name position.
		return post("received/rate", "token", token, "md5key", md5key, "rate", rate, "company", company, "position",
				job, "time", time, "address", address, "contact", contact, "mobile", mobile, "email", email, "remark",
				remark);
	}

	public JSONObject suggest(String token, String content) throws ApiException {
		return post("suggest", "token", token, "content", content);
	}

	/** Posts the name/value pairs (null values left out) and reads the JSON reply. */
	private JSONObject post(String path, Object... params) throws ApiException {
		try {
			StringBuilder body = new StringBuilder();
			// Params alternate name and value. For example, ("token", "a b", "page", 2) builds
			// token=a+b&page=2. An odd count throws an index exception, which the general catch
			// wraps.
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] != null) {
					// The separator depends on the body length, so a skipped first pair adds no
					// leading &.
					body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=')
							.append(URLEncoder.encode(params[i + 1].toString(), "UTF-8"));
				}
			}
			// The server base must end with a slash, because path is appended directly.
			URL url = new URL(System.getProperty("quabenor.server", "http://localhost:8080/") + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are in milliseconds: 10 s to connect and 20 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Output must be enabled before getOutputStream is called. Writing a body makes the
			// request a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 fails before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ApiException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream, holding the whole reply in memory before parsing.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// Invalid JSON throws JSONException here, which the general catch turns into an
			// ApiException.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (ApiException e) {
			// Rethrown unchanged, so an HTTP error is not wrapped a second time by the general
			// catch.
			throw e;
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	/** A list call: status "success" with its rows, the server's message, or "" when the request failed. */
	private <T> ResponseBean<T> list(Class<T> type, String path, Object... params) {
		ResponseBean<T> response = new ResponseBean<T>();
		try {
			JSONObject json = post(path, params);
			// A reply without className throws here and ends in the catch below.
			if (json.getString("className").equals("success")) {
				ObjectMapper mapper = new ObjectMapper();
				// objList is turned back into text and passed through Jackson, so each row becomes
				// a bean of type.
				List<T> rows = mapper.readValue(json.getJSONArray("objList").toString(),
						mapper.getTypeFactory().constructCollectionType(List.class, type));
				response.setObjList(rows);
				response.setStatus("success");
			} else {
				// Status takes message, or className when message is absent. For example,
				// {"className":"fail"} gives "fail". Error repeats the same text.
				response.setStatus(json.optString("message", json.getString("className")));
				response.setError(response.getStatus());
			}
		} catch (Exception e) {
			// Network, HTTP and parse failures all end here with an empty status and no rows set,
			// so a caller's success check fails.
			response.setStatus("");
		}
		return response;
	}
}
