/*
 * Holds an account's id, password and email in final fields that the constructor sets once and the
 * getters only read back.
 */
package com.cytedor.trade.web;

/**
 * The account that last registered or logged in.
 */
public final class UserInfo {
	private final String id;
	private final String password;
	private final String email;

	/**
	 * Arguments are stored as given, with no null or format checks.
	 */
	public UserInfo(String id, String password, String email) {
		this.id = id;
		this.password = password;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}
}
