package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * A file on the server (upload reply, images); url is where it is loaded from.
 */
public class HttpFile extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String url;

	public HttpFile() {}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected boolean isCorrect() {
		// Files nested in other models may come without an id.
		return url != null && url.length() > 0;
	}

}
