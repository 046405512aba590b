/*
 * Holds option lists for ten assessment items on top of the id inherited from BaseModel. Each list
 * is made of OptionBean entries, and each entry pairs an int value with display text. The item
 * names match the keys in Constant and the int fields of AssessmentValue. Both the outer class and
 * OptionBean count as correct only when their id is positive.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

public class Assessment extends BaseModel { //评测信息
	private static final long serialVersionUID = 1L;

	/**
	 * Getters return and setters store these list references directly, with no copy, so a caller
	 * that changes a returned list changes this object too; a list never set stays null.
	 */
	private List<OptionBean> academic_score;
	private List<OptionBean> current_assets_score;
	private List<OptionBean> education;
	private List<OptionBean> english_level;
	private List<OptionBean> financial_plan;
	private List<OptionBean> fixed_assets_score;
	private List<OptionBean> schedule_time;
	private List<OptionBean> target_college_level;
	private List<OptionBean> target_country;
	private List<OptionBean> target_major;

	public Assessment() {}
	/**
	 * Runs the empty constructor first and then assigns id, so any setup later added to the empty
	 * constructor still happens before the id is set.
	 */
	public Assessment(long id) {
		this();
		this.id = id;
	}
	
	public List<OptionBean> getAcademic_score() {
		return academic_score;
	}
	public void setAcademic_score(List<OptionBean> academic_score) {
		this.academic_score = academic_score;
	}
	public List<OptionBean> getCurrent_assets_score() {
		return current_assets_score;
	}
	public void setCurrent_assets_score(List<OptionBean> current_assets_score) {
		this.current_assets_score = current_assets_score;
	}
	public List<OptionBean> getEducation() {
		return education;
	}
	public void setEducation(List<OptionBean> education) {
		this.education = education;
	}
	public List<OptionBean> getEnglish_level() {
		return english_level;
	}
	public void setEnglish_level(List<OptionBean> english_level) {
		this.english_level = english_level;
	}
	public List<OptionBean> getFinancial_plan() {
		return financial_plan;
	}
	public void setFinancial_plan(List<OptionBean> financial_plan) {
		this.financial_plan = financial_plan;
	}
	public List<OptionBean> getFixed_assets_score() {
		return fixed_assets_score;
	}
	public void setFixed_assets_score(List<OptionBean> fixed_assets_score) {
		this.fixed_assets_score = fixed_assets_score;
	}
	public List<OptionBean> getSchedule_time() {
		return schedule_time;
	}
	public void setSchedule_time(List<OptionBean> schedule_time) {
		this.schedule_time = schedule_time;
	}
	public List<OptionBean> getTarget_college_level() {
		return target_college_level;
	}
	public void setTarget_college_level(List<OptionBean> target_college_level) {
		this.target_college_level = target_college_level;
	}
	public List<OptionBean> getTarget_country() {
		return target_country;
	}
	public void setTarget_country(List<OptionBean> target_country) {
		this.target_country = target_country;
	}
	public List<OptionBean> getTarget_major() {
		return target_major;
	}
	public void setTarget_major(List<OptionBean> target_major) {
		this.target_major = target_major;
	}
	

	@Override
	protected boolean isCorrect() {
		// The check uses only id: Assessment(3) passes, and Assessment(0) or a negative id fails,
		// whatever the lists hold.
		return id > 0;
	}

	
	/**
	 * OptionBean is a non-static inner class, so each instance is created through an existing
	 * Assessment (outer.new OptionBean()) and keeps a reference to that outer object.
	 */
	public class OptionBean extends BaseModel {

		private int value;
		private String text;

		public OptionBean() {
			// The default id of 1 lets a fresh option pass isCorrect without an explicit id. The
			// long constructor calls this one and then overwrites the id, so OptionBean(0) fails
			// the check.
			id = 1;
		}
		public OptionBean(long id) {
			this();
			this.id = id;
		}

		public int getValue() {
			return value;
		}
		public void setValue(int value) {
			this.value = value;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		
		@Override
		protected boolean isCorrect() {
			return id > 0;
		}
		
	}
	
}
