/*
 * Carries one message with its sender, kind, text and timestamp, all as strings, plus optional
 * images and a nested MessageData whose products list is filled for product messages. isCorrect
 * accepts a message only when its inherited id is above zero.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A guardian message (/guardianmessages). from is "0" system, "1" assistant, "2" consultant;
 * type "3" carries products in _data, "4" carries images.
 */
public class GuardianMessage extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * type and from are strings, so compare them with equals on values such as "3", not as
	 * numbers.
	 */
	private String type;
	private String from;
	private String title;
	private String content;
	private String timestamp;
	private List<HttpFile> images;
	/**
	 * The leading underscore is part of the name, so the accessors are get_data and set_data.
	 */
	private MessageData _data;

	public GuardianMessage() {}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public List<HttpFile> getImages() {
		return images;
	}
	public void setImages(List<HttpFile> images) {
		this.images = images;
	}
	public MessageData get_data() {
		return _data;
	}
	public void set_data(MessageData _data) {
		this._data = _data;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

	/**
	 * The data of a message: the products of a type 3 message.
	 */
	public static class MessageData implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * products stays null until set, so a reader of a message without products must allow for
		 * null.
		 */
		private List<Product> products;

		public MessageData() {}

		public List<Product> getProducts() {
			return products;
		}
		public void setProducts(List<Product> products) {
			this.products = products;
		}
	}

}
