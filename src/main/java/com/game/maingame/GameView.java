/*
 * Runs a fixed-rate game loop on its own thread inside a SurfaceView, holding a current scene and
 * a pending one. Input callbacks only store the latest key or touch event. The loop thread,
 * started when the surface is created, switches scenes, forwards those events, updates the scene
 * and draws it. Scenes draw into a 480x800 off-screen bitmap, which is scaled onto the surface,
 * with an optional shake offset. The static methods go through the instance set in the
 * constructor, so they need a constructed view first.
 */
package com.game.maingame;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ly27.game.MainActivity;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GameConfig;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.MemoryLabels;
import com.ly27.a11.drawing.SoundManager;

public final class GameView extends SurfaceView implements
		SurfaceHolder.Callback,Runnable{
	private int frameCount = 0;
	private static long startTime=0;
	private static long pauseStartTime=0;
	private static long pausedDuration=0;
	/**
	 * Wall-clock time since construction minus paused time, e.g. started at 1000, 300 ms paused,
	 * now 5000 gives 3700.
	 */
	public static long getElapsedTime(){
		return System.currentTimeMillis()-pausedDuration-startTime;
	}
	private boolean stopped = false;
	private boolean paused = false;
	
	/**
	 * Starts true so the first loop pass installs the splash scene set in the constructor.
	 */
	private boolean scenePending = true;
	private boolean drawEnabled = true;
	
	private int frameRate = 20;
	/**
	 * Milliseconds per frame, set in the constructor to 1000/frameRate, 50 at 20 fps.
	 */
	private int frameDelay = 1;

	private Thread thread = null;
	
	/**
	 * Fixed logical resolution shared by all scenes; touch coordinates are divided by the scale
	 * factors to match it.
	 */
	private static  final Bitmap buffer=
			Bitmap.createBitmap(480,800,Bitmap.Config.ARGB_8888);
	private static final Canvas bufferCanvas=new Canvas(buffer);
	private static final Matrix matrix=new Matrix();
	private GraphicsContext graphics=null;
	private static GameView instance = null;
	/**
	 * The paused flag is set even with no scene, but pause time is only tracked when a scene
	 * exists.
	 */
	public static void setPaused(boolean enable){
		instance.paused=enable;
		if(instance.scene!=null){
			if(enable){
				pauseStartTime=System.currentTimeMillis();
				instance.scene.onPause();
			}else{
				// A pause start still at 0 is set to now, so the added paused time is zero instead
				// of the whole epoch.
				if(pauseStartTime<1){
					pauseStartTime=System.currentTimeMillis();
				}
				pausedDuration+=System.currentTimeMillis()-pauseStartTime;
				instance.scene.onResume();
			}
		}
	}
	private Canvas canvas = null;
	private SurfaceHolder holder = null;
	/**
	 * Draws at once on the caller's thread, outside the loop's frame timing.
	 */
	public static void requestRedraw(){
		instance.drawFrame();
	}


	private Vibrator vibrator = null;
	private GameScreen scene = null;
	private GameScreen nextScene = null;
	public static GameScreen getScene() {
		return instance.scene;
	}

	private Paint paint = null;


	


	public static AssetManager getAssetManager(){
		return instance.getResources().getAssets();
	}

	public static Paint getPaint() {
		return instance.paint;
	}

	public static int getFrameRate() {
		return instance.frameRate;
	}

	public static void stop() {
		instance.stopped = true;
	}

	/**
	 * Only records the request; the loop swaps scenes at the start of its next pass.
	 */
	public static void setScene(GameScreen scene) {
		instance.nextScene = scene;
		instance.scenePending = true;
	}

	
	private KeyEvent keyEvent = null;
	/**
	 * Volatile because the UI thread writes it and the loop thread reads and clears it.
	 */
	private volatile MotionEvent touchEvent = null;

	public GameView(MainActivity context) {
		super(context);
		instance = this;
		vibrator=MainActivity.getVibrator();
		// 初始化绘图工具
		paint = DrawUtil.paint;
		// Keeps the paint's default text size before it is changed to the medium size.
		GameConfig.baseSize=(int)paint.getTextSize();
		paint.setTextSize(GameConfig.mediumSize);
		paint.setFakeBoldText(true);
		graphics=new GraphicsContext();
		graphics.setPaint(paint);
		GameConfig.textHeight=graphics.getTextHeight();
		// Shift halves the height, e.g. 25 >> 1 = 12.
		GameConfig.halfTextHeight=GameConfig.textHeight>>1;

		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		

		instance.frameRate=20;
		instance.frameDelay=1000/instance.frameRate;
		
		
		// Current and next scene are both the splash; the first pass enters it if it is active.
		scene = new SplashScreen();
		setScene(scene);
		startTime=System.currentTimeMillis();
		pausedDuration=0;
	}


	/**
	 * Only the latest event is kept, so one not yet handled is overwritten.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下按键
		keyEvent = event;
		return true;
	}

	// 长按事件
	@Override
	public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
		MemoryLabels.reset();
		return true;
	}

	@Override
	public final boolean onKeyMultiple(int keyCode, int repeatCount,
			KeyEvent event) {

		MemoryLabels.reset();
		return true;

	}

	
	@Override
	public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// 按下按键
		keyEvent = event;
		return true;
	}

	@Override
	public final boolean onKeyShortcut(int keyCode, KeyEvent event) {

		MemoryLabels.reset();
		return true;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// 按键抬起
		keyEvent = event;
		return true;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		
		// 换算到缓存画面的坐标
		event.setLocation(event.getX()/GameConfig.scaleX, event.getY()/GameConfig.scaleY);
		// The framework recycles its event once this returns, so the game's thread gets a copy.
		touchEvent = MotionEvent.obtain(event);
		return true;
	}

	/**
	 * Row 0 holds x offsets, row 1 y offsets; drawFrame steps the index down to 0 and multiplies
	 * by 3 pixels.
	 */
	private final static  int shakeFrames[][]={
		{-1,1,-1,0,1,-1,1,0},
		{-1,0,1,-1,1,0,-1,1}
			
		};

	public static void requestExit(){
		Message msg=new Message();
		msg.what=3;
		MainActivity.postMessage(msg);
	}
	
private int shakeFrameIndex=-1;
	
	
	private void drawFrame(){
		canvas = holder.lockCanvas();

		if (null != canvas) {
			// Scenes draw into the off-screen canvas, never the surface canvas.
			graphics.setCanvas(bufferCanvas);
			DrawUtil.clearScreen(graphics,Color.BLACK);
			// 交给场景处理绘图事件
			//带震动效果
		    
			scene.draw(graphics);
			// E.g. index 0 gives offsets 3*-1 and 3*-1, shifting the scaled frame by (-3, -3).
			if(shakeFrameIndex>=0){
				int shakeStep=3;
				int x=shakeStep*shakeFrames[0][shakeFrameIndex];
				int y=shakeStep*shakeFrames[1][shakeFrameIndex];
				shakeFrameIndex--;
				matrix.reset();
				matrix.setScale(GameConfig.scaleX, GameConfig.scaleY);
				matrix.postTranslate(x, y);
				canvas.drawBitmap(buffer, matrix, paint);
			}else{
				
				matrix.reset();
				matrix.setScale(GameConfig.scaleX, GameConfig.scaleY);
				canvas.drawBitmap(buffer, matrix, paint);
			}
			
			// Reached only with a canvas; a null lock when the surface is not ready skips the
			// frame.
			holder.unlockCanvasAndPost(canvas);
		}
	}
	@Override
	public final void run() {
		try {
	    	  
	    	  long dt;
	    	  while(!stopped){
	    		  // Sleeps one frame delay at a time until resumed.
	    		  while(paused){

		    		  Thread.sleep(frameDelay);
	    		  }
	    		  // Frame start time, used at the end to sleep out the rest of the frame.
	    		  dt=System.currentTimeMillis();
	    		 
	    		  
		    	  frameCount++;
				
					
					// 切换场景
		    		  
					if (scenePending) {
						// A pass that switches scenes handles no input and does no update or draw.
						GameScreen tempScene=nextScene;
						if (scene != null) {
							// The old scene is exited and released only when its releaseOnLeave
							// flag is set; otherwise it is simply replaced without exit().
							if (scene.releaseOnLeave) {
								scene.exit();
								scene = null;
							
								System.gc();
							}
						}
						scene = tempScene;
						if(scene.active){
							scene.enter();
						}
						scenePending = false;
					} else {
						// 处理触摸事件
						if (null != touchEvent) {
							int action = touchEvent.getAction();
							// A hover move becomes ACTION_UP without delivery; the next pass hands
							// it to the scene and clears it.
							if (MotionEvent.ACTION_HOVER_MOVE == action) {
								touchEvent.setAction(MotionEvent.ACTION_UP);
							} else {
								// Any action other than UP stays stored, so a held touch is
								// delivered again every pass.
								scene.onTouch(touchEvent);
								if (MotionEvent.ACTION_UP == action) {

									touchEvent = null;
								}
							}
						}

						// 对按键事件测试
						if (null != keyEvent) {
							int action = keyEvent.getAction();
							int keyCode = keyEvent.getKeyCode();
							// Back and volume keys act on release, and the event still goes to the
							// scene afterwards.
							if (KeyEvent.ACTION_UP == action) {

								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
		
									requestExit();
									
									break;
									
								case KeyEvent.KEYCODE_VOLUME_UP:{
									if(GameConfig.soundEnabled){
										SoundManager.adjustVolume(SoundManager.volumeStep);	
										
									}
								}
								break;
								case KeyEvent.KEYCODE_VOLUME_DOWN:{
									if(GameConfig.soundEnabled){
										SoundManager.adjustVolume(-SoundManager.volumeStep);	
									}
								}
								break;
								default:
									break;
								}
							}
							// 将按键事件交给场景处理
							scene.onKey(keyEvent);
							// A down event is delivered again every pass until its UP arrives.
							if (KeyEvent.ACTION_UP == action) {
								keyEvent = null;
							}
						}

						
						
						scene.update();
						{
							if (drawEnabled){
								drawFrame();
							}
						}
					}
					// E.g. start 1000, delay 50, now 1030 gives a 20 ms sleep; a slow frame gets
					// none.
					long sleepTime = dt + frameDelay
							- System.currentTimeMillis();
					if (sleepTime > 0) {
						// 补足帧间隔以固定帧率
						Thread.sleep(sleepTime);
					}
	    	  }
	         
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
		// Reached after stop() or any exception, including an interrupted sleep.
		MainActivity.exitGame();
	 }

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		MemoryLabels.reset();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {

		MemoryLabels.reset();
		// 启动线程
		if (null == thread) {
			// The thread is made only once; a later surfaceCreated leaves the running loop in
			// place.
			thread = new Thread(this);
			thread.start();
		}
		
	
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {

		MemoryLabels.reset();
	}

}
