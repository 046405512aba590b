package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * Error reply of the server, e.g. {"message":"..."}.
 */
public class HttpResponse extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String message;

	public HttpResponse() {}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected boolean isCorrect() {
		// An error reply carries no id.
		return message != null;
	}

}
