/*
 * Models one product with text fields, an integer price, discount, count and sale, a float star
 * rating, a thumbnail and a list of images. The class only stores values; any use of the discount
 * range or the consultation types lies with callers. isCorrect accepts a product only when its
 * inherited id is positive.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * A product (/products). price is in yuan; discount is a percentage, used when between 1 and 99.
 * Types 11 and 12 are consultations.
 */
public class Product extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * type is an int compared with values such as 11 and 12, unlike the string type of
	 * GuardianMessage.
	 */
	private int type;
	private String title;
	private String subtitle;
	private String description;
	private String service;
	private String notice;
	/**
	 * price is an int number of yuan, so fractional amounts cannot be stored; Order keeps its
	 * price as a float.
	 */
	private int price;
	/**
	 * A discount outside 1 to 99, including the default 0, is stored as is; nothing here clamps
	 * it.
	 */
	private int discount;
	private int count;
	private int sale;
	private float star;
	private HttpFile thumbnail;
	private List<HttpFile> image;

	public Product() {}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getSale() {
		return sale;
	}
	public void setSale(int sale) {
		this.sale = sale;
	}
	public float getStar() {
		return star;
	}
	public void setStar(float star) {
		this.star = star;
	}
	public HttpFile getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(HttpFile thumbnail) {
		this.thumbnail = thumbnail;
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
