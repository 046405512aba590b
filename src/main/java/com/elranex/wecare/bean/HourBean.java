package com.elranex.wecare.bean;

/**
 * An hour slot of the booking calendar. The month is 1-based. status is the status of the
 * consultant's work time at that hour (0 free, 1 and 2 taken); a slot with no work time keeps
 * STATUS_NONE, which is not bookable, and workTimeId 0.
 */
public class HourBean {
	private static final int STATUS_NONE = -1;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int status = STATUS_NONE;
	private long workTimeId;

	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getWorkTimeId() {
		return workTimeId;
	}
	public void setWorkTimeId(long workTimeId) {
		this.workTimeId = workTimeId;
	}

	/**
	 * For the log, e.g. "2019-5-6 9:00 status=0".
	 */
	public String toDateString() {
		return year + "-" + month + "-" + day + " " + hour + ":00 status=" + status;
	}
}
