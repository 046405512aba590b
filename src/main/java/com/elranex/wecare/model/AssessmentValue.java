/*
 * Holds one int per assessment item, under the same ten names as the option lists in Assessment
 * and the keys in Constant, plus the id inherited from BaseModel. An item that is never set stays
 * at 0, Java's default for int fields. isCorrect accepts the object only when id is positive.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

public class AssessmentValue extends BaseModel { //评测信息
	private static final long serialVersionUID = 1L;

	/**
	 * All ten fields are primitive ints, so a stored 0 cannot be told apart from an item that was
	 * never set.
	 */
	private int academic_score;
	private int current_assets_score;
	private int education;
	private int english_level;
	private int financial_plan;
	private int fixed_assets_score;
	private int schedule_time;
	private int target_college_level;
	private int target_country;
	private int target_major;

	public AssessmentValue() {}
	/**
	 * Calls the empty constructor before assigning id, the same pattern Assessment uses.
	 */
	public AssessmentValue(long id) {
		this();
		this.id = id;
	}
	
	public int getAcademic_score() {
		return academic_score;
	}
	public void setAcademic_score(int academic_score) {
		this.academic_score = academic_score;
	}
	public int getCurrent_assets_score() {
		return current_assets_score;
	}
	public void setCurrent_assets_score(int current_assets_score) {
		this.current_assets_score = current_assets_score;
	}
	public int getEducation() {
		return education;
	}
	public void setEducation(int education) {
		this.education = education;
	}
	public int getEnglish_level() {
		return english_level;
	}
	public void setEnglish_level(int english_level) {
		this.english_level = english_level;
	}
	public int getFinancial_plan() {
		return financial_plan;
	}
	public void setFinancial_plan(int financial_plan) {
		this.financial_plan = financial_plan;
	}
	public int getFixed_assets_score() {
		return fixed_assets_score;
	}
	public void setFixed_assets_score(int fixed_assets_score) {
		this.fixed_assets_score = fixed_assets_score;
	}
	public int getSchedule_time() {
		return schedule_time;
	}
	public void setSchedule_time(int schedule_time) {
		this.schedule_time = schedule_time;
	}
	public int getTarget_college_level() {
		return target_college_level;
	}
	public void setTarget_college_level(int target_college_level) {
		this.target_college_level = target_college_level;
	}
	public int getTarget_country() {
		return target_country;
	}
	public void setTarget_country(int target_country) {
		this.target_country = target_country;
	}
	public int getTarget_major() {
		return target_major;
	}
	public void setTarget_major(int target_major) {
		this.target_major = target_major;
	}
	

	@Override
	protected boolean isCorrect() {
		// Only the id decides validity: AssessmentValue(5) passes, while AssessmentValue(0) fails
		// even when every item field is filled.
		return id > 0;
	}

	
}
