package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * Alipay reply of an order request: id is the order id, paymentParams the signed order string.
 */
public class AlipayPreorder extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String paymentParams;

	public AlipayPreorder() {}

	public String getPaymentParams() {
		return paymentParams;
	}
	public void setPaymentParams(String paymentParams) {
		this.paymentParams = paymentParams;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
