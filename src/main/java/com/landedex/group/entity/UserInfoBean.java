/*
 * Maps the profile answer onto five text fields that have getters only. None of them is validated
 * here, so gender may hold any string the answer sends.
 */
package com.landedex.group.entity;

/**
 * Profile reply. gender is "M" or "F".
 */
public class UserInfoBean {
	private String username;
	private String gender;
	private String birthday;
	private String region;
	private String mobile;

	public String getUsername() {
		return username;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getRegion() {
		return region;
	}

	public String getMobile() {
		return mobile;
	}
}
