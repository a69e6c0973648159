/*
 * Carries one job posting's details, salary range and poster name and avatar, read by Jackson into
 * private fields. JobItemClickListener passes getId's string as "extra_data" when it opens the
 * details screen.
 */
package com.quabenor.android.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class JobBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String position;
	private String department;
	private String city;
	/**
	 * The salary bounds are ints, so a reply without these keys leaves them at 0.
	 */
	private int beginsalary;
	private int endsalary;
	private String createdate;
	private String avatar;
	private String realname;
	private String description;

	public String getId() {
		return id;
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

	public int getBeginsalary() {
		return beginsalary;
	}

	public int getEndsalary() {
		return endsalary;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRealname() {
		return realname;
	}

	public String getDescription() {
		return description;
	}
}
