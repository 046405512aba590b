package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * The logged-in account: gender is "m" or "f"; uid is the user record that the avatar is
 * uploaded to; assessment and guardian are the flags of the profile.
 */
public class UserAccount extends BaseModel {
	private static final long serialVersionUID = 1L;

	private long uid;
	private String name;
	private String gender;
	private HttpFile avatar;
	private boolean assessment;
	private boolean guardian;

	public UserAccount() {}

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public HttpFile getAvatar() {
		return avatar;
	}
	public void setAvatar(HttpFile avatar) {
		this.avatar = avatar;
	}
	public boolean isAssessment() {
		return assessment;
	}
	public void setAssessment(boolean assessment) {
		this.assessment = assessment;
	}
	public boolean isGuardian() {
		return guardian;
	}
	public void setGuardian(boolean guardian) {
		this.guardian = guardian;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
