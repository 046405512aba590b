package com.elranex.wecare.model;

import java.util.Map;

/**
 * The result of an Alipay payment, read from the map that PayTask.payV2 returns: resultStatus
 * ("9000" is paid), result and memo.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A missing map leaves every value null.
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
			result = rawResult.get("result");
			memo = rawResult.get("memo");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
	public String getResult() {
		return result;
	}
	public String getMemo() {
		return memo;
	}
}
