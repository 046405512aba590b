/*
 * Holds one university entry: name, short brief, full content, update time, a thumbnail and a list
 * of images. isCorrect accepts it only when the inherited id is positive.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * A university (/universities).
 */
public class University extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private String brief;
	private String content;
	/**
	 * updated_at stays a string, so any date handling is left to callers; the bean property keeps
	 * the underscore.
	 */
	private String updated_at;
	private HttpFile thumbnail;
	/**
	 * images stays null when none were set.
	 */
	private List<HttpFile> images;

	public University() {}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	public HttpFile getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(HttpFile thumbnail) {
		this.thumbnail = thumbnail;
	}
	public List<HttpFile> getImages() {
		return images;
	}
	public void setImages(List<HttpFile> images) {
		this.images = images;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
