package com.elranex.wecare.model;

import com.elranex.library.base.BaseModel;

/**
 * WeChat pay reply of an order request: id is the order id.
 */
public class Preorder extends BaseModel {
	private static final long serialVersionUID = 1L;

	private PaymentParams paymentParams;

	public Preorder() {}

	public PaymentParams getPaymentParams() {
		return paymentParams;
	}
	public void setPaymentParams(PaymentParams paymentParams) {
		this.paymentParams = paymentParams;
	}

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}

}
