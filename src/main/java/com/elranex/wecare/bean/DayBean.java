/*
 * Holds one calendar day cell: its date plus the currentDay and currentMonth flags, all set
 * through setters; only the day number can be read back.
 */
package com.elranex.wecare.bean;

/**
 * A day cell of the calendar. The month is 1-based.
 */
public class DayBean {
	private int year;
	private int month;
	private int day;
	private boolean currentDay;
	private boolean currentMonth;

	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public void setCurrentDay(boolean currentDay) {
		this.currentDay = currentDay;
	}
	public void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
	}
}
