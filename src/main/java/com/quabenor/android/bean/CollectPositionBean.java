/*
 * Describes one saved position by job id, title, department and city. It can be built by Jackson
 * from annotations or by hand from an org.json array through parseList.
 */
package com.quabenor.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CollectPositionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int jobId;
	private String position;
	private String department;
	private String city;

	/**
	 * Makes one bean per array entry, in array order, and an empty array gives an empty list. The
	 * opt getters return 0 for a missing jobId and "" for a missing string key, so an absent field
	 * never throws.
	 */
	public static ArrayList<CollectPositionBean> parseList(JSONArray array) {
		ArrayList<CollectPositionBean> list = new ArrayList<CollectPositionBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			CollectPositionBean bean = new CollectPositionBean();
			bean.jobId = item.optInt("jobId");
			bean.position = item.optString("position");
			bean.department = item.optString("department");
			bean.city = item.optString("city");
			list.add(bean);
		}
		return list;
	}

	public int getJobId() {
		return jobId;
	}

	public String getPosition() {
		return position;
	}

	public String getDepartment() {
		return department;
	}

	public String getCity() {
		return city;
	}
}
