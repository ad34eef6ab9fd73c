package com.ly27.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.game.maingame.MainMenuScreen;
import com.game.maingame.ShopScreen;
import com.game.maingame.StatisticsScreen;
import com.ly.pay.LinkYunTools;
import com.ly27.a11.boss.GameEngine;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.drawing.GameConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part, shared by the start (Play) and the tests: a SurfaceView whose holder hands
 * out a Canvas over a 480x800 screen bitmap, prepared media, the main looper kept idle while the
 * game's threads run, and input as a user gives it. Use it as a shadow of SurfaceView.
 */
@Implements(SurfaceView.class)
public class Host extends ShadowSurfaceView {
	/** The screen that the GameView's surface shows. */
	public static final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	/**
	 * Set by start() and cleared by stop(); a null activity means there is nothing to stop.
	 */
	public static ActivityController<MainActivity> controller;
	public static MainActivity activity;

	/**
	 * Every lockCanvas draws onto the one shared screen bitmap, so pixel() reads whatever the last
	 * frame drew.
	 */
	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Saves the guide flags file as the guide leaves it once it was seen through. */
	public static void guideSeen() throws Exception {
		// Three flags in this order; mode 0 replaces any earlier file.
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("save.wx", 0))) {
			out.writeBoolean(false);
			out.writeBoolean(false);
			out.writeBoolean(true);
		}
	}

	/**
	 * Lets several progress() calls run before start() without losing their values. start()
	 * re-arms it, so the next launch clears the statics again.
	 */
	private static boolean prepared;

	/** Clears the singletons that the game keeps in static fields, which outlive a test's application. */
	private static void prepare() throws Exception {
		if (prepared) {
			return;
		}
		prepared = true;
		setStatic(GuideManager.class, "instance", null);
		Constructor<GameProgress> progress = GameProgress.class.getDeclaredConstructor();
		progress.setAccessible(true);
		// A new GameProgress from its no-argument constructor, so values from an earlier test do
		// not carry over.
		GameProgress.instance = progress.newInstance();
		GameConfig.soundEnabled = true;
		GameEngine.setStopped(false);
		setStatic(GameView.class, "pauseStartTime", 0L);
		StatisticsScreen.propIndices.clear();
		// Every launch starts unpaid, unless a test calls answerPaid(true) after this has run.
		LinkYunTools.answerPaid(false);
	}

	/** Marks today's sign-in as done, so the shop opens without it. */
	public static void signedToday() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0. commit() writes before returning, so the game reads the
		// date at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SIGN", 0).edit().putInt("DATE_YEAR", now.get(Calendar.YEAR))
				.putInt("DATE_MONTH", now.get(Calendar.MONTH)).putInt("DATE_DAY", now.get(Calendar.DAY_OF_MONTH)).commit();
	}

	/** Taps through the five intro pages on the first menu. */
	public static void intro() {
		waitScene(MainMenuScreen.class, 5000);
		idle(500);
		for (int i = 0; i < 5; i++) {
			// Each tap is 10 px right of the last.
			tap(100 + i * 10, 100);
		}
	}

	/** Launches with the guide seen and skips the intro: the main menu is showing. */
	public static void menu() throws Exception {
		guideSeen();
		start();
		waitScene(MainMenuScreen.class, 5000);
		idle(500);
		// The Skip button, which shows only once save.wx says the intro was seen.
		tap(405, 760);
		waitFor(() -> GuideManager.getInstance().guideType == -1, 3000);
	}

	/** From the main menu: Start, then the first tower, which opens the shop. */
	public static void shop() throws Exception {
		signedToday();
		menu();
		tap(240, 285);
		tap(240, 230);
		waitScene(ShopScreen.class, 3000);
		idle(300);
	}

	/** From the shop: Start, then the charge bar's tap once the game's engine runs. */
	public static void launch() {
		tap(240, 730);
		waitScene(MainGameScreen.class, 3000);
		waitFor(() -> GameEngine.getRocket() != null, 3000);
		idle(300);
		// The charge bar's tap, made once the rocket exists.
		tap(241, 401);
	}

	/**
	 * From the shop: Start, then the charge bar's tap; returns once the rider has left the rocket.
	 * The magma is at its slowest upgrade, so that it does not catch the rider while a test waits.
	 */
	public static void play() throws Exception {
		progress(13, 3);
		shop();
		launch();
		// The rocket ride takes many seconds, so the wait allows up to 40.
		if (!waitFor(() -> GameEngine.getPlayer().getAction() == 1, 40000)) {
			throw new AssertionError("the rider never left the rocket");
		}
	}

	/** The colour of a pixel on the screen. */
	public static int pixel(int x, int y) {
		return screen.getPixel(x, y);
	}

	/** Saves a progress slot before the launch, as an earlier run would have left it. */
	public static void progress(int slot, int value) throws Exception {
		prepare();
		// Sets the slot on the instance prepare() made, then saves its text so the launch loads
		// the same values.
		GameProgress.getValues()[slot] = value;
		RuntimeEnvironment.getApplication().getSharedPreferences("Save", 0).edit()
				.putString("GameInfo", GameProgress.instance.toText()).commit();
	}

	/** Launches MainActivity and creates the GameView's surface, which starts the game thread. */
	public static MainActivity start() throws Exception {
		prepare();
		// The next start() prepares again.
		prepared = false;
		// Each media source reports a 1000 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		GameView view = (GameView) activity.screenLayout.getChildAt(0);
		FakeSurfaceHolder fake = (FakeSurfaceHolder) view.getHolder();
		// Loops over a copy, so a callback that changes the list during surfaceCreated cannot
		// break the loop.
		for (SurfaceHolder.Callback callback : fake.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(fake);
		}
		return activity;
	}

	/** Ends the game loop and waits for the thread to finish the activity. */
	public static void stop() {
		if (activity == null) {
			return;
		}
		// The loop stops first, then the engine resets, then the activity is awaited.
		GameView.stop();
		GameEngine.getInstance().reset();
		// The result is not checked; an activity that has not finished within 3 s does not fail
		// the test.
		waitFor(activity::isFinishing, 3000);
		activity = null;
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	public static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static void setField(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Keeps the main looper idle for ms milliseconds of real time. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Runs whatever the game's threads posted to the main looper. The do-while runs this
			// at least once, even for 0 ms.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Sleeps so the game's threads get time to run between idles.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Idles until the condition holds; false when ms pass first. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the deadline, so it is always checked at least once,
			// even for 0 ms.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(10);
		}
		return true;
	}

	/** Idles until the game shows a screen of the given class. */
	public static boolean waitScene(Class<?> type, long ms) {
		return waitFor(() -> type.isInstance(GameView.getScene()), ms);
	}

	private static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; meta state is 0.
		activity.screenLayout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frames();
	}

	/**
	 * GameView holds one pending event, so the next may only follow once the game's thread has
	 * run a few frames with this one.
	 */
	private static void frames() {
		try {
			Object view = getStatic(GameView.class, "instance");
			int start = (int) get(view, "frameCount");
			waitFor(() -> {
				try {
					// Waits for more than two frames past start, that is three frames.
					return (int) get(view, "frameCount") > start + 2;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}, 5000);
			// A further 20 ms lets the main looper handle whatever those frames posted.
			idle(20);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public static void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			// Four moves at quarter steps, using integer division: from 0 to 10 they give 2, 5, 7,
			// 10.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Accelerometer x for left (1), right (2) or level (0), as MainActivity reads it. */
	public static void tilt(int direction) {
		// 3 on x for left and -3 for right. y at 1 and z at 9 leave gravity mostly on z.
		float x = direction == 1 ? 3f : direction == 2 ? -3f : 0f;
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, 1f, 9f}).build();
		activity.onSensorChanged(event);
	}

	public static void key(int code) {
		// Frames run after each key event, so the game sees the down before the up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames();
	}

	/** Answers the open dialog. */
	public static void dialog(boolean yes) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Leaves 120 ms for the click's posted work to run.
		idle(120);
	}

	public static void shot(String name) throws Exception {
		File file = new File("target/play/" + name + ".png");
		// Relative to the working directory; target/play is created when it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
