/*
 * Runs the title menu and, when Start is chosen without the guide, a stage list drawn over it.
 * loadResources must run before enter, because enter reads button rectangles from the two UI
 * animations and frame sizes from the text images. exit discards the arrays that enter builds.
 * Touches go first to GuideManager; when no guide type is set, the menu or stage list hit-tests
 * the touch, marks the pressed button through pressOffsets and acts on release. Choosing an
 * unlocked stage saves it in GameProgress and opens the shop. A locked stage shows a message for a
 * limited number of update calls.
 */
package com.game.maingame;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteCache;
import com.ly27.game.sprite.SpriteSheet;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GameTextUtil;
import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.boss.SaveUtil;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GameConfig;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;

import java.io.IOException;

/**
 * Main menu with a second state for stage selection; menuState is 0 for the menu and 1 for the
 * stage list.
 */
public final class MainMenuScreen extends GameScreen {
	/**
	 * Locked-stage messages are indexed by selectedStage - 1, so entry 0 goes with the second
	 * stage and entry 1 with the third.
	 */
	private static final String[] messages = { "请先闯过迷惘之塔", "请先闯过勇气之塔" };

	// UI for buttons
	private SpriteAnimator mainMenuUi;
	private SpriteAnimator stageUi;

	// Vertical offsets of pressed buttons, added when rendering
	private int[] pressOffsets;

	// Main menu button images
	private Bitmap startImage;
	private Bitmap endlessImage;
	private Bitmap helpImage;
	private Bitmap aboutImage;
	private Bitmap exitImage;
	private Bitmap soundOnImage;
	private Bitmap soundOffImage;

	// Custom images for level select
	private Bitmap levelBgNormalImage;
	private Bitmap levelBgSelectedImage;
	private Bitmap textNormalImage;
	private Bitmap textSelectedImage;

	// menu
	private static final int MENU_START = 0;
	private static final int MENU_ENDLESS = 1;
	private static final int MENU_HELP = 2;
	private static final int MENU_ABOUT = 3;
	private static final int MENU_EXIT = 4;
	private static final int MENU_SOUND = 5;
	/**
	 * Maps each menu rectangle index to its action; only row 0 is filled, and rectangle order
	 * equals action order, with slot 0 of selectedAction naming the entry last released.
	 */
	private int[][] menuActions;

	// state
	private int[] selectedAction;
	private int menuState;

	// the index of the selected stage
	private int selectedStage;

	// Frames left to show the locked stage message
	private int messageTimer;

	// size of one frame in the stage text images
	private int textWidth;
	private int textHeight;
	private int selTextWidth;
	private int selTextHeight;

	// rectangle for each component
	private int[][] menuRects;
	/**
	 * Indices 0 and 1 are the top-left corner and 2 and 3 the width and height, since draw centres
	 * each stage button at x + width / 2, y + height / 2.
	 */
	private int[][] stageRects;

	@Override
	public void enter() {
		super.enter();

		// menu state
		pressOffsets = new int[6];
		selectedAction = new int[2];
		menuActions = new int[2][];
		menuActions[0] = new int[] { MENU_START, MENU_ENDLESS, MENU_HELP,
				MENU_ABOUT, MENU_EXIT, MENU_SOUND };

		// There is one rectangle per pressOffsets slot, six in all; the stage list later reuses
		// slots 0 to 2 of pressOffsets for its three buttons.
		menuRects = new int[pressOffsets.length][];
		for (int i = 0; i < pressOffsets.length; i++) {
			menuRects[i] = mainMenuUi.getPart(i, false);
		}

		// stage
		stageRects = new int[3][];
		for (int i = 0; i < 3; i++) {
			stageRects[i] = stageUi.getPart(i, false);
		}

		// each text image holds three frames stacked vertically
		{
			textWidth = textNormalImage.getWidth();
			// For a 90-pixel-tall strip each frame is 30 tall, and draw cuts stage i from row i *
			// 30.
			textHeight = textNormalImage.getHeight() / 3;
			selTextWidth = textSelectedImage.getWidth();
			selTextHeight = textSelectedImage.getHeight() / 3;
		}

		// load state
		SaveUtil.loadData("GameInfo", GameProgress.instance);
	}

