package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * Reply of /auth/smscode. uid is empty when the phone has no account yet.
 */
public class SmsCode extends BaseModel {
	private static final long serialVersionUID = 1L;

	private int code;
	private int type;
	private String uid;

	public SmsCode() {}

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
