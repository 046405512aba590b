/*
 * Describes one video with name, description, issue date and two HttpFile fields, one for the
 * picture and one for the playable file. It counts as correct only with a positive inherited id.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * A video (/videos): video is the file played, thumbnail its picture.
 */
public class Video extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String issue_date;
	private HttpFile thumbnail;
	/**
	 * Either HttpFile here can be null; an HttpFile itself is judged correct by a non-empty url
	 * rather than by id.
	 */
	private HttpFile video;

	public Video() {}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIssue_date() {
		return issue_date;
	}
	public void setIssue_date(String issue_date) {
		this.issue_date = issue_date;
	}
	public HttpFile getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(HttpFile thumbnail) {
		this.thumbnail = thumbnail;
	}
	public HttpFile getVideo() {
		return video;
	}
	public void setVideo(HttpFile video) {
		this.video = video;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