	@Override
	public void onKey(KeyEvent event) {
	}

	@Override
	public void onTouch(final MotionEvent event) {

		GuideManager guide = GuideManager.getInstance();
		// A release off the guide's target is handed to the guide as its touch position before the
		// guide or menu handles the event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int tx = (int) event.getX();
			int ty = (int) event.getY();
			if (!guide.isTouchOnTarget(tx, ty)) {
				guide.setTouchPosition(tx, ty);
			}
		}

		// While a guide type is set, the guide receives every event and the menu ignores touches
		// entirely.
		if (guide.guideType != -1) {
			GuideManager.onTouchEvent(event);
		} else {
			switch (menuState) {
			case 0:
				int menuAction = event.getAction();
				int tx = (int) event.getX();
				int ty = (int) event.getY();

				// Offsets are cleared on every event, so a press highlight disappears as soon as
				// the finger moves off the button.
				for (int i = 0; i < pressOffsets.length; ++i) {
					pressOffsets[i] = 0;
				}

				for (int i = 0; i < menuRects.length; ++i) {
					int[] rect = menuRects[i];
					// The first rectangle containing the point wins and the method returns, so one
					// event acts on one button at most.
					if (Collision.isPointInRect(tx, ty, rect[0], rect[1],
							rect[2], rect[3])) {

						if (MotionEvent.ACTION_UP == menuAction) {
							// Select item
							SoundManager.playSound("Sound/Btn.mp3");
							selectedAction[0] = i;
							GameView.requestRedraw();

							// MENU_ENDLESS has no case, so releasing it only plays the sound and
							// requests a redraw.
							switch (menuActions[0][selectedAction[0]]) {
							// With the guide enabled, Start skips the stage list and opens the
							// game screen directly; otherwise it switches menuState to the stage
							// list.
							case MENU_START:
								if (guide.isGuideEnabled()) {
									releaseOnLeave = true;
									GameView.setScene(new MainGameScreen());
								} else
									menuState = 1;
								break;
							case MENU_HELP:
								// Help and about clear releaseOnLeave, unlike the game and shop
								// paths; those two screens keep this screen as their parent and
								// switch back to it.
								releaseOnLeave = false;
								GameView.setScene(new HelpScreen(this));
								break;
							case MENU_ABOUT:
								releaseOnLeave = false;
								GameView.setScene(new AboutScreen(this));
								break;
							case MENU_EXIT:
								GameView.requestExit();
								break;
							case MENU_SOUND:
								SoundManager
										.setAudioEnabled(!GameConfig.soundEnabled);
							}
							return;
						} else {
							// Show the item pressed
							pressOffsets[i] = 3;
							return;
						}
					}
				}
				break;
			case 1:
				// This state is reached only through Start, so the action is MENU_START; the inner
				// case falls through into the default branches, which only break.
				switch (menuActions[0][selectedAction[0]]) {
				case MENU_START:
					int stageAction = event.getAction();
					int stageX = (int) event.getX();
					int stageY = (int) event.getY();

					for (int i = 0; i < 3; ++i) {
						pressOffsets[i] = 0;
					}

					// While a locked-stage message shows, the next touch event of any kind only
					// dismisses it.
					if (messageTimer > 0) {
						messageTimer = 0;
						break;
					}

					for (int i = 0; i < stageRects.length; ++i) {
						int[] rect = stageRects[i];
						if (Collision.isPointInRect(stageX, stageY, rect[0], rect[1],
								rect[2], rect[3])) {
							if (MotionEvent.ACTION_UP == stageAction) {
								SoundManager.playSound("Sound/Btn.mp3");

								// GameProgress value 1 acts as the number of playable stages: with
								// a value of 2, stages 0 and 1 open the shop, and stage 2 shows
								// messages[1].
								if (i < GameProgress.getValue(1)) {
									selectedStage = i;
									// Value slot 2 receives the chosen stage, and the whole
									// progress object is saved under GameInfo before the scene
									// changes.
									GameProgress.getValues()[2] = selectedStage;
									SaveUtil.saveData("GameInfo",
											GameProgress.instance);
									GameView.requestRedraw();

									GuideManager innerGuide = GuideManager
											.getInstance();
									if (innerGuide.isTutorialEnabled()) {
										// 第一次进入：进入商店指引
										innerGuide.startStage(11);
									}
									releaseOnLeave = true;
									GameView.setScene(new ShopScreen());
								} else {
									selectedStage = i;
									// The message lasts getFrameRate() update calls, since update
									// lowers the timer by one per call outside the guide's initial
									// step; at 30 that is 30 calls.
									messageTimer = GameView.getFrameRate();
								}
							} else {
								pressOffsets[i] = 3;
							}
							break;
						}
					}
				default:
					break;
				}
			default:
				break;
			}
		}
	}

	@Override
	public void draw(GraphicsContext gc) {
		int[] rect;
		int x, y;
		// 480 >> 1 and 800 >> 1 give the centre (240, 400), the same point both animations were
		// built around in loadResources.
		mainMenuUi.draw(gc, 480 >> 1, 800 >> 1);
		rect = menuRects[0];
		gc.drawBitmap(startImage, rect[0], rect[1] + pressOffsets[0], 4097);
		rect = menuRects[2];
		gc.drawBitmap(helpImage, rect[0], rect[1] + pressOffsets[2], 4097);
		rect = menuRects[3];
		gc.drawBitmap(aboutImage, rect[0], rect[1] + pressOffsets[3], 4097);
		rect = menuRects[4];
		gc.drawBitmap(exitImage, rect[0], rect[1] + pressOffsets[4], 4097);

		// sound
		rect = menuRects[5];

		Bitmap soundImage;
		if (GameConfig.soundEnabled) {
			soundImage = soundOnImage;
		} else {
			soundImage = soundOffImage;
		}
		gc.drawBitmap(soundImage, rect[0], rect[1] + pressOffsets[5], 4097);

		// The stage list is layered over the main menu buttons, which are drawn first in every
		// state.
		switch (menuState) {
		case 1:
			switch (menuActions[0][selectedAction[0]]) {
			case MENU_START:
				stageUi.draw(gc, 480 >> 1, 800 >> 1);
				if (messageTimer > 0) {
					gc.setColor(0xFF000000);
					gc.drawText(messages[selectedStage - 1], 480 >> 1,
							800 >> 1, 65552);
				} else {
					int i = 0;
					int offset = 0;
					do {
						rect = stageRects[i + offset];
						// Buttons are centred on their rectangle: a rectangle at (100, 200) sized
						// 80 by 40 gives the centre (140, 220).
						x = rect[0] + (rect[2] >> 1);
						y = rect[1] + (rect[3] >> 1);
						if (i < GameProgress.getValue(1)) {
							gc.drawBitmap(levelBgSelectedImage, x, y
									+ pressOffsets[offset + i], 65552);
							// The source rectangle picks frame i from the vertical strip, starting
							// at row i * selTextHeight, full width and one frame tall.
							DrawUtil.drawTransformed(gc, textSelectedImage, 0,
									i * selTextHeight, selTextWidth,
									selTextHeight, 0, x, y
											+ pressOffsets[offset + i],
									65552);
						} else {
							gc.drawBitmap(levelBgNormalImage, x, y
									+ pressOffsets[offset + i], 65552);
							DrawUtil.drawTransformed(gc, textNormalImage, 0, i
									* textHeight, textWidth, textHeight, 0, x, y
									+ pressOffsets[offset + i],
									65552);
						}

						DrawUtil.clipToScreen(gc);
					} while (++i < 3);
				}
				break;
			}
		}

		// The guide overlay is drawn last so it sits above both menu layers, and only during its
		// initial step.
		if (GuideManager.getInstance().isInitialStep()) {
			GuideManager.getInstance().draw(gc);
		}
	}

	@Override
	public void exit() {
		int i = 0;
		super.exit();
		pressOffsets = null;
		selectedAction = null;
		// This drops only the arrays built in enter; bitmaps and animations stay until
		// releaseResources.
		for (int j = 0; j < menuActions.length; j++) {
			menuActions[j] = null;
		}
		menuActions = null;
		for (int j = 0; j < menuRects.length; j++) {
			menuRects[j] = null;
		}
		menuRects = null;
		for (; i < stageRects.length; i++) {
			stageRects[i] = null;
		}
		stageRects = null;
	}

	@Override
	public void loadResources() {
		try {
			startImage = DrawUtil.loadAsset("MainMenu/BtnStart.png");
			endlessImage = DrawUtil.loadAsset("MainMenu/BtnEndless.png");
			helpImage = DrawUtil.loadAsset("MainMenu/BtnHelp.png");
			aboutImage = DrawUtil.loadAsset("MainMenu/BtnAbout.png");
			exitImage = DrawUtil.loadAsset("MainMenu/BtnExit.png");
			soundOffImage = DrawUtil.loadAsset("Public/BtnSound0.png");
			soundOnImage = DrawUtil.loadAsset("Public/BtnSound1.png");
			levelBgNormalImage = DrawUtil.loadAsset("MainMenu/BtnBg0.png");
			levelBgSelectedImage = DrawUtil.loadAsset("MainMenu/BtnBg1.png");
			textNormalImage = DrawUtil.loadAsset("MainMenu/BtnText0.png");
			textSelectedImage = DrawUtil.loadAsset("MainMenu/BtnText1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] frameNames = GameTextUtil
				.readLines("MainMenu/MainMenuUI" + ".txt");
		mainMenuUi = new SpriteAnimator(new SpriteSheet("MainMenu/MainMenuUI"
				+ ".anu", frameNames, false), 480 >> 1, 800 >> 1);
		frameNames = GameTextUtil.readLines("MainMenu/StageUI" + ".txt");
		stageUi = new SpriteAnimator(new SpriteSheet("MainMenu/StageUI"
				+ ".anu", frameNames, false), 480 >> 1, 800 >> 1);

		// The boss track is paused too, so music left playing by a previous scene is halted before
		// the menu track starts.
		SoundManager.pauseMusic("Music/MainMenu.mp3");
		SoundManager.pauseMusic("Music/BossBack.mp3");

		SoundManager.playMusic("Music/MainMenu.mp3");

		SoundManager.loadSound("Sound/Btn.mp3");
	}

	@Override
	public void releaseResources() {
		startImage.recycle();
		endlessImage.recycle();
		helpImage.recycle();
		aboutImage.recycle();
		exitImage.recycle();
		soundOffImage.recycle();
		soundOnImage.recycle();
		levelBgNormalImage.recycle();
		levelBgSelectedImage.recycle();
		textNormalImage.recycle();
		textSelectedImage.recycle();

		startImage = null;
		endlessImage = null;
		helpImage = null;
		aboutImage = null;
		exitImage = null;
		soundOffImage = null;
		soundOnImage = null;
		levelBgNormalImage = null;
		levelBgSelectedImage = null;
		textNormalImage = null;
		textSelectedImage = null;

		mainMenuUi.dispose();
		mainMenuUi = null;
		stageUi.dispose();
		stageUi = null;
		SpriteCache.releaseUnused();
		SoundManager.stopMusic("Music/MainMenu.mp3");
	}

	@Override
	public void update() {
		GuideManager guide = GuideManager.getInstance();
		// During the guide's initial step only the guide advances, so the message timer and
		// elapsed counter stay frozen.
		if (guide.isInitialStep()) {
			guide.update();
		} else {
			if (messageTimer > 0) {
				messageTimer--;
			}

			elapsed++;
		}
	}

	@Override
	public void onPause() {
		// Help and about forward their pause and resume here, so this music control also covers
		// them.
		SoundManager.pauseMusic("Music/MainMenu.mp3");
	}

	@Override
	public void onResume() {
		SoundManager.playMusic("Music/MainMenu.mp3");
	}
}
