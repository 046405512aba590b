package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * Login reply {jwt, user}. Only the JWT is kept in preferences (WecareApplication); the user
 * account is fetched again by token.
 */
public class Authentication extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String jwt;
	private UserAccount user;

	public Authentication() {}

	public String getJwt() {
		return jwt;
	}
	public void setJwt(String jwt) {
		this.jwt = jwt;
	}
	public UserAccount getUser() {
		return user;
	}
	public void setUser(UserAccount user) {
		this.user = user;
	}

	@Override
	protected boolean isCorrect() {
		// The reply carries no id, so the token decides.
		return jwt != null && jwt.length() > 0;
	}

}
