package com.renledor.alipay;

/** Builds the order string handed to Alipay. No partner, seller or notify address exists for this app, so they stay empty. */
public class OrderInfoUtil {
	private static final String PARTNER = "";
	private static final String SELLER = "";
	private static final String NOTIFY_URL = "";

	public static String getOrderInfo(String outTradeNo, String subject, String body, String totalFee) {
		return "partner=\"" + PARTNER + "\"&seller=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + totalFee
				+ "\"&notify_url=\"" + NOTIFY_URL + "\"";
	}
}
