/*
 * Resolves the SMS, Wi-Fi, connectivity and telephony services once, at class load, from
 * MainActivity's app context. That context must exist before this class is first touched.
 * openDataStream opens an asset through GameView's asset manager.
 */
package com.ly27.a11.drawing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.ly27.game.MainActivity;
import com.game.maingame.GameView;

import java.io.DataInputStream;
import java.io.IOException;

public final class DeviceServices {
	static public final SmsManager smsManager;
	static public final WifiManager wifiManager;
	static public final ConnectivityManager connectivityManager;
	static public final TelephonyManager telephonyManager;
	/**
	 * A single buffer shared by every caller of this class.
	 */
	static public final StringBuffer sharedBuffer;

	static {
		smsManager = SmsManager.getDefault();
		wifiManager = (WifiManager) MainActivity.getAppContext().getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) MainActivity.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) MainActivity.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		sharedBuffer = new StringBuffer();
	}

	/**
	 * Throws IOException when the asset cannot be opened. The caller owns the returned stream and
	 * must close it.
	 */
	static public DataInputStream openDataStream(final String s) throws IOException {
		return new DataInputStream(GameView.getAssetManager().open(s));
	}
}
