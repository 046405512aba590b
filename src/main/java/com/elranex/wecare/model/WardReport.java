package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * Reply of /extapis/assessments; the pictures are uploaded to its id.
 */
public class WardReport extends BaseModel {
	private static final long serialVersionUID = 1L;

	public WardReport() {}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
