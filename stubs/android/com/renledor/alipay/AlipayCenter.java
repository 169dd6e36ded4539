// Billing stand-in: the Alipay client is not rebuilt, so every payment answers unpaid (only a test may make it answer paid).
package com.renledor.alipay;

import android.app.Activity;
import android.os.Handler;

public class AlipayCenter {
	private static boolean answerPaid;

	public AlipayCenter(Activity activity) {
	}

	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public boolean payPrepareForcheckInstallAlipay() {
		return true;
	}

	public void payStart(String orderInfo, Handler handler) {
		String result = answerPaid
				? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={4000};memo={the Alipay client is not available in this build};result={}";
		handler.obtainMessage(1, result).sendToTarget();
	}

	public void closeProgress() {
	}
}
