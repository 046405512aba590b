/*
 * Holds one consultant's fields with plain getters and setters whose names keep the fields'
 * underscores, e.g. getService_price. No setter checks its value; validity comes only from
 * isCorrect, which looks at the inherited id alone, so cid, store_gid and the other fields never
 * affect it. A record with a valid cid but id 0 is therefore rejected.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * A consultant (/employees). cid is the id the work times are filed under; store_gid is the
 * gid of the store the consultant works at.
 */
public class Consultant extends BaseModel {
	private static final long serialVersionUID = 1L;

	private long cid;
	private String store_gid;
	private String name;
	private String title;
	private String brief;
	private String description;
	/**
	 * A whole int; no unit or currency is stored alongside it.
	 */
	private int service_price;
	private int completed_number;
	private HttpFile avatar;

	public Consultant() {}

	public long getCid() {
		return cid;
	}
	public void setCid(long cid) {
		this.cid = cid;
	}
	public String getStore_gid() {
		return store_gid;
	}
	public void setStore_gid(String store_gid) {
		this.store_gid = store_gid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getService_price() {
		return service_price;
	}
	public void setService_price(int service_price) {
		this.service_price = service_price;
	}
	public int getCompleted_number() {
		return completed_number;
	}
	public void setCompleted_number(int completed_number) {
		this.completed_number = completed_number;
	}
	public HttpFile getAvatar() {
		return avatar;
	}
	public void setAvatar(HttpFile avatar) {
		this.avatar = avatar;
	}

	/**
	 * Only the inherited id decides, e.g. id 0 or -1 is not correct and id 7 is.
	 */
	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
