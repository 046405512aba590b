/*
 * Holds one Assessment parsed from the reply; it is accepted only when its own id, inherited from
 * BaseModel, is positive, as isCorrect checks.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * Reply of /featureitems?feature=assessment: the choice lists of the assessment.
 */
public class Featureitem extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Assessment assessment;

	public Featureitem() {}

	public Assessment getAssessment() {
		return assessment;
	}
	public void setAssessment(Assessment assessment) {
		this.assessment = assessment;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
