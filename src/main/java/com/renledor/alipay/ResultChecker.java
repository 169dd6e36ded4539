package com.renledor.alipay;

/**
 * Checks the signature of a payment result. No Alipay public key exists for this app, so a signed
 * result cannot be verified and fails; an unsigned one has nothing to check.
 */
public class ResultChecker {
	private static final int RESULT_INVALID_PARAM = 0;
	private static final int RESULT_CHECK_SIGN_FAILED = 1;
	private static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	public int checkSign() {
		if (result == null || !result.startsWith("resultStatus={")) {
			return RESULT_INVALID_PARAM;
		}
		int start = result.indexOf(";result={");
		if (start < 0 || !result.endsWith("}")) {
			return RESULT_INVALID_PARAM;
		}
		String content = result.substring(start + ";result={".length(), result.length() - 1);
		if (content.contains("&sign=\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}
}
