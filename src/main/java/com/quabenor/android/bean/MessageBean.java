/*
 * Describes one conversation entry: type, the other party's id, name and avatar, the last content,
 * its date and an unread count.
 */
package com.quabenor.android.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private String touid;
	private String realname;
	private String avatar;
	private String lastcontent;
	private String createdate;
	private int noreadnum;

	public int getType() {
		return type;
	}

	public String getTouid() {
		return touid;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLastcontent() {
		return lastcontent;
	}

	public String getCreatedate() {
		return createdate;
	}

	public int getNoreadnum() {
		return noreadnum;
	}

	/**
	 * The only setter in the class, so the unread count is the one value a caller can change after
	 * the bean is read, for example to 0.
	 */
	public void setNoreadnum(int noreadnum) {
		this.noreadnum = noreadnum;
	}
}
