/*
 * Maps the login answer. jieguo is public, while id, username and mobile are private with getters;
 * any absent key reads as null.
 */
package com.landedex.group.entity;

/**
 * Login reply. jieguo is an optional message; id and username are both non-empty on success.
 */
public class UserBean {
	public String jieguo;
	private String id;
	private String username;
	private String mobile;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}
}
