/*
 * Runs a first-run guide on a 480x800 screen: a six-image intro slideshow as stage 0, guide stages
 * 1 to 10 that show panels and wait for delays, taps, tilts or game events, and a shop tutorial as
 * stage 11. Each frame, update advances the shown stage (guideType) and its sub-step (subState),
 * and draw paints the matching overlay. Between stages guideType is -1, and a timeout armed by
 * setTimeout starts the pending stage held in stage. Taps reach it through the static coordinates
 * set by onTouchEvent and through setTouchPosition. Three flags kept in the app file save.wx
 * decide which assets load and which stages may run.
 */
package com.ly27.a11.boss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ly27.game.MainActivity;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.ly27.a11.sprite.Actor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * getInstance lazily creates and returns one shared instance, but the constructor is public and
 * reads save.wx and loads bitmaps every time it runs.
 */
public final class GuideManager extends Actor {
	/**
	 * Used both as the text size set before panel text is drawn and as the pixel width per unit in
	 * wrapText, so changing it changes both font size and line length.
	 */
	public static int charsPerUnit = 25;
	private static GuideManager instance;

	/**
	 * The first call runs the constructor, so it reads save.wx and loads bitmaps at that moment.
	 */
	public static GuideManager getInstance() {
		if (instance == null) {
			instance = new GuideManager();
		}

		return instance;
	}

	/**
	 * Each holds x, y, width and height of one answer button under the stage-10 panel;
	 * startStage(10) fills them, and update hit-tests them against the touch-release point.
	 */
	private int[] buttonRectA;
	private int[] buttonRectB;
	private Bitmap text1Bitmap;
	private Bitmap text0Bitmap;
	/**
	 * draw uses these two, and update swaps one to text0Bitmap when its button is released on.
	 */
	private Bitmap activeText1;
	private Bitmap activeText0;

	/**
	 * Index of the front intro image; taps raise it up to plotCount - 1, the last image, which is
	 * then faded out instead of slid.
	 */
	private int plotIndex;
	private int plotCount = 6;
	private Bitmap[] plotBitmaps;
	/**
	 * One row per intro image: x, y, and in column 2 how many plotOffsets entries have been
	 * applied so far.
	 */
	private int[][] plotPositions;
	/**
	 * Pixels an intro image moves left per frame; they add up to 490, more than the 480-pixel
	 * screen width, so a fully slid image ends off screen.
	 */
	private int[] plotOffsets;
	/**
	 * One page indicator per intro image except the last, each as {x, y}.
	 */
	private int[][] buttonPositions;
	/**
	 * Ten black colors whose alpha falls from 0x99 to 0 in steps of 0x11.
	 */
	private final int[] shadowColors;
	private int unusedCounterA;
	private int unusedCounterB;

	private Bitmap lightButton;
	private Bitmap darkButton;

	private Bitmap skipButton;
	private int skipX;
	private int skipY;
	private int skipWidth;
	private int skipHeight;

	private Bitmap blockBitmap;
	private int blockX;
	private int blockY;
	private int blockWidth;
	private int blockHeight;

	private Bitmap textBitmap;
	private int textRowHeight;
	private int plotRows;
	private String[] stepTexts;

	private int[] stepTextIds;
	private String[] hintTexts;

	private Bitmap pointBitmap;

	private Bitmap playUiBitmap;
	private Bitmap shopBitmap;
	private Bitmap gravityBitmap;

	/**
	 * Enemy spawned by stages 4 and 6 and held in place during stages 5 and 7; stages 5 and 7
	 * assume it is already set.
	 */
	private Enemy hero;
	/**
	 * x, y, width, height of the area left undimmed in stage 1; setHeroRect must supply it before
	 * stage 1 is drawn.
	 */
	private int[] heroRect;
	/**
	 * Refreshed by isHeroHit; stage 7 sub-step 1 centers its tap hint on it.
	 */
	private int[] targetRect;

	/**
	 * Frames spent fading the last intro image; alpha drops by 16 per frame.
	 */
	private int fadeCounter;
	/**
	 * onTouchEvent keeps only the latest action's pair set, so all but one of these pairs are -1
	 * at any time.
	 */
	public static int touchDownX;
	public static int touchDownY;
	public static int touchMoveX;
	public static int touchMoveY;
	public static int touchUpX;
	public static int touchUpY;
	/**
	 * Stage currently shown, or -1 when nothing is shown between stages.
	 */
	public int guideType;
	public int subState;
	public int heroX;
	public int heroY;
	public boolean enabled;
	/**
	 * A timeoutMillis of 0 means no stage is pending; setTimeout arms it and update clears it when
	 * it fires.
	 */
	public long timeoutStart;
	public int timeoutMillis;
	public int tickCounter;
	/**
	 * Stage that update starts when the timeout expires; transitions set it before hiding the
	 * current stage.
	 */
	public int stage;
	/**
	 * Pending tap from setTouchPosition; -1 means none or already consumed.
	 */
	public int touchX;
	public int touchY;
	/**
	 * Last tap consumed by clearTouch, compared in isTouchOnTarget.
	 */
	private int lastTapX;
	private int lastTapY;
	/**
	 * These three flags are written to and read from save.wx in this order.
	 */
	private boolean guideEnabled;
	private boolean tutorialEnabled;
	private boolean skipped;
	private long stepStartTime;
	/**
	 * Milliseconds each stage, indexed by guideType, stays in sub-step 0 before its prompt
	 * (sub-step 1) appears; for example stage 5 waits 5000 and stage 7 only 20.
	 */
	private static final int[] stepDelays = new int[] { 0, 3000, 500, 5000, 500, 2000, 500, 20, 3000, 3000, 0, 5000 };

