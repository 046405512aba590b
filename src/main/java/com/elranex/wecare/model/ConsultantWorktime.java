package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * A work time of a consultant (/consultantworktimes): date is an ISO time, period_start the
 * starting hour, status 0 when free.
 */
public class ConsultantWorktime extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String date;
	private int period_start;
	private int status;

	public ConsultantWorktime() {}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getPeriod_start() {
		return period_start;
	}
	public void setPeriod_start(int period_start) {
		this.period_start = period_start;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
