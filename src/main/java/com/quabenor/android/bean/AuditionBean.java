/*
 * Holds the company, position, address, contact, mobile, email and remark strings of one record
 * read from JSON, and exposes them only through getters.
 */
package com.quabenor.android.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown keys are skipped instead of failing the read. Field visibility ANY lets Jackson fill the
 * private fields directly, since the class has no setters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AuditionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String company;
	private String position;
	private String address;
	private String contact;
	private String mobile;
	private String email;
	private String remark;

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getRemark() {
		return remark;
	}
}
