// Stand-in for the billing service's callback interface (the real service can't be had here).
package com.ly.pay;

public interface PayResult {
	/** code 0 paid, 1 failed, 2 cancelled. */
	void payResult(int code, String message);
}
