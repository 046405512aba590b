/*
 * Describes one store with its gid, name, address, contact number, location text, logo and images.
 * isCorrect accepts it only when the inherited id is positive; gid is not checked.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * A store (/stores). location is "lat,lng"; gid is what consultants refer to by store_gid.
 */
public class Store extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * gid is a string key separate from the numeric id, so matching a consultant's store_gid means
	 * comparing strings with equals.
	 */
	private String gid;
	private String name;
	private String address;
	private String contact_no;
	/**
	 * location holds both coordinates in one string, so callers split it on the comma before use.
	 */
	private String location;
	private HttpFile logo;
	private List<HttpFile> image;

	public Store() {}

	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContact_no() {
		return contact_no;
	}
	public void setContact_no(String contact_no) {
		this.contact_no = contact_no;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public HttpFile getLogo() {
		return logo;
	}
	public void setLogo(HttpFile logo) {
		this.logo = logo;
	}
	public List<HttpFile> getImage() {
		return image;
	}
	public void setImage(List<HttpFile> image) {
		this.image = image;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
