/*
 * Carries out commands posted through MainActivity.postMessage on the main thread, keyed by what:
 * 0 shows the video surface, 1 the game view, 2 starts a payment and 3 shows a confirmation
 * dialog. View switches empty the layout first and record the screenState used by pause and
 * resume.
 */
package com.ly27.game;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ly.pay.LinkYunTools;
import com.ly27.a11.payment.PaymentScene;
import com.ly27.a11.boss.DialogText;

final class ScreenHandler extends Handler {
	final MainActivity activity;

	ScreenHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message navigationCommand) {
		switch (navigationCommand.what) {
		case 0:
			activity.screenLayout.removeAllViewsInLayout();
			activity.screenLayout.addView(activity.surfaceView);
			activity.screenState = 0;
			break;
		case 1:
			activity.screenLayout.removeAllViewsInLayout();
			activity.screenLayout.addView(MainActivity.screen);
			activity.screenState = 1;
			break;
		case 2:
			System.out.println(PaymentScene.purchaseConfirmMessages[MainActivity.payIndex] + " =PayScreen.TIP[m_nPayIdx],");
			// Prompt and price come from the same payIndex entry. The activity serves as both
			// context and result callback, so its payResult receives the outcome.
			LinkYunTools.pay(MainActivity.getInstance(),
					MainActivity.getInstance(),
					PaymentScene.purchaseConfirmMessages[MainActivity.payIndex],//支付提示语言
					PaymentScene.prices[MainActivity.payIndex],     //价格
					"YOUR_APP_ID","YOUR_SYS_ID"//游戏的appId和sysId
							);
			break;
		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(DialogText.texts[0]);
			builder.setMessage(DialogText.texts[1]);
			// Both buttons report to MainActivity.onClick.
			builder.setPositiveButton(DialogText.texts[2], activity);
			builder.setNegativeButton(DialogText.texts[3], activity);
			builder.create().show();
			break;
		}
	}
}
