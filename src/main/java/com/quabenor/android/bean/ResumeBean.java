/*
 * Holds one person's full profile: contact data, current job and work age, experience as text and
 * HTML, education, and the jobs and cities of interest. Jackson reads it into private fields and
 * skips unknown keys. The fields can only be read back through getters.
 */
package com.quabenor.android.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ResumeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The same md5key field that ReceiveResumeBean carries.
	 */
	private String md5key;
	/**
	 * An int, like the uid that UserUtils stores.
	 */
	private int uid;
	private String realname;
	private String photo;
	private int age;
	private String mobile;
	private String email;
	private String city;
	private String currentcompany;
	private String currentjob;
	private int workage;
	private String updatetime;
	private String experience;
	private String experiencehtml;
	private String education;
	private String interestjobs;
	private String interestcitys;
	/**
	 * Kept as an int rather than a boolean, so a reply without this key leaves 0.
	 */
	private int iscollect;

	public String getMd5key() {
		return md5key;
	}

	public int getUid() {
		return uid;
	}

	public String getRealname() {
		return realname;
	}

	public String getPhoto() {
		return photo;
	}

	public int getAge() {
		return age;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getCity() {
		return city;
	}

	public String getCurrentcompany() {
		return currentcompany;
	}

	public String getCurrentjob() {
		return currentjob;
	}

	public int getWorkage() {
		return workage;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getExperience() {
		return experience;
	}

	public String getExperiencehtml() {
		return experiencehtml;
	}

	public String getEducation() {
		return education;
	}

	public String getInterestjobs() {
		return interestjobs;
	}

	public String getInterestcitys() {
		return interestcitys;
	}

	public int getIscollect() {
		return iscollect;
	}
}
