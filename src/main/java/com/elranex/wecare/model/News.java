/*
 * Describes one news item with text fields, a view counter and two image slots: image1 is a single
 * HttpFile, image2 a list. The record counts as correct only when its inherited id is positive.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * A news item (/news). image1 is the list picture, image2 the pictures of the detail page.
 */
public class News extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String title;
	private String issuer;
	/**
	 * issue_date is kept as a string; getIssue_date and setIssue_date keep the underscore, so the
	 * bean property is issue_date.
	 */
	private String issue_date;
	private String content;
	private int view_count;
	private HttpFile image1;
	/**
	 * image2 stays null when no pictures were set.
	 */
	private List<HttpFile> image2;

	public News() {}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getIssue_date() {
		return issue_date;
	}
	public void setIssue_date(String issue_date) {
		this.issue_date = issue_date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getView_count() {
		return view_count;
	}
	public void setView_count(int view_count) {
		this.view_count = view_count;
	}
	public HttpFile getImage1() {
		return image1;
	}
	public void setImage1(HttpFile image1) {
		this.image1 = image1;
	}
	public List<HttpFile> getImage2() {
		return image2;
	}
	public void setImage2(List<HttpFile> image2) {
		this.image2 = image2;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
