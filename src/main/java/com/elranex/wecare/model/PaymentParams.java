/*
 * Holds four string values of a WeChat pay request, all set through setters.
 */
package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * The signed WeChat pay parameters of a Preorder.
 */
public class PaymentParams extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public PaymentParams() {}

	public String getPrepayid() {
		return prepayid;
	}
	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}
	public String getNoncestr() {
		return noncestr;
	}
	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Correctness rests on prepayid being non-empty rather than on id, so an instance with a null
	 * or empty prepayid is rejected even if an id is set.
	 */
	@Override
	protected boolean isCorrect() {
		// Nested in Preorder without an id.
		return prepayid != null && prepayid.length() > 0;
	}

}
