/*
 * Holds one order as returned by the server: its number, names, comment, creation time, price, two
 * status codes and a thumbnail. All values are plain fields set through setters; isCorrect accepts
 * an order only with a positive inherited id.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * An order (/orders): status 0 unpaid, 1 paid; process_status is the progress of a paid order.
 */
public class Order extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * order_no is a string kept apart from the numeric id inherited from BaseModel.
	 */
	private String order_no;
	private String name;
	private String title;
	private String subject;
	private String comment;
	private String created_at;
	/**
	 * price is a float here, unlike the int price of Product, so amounts with fractions can be
	 * held but are subject to float rounding.
	 */
	private float price;
	private int status;
	/**
	 * process_status is separate from status; both default to 0, which the class comment reads as
	 * unpaid.
	 */
	private int process_status;
	private HttpFile thumbnail;

	public Order() {}

	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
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
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getProcess_status() {
		return process_status;
	}
	public void setProcess_status(int process_status) {
		this.process_status = process_status;
	}
	public HttpFile getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(HttpFile thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
