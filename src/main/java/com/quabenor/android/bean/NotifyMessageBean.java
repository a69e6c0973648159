/*
 * A read-only pair of message text and creation time, filled by Jackson from JSON.
 */
package com.quabenor.android.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class NotifyMessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String message;
	private String createtime;

	public String getMessage() {
		return message;
	}

	public String getCreatetime() {
		return createtime;
	}
}
