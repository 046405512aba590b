package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * A user of the demo lists (UserView): sex 1 is female, any other value male; head is an image URL.
 */
public class User extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String head;
	private boolean starred;
	private int sex;

	public User() {}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public boolean getStarred() {
		return starred;
	}
	public void setStarred(boolean starred) {
		this.starred = starred;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
