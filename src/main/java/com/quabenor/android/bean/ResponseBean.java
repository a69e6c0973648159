/*
 * Generic list reply whose fields all have setters, so it can also be filled by hand.
 */
package com.quabenor.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A list reply: status is "success" or the text to show; a failed request leaves it "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ResponseBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The "" default is the value AppUtils.showMessage turns into its connection-error toast.
	 */
	private String status = "";
	/**
	 * Starts as an empty list, so a reply without objList can still be iterated.
	 */
	private List<T> objList = new ArrayList<T>();
	private String error;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<T> getObjList() {
		return objList;
	}

	public void setObjList(List<T> objList) {
		this.objList = objList;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
