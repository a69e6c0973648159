/*
 * Describes a received resume: its md5key, translated title, rate, attachment URL and name, and
 * online HTML.
 */
package com.quabenor.android.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ReceiveResumeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String md5key;
	private String titletrans;
	private int rate;
	private String attachurl;
	private String attachurlname;
	private String onlinehtml;

	public String getMd5key() {
		return md5key;
	}

	public String getTitletrans() {
		return titletrans;
	}

	public int getRate() {
		return rate;
	}

	/**
	 * The only setter, so rate is the one value a caller can change after reading.
	 */
	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getAttachurl() {
		return attachurl;
	}

	public String getAttachurlname() {
		return attachurlname;
	}

	public String getOnlinehtml() {
		return onlinehtml;
	}
}
