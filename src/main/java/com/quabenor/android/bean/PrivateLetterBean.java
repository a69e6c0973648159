/*
 * Holds one letter between two users: the sender and receiver ids as ints, the text, its date, and
 * both users' avatars. Unlike MessageBean's string touid, both ids here are ints.
 */
package com.quabenor.android.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class PrivateLetterBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int fromuid;
	private int touid;
	private String content;
	private String createdate;
	private String fuavatar;
	private String tuavatar;

	public int getFromuid() {
		return fromuid;
	}

	public void setFromuid(int fromuid) {
		this.fromuid = fromuid;
	}

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getFuavatar() {
		return fuavatar;
	}

	public void setFuavatar(String fuavatar) {
		this.fuavatar = fuavatar;
	}

	/**
	 * tuavatar is the only field without a setter, so only deserialization fills it.
	 */
	public String getTuavatar() {
		return tuavatar;
	}
}
