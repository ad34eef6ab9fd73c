// Stand-in for the billing service (the real service can't be had here). It answers unpaid
// through the PayResult it is handed; only a test's own call to answerPaid makes it answer paid.
package com.ly.pay;

import android.app.Activity;

public final class LinkYunTools {
	/** The tip of the last request, or null when none was made. */
	public static volatile String lastTip;
	private static volatile boolean paid;

	private LinkYunTools() {
	}

	/** For tests only: whether the following requests are answered paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void pay(Activity activity, PayResult result, String tip, String price, String appId, String sysId) {
		lastTip = tip;
		result.payResult(paid ? 0 : 1, paid ? "paid" : "unpaid");
	}
}