	public GuideManager() {
		super();
		// Indexed by guideType; the null entries belong to stages whose draw branch paints no text
		// panel.
		stepTexts = new String[] {
				null,
				"\u706b\u7bad\u84c4\u529b\u69fd\u51b3\u5b9a\u4f60\u7b2c\u4e00\u6b21\u53d1\u5c04\u706b\u7bad\u65f6\u8fbe\u5230\u7684\u9ad8\u5ea6\uff0c\u5728\u8d8a\u9876\u7aef\u7684\u4f4d\u7f6e\u505c\u6b62\u706b\u7bad\u4e0a\u5347\u7684\u9ad8\u5ea6\u8d8a\u9ad8\uff0c\u70b9\u51fb\u5c4f\u5e55\u5f00\u59cb\u53d1\u5c04",
				"\u6643\u52a8\u624b\u673a\u901a\u8fc7\u91cd\u529b\u611f\u5e94\u7cfb\u7edf\u63a7\u5236\u89d2\u8272\u5de6\u53f3\u79fb\u52a8\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb",
				null,
				null,
				"\u70b9\u51fb\u9a91\u58eb\u4e0e\u654c\u4eba\u4e4b\u95f4\u7684\u4efb\u610f\u4e00\u70b9\u5bf9\u5728\u8be5\u76f4\u7ebf\u95f4\u8ddd\u79bb\u6700\u8fd1\u7684\u654c\u4eba\u8fdb\u884c\u653b\u51fb",
				null,
				"\u70b9\u51fb\u8be5\u533a\u57df\uff0c\u5c06\u8981\u770b\u5230\u5760\u843d\u6559\u5b66",
				"\u9a91\u58eb\u8fdb\u884c\u653b\u51fb\u65f6\u5982\u679c\u6ca1\u6709\u70b9\u51fb\u4e2d\u654c\u4eba\u4f1a\u5760\u843d\u5e76\u518d\u6b21\u5347\u4e0a\u7a7a\u4e2d\uff0c\u4f46\u6bcf\u6b21\u5760\u843d\u4f1a\u51cf\u6162\u9a91\u58eb\u98de\u884c\u7684\u901f\u5ea6\uff0c\u8981\u907f\u514d\u9a91\u58eb\u5760\u843d",
				"\u5ca9\u6d46\u4f1a\u4ee5\u4e00\u5b9a\u7684\u901f\u5ea6\u5728\u9a91\u58eb\u540e\u9762\u8ffd\u9010\u9a91\u58eb\uff0c\u5f53\u9a91\u58eb\u78b0\u5230\u5ca9\u6d46\u540e\u6b7b\u4ea1\uff0c\u8981\u907f\u514d\u88ab\u5ca9\u6d46\u541e\u566c",
				"\u5f15\u5bfc\u6559\u7a0b\u5df2\u7ecf\u5168\u90e8\u7ed3\u675f\uff0c\u662f\u5426\u91cd\u65b0\u89c2\u770b\uff1f",
				null };
		stepTextIds = new int[] { -1, 4, 0, -1, -1, 1, -1, -1, 2, 3, 5, -1 };
		plotRows = 6;
		buttonRectA = new int[4];
		buttonRectB = new int[4];
		unusedCounterA = 0;
		unusedCounterB = 0;
		shadowColors = new int[] { 0x99000000, 0x88000000, 0x77000000, 0x66000000, 0x55000000, 0x44000000, 0x33000000, 0x22000000, 0x11000000, 0 };
		plotOffsets = new int[] { 20, 30, 40, 50, 60, 70, 80, 80, 60 };
		plotPositions = new int[plotCount][3];
		// These defaults stay in force when save.wx is missing or cannot be read, since every
		// failure below lands in the empty catch.
		enabled = true;
		guideType = -1;
		guideEnabled = true;
		tutorialEnabled = true;
		skipped = false;

		try {
			// openFileInput throws when the file does not exist, so a first run ends in the catch
			// with the defaults above.
			FileInputStream inputStream = MainActivity.getInstance().openFileInput("save.wx");
			if (inputStream == null) {
				guideEnabled = true;
				tutorialEnabled = true;
				skipped = false;
			} else {
				DataInputStream dataStream = new DataInputStream(inputStream);
				guideEnabled = dataStream.readBoolean();
				tutorialEnabled = dataStream.readBoolean();
				skipped = dataStream.readBoolean();
				dataStream.close();
				inputStream.close();
			}
		} catch (Exception e) {
			// ignored
		}

		// Intro images load whatever the flags say, because update runs stage 0 even when no guide
		// flag is set.
		loadPlotImages();

		if (guideEnabled) {
			loadPointImage();

			if (blockBitmap == null) {
				try {
					blockBitmap = DrawUtil.loadAsset("MainGame/Guide/Block.png");
					blockWidth = blockBitmap.getWidth();
					blockHeight = blockBitmap.getHeight();
					// Centers the panel on the 480-pixel width, e.g. a 400-pixel-wide panel gives
					// blockX 40.
					blockX = 240 - blockWidth / 2;
					blockY = 266;
					playUiBitmap = DrawUtil.loadAsset("MainGame/Guide/PlayUi.png");
					gravityBitmap = DrawUtil.loadAsset("MainGame/Guide/Gravity.png");
					text1Bitmap = DrawUtil.loadAsset("Public/Text1.png");
					text0Bitmap = DrawUtil.loadAsset("Public/Text0.png");
					activeText1 = text1Bitmap;
					activeText0 = text1Bitmap;
					textBitmap = DrawUtil.loadAsset("MainGame/Guide/Text.png");
					// Divides the text sheet into plotRows (6) equal rows, e.g. a 300-pixel-tall
					// sheet gives rows of 50.
					textRowHeight = textBitmap.getHeight() / plotRows;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Shop-tutorial assets load only while stage 11 is still due.
		if (tutorialEnabled) {
			loadPointImage();

			if (shopBitmap == null) {
				try {
					shopBitmap = DrawUtil.loadAsset("MainGame/Guide/ShopUi.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each handled action first resets all six coordinates, so the skip button in draw sees a
	 * press while touchDown is set and acts once touchUp is set; other actions leave the fields
	 * unchanged.
	 */
	public static void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clearTouches();
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			clearTouches();
			touchMoveX = (int) event.getX();
			touchMoveY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			clearTouches();
			touchUpX = (int) event.getX();
			touchUpY = (int) event.getY();
		}
	}

	/**
	 * Blinks the fixed prompt text; shares tickCounter with the stage-5 pointer, so both blink in
	 * step.
	 */
	private void drawTapHint(GraphicsContext graphics, int x, int y) {
		tickCounter++;

		if (tickCounter > 99999) {
			tickCounter = 0;
		}

		// Visible for residues 0 to 6, i.e. 7 of every 18 calls.
		if (tickCounter % 18 <= 6) {
			graphics.setColor(Color.RED);
			graphics.drawText("点击屏幕继续", x, y, 4112);
			graphics.setAlpha(255);
		}
	}

	/**
	 * Greedily packs characters by measured width into lines of at most unitsPerLine *
	 * charsPerUnit pixels; e.g. unitsPerLine 15 gives 375 pixels.
	 */
	public static String[] wrapText(GraphicsContext graphics, String text, int unitsPerLine) {
		int maxWidth = unitsPerLine * charsPerUnit;
		String[] lines = null;
		int lineCount = 0;

		try {
			// Capacity is the text length over unitsPerLine plus 50 spare slots; an index past
			// that throws into the catch, which keeps the lines already built.
			lines = new String[(int) (text.length() / unitsPerLine + 50.0F)];
			int widthAccum = 0;
			String currentLine = "";
			int charIndex = 0;

			while (charIndex < text.length()) {
				char character = text.charAt(charIndex);
				int charWidth = (int) graphics.getPaint().measureText("" + character);

				// A newline on an empty line emits an empty line; otherwise it is consumed and
				// falls through to flush the current line.
				if (character == '\n') {
					if (widthAccum == 0) {
						charIndex++;
						lines[lineCount] = "";
						widthAccum = 0;
						currentLine = "";
						lineCount++;
						continue;
					}

					charIndex++;
				} else {
					// A character that still fits is appended and the loop continues without
					// flushing.
					if (widthAccum + charWidth <= maxWidth) {
						currentLine = currentLine + character;
						widthAccum += charWidth;
						charIndex++;
						continue;
					}

					// punctuation stays at the end of the full line; any other character starts the next line
					boolean isBreakableChar = character == '\uff0c' || character == '\uff01' || character == '\u3002' || character == '\u2026'
							|| character == '\uff5e' || character == '\uff0f' || character == '\u300a'
							|| character == '\u300b' || character == '\uff1f' || character == '\u3001'
							|| character == '\uff1b' || character == '\uff1a' || character == '\uff08'
							|| character == '\uff09' || character == '\uff3b' || character == '\uff3d'
							|| character == '\u3000' || character == '\u201c' || character == '\u201d' || character == ','
							|| character == '?' || character == '(' || character == ')' || character == '!' || character == '>'
							|| character == '<';
					// Listed punctuation is appended even though it overflows; any other character
					// is not consumed and becomes the first character of the next line.
					if (isBreakableChar) {
						currentLine = currentLine + character;
						charIndex++;
					}
				}

				// Reached on overflow or a newline after text: the current line is stored and a
				// new one begins.
				lines[lineCount] = currentLine;
				widthAccum = 0;
				currentLine = "";
				lineCount++;
			}

			if (!currentLine.equals("")) {
				lines[lineCount] = currentLine;
				lineCount++;
			}
		} catch (Exception exception) {
			// A null text throws at text.length() before any line is stored, so the method then
			// returns an empty array.
			exception.printStackTrace();
		}

		// Copies only the filled slots, so the result has exactly lineCount entries.
		String[] result = new String[lineCount];

		for (int index = 0; index < lineCount; index++) {
			result[index] = lines[index];
		}

		return result;
	}

	/**
	 * Dims the whole screen, draws the panel image, wraps and draws the current stage's text
	 * inside it, then lays a faint light tint over the panel that stops 10 pixels above its
	 * bottom.
	 */
	private void drawPlotPanel(GraphicsContext graphics) {
		if (guideType != -1) {
			graphics.setColor(0x66222222);
			graphics.fillRect(0, 0, 480, 800);
			graphics.setAlpha(255);

			if (blockBitmap != null) {
				graphics.drawBitmap(blockBitmap, blockX, blockY, 4097);
			}

			if (guideType != -1) {
				// One unit of margin is dropped, e.g. blockWidth 400 gives 400 / 25 - 1 = 15
				// units.
				String[] lines = wrapText(graphics, stepTexts[guideType], blockWidth / charsPerUnit - 1);
				graphics.setTextSize(charsPerUnit);
				DrawUtil.drawLines(graphics, lines, blockX + 14, blockY + 5, blockWidth, blockHeight, blockY + 5);
				graphics.setClip(0.0F, 0.0F, 480.0F, 800.0F);
				graphics.setColor(0x22F7F7F7);
				graphics.fillRect(blockX, blockY, blockWidth, blockHeight - 10);
				graphics.setAlpha(255);
			}
		}
	}

	/**
	 * Entering sub-step 1 discards any pending tap, so a tap made before the prompt appeared
	 * cannot answer it.
	 */
	private void setStep(int step) {
		subState = step;

		switch (subState) {
		case 1:
			clearTouch();
			break;
		default:
			break;
		}
	}

	/**
	 * Same as drawPlotPanel but with the panel and text 100 pixels higher.
	 */
	private void drawRaisedPanel(GraphicsContext graphics) {
		if (guideType != -1) {
			graphics.setColor(0x66222222);
			graphics.fillRect(0, 0, 480, 800);
			graphics.setAlpha(255);

			if (blockBitmap != null) {
				graphics.drawBitmap(blockBitmap, blockX, blockY - 100, 4097);
			}

			if (guideType != -1) {
				String[] lines = wrapText(graphics, stepTexts[guideType], blockWidth / charsPerUnit - 1);
				graphics.setTextSize(charsPerUnit);
				DrawUtil.drawLines(graphics, lines, blockX + 14, blockY + 5 - 100, blockWidth, blockHeight, blockY + 5 - 100);
				graphics.setClip(0.0F, 0.0F, 480.0F, 800.0F);
				graphics.setColor(0x22F7F7F7);
				graphics.fillRect(blockX, blockY - 100, blockWidth, blockHeight - 10);
				graphics.setAlpha(255);
			}
		}
	}

	/**
	 * Text only, for callers that draw their own panel and dimming.
	 */
	private void drawPlotText(GraphicsContext graphics) {
		if (guideType != -1) {
			String[] lines = wrapText(graphics, stepTexts[guideType], blockWidth / charsPerUnit - 1);
			graphics.setTextSize(charsPerUnit);
			DrawUtil.drawLines(graphics, lines, blockX + 14, blockY + 5, blockWidth, blockHeight, blockY + 5);
			graphics.setClip(0.0F, 0.0F, 480.0F, 800.0F);
		}
	}

	/**
	 * Leaves guideType alone; callers pair it with startStage to change what is shown.
	 */
	private void resetState() {
		stage = 0;
		plotIndex = 0;
		unusedCounterA = 0;
	}

	/**
	 * Loads at most once, so both constructor branches may call it.
	 */
	private void loadPointImage() {
		if (pointBitmap == null) {
			try {
				pointBitmap = DrawUtil.loadAsset("MainGame/Guide/Point.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Guarded by blockBitmap and nulls every field, so a second call does nothing and draw skips
	 * the stage-10 buttons because activeText1 is null.
	 */
	private void recycleBlockImages() {
		if (blockBitmap != null) {
			blockBitmap.recycle();
			playUiBitmap.recycle();
			gravityBitmap.recycle();
			text1Bitmap.recycle();
			text0Bitmap.recycle();
			activeText1.recycle();
			activeText0.recycle();
			textBitmap.recycle();
			blockBitmap = null;
			playUiBitmap = null;
			gravityBitmap = null;
			text1Bitmap = null;
			text0Bitmap = null;
			activeText1 = null;
			activeText0 = null;
			textBitmap = null;
		}
	}

	private void loadPlotImages() {
		plotBitmaps = new Bitmap[plotCount];

		if (plotBitmaps[0] == null) {
			try {
				for (int index = 0; index < plotBitmaps.length; index++) {
					plotBitmaps[index] = DrawUtil.loadAsset("MainGame/Guide/Plot" + index + ".png");
				}

				lightButton = DrawUtil.loadAsset("MainGame/Guide/LightButton.png");
				darkButton = DrawUtil.loadAsset("MainGame/Guide/DarkButton.png");
				skipButton = DrawUtil.loadAsset("MainGame/Guide/Skip.png");
				skipWidth = skipButton.getWidth();
				skipHeight = skipButton.getHeight();
				// Right-aligned with a 20-pixel margin; e.g. a 100 by 50 image gives skipX 360 and
				// skipY 800 - 50 - 80 + 65 = 735.
				skipX = 480 - skipWidth - 20;
				skipY = 800 - skipHeight - 80 + 65;

				for (int index = 0; index < plotPositions.length; index++) {
					plotPositions[index][0] = 0;
					plotPositions[index][1] = 0;
					plotPositions[index][2] = 0;
				}

				buttonPositions = new int[plotCount - 1][2];

				for (int index = 0; index < buttonPositions.length; index++) {
					// Lays indicators in a row with 20-pixel gaps; e.g. five 40-pixel buttons give
					// (480 - 5 * 60) / 2 + 20 = 110, then 170, 230, 290, 350.
					buttonPositions[index][0] = (480 - buttonPositions.length * (lightButton.getWidth() + 20)) / 2 + 20 + (lightButton.getWidth() + 20) * index;
					buttonPositions[index][1] = 800 - lightButton.getHeight() - 10;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Guarded by plotBitmaps, which it nulls, so repeated calls are harmless; stage 0 cannot be
	 * drawn afterwards without reloading.
	 */
	private void recycleButtonImages() {
		if (plotBitmaps != null) {
			for (int index = 0; index < plotBitmaps.length; index++) {
				plotBitmaps[index].recycle();
				plotBitmaps[index] = null;
			}

			plotBitmaps = null;
			skipButton.recycle();
			lightButton.recycle();
			darkButton.recycle();
			skipButton = null;
			lightButton = null;
			darkButton = null;
		}
	}

	/**
	 * Any pending tap counts, since the rectangle is the whole screen; -1 coordinates fall outside
	 * it, and a counted tap is consumed.
	 */
	private boolean checkTapDone() {
		boolean tapped = false;

		if (Collision.isPointInRect(touchX, touchY, 0, 0, 480, 800)) {
			clearTouch();
			tapped = true;
		}

		return tapped;
	}

	/**
	 * Stores the consumed tap for isTouchOnTarget and marks the pending tap as empty.
	 */
	private void clearTouch() {
		lastTapX = touchX;
		lastTapY = touchY;
		touchX = -1;
		touchY = -1;
	}

	private static void clearTouches() {
		touchDownX = -1;
		touchDownY = -1;
		touchMoveX = -1;
		touchMoveY = -1;
		touchUpX = -1;
		touchUpY = -1;
	}

	/**
	 * Writes the three flags in the order the constructor reads them; any write failure is
	 * dropped, and the flags in memory remain.
	 */
	private void saveProgress() {
		try {
			// The file is private to the app, and its previous contents are overwritten.
			FileOutputStream outputStream = MainActivity.getInstance().openFileOutput("save.wx", Context.MODE_PRIVATE);
			DataOutputStream dataStream = new DataOutputStream(outputStream);
			dataStream.writeBoolean(guideEnabled);
			dataStream.writeBoolean(tutorialEnabled);
			dataStream.writeBoolean(skipped);
			dataStream.close();
			outputStream.close();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Resets the stage clock used by stepDelays and restarts at sub-step 0; passing -1 hides the
	 * guide without any setup.
	 */
	public final void startStage(int stageId) {
		stepStartTime = GameView.getElapsedTime();
		guideType = stageId;
		subState = 0;

		switch (guideType) {
		case 0:
			clearTouch();
			plotIndex = 0;
			break;
		case 4:
			// Spawns the enemy at y 960, below the 800-pixel screen, heading upward at speed 10.
			hero = GameEngine.obtainEnemy(0);
			hero.setPosition(240, 960);
			hero.stopHorizontal();
			hero.setDirY(-1);
			hero.def.speed = 10.0F;
			GameEngine.transferEnemy(0, 1, hero);
			break;
		case 5:
			GameEngine.getRocket().explode();
			hero.stopHorizontal();
			hero.setDirY(0);
			// Stops the enemy and records a spot 75 pixels below its top center; update pins it
			// there every frame.
			int[] topCenter = hero.getTopCenter();
			heroX = topCenter[0];
			heroY = topCenter[1] + 75;
			break;
		case 6:
			hero = GameEngine.obtainEnemy(0);
			hero.setPosition(80, 960);
			hero.stopHorizontal();
			hero.setDirY(-1);
			hero.def.speed = 10.0F;
			GameEngine.transferEnemy(0, 1, hero);
			break;
		case 7:
			hero.stopHorizontal();
			hero.setDirY(0);
			int[] center = hero.getTopCenter();
			heroX = center[0];
			heroY = center[1] + 75;
			break;
		case 10:
			// Two buttons under the panel, each half the text bitmap wide: one at the panel's left
			// edge, one flush right; e.g. blockX 40, blockWidth 400 and a 200-pixel bitmap give x
			// 40 and x 340, each 100 wide.
			buttonRectA[2] = text1Bitmap.getWidth() / 2;
			buttonRectA[3] = text1Bitmap.getHeight();
			buttonRectA[0] = blockX;
			buttonRectA[1] = blockY + blockHeight;
			buttonRectB[2] = text1Bitmap.getWidth() / 2;
			buttonRectB[3] = text1Bitmap.getHeight();
			buttonRectB[0] = blockX + blockWidth - buttonRectB[2];
			buttonRectB[1] = blockY + blockHeight;
			break;
		}
	}

	/**
	 * The tap stays pending until checkTapDone or clearTouch consumes it.
	 */
	public final void setTouchPosition(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * Paints the overlay for the shown stage and sub-step; the intro branch also moves the slides
	 * and counts the fade, so the intro advances only while it is drawn.
	 */
	public final void draw(GraphicsContext graphics) {
		switch (guideType) {
		case 0:
			// Drawn from the second-to-last down to 0, so image 0 ends on top; the last image is
			// drawn separately below.
			for (int index = plotBitmaps.length - 2; index >= 0; index--) {
				graphics.drawBitmap(plotBitmaps[index], plotPositions[index][0], plotPositions[index][1], 4097);
			}

			// Each image before plotIndex slides left by the next plotOffsets entry per frame
			// until all nine are used.
			if (plotIndex > 0) {
				for (int index = 0; index < plotIndex; index++) {
					if (plotPositions[index][2] < plotOffsets.length) {
						plotPositions[index][0] -= plotOffsets[plotPositions[index][2]];
						plotPositions[index][2]++;
					}
				}
			}

			// The last image shows fully for nine frames, counted in its column 2, and then fades.
			if (plotIndex == plotCount - 1) {
				if (plotPositions[plotIndex][2] < plotOffsets.length) {
					plotPositions[plotIndex][2]++;
					graphics.drawBitmap(plotBitmaps[plotIndex], 240, 400, 65552);
				} else {
					// fadeCounter 0 gives alpha 255; by fadeCounter 16, 16 * 16 = 256 reaches 255,
					// alpha stays 0, and update ends the intro.
					int alphaValue = fadeCounter * 16;

					if (alphaValue < 255) {
						graphics.setAlpha(255 - alphaValue);
						graphics.drawBitmap(plotBitmaps[plotIndex], 240, 400, 65552);
						graphics.setAlpha(255);
					} else {
						graphics.setAlpha(0);
						graphics.drawBitmap(plotBitmaps[plotIndex], 240, 400, 65552);
						graphics.setAlpha(255);
					}

					fadeCounter++;
				}
			}

			if (plotIndex < plotCount - 1) {
				// skipped becomes true once an intro has finished, so the skip button appears only
				// on later viewings.
				if (skipped) {
					if (Collision.isPointInRect(touchDownX, touchDownY, skipX, skipY, skipWidth, skipHeight)) {
						graphics.drawBitmap(skipButton, skipX, skipY + 6, 4097);
					} else {
						if (Collision.isPointInRect(touchDownX, touchDownY, skipX, skipY, skipWidth, skipHeight)) {
							graphics.drawBitmap(skipButton, skipX, skipY + 6, 4097);
						} else {
							// Releasing over the button jumps to the last image, which starts the
							// fade.
							if (Collision.isPointInRect(touchUpX, touchUpY, skipX, skipY, skipWidth, skipHeight)) {
								SoundManager.playSound("Sound/Btn.mp3");
								plotIndex = plotCount - 1;
							}

							graphics.drawBitmap(skipButton, skipX, skipY, 4097);
						}
					}
				}

				for (int index = 0; index < buttonPositions.length; index++) {
					if (index == plotIndex) {
						graphics.drawBitmap(lightButton, buttonPositions[index][0], buttonPositions[index][1], 65552);
					} else {
						graphics.drawBitmap(darkButton, buttonPositions[index][0], buttonPositions[index][1], 65552);
					}
				}
			}
			break;
		case 1:
			switch (subState) {
			case 0:
				// Four strips cover the screen around heroRect, leaving that rectangle undimmed.
				graphics.setColor(0x66222222);
				graphics.fillRect(0, 0, heroRect[0] + heroRect[2], heroRect[1]);
				graphics.fillRect(heroRect[0] + heroRect[2], 0, 480 - (heroRect[0] + heroRect[2]), heroRect[1] + heroRect[3]);
				graphics.fillRect(0, heroRect[1], heroRect[0], 800 - heroRect[1]);
				graphics.fillRect(heroRect[0], heroRect[1] + heroRect[3], 480 - heroRect[0], 800 - (heroRect[1] + heroRect[3]));
				graphics.setAlpha(255);
				graphics.drawBitmap(blockBitmap, blockX, blockY, 4097);
				drawPlotText(graphics);
				graphics.setColor(0x22F7F7F7);
				graphics.fillRect(heroRect[0], heroRect[1], heroRect[2], heroRect[3]);
				graphics.fillRect(blockX + 35, blockY, blockWidth - 35, blockHeight - 10);
				graphics.setAlpha(255);
				break;
			case 1:
				graphics.setColor(0x66222222);
				graphics.fillRect(0, 0, heroRect[0] + heroRect[2], heroRect[1]);
				graphics.fillRect(heroRect[0] + heroRect[2], 0, 480 - (heroRect[0] + heroRect[2]), heroRect[1] + heroRect[3]);
				graphics.fillRect(0, heroRect[1], heroRect[0], 800 - heroRect[1]);
				graphics.fillRect(heroRect[0], heroRect[1] + heroRect[3], 480 - heroRect[0], 800 - (heroRect[1] + heroRect[3]));
				graphics.setAlpha(255);
				graphics.drawBitmap(blockBitmap, blockX, blockY, 4097);
				drawPlotText(graphics);
				graphics.setColor(0x22F7F7F7);
				graphics.fillRect(heroRect[0], heroRect[1], heroRect[2], heroRect[3]);
				graphics.fillRect(blockX + 35, blockY, blockWidth - 35, blockHeight - 10);
				graphics.setAlpha(255);
				drawTapHint(graphics, 240, 640);
				break;
			}
			break;
		case 2:
			switch (subState) {
			case 0:
				graphics.drawBitmap(gravityBitmap, 240, 500, 65552);
				drawRaisedPanel(graphics);
				break;
			case 1:
				graphics.drawBitmap(gravityBitmap, 240, 500, 65552);
				drawRaisedPanel(graphics);
				drawTapHint(graphics, 240, 640);
				break;
			case 2:
				graphics.drawBitmap(gravityBitmap, 240, 500, 65552);
				break;
			}
			break;
		case 3:
			switch (subState) {
			case 0:
				graphics.drawBitmap(playUiBitmap, 0, 0, 4097);
				break;
			case 1:
				graphics.drawBitmap(playUiBitmap, 0, 0, 4097);
				drawTapHint(graphics, 240, 640);
				break;
			}
			break;
		case 5:
			switch (subState) {
			case 0:
				drawPlotPanel(graphics);
				break;
			case 1:
				drawPlotPanel(graphics);
				drawTapHint(graphics, 240, 640);
				break;
			case 4:
				// Blinking pointer 40 pixels right of and 50 above the held position, on the same
				// 7-of-18 rhythm as drawTapHint.
				int pointX = heroX + 40;
				int pointY = heroY - 50;
				tickCounter++;

				if (tickCounter > 99999) {
					tickCounter = 0;
				}

				if (tickCounter % 18 <= 6) {
					graphics.drawBitmap(pointBitmap, pointX, pointY, 4112);
				}
				break;
			}
			break;
		case 7:
			switch (subState) {
			case 1:
				drawTapHint(graphics, targetRect[0] + targetRect[2] / 2, targetRect[1] + targetRect[3] / 2);
				break;
			}
			break;
		case 8:
			switch (subState) {
			case 0:
				drawPlotPanel(graphics);
				break;
			case 1:
				drawPlotPanel(graphics);
				drawTapHint(graphics, 240, 640);
				break;
			}
			break;
		case 9:
			switch (subState) {
			case 0:
				drawPlotPanel(graphics);
				break;
			case 1:
				drawPlotPanel(graphics);
				drawTapHint(graphics, 240, 640);
				break;
			}
			break;
		case 10:
			// The answer buttons show only from sub-step 1, after startStage(10) has sized them.
			if (guideEnabled) {
				switch (subState) {
				case 0:
					drawPlotPanel(graphics);
					break;
				case 1:
					drawPlotPanel(graphics);

					if (activeText1 != null) {
						// The left button draws the left half of its bitmap and the right button
						// the right half.
						DrawUtil.drawTransformed(graphics, activeText1, 0, 0, buttonRectA[2], buttonRectA[3], 0, buttonRectA[0], buttonRectA[1], 4097);
						DrawUtil.drawTransformed(graphics, activeText0, buttonRectB[2], 0, buttonRectB[2], buttonRectB[3], 0, buttonRectB[0], buttonRectB[1], 4097);
					}
					break;
				}
			}
			break;
		case 11:
			switch (subState) {
			case 0:
				graphics.drawBitmap(shopBitmap, 0, 0, 4097);
				break;
			case 1:
				graphics.drawBitmap(shopBitmap, 0, 0, 4097);
				drawTapHint(graphics, 240, 640);
				break;
			}
			break;
		}
	}

	public final void setHeroRect(int[] rect) {
		heroRect = rect;
	}

	/**
	 * First fires any expired timeout, then advances the shown stage; most stages wait stepDelays
	 * in sub-step 0, then a tap or game event in sub-step 1 or later.
	 */
	public final void update() {
		long now = GameView.getElapsedTime();

		// A pending stage below 11 starts only while guideEnabled holds, and stage 11 only while
		// tutorialEnabled holds; otherwise the timeout is cleared and nothing starts.
		if (timeoutMillis > 0 && now - timeoutStart > timeoutMillis) {
			timeoutMillis = 0;
			if ((guideEnabled || stage >= 11) && (tutorialEnabled || stage != 11)) {
				startStage(stage);
			}
		}

		// isActive excludes stage 0, so the intro is named separately and runs whatever the flags
		// are.
		if (isActive() || guideType == 0) {
			switch (guideType) {
			case 0:
				if (checkTapDone() && plotIndex < plotCount - 1) {
					plotIndex++;
				}

				// Once the fade is done the intro is marked seen and saved, stage becomes 1 and
				// the guide is hidden; no timeout is armed, so stage 1 waits for a later
				// setTimeout or startStage.
				if (plotIndex == plotCount - 1 && fadeCounter * 16 >= 255) {
					skipped = true;
					saveProgress();
					stage = ++guideType;
					startStage(-1);
					recycleButtonImages();
				}
				break;
			case 1:
				if (guideEnabled) {
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						// Like the intro, this hides the guide with stage 2 pending but arms no
						// timeout.
						if (checkTapDone()) {
							stage = ++guideType;
							startStage(-1);
						}
						break;
					}
				}
				break;
			case 2:
				if (guideEnabled) {
					now = GameView.getElapsedTime();

					boolean tiltTriggered;
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						if (checkTapDone()) {
							setStep(2);
						}
						break;
					case 2:
						tiltTriggered = false;
						// Only tilt values 1 and 2 count; 0 or any other value keeps waiting.
						switch (MainActivity.getTilt()) {
						case 0:
						default:
							break;
						case 1:
							tiltTriggered = true;
							break;
						case 2:
							tiltTriggered = true;
						}

						if (tiltTriggered) {
							stage = ++guideType;
							startStage(-1);
							setTimeout(1000);
						}
						break;
					}
				}
				break;
			case 3:
				if (guideEnabled) {
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						if (checkTapDone()) {
							stage = ++guideType;
							startStage(-1);
							setTimeout(1000);
						}
						break;
					}
				}
				break;
			case 4:
				if (guideEnabled) {
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						// Sub-step 1 advances at once, so stage 4 lasts only its 500 ms delay
						// before stage 5 starts 1100 ms later.
						stage = ++guideType;
						startStage(-1);
						setTimeout(1100);
						break;
					}
				}
				break;
			case 5:
				if (guideEnabled) {
					// Re-applied each frame so the enemy stays at the spot chosen in startStage.
					hero.setPosition(heroX, heroY);
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						// The tap that dismisses the prompt is consumed, so sub-step 4 needs a new
						// tap for isHeroHit.
						if (checkTapDone()) {
							setStep(4);
						}
						break;
					case 2:
						// Once the hero is dead or leaving, the flow jumps straight to stage 8.
						if (hero.vars[0] >= Enemy.deadState()) {
							stage = 8;
							startStage(-1);
							setTimeout(1000);
						}
						break;
					default:
						break;
					case 4:
						if (isHeroHit()) {
							setStep(2);
						}
						break;
					}
				}
				break;
			case 6:
				if (guideEnabled) {
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						stage = ++guideType;
						startStage(-1);
						setTimeout(1100);
						break;
					}
				}
				break;
			case 7:
				if (guideEnabled) {
					hero.setPosition(heroX, heroY);
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						if (isHeroHit()) {
							setStep(2);
						}
						break;
					case 2:
						// Sub-state 3 begins once the rocket reports stage 2.
						int mode = GameEngine.getRocket().getStage();

						if (mode == 2) {
							setStep(3);
						}
						break;
					case 3:
						// Stage 8 follows once the player reaches the upper half of the screen.
						if (GameEngine.getPlayer().isInUpperHalf()) {
							stage = 8;
							startStage(-1);
							setTimeout(1000);
						}
						break;
					}
				}
				break;
			case 8:
				if (guideEnabled) {
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						// Stage 8 leads to 9 after 3200 ms, and 9 to 10 after 2500 ms.
						if (checkTapDone()) {
							stage = 9;
							startStage(-1);
							setTimeout(3200);
						}
						break;
					}
				}
				break;
			case 9:
				if (guideEnabled) {
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						if (checkTapDone()) {
							stage = 10;
							startStage(-1);
							setTimeout(2500);
						}
						break;
					}
				}
				break;
			case 10:
				if (guideEnabled) {
					switch (subState) {
					case 0:
						// Stage 10 needs no delay and shows its buttons on the next update.
						setStep(1);
						break;
					case 1:
						activeText1 = text1Bitmap;
						activeText0 = text1Bitmap;

						// Restart: stage briefly becomes 11 and the guide hides, resetState sets
						// stage 0, then stage is set to 1, so after 500 ms the guide restarts at
						// stage 1 without replaying the intro.
						if (Collision.isPointInRect(touchUpX, touchUpY, buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3])) {
							activeText1 = text0Bitmap;
							clearTouch();
							stage = ++guideType;
							startStage(-1);
							resetState();
							stage = 1;
							SoundManager.playSound("Sound/Btn.mp3");
							startStage(-1);
							setTimeout(500);
							MainGameScreen.getInstance().restartRun();
						} else if (Collision.isPointInRect(touchUpX, touchUpY, buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3])) {
							guideEnabled = false;
							saveProgress();
							activeText0 = text0Bitmap;
							clearTouch();
							resetState();
							startStage(-1);
							GameEngine.getPlayer().reset();
							SoundManager.playSound("Sound/Btn.mp3");
							MainGameScreen.getInstance().restartRun();
							recycleBlockImages();
						}
						break;
					}
				}
				break;
			case 11:
				if (tutorialEnabled) {
					now = GameView.getElapsedTime();
					switch (subState) {
					case 0:
						if (now - stepStartTime > stepDelays[guideType]) {
							setStep(1);
						}
						break;
					case 1:
						// Ends the shop tutorial for good: the flag is saved, every remaining
						// bitmap is released and the text arrays are dropped.
						if (checkTapDone()) {
							tutorialEnabled = false;
							saveProgress();
							stage = -1;
							startStage(-1);
							recycleButtonImages();

							if (shopBitmap != null) {
								shopBitmap.recycle();
								shopBitmap = null;
							}

							recycleBlockImages();

							if (pointBitmap != null) {
								pointBitmap.recycle();
								pointBitmap = null;
							}

							stepTexts = null;
							stepTextIds = null;
							hintTexts = null;
							buttonRectA = null;
							buttonRectB = null;
						}
						break;
					}
				}
				break;
			}
		}
	}

	public final void setTimeout(int millis) {
		timeoutStart = GameView.getElapsedTime();
		timeoutMillis = millis;
	}

	/**
	 * True when the coordinates match the tap most recently consumed by clearTouch.
	 */
	public final boolean isTouchOnTarget(int x, int y) {
		return x == lastTapX && y == lastTapY;
	}

	public final boolean isGuideEnabled() {
		return guideEnabled;
	}

	public final boolean isTutorialEnabled() {
		return tutorialEnabled;
	}

	/**
	 * Stages 1 to 10 count only while guideEnabled holds and stage 11 only while tutorialEnabled
	 * holds; the intro and -1 never count.
	 */
	public final boolean isActive() {
		return (guideType == 1 || guideType == 2 || guideType == 3 || guideType == 4 || guideType == 6 || guideType == 5 || guideType == 7 || guideType == 8 || guideType == 9 || guideType == 10) && guideEnabled || guideType == 11 && tutorialEnabled;
	}

	public final boolean isHeroStage() {
		return guideType == 5 || guideType == 7;
	}

	/**
	 * True in the gap before stage 2 starts, or during stage 2 in any sub-step except its tap
	 * prompt.
	 */
	public final boolean isWaitingTap() {
		return stage == 2 && guideType != 2 || guideType == 2 && subState != 1;
	}

	/**
	 * A hit needs the tap inside the enemy's hit box (x forced to 240 in stage 7) and within 30
	 * degrees of the vertical through the player's sprite center.
	 */
	public final boolean isHeroHit() {
		targetRect = hero.getHitBox();

		if (guideType == 7) {
			targetRect[0] = 240;
		}

		boolean hit = false;
		if (Collision.isPointInRect(touchX, touchY, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
			int[] bounds = GameEngine.getPlayer().getSpriteBounds();
			int centerX = bounds[0] + bounds[2] / 2;
			int centerY = bounds[3] / 2 + bounds[1];
			int dx = Math.abs(touchX - centerX);
			int dy = Math.abs(touchY - centerY);
			// angle of the tap from the vertical through the player's center
			double angle = Math.toDegrees(Math.atan((double) Math.abs(dx) / Math.abs(dy)));

			if (!(angle > 30.0D)) {
				hit = true;
			}
		}

		return hit;
	}

	/**
	 * True for active stages other than 4 to 7 and 9; also true in stage 5 sub-steps 0 and 1, in
	 * stage 7 sub-step 0, and in stage 9 even while it is inactive.
	 */
	public final boolean isHintVisible() {
		return isActive() && guideType != 4 && guideType != 6 && guideType != 5 && guideType != 7 && guideType != 9 || guideType == 5 && (subState == 0 || subState == 1) || guideType == 7 && subState == 0 || guideType == 9;
	}

	/**
	 * With the guide on, true while stage 4, 5, 6 or 7 is pending but not yet shown, and whenever
	 * stage is 9.
	 */
	public final boolean isStageTransition() {
		boolean transition = false;

		if (guideEnabled) {
			if (stage == 5 && guideType != 5) {
				transition = true;
			} else if (stage == 7 && guideType != 7) {
				transition = true;
			} else if (stage == 4 && guideType != 4) {
				transition = true;
			} else if (stage == 6 && guideType != 6) {
				transition = true;
			} else if (stage == 9) {
				transition = true;
			}
		}

		return transition;
	}

	/**
	 * With the guide on, true for active stages other than 4 to 7, while stage 5 is pending, or
	 * while stage is 1 or lower and stage 1 is not shown.
	 */
	public final boolean shouldShowGuide() {
		boolean show = false;

		if (guideEnabled) {
			if (isActive() && guideType != 5 && guideType != 4 && guideType != 6 && guideType != 7) {
				show = true;
			} else if (stage == 5 && guideType != 5) {
				show = true;
			} else if (stage <= 1 && guideType != 1) {
				show = true;
			}
		}

		return show;
	}

	/**
	 * With the guide on, true whenever any stage is shown, or while stage 1 is pending.
	 */
	public final boolean isPlaying() {
		boolean playing = false;

		if (guideEnabled) {
			if (guideType != -1) {
				playing = true;
			} else if (stage == 1 && guideType != 1) {
				playing = true;
			}
		}

		return playing;
	}

	/**
	 * With the guide on, true when stage is 4 or stage 3 is shown, during stage 8's tap prompt, or
	 * while stage 10 is pending but not shown.
	 */
	public final boolean isBlocked() {
		boolean blocked = false;

		if (guideEnabled) {
			if (stage != 4 && guideType != 3) {
				if (guideType == 8 && subState == 1) {
					blocked = true;
				} else if (guideType != 10 && stage == 10) {
					blocked = true;
				}
			} else {
				blocked = true;
			}
		}

		return blocked;
	}

	/**
	 * True only while the intro is shown and no later stage has been recorded.
	 */
	public final boolean isInitialStep() {
		return guideType == 0 && stage == 0;
	}
}
