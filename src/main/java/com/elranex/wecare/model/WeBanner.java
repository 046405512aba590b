/*
 * Wraps a single banner image as an HttpFile; the banner is accepted only when its inherited id is
 * positive, whatever the image holds.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * A banner of a page (/banners?page_name=...).
 */
public class WeBanner extends BaseModel {
	private static final long serialVersionUID = 1L;

	private HttpFile image;

	public WeBanner() {}

	public HttpFile getImage() {
		return image;
	}
	public void setImage(HttpFile image) {
		this.image = image;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
