/*
 * Hosts the game on Android. On creation it records the screen size and the derived scale and text
 * sizes into shared config, starts accelerometer listening, and puts the game view inside a
 * layout. It keeps a static reference to itself, so the static getters and postMessage only work
 * after onCreate has run. Handler messages swap between the video surface and the game view and
 * set screenState, which onPause and onResume read to pause or resume the layer on display. Key
 * events go to the game view, tilt is derived from sensor readings, and payment outcomes are
 * forwarded to payHelper.
 */
package com.ly27.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.ly.pay.PayResult;
import com.ly27.a11.payment.ResultListener;
import com.game.maingame.GameView;
import com.ly27.a11.drawing.GameConfig;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements DialogInterface.OnClickListener, SensorEventListener, PayResult {	
	/* 屏幕图层 */
	RelativeLayout screenLayout = null;
	SurfaceView surfaceView = null;
	/**
	 * Static so the handler can re-add this same game view when switching back from video.
	 */
	static GameView screen = null;
	/* 判断屏幕状态: 0 = 视频画面, 1 = 游戏画面 */
	int screenState;

	/**
	 * Last tilt direction, read through getTilt: 0 for level, 1 when X acceleration is above 0.3,
	 * 2 when it is below -0.3.
	 */
	private static int tilt;
	private static float lastX;
	private static int lastY,lastZ;
	private static MainActivity instance = null;
	private static Context appContext;
	
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private Vibrator vibrator = null;

	/**
	 * Selects the prompt and price used by the payment message and is passed back with the result,
	 * so it must be set before a payment message is posted.
	 */
	static public int payIndex;
	public static ResultListener payHelper;

	public static SharedPreferences getPrefs(String key) {
		return instance.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	/**
	 * The process is ended right after finishing, so any state not saved before this call is lost.
	 */
	public static void exitGame() {
		instance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
	}

	private Handler handler = new ScreenHandler(this);
	/**
	 * Delivers the message to ScreenHandler on the main thread, so callers on other threads can
	 * request view switches, payments and dialogs.
	 */
	public static void postMessage(Message navigationCommand) {
		instance.handler.sendMessage(navigationCommand);
	}

	public static MainActivity getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Vibrator getVibrator() {
		return instance.vibrator;
	}

	public static SurfaceView getSurfaceView() {
		return instance.surfaceView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		appContext = getApplicationContext();		
		
		// 获得震动的实例，用来产生震动
		vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		
		// 实例传感器，用它来获取传感器值
		sensorManager = (SensorManager) instance.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	     
		//注册监听传感器值
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

		//获得分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GameConfig.screenWidth = dm.widthPixels;
		GameConfig.screenHeight = dm.heightPixels;

		int width = GameConfig.screenWidth;
		int height = GameConfig.screenHeight;

		// Scale factors against a 480 by 800 design; for example, a 720 by 1280 screen gives 1.5
		// and 1.6.
		GameConfig.scaleX = GameConfig.screenWidth / 480f;
		GameConfig.scaleY = GameConfig.screenHeight / 800f;

		// 取资源名字
		GameConfig.designResName = "res480800";
		// Built from the actual pixels, for example res7201280 for a 720 by 1280 screen.
		GameConfig.screenResName = "res" + width + height;

		// width is replaced by a value taken from the requested orientation, not the screen. Only
		// portrait gives 800 and the larger text sizes below; landscape and any other setting give
		// 480.
		switch(getRequestedOrientation()){
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			width = 480;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			width = 800;
			break;
		default:
			width = 480;
			break;
		}

		// Portrait: medium 24 and step 8 give small 16 and large 32. Otherwise, medium 18 and step
		// 6 give 12 and 24.
		if(width > 780){ GameConfig.mediumSize = 24; GameConfig.sizeStep = 8; DrawUtil.DepthDiff = -3; }
		else { GameConfig.mediumSize = 18; GameConfig.sizeStep = 6; DrawUtil.DepthDiff = -2; }
		GameConfig.smallSize = GameConfig.mediumSize - GameConfig.sizeStep;
		GameConfig.largeSize = GameConfig.mediumSize + GameConfig.sizeStep;		
                
		setContentView(R.layout.main);
		surfaceView = new SurfaceView(instance);
		// The video player receives the surface callbacks, but the surface only joins the layout
		// when a switch-to-video message arrives.
		surfaceView.getHolder().addCallback(VideoPlayer.getInstance());
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		screenLayout = (RelativeLayout)findViewById(R.id.screen_main);

		screen = new GameView(this);
		screenLayout.addView(screen);

		// Starts in the game state to match the game view just added.
		screenState = 1;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The positive button stops the game and then falls through to cancel the dialog as well;
		// the negative button only cancels.
		switch (i) {
		case DialogInterface.BUTTON1:
			GameView.stop();
		case DialogInterface.BUTTON2:
			dialoginterface.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, so the activity's default key handling is skipped.
		screen.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		screen.onKeyLongPress(keyCode, event);
		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		screen.onKeyMultiple(keyCode, repeatCount, event);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		screen.onKeyUp(keyCode, event);
		return true;
	}

	@Override
	protected void onPause() {
		// Pauses only the layer that screenState marks as shown; unregistering the sensor stops
		// tilt updates while in the background.
		switch(screenState){
		case 0:
			VideoPlayer.setPaused(true);
			break;
		case 1:
			GameView.setPaused(true);
			break;
		}
		sensorManager.unregisterListener(this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		switch(screenState){
		case 0:
			VideoPlayer.setPaused(false);
			break;
		case 1:
			GameView.setPaused(false);
			break;
		}
		// Re-registers the listener that onPause dropped.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public static int getTilt(){
		return tilt;
	}
	
	//系统方法，当传感器精度变化时调用
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	//系统方法，当传感器监测的数据值改变时调用
	@Override
	public void onSensorChanged(SensorEvent e) {
		// Y and Z are truncated to whole numbers, so only changes that cross an integer on those
		// axes count as new readings.
		float xValue = e.values[0]; //获取X轴的加速度值
		int yValue = (int) e.values[1]; //获取Y轴的加速度值
		int zValue = (int) e.values[2]; //获取Z轴的加速度值
		
		if (xValue != lastX || yValue != lastY || zValue != lastZ) {
			// Tilt only changes while the truncated Y and Z are both non-negative; otherwise the
			// previous tilt stays. For example, X 0.5 gives 1 and X -0.1 gives 0.
			if (yValue >= 0 && zValue >= 0) {
		    	 if (xValue > 0.3) {
		    		tilt = 1;
		    	 } else if (xValue < -0.3){
		    		tilt = 2;
		    	 } else {
		    		tilt = 0;
		    	 }
	        }  
			// The readings are stored even when tilt was left unchanged.
			lastX = xValue;
			lastY = yValue;
			lastZ = zValue;
	    }
	   
	}
	@Override
	public void payResult(int arg0, String arg1) 
	{
		// Codes 1 and 2 both report false. Any other code is ignored and payHelper is not called.
		switch(arg0)
		{
		case 0://支付成功
			 payHelper.onPurchaseResult(true, payIndex);
			
			break;
		case 1://支付失败
			payHelper.onPurchaseResult(false, payIndex);	
			break;
		case 2://支付取消
			payHelper.onPurchaseResult(false, payIndex);
			break;
		default:
			break;
		}
	} 
}
