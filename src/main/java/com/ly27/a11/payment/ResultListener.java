package com.ly27.a11.payment;

/**
 * 用于支付完成后提供回调信息的接口
 * 
 */
public interface ResultListener {
	/**
	 * 支付结果
	 * 
	 * @param result
	 *            true 表示付款成功 false 表示付款失败
	 * @param index
	 *            所购买商品的计费编号
	 */
	public void onPurchaseResult(boolean result, int index);
}
