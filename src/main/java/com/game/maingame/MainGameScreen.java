/*
 * Runs the in-game screen, which has three states. In state 0 a charge value bounces between 0 and
 * 96, and a tap turns it into a launch power level. In state 1 the run is underway: the screen
 * draws the HUD and handles the pause menu, the two prop buttons, aiming and a one-time purchase
 * prompt. In state 2 it fades to white and then moves to StatisticsScreen. GameEngine holds the
 * world, GuideManager's tutorial takes touches before everything else, and PurchaseScreen takes
 * over drawing and updating while selectedProp is 0 or above. enter reads parts of mainUi and
 * pauseUi, so loadResources must have created those animators before enter runs.
 */
package com.game.maingame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.game.MainActivity;
import com.ly27.a11.boss.GameEngine;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.boss.PurchaseScreen;
import com.ly27.a11.boss.Rocket;
import com.ly27.a11.boss.Role;
import com.ly27.a11.boss.SaveUtil;
import com.ly27.a11.boss.GameTextUtil;
import com.ly27.a11.payment.ConfigStore;
import com.ly27.a11.payment.ResultListener;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GameConfig;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteCache;
import com.ly27.game.sprite.SpriteSheet;

import java.io.IOException;
import java.util.Vector;

public final class MainGameScreen extends GameScreen implements ResultListener {
	/**
	 * Set in enter; the static getters below dereference it, so they only work once enter has run.
	 */
	private static MainGameScreen instance; //实例对象
	private GameEngine engine;
	private SpriteAnimator mainUi, pauseUi, mapUi; //精灵
	private SpriteSheet deadAnim, propAnims[]; //死亡动画, 道具集合
	/**
	 * countdown is -1 while waiting for the launch tap, 0 when the launch should happen on the
	 * next update, and positive while a launch delay is counting down. endCountdown is the number
	 * of frames the game-over fade lasts.
	 */
	private int tickCount, countdown, endCountdown, pulseValue, pulseStep; //一般计数器, 倒数计时, 结束计时, 蓄力值, 蓄力步
	/**
	 * menuOpen draws the pause menu and sends touches only to its buttons; subScreenActive sends
	 * touches and the final draw to subScreen before anything else.
	 */
	private boolean menuOpen, subScreenActive;
	/**
	 * Copied from ConfigStore on every state-1 update; the purchase prompt in update fires only
	 * while it is 0, and onPurchaseResult sets it to 1 for id 5.
	 */
	private int adState = 0;
	/**
	 * Keeps the purchase prompt to at most one per screen instance, because it is set once and
	 * never cleared here.
	 */
	private boolean adShown = false;
	private GameScreen subScreen; //二级场景
	private Bitmap goYouBitmap, chargeBitmap, screenBitmap, mapBitmap1, mapBitmap2, heartEmptyBitmap, heartFullBitmap; //贴图
	private Bitmap numberBitmap1, numberBitmap2, numberBitmap5, rankBitmap, skillIcon0, skillIcon1, pauseButton, restartButton; //贴图
	private Bitmap mainMenuButton, proceedButton, soundButtons[]; //贴图组
	/**
	 * selectedProp is -1 when no prop is selected. pressedStates holds the vertical pixel offset
	 * of each pause-menu button (3 while held down, 0 otherwise). hudRects holds x, y, width and
	 * height rows taken from mainUi parts 0 to 9; buttonRects does the same from pauseUi parts 0
	 * to 4.
	 */
	private int selectedProp, pressedStates[], hudRects[][], buttonRects[][]; //选中道具, 按下偏移, 界面矩形
	/**
	 * Each element is an int[5] of {x, y, upward offset, alpha, value}, built by addEffect and
	 * aged in update state 1.
	 */
	private Vector effects;
	private Canvas canvas; //画布

	/**
	 * A charge value picks the first index whose threshold it is below. For example, pulse 60 is
	 * not below 26 or 50 but is below 70, so it gives level 2. Because pulse only takes multiples
	 * of 6 up to 96, level 5 (94 and above) is reached only at 96.
	 */
	private static final int levelThresholds[] = { 26, 50, 70, 84, 94, 100 };

	public static SpriteSheet getProp(int index) {
		return instance.propAnims[index];
	}

	public static MainGameScreen getInstance() {
		return instance;
	}

	public static SpriteSheet getDeadAnim() {
		return instance.deadAnim;
	}

	@Override
	public final void enter() {
		// Publishes this object before anything else, so the static getters work for code
		// triggered during the rest of setup.
		instance = this;
		SaveUtil.loadData("GameInfo", GameProgress.instance);
		super.enter();

		// Re-arms the charge phase, clears any prop selection and resets the general counter on
		// every entry.
		countdown = -1;
		selectedProp = -1;
		tickCount = 0;

		// HUD rectangles are read after super.enter, from the part layout of mainUi; row 1 (the
		// charge meter) also becomes the guide's hero target.
		hudRects = new int[10][];
		for (int i = 0; i < hudRects.length; i++) {
			hudRects[i] = mainUi.getPart(i, false);
		}
		GuideManager.getInstance().setHeroRect(hudRects[1]);

		pressedStates = new int[5];
		buttonRects = new int[5][];
		for (int i = 0; i < buttonRects.length; i++) {
			buttonRects[i] = pauseUi.getPart(i, false);
		}
		
		pulseStep = 6;
		mainUi.playLoop(1, -1);
		
		// The offscreen bitmap takes the size (width and height) of part 1 laid out at 240, 400,
		// and the field canvas draws into it.
		int boundsRect[] = mainUi.findPart(1, 240, 400);
		screenBitmap = Bitmap.createBitmap(boundsRect[2], boundsRect[3], Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screenBitmap);

		effects = new Vector();

		// Starts the animation for state 0; the loop 1 set a few lines above is replaced here.
		setState(0);
		
		engine = GameEngine.getInstance();
        engine.start();

		// The guide begins at stage 1 before any touch arrives, so onTouch in state 0 can defer to
		// it right away.
		GuideManager guide = GuideManager.getInstance();
		guide.stage = 1;
		guide.startStage(-1);
		guide.setTimeout(500);
	}

	//设置场景状态
	@Override
	public final void setState(int newState) {
		// Each state first sets its side effects, then super.setState records the new value in
		// state.
		switch (newState) {
			case 0: {
				mainUi.playLoop(0, -1);
				break;
			}
			case 1: {
				mainUi.playLoop(1, -1);
				break;
			}
			case 2: {
				SoundManager.playSound("Sound/GameOver.mp3");
				SaveUtil.saveData("GameInfo", GameProgress.instance);
				// Two frame-rates' worth of frames; draw divides this by 40 to get the fade alpha,
				// so the fade starts fully transparent only when the frame rate is 20.
				endCountdown = GameView.getFrameRate() << 1;

				break;
			}
		}

		super.setState(newState);
	}

	public final void addEffect(int costValue, int x, int y) {
		// The effect starts at offset 0 and alpha 255. update moves it up 3 pixels and lowers
		// alpha by 17 on each update, so it lasts 16 updates (255 - 17 * 16 = -17 < 0).
		int effect[] = { x, y, 0, (1 << 8) - 1, costValue };

		effects.add(effect);
	}

//按键回调
	@Override
	public final void onKey(KeyEvent keyEvent) {
		switch (state) {
			case 1: {
				int keyCode = keyEvent.getKeyCode();
				int keyAction = keyEvent.getAction();

				// Back opens the pause menu only in state 1, on key release, and only when the
				// engine is not already paused, so a second press does not reopen a menu that is
				// already showing.
				if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == keyAction && !GameEngine.getInstance().isPaused()) {
					menuOpen = true;
					GameEngine.getInstance().setPaused(true);
				}
			}
		}
	}

//触屏回调
	@Override
	public final void onTouch(MotionEvent event) {
//子菜单点击事件
		if (subScreenActive) {
			subScreen.onTouch(event);
			return;
		}
		
		if (menuOpen) {
			int eventAction = event.getAction();
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			// Clears the pressed offsets of the four visible buttons; the loop below sets at most
			// one back to 3, so only the touched button is drawn lowered.
			for (int i = 0; i < pressedStates.length - 1; i++) {
				pressedStates[i] = 0;
			}

			for (int i = 0; i < pressedStates.length - 1; i++) {
				int rect[] = buttonRects[i];
				if (Collision.isPointInRect(touchX, touchY, rect[0], rect[1], rect[2], rect[3])) {
					// Actions fire on release only; down and move events over a button just lower
					// it.
					if (MotionEvent.ACTION_UP == eventAction) { //如果有点击事件
						SoundManager.playSound("Sound/Btn.mp3");
						GameView.requestRedraw();

						switch (i) {
							case 0: { // 重置游戏
								// Restart clears the engine and the statistics prop list, then
								// returns to the charge state. countdown is already -1 after a
								// launch, so charging resumes at once.
								engine.clearAll();
                                StatisticsScreen.propIndices.clear();
                                setState(0);
								menuOpen = false;
								break;
							}
							case 1: { // 返回主菜单
								// Tells the framework to release this screen's resources when it
								// leaves, before switching to the main menu.
								releaseOnLeave = true;
								GameView.setScene(new MainMenuScreen());
								break;
							}
							case 2: { // 声音开关
								SoundManager.setAudioEnabled(!GameConfig.soundEnabled);
								break;
							}
							case 3: { // 继续游戏
								GameEngine.getInstance().setPaused(false);
								menuOpen = false;
								break;
							}
						}
					} else {
						pressedStates[i] = 3;
					}
					// Stops at the first button that contains the touch, so overlapping rectangles
					// resolve in index order.
					break;
				}
			}

			return;
		}

		// Touches reach this switch only when neither the sub-screen nor the pause menu is
		// showing.
		switch (state) {
			case 0: {
				int eventAction = event.getAction();
				
			    GuideManager guide = GuideManager.getInstance();
			    
			    if (event.getAction() == MotionEvent.ACTION_UP) {
                    int guideTouchX = (int) event.getX();
                    int guideTouchY = (int) event.getY();
                    // A release on the guide's target is handed to the guide (if it is playing)
                    // and ends handling. A release anywhere else only records its position and
                    // then falls through.
                    if (guide.isTouchOnTarget(guideTouchX, guideTouchY)) {
                        if(guide.isPlaying()) {
                            GuideManager.onTouchEvent(event);
                        }
                        break;
                    } else {
                        guide.setTouchPosition(guideTouchX, guideTouchY);
                    }
			    }

                // While the guide is playing, it receives every touch and the charge tap is
                // ignored.
                if (guide.isPlaying()) {
                    GuideManager.onTouchEvent(event);
                    break;
                }

                // Only the first release counts; a tap during the launch delay changes nothing.
                if (MotionEvent.ACTION_UP == eventAction && countdown < 0) {
                    for (int i = 0; i < levelThresholds.length; i++) {
                        if (pulseValue < levelThresholds[i]) { //蓄力等级跳转计算
                            Role player = GameEngine.getPlayer();
                            player.multiplyPower(i);
                            countdown = 0;
                            // Only the top level (index 5) sets a delay of frame-rate frames
                            // before the launch; lower levels launch on the next update.
                            if (i > levelThresholds.length - 2) {
                                countdown = GameView.getFrameRate();
                            }
                            break;
                        }
                    }
                }

				break;
			}

			case 1: {
				int eventAction = event.getAction();
				int touchX = (int) event.getX();
				int touchY = (int) event.getY();
				Role player;
				
				GuideManager guide = GuideManager.getInstance();
				// In the running state the guide sees every event first, but the checks below
				// still run unless shouldShowGuide is true.
				GuideManager.onTouchEvent(event);
				
				if (MotionEvent.ACTION_UP == eventAction) {
				    GuideManager.getInstance().setTouchPosition(touchX, touchY);
				}
				
			    if (!guide.shouldShowGuide()) {
			        if (MotionEvent.ACTION_UP == eventAction) {
			            int rect[] = hudRects[0];
			            // The pause button works only when the guide is off and no prop is
			            // selected; otherwise a release with a prop selected is passed to the
			            // purchase screen.
			            if (Collision.isPointInRect(touchX, touchY, rect[0], rect[1], rect[2], rect[3]) && (guide.isGuideEnabled() == false && (selectedProp < 0))) {
			                SoundManager.playSound("Sound/Btn.mp3");

			                menuOpen = true;
			                GameEngine.getInstance().setPaused(true);
			            } else if (selectedProp >= 0) {
			                PurchaseScreen purchaseScreen = PurchaseScreen.getInstance();
			                purchaseScreen.setTouchPosition(touchX, touchY);
			            } else {
			                // HUD rows 7 and 8 are the two prop buttons and map to buttonIndex 0
			                // and 1. Both are ignored in boss mode and while the guide is enabled.
			                for (int i = 7; i < 9; i++) {
			                    int buttonIndex = i - 7;
			                    int propRect[] = hudRects[i];
			                    if (Collision.isPointInRect(touchX, touchY, propRect[0], propRect[1], propRect[2], propRect[3]) && (!GameEngine.isBossMode() && !GuideManager.getInstance().isGuideEnabled())) {
			                        switch (buttonIndex) {
			                            case 0: {
			                                // With no enemies, prop 0 has no use, so the tap is
			                                // consumed without aiming.
			                                if (GameEngine.getEnemies().size() == 0) return;
			                                break;
			                            }
			                            case 1: {
			                                Rocket controller = GameEngine.getRocket();
			                                // Prop 1 is refused while the rocket is in stage 1, 2
			                                // or 3, and the tap is consumed.
			                                if (controller.getStage() == 1 || controller.getStage() == 2 || controller.getStage() == 3) return;
			                                break;
			                            }
			                        }

                                    SoundManager.playSound("Sound/Btn.mp3"); //按钮音
			                        PurchaseScreen purchaseScreen = PurchaseScreen.getInstance(); //获取购买界面
			                        purchaseScreen.setTouchPosition(touchX, touchY);

			                        // Opens the purchase screen in state 1 if it is not already
			                        // showing (state -1).
			                        if (purchaseScreen.state == -1) {
			                            purchaseScreen.setState(1);
			                        }

			                        player = GameEngine.getPlayer();
			                        // A prop is selected only when the player's action is not 0.
			                        // Prop 0 also pauses the engine, while prop 1 leaves it
			                        // running and marks the purchase screen as paying.
			                        if (player.getAction() != 0) {
			                            switch (buttonIndex) {
			                                case 0: {
			                                    GameEngine.getInstance().setPaused(true);
			                                    selectedProp = buttonIndex;
			                                    break;
			                                }
			                                case 1: {
			                                    selectedProp = buttonIndex;
			                                    PurchaseScreen.getInstance().isPaying = true;
			                                    return;
			                                }
			                                case 2: {
			                                    selectedProp = buttonIndex;
			                                    break;
			                                }
			                            }
			                        }
			                        // A tap on a prop button never also aims the player.
			                        return;
			                    }
			                }

			                // Reached only when the tap hit no prop button; it aims the player at
			                // the tap unless the guide blocks input.
			                if (guide.isBlocked() == false) {
			                    player = GameEngine.getPlayer();
			                    player.aimAt(touchX, touchY);
			                }
			            }
			        }
			    }

				break;
			}

            case 2: {
                GuideManager.onTouchEvent(event);
                break;
            }
		}
	}

//画界面
	@Override
	public final void draw(GraphicsContext gc) {
		// The world is drawn first, and all HUD layers below are painted over it in order.
		engine.render(gc);

		if (!GameEngine.isBossMode()) {
			mainUi.draw(gc, 240, 400);
		}

		Role player = GameEngine.getPlayer();
		int distance = (int) player.getDistance();

		if (state == 0) {
			int rect[] = hudRects[1];
			// The charge cursor moves up as pulseValue rises. For example, with a meter height of
			// 200 and pulse 50, it sits 200 * 50 / 100 = 100 px below the top.
			gc.drawBitmap(chargeBitmap, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] * (100 - pulseValue) / 100), 65552);
			// The go sign shows only during the level-5 launch delay, when countdown is positive.
			if (countdown > 0) {
				gc.drawBitmap(goYouBitmap, rect[0] + rect[2], rect[1], 1048577);
			}
		} else {

			int rect[] = hudRects[0];
			// The clip set here stays active until the rank bar sets its own clip just below.
			gc.setClip(rect[0], rect[1], rect[2], rect[3]);
			gc.drawBitmap(pauseButton, rect[0], rect[1], 4097);
		}

		int rect[] = hudRects[2];
		gc.setClip(rect[0], rect[1], rect[2], rect[3]);
		// The rank bitmap slides left by width times speed gain, and the clip keeps it inside its
		// slot. For example, width 100 and gain 0.3 shift it 30 px.
		gc.drawBitmap(rankBitmap, (int) (rect[0] - (rect[2] * player.getSpeedGain())), rect[1], 4097);

		rect = hudRects[3];
		// The clip is reset to the full screen so the heart strips are not cut by the rank clip.
		DrawUtil.clipToScreen(gc);
		// The empty hearts are tiled to max-health slots, then the full hearts are tiled over them
		// to current health. For example, slot width 20, max 5 and health 3 give a 100 px empty
		// strip with 60 px filled.
		DrawUtil.tileBitmap(gc, heartEmptyBitmap, rect[0], rect[1], rect[2] * player.getMaxHealth(), rect[3]);
		DrawUtil.tileBitmap(gc, heartFullBitmap, rect[0], rect[1], rect[2] * player.getHealth(), rect[3]);

		rect = hudRects[4];
		GameTextUtil.drawNumber(gc, numberBitmap2, false, (int) player.getSpeed(), 11, rect[0], rect[1], 4097);

		rect = hudRects[5];
		if (!GameEngine.isBossMode()) {
			GameTextUtil.drawNumber(gc, numberBitmap1, false, distance, 10, rect[0] + rect[2], rect[1], 4352);
		}

		rect = hudRects[6];
		if (!GameEngine.isBossMode()) {
			GameTextUtil.drawNumber(gc, numberBitmap1, false, GameEngine.getStageController().getStageIndex(), 10, rect[0] + rect[2], rect[1], 4352);
		}

		rect = hudRects[7];
		if (!GameEngine.isBossMode() && !GuideManager.getInstance().isGuideEnabled()) {
			gc.drawBitmap(skillIcon0, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1), 65552);
		}

		rect = hudRects[8];
		if (!GameEngine.isBossMode() && !GuideManager.getInstance().isGuideEnabled()) {
			gc.drawBitmap(skillIcon1, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1), 65552);
		}

		// Each effect's alpha is applied to the shared paint before its numbers are drawn at y
		// plus the effect's offset, which update makes increasingly negative.
		for (int i = 0, len = effects.size(); i < len; i++) {
			int effectData[] = (int[]) effects.get(i);
			gc.getPaint().setAlpha(effectData[3]);
			
			GameTextUtil.drawNumber(gc, numberBitmap5, true, 11, 11, effectData[0], effectData[1] + effectData[2], 1048832); //(价格显示)
			GameTextUtil.drawNumber(gc, numberBitmap5, false, effectData[4], 11, effectData[0], effectData[1] + effectData[2], 1048577); //(减价格显示)
		}

		// Restores full opacity so that later layers are not drawn with the last effect's alpha.
		gc.getPaint().setAlpha((1 << 8) - 1);

		if (selectedProp >= 0) {
			PurchaseScreen purchaseScreen = PurchaseScreen.getInstance();
			purchaseScreen.draw(gc);
		}

		if (2 == state) {
			// Builds a white fill whose alpha is 255 - 255 * endCountdown / 40; the shift applies
			// to the whole difference. For example, endCountdown 20 gives alpha 128, and 0 gives
			// fully opaque white.
			DrawUtil.clearScreen(gc, ((1 << 8) - 1 - ((1 << 8) - 1) * endCountdown / 40 << 24) | 0xFFFFFF);
			gc.setAlpha((1 << 8) - 1);

			GuideManager guide = GuideManager.getInstance();
			guide.draw(gc);

			// During game over only the fade and the guide are drawn; the pause menu and
			// sub-screen are skipped.
			return;
		}

		GuideManager guide = GuideManager.getInstance();
		guide.draw(gc);

		if (menuOpen) {
			pauseUi.draw(gc, 240, 400);

			// Each button is drawn pressedStates pixels lower, so a held button appears to sink by
			// 3 px.
			rect = buttonRects[0];
			gc.drawBitmap(restartButton, rect[0], rect[1] + pressedStates[0], 4097);

			rect = buttonRects[1];
			gc.drawBitmap(mainMenuButton, rect[0], rect[1] + pressedStates[1], 4097);

			rect = buttonRects[2];
			// The sound button shows image 1 when sound is on and image 0 when it is off.
			gc.drawBitmap(soundButtons[GameConfig.soundEnabled ? 1 : 0], rect[0], rect[1] + pressedStates[2], 4097);

			rect = buttonRects[3];
			gc.drawBitmap(proceedButton, rect[0], rect[1] + pressedStates[3], 4097);
		}

		// The sub-screen is drawn last so that it covers the HUD and the pause menu.
		if (subScreenActive) { //子场景
			subScreen.draw(gc);
		}
	}

	@Override
	public final void onPurchaseResult(boolean result, int id) {
		System.out.println("MainGame payResult result = " + result + " index = " + id);
		// On success, id 5 stores 1 through ConfigStore, which stops the one-time prompt in
		// update; progress is saved for any successful id. On failure the player is sent back to
		// the main menu.
		if (result) {
			SoundManager.playSound("Sound/BuyProps.mp3");

			switch(id) {
				case 5: {
					System.out.println("结果5");
					adState = 1;
					ConfigStore configStore = new ConfigStore(MainActivity.getAppContext());
					configStore.setTimeOpen(adState);
					break;
				}
			}

			SaveUtil.saveData("GameInfo", GameProgress.instance);
		} else {
			releaseOnLeave = true;
			GameView.setScene(new MainMenuScreen());
		}
		// Runs for both outcomes, so touches and drawing return to this screen.
		subScreenActive = false;
	}

	@Override
	public final void exit() {
		super.exit();
		
		// Drops the arrays built in enter and empties the effects list; enter rebuilds all of
		// them, so the screen can be entered again.
		pressedStates = null;
		for (int i = 0; i < hudRects.length; i++) {
		    hudRects[i] = null;
		}
		hudRects = null;
		
		for (int i = 0; i < buttonRects.length; i++) {
		    buttonRects[i] = null;
		}
		buttonRects = null;
		
		effects.clear();
		effects = null;
		
		// Resets the shared engine after this screen's state is cleared, ready for the next entry.
		engine.reset();
	}

	@Override
	public final void loadResources() {
		// An IOException here is only printed; the bitmaps after the failing load in this block
		// are not loaded.
		try {
			goYouBitmap = DrawUtil.loadAsset("MainGame/UI/GoYou.png");
			chargeBitmap = DrawUtil.loadAsset("MainGame/UI/Charge.png");
			mapBitmap1 = DrawUtil.loadAsset("MainGame/UI/Map1.png");
			mapBitmap2 = DrawUtil.loadAsset("MainGame/UI/Map2.png");
			heartEmptyBitmap = DrawUtil.loadAsset("MainGame/UI/Heart0.png");
			heartFullBitmap = DrawUtil.loadAsset("MainGame/UI/Heart1.png");
			numberBitmap1 = DrawUtil.loadAsset("Public/Num1.png");
			numberBitmap2 = DrawUtil.loadAsset("Public/Num2.png");
			numberBitmap5 = DrawUtil.loadAsset("Public/Num5.png");
			rankBitmap = DrawUtil.loadAsset("MainGame/UI/Rank.png");
			skillIcon0 = DrawUtil.loadAsset("MainGame/Skill/IconSkill0.png");
			skillIcon1 = DrawUtil.loadAsset("MainGame/Skill/IconSkill1.png");
			pauseButton = DrawUtil.loadAsset("Public/BtnPause1.png");
			restartButton = DrawUtil.loadAsset("Public/BtnReStart1.png");
			mainMenuButton = DrawUtil.loadAsset("Public/BtnMainMenu1.png");
			proceedButton = DrawUtil.loadAsset("Public/BtnProceed1.png");

			soundButtons = new Bitmap[2];
			for (int i = 0; i < soundButtons.length; i++) {
				soundButtons[i] = DrawUtil.loadAsset("Public/BtnSound" + i + ".png");
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		
		// Each animator combines an .anu sheet with its .txt description and is placed at 240,
		// 400, the same point that draw uses.
		mainUi = new SpriteAnimator(new SpriteSheet("MainGame/UI/MainGameUI" + ".anu", GameTextUtil.readLines("MainGame/UI/MainGameUI" + ".txt"), false), 240, 400);
		mainUi.playLoop(0, -1);

		pauseUi = new SpriteAnimator(new SpriteSheet("MainGame/Pause/PauseUI" + ".anu", GameTextUtil.readLines("MainGame/Pause/PauseUI" + ".txt"), false), 240, 400);
		
		mapUi = new SpriteAnimator(new SpriteSheet("MainGame/UI/Map" + ".anu", GameTextUtil.readLines("MainGame/UI/Map" + ".txt"), false), 240, 400);
		mapUi.playLoop(0, -1);
		
		deadAnim = new SpriteSheet("MainGame/Enemy/Dead" + ".anu", GameTextUtil.readLines("MainGame/Enemy/Dead" + ".txt"), true);

		// Props 0, 3 and 6 choose a sheet variant from saved progress values 18, 21 and 24; the
		// other props always use a single sheet.
		int props[] = GameProgress.getValues();
		propAnims = new SpriteSheet[7];
		String propsId = "MainGame/Props/Props0_" + props[18];
		propAnims[0] = new SpriteSheet(propsId + ".anu", GameTextUtil.readLines(propsId + ".txt"), false);
		propsId = "MainGame/Props/Props1";
		propAnims[1] = new SpriteSheet(propsId + ".anu", GameTextUtil.readLines(propsId + ".txt"), false);
        propsId = "MainGame/Props/Props2";
		propAnims[2] = new SpriteSheet(propsId + ".anu", GameTextUtil.readLines(propsId + ".txt"), false);
		propsId = "MainGame/Props/Props3_" + props[21];
		propAnims[3] = new SpriteSheet(propsId + ".anu", GameTextUtil.readLines(propsId + ".txt"), false);
		propsId = "MainGame/Props/Props4";
		propAnims[4] = new SpriteSheet(propsId + ".anu", GameTextUtil.readLines(propsId + ".txt"), false);
        propsId = "MainGame/Props/Props5";
		propAnims[5] = new SpriteSheet(propsId + ".anu", GameTextUtil.readLines(propsId + ".txt"), false);
        propsId = "MainGame/Props/Props6_" + props[24];
		propAnims[6] = new SpriteSheet(propsId + ".anu", GameTextUtil.readLines(propsId + ".txt"), false);

		// Gameplay music starts as soon as resources load, and the effect sounds are preloaded so
		// that later playSound calls can find them.
		SoundManager.playMusic("Music/MainGame.mp3");
		
		SoundManager.loadSound("Music/BossBack.mp3");
		SoundManager.loadSound("Sound/RocketFire.mp3");
		SoundManager.loadSound("Sound/RocketFly.mp3");
		SoundManager.loadSound("Sound/RoleInjured.mp3");
		SoundManager.loadSound("Sound/RoleHeart.mp3");
		SoundManager.loadSound("Sound/RoleDead.mp3");
		SoundManager.loadSound("Sound/RoleAttack.mp3");
		SoundManager.loadSound("Sound/RoleLanding.mp3");
		SoundManager.loadSound("Sound/EmergeProps.mp3");
		SoundManager.loadSound("Sound/PropsHp.mp3");
		SoundManager.loadSound("Sound/PropsMoney.mp3");
		SoundManager.loadSound("Sound/PropsBomb.mp3");
		SoundManager.loadSound("Sound/PropsLuck.mp3");
		SoundManager.loadSound("Sound/PropsHorn.mp3");
		SoundManager.loadSound("Sound/PropsVials.mp3");
		SoundManager.loadSound("Sound/Enemy3Fire.mp3");
		SoundManager.loadSound("Sound/Enemy4Fire.mp3");
		SoundManager.loadSound("Sound/Enemy5Fire.mp3");
		SoundManager.loadSound("Sound/Enemy6Fire.mp3");
		SoundManager.loadSound("Sound/Enemy7Fire.mp3");
		SoundManager.loadSound("Sound/GameOver.mp3");
		SoundManager.loadSound("Sound/OpenDoor.mp3");
		SoundManager.loadSound("Sound/CloseDoor.mp3");
		SoundManager.loadSound("Sound/OpenStoneLoong.mp3");
		SoundManager.loadSound("Sound/ShootBoom.mp3");
	}

	public final void setSelectedProp(int prop) {
		selectedProp = prop;
	}

	@Override
	public final void releaseResources() {
		// Every bitmap is recycled and then set to null, so this must run only once per load and
		// only after drawing has stopped.
		goYouBitmap.recycle();
		chargeBitmap.recycle();
		screenBitmap.recycle();
		mapBitmap1.recycle();
		mapBitmap2.recycle();
		heartEmptyBitmap.recycle();
		heartFullBitmap.recycle();
		numberBitmap1.recycle();
		numberBitmap2.recycle();
		numberBitmap5.recycle();
		rankBitmap.recycle();
		skillIcon0.recycle();
		skillIcon1.recycle();
		pauseButton.recycle();
		restartButton.recycle();
		mainMenuButton.recycle();
		proceedButton.recycle();
		for (int i = 0; i < soundButtons.length; i++) {
			soundButtons[i].recycle();
			soundButtons[i] = null;
		}

		canvas = null;
		goYouBitmap = null;
		chargeBitmap = null;
		screenBitmap = null;
		mapBitmap1 = null;
		mapBitmap2 = null;
		heartEmptyBitmap = null;
		heartFullBitmap = null;
		numberBitmap1 = null;
		numberBitmap2 = null;
	    numberBitmap5 = null;
	    rankBitmap = null;
	    skillIcon0 = null;
	    skillIcon1 = null;
		pauseButton = null;
		restartButton = null;
		mainMenuButton = null;
		proceedButton = null;
		soundButtons = null;

		mainUi.dispose();
		mainUi = null;
		pauseUi.dispose();
		pauseUi = null;
		mapUi.dispose();
		mapUi = null;
		deadAnim.release();
		deadAnim = null;

		for (int i = 0; i < propAnims.length; i++) {
		    propAnims[i].release();
		    propAnims[i] = null;
		}
		propAnims = null;
		
		// Called after every sheet in this screen has been released.
		SpriteCache.releaseUnused();
		
		SoundManager.stopMusic("Music/MainGame.mp3");
		
		SoundManager.stopSound("Sound/RocketFire.mp3");
		SoundManager.stopSound("Sound/RocketFly.mp3");
		SoundManager.stopSound("Sound/RoleInjured.mp3");
		SoundManager.stopSound("Sound/RoleHeart.mp3");
		SoundManager.stopSound("Sound/RoleDead.mp3");
		SoundManager.stopSound("Sound/RoleAttack.mp3");
		SoundManager.stopSound("Sound/RoleLanding.mp3");
		SoundManager.stopSound("Sound/EmergeProps.mp3");
		SoundManager.stopSound("Sound/PropsHp.mp3");
		SoundManager.stopSound("Sound/PropsMoney.mp3");
		SoundManager.stopSound("Sound/PropsBomb.mp3");
		SoundManager.stopSound("Sound/PropsLuck.mp3");
		SoundManager.stopSound("Sound/PropsHorn.mp3");
		SoundManager.stopSound("Sound/PropsVials.mp3");
		SoundManager.stopSound("Sound/Enemy3Fire.mp3");
		SoundManager.stopSound("Sound/Enemy4Fire.mp3");
		SoundManager.stopSound("Sound/Enemy5Fire.mp3");
		SoundManager.stopSound("Sound/Enemy6Fire.mp3");
		SoundManager.stopSound("Sound/Enemy7Fire.mp3");
		SoundManager.stopSound("Sound/GameOver.mp3");
		SoundManager.stopSound("Sound/OpenDoor.mp3");
		SoundManager.stopSound("Sound/CloseDoor.mp3");
		SoundManager.stopSound("Sound/OpenStoneLoong.mp3");
		SoundManager.stopSound("Sound/ShootBoom.mp3");
		
	    // The boss track is stopped with stopSound because it was registered through loadSound in
	    // loadResources.
	    SoundManager.stopSound("Music/BossBack.mp3");
	}

	@Override
	public final void update() {
		switch (state) {
			case 0: {
				// While waiting for the tap, pulse bounces by 6 per update. Starting from 0 it
				// climbs to 96; the next step to 102 flips the direction and gives 96 again, and
				// it falls to 0, where -6 flips it back. It therefore always stays within 0 to 96.
				if (countdown < 0) {
					pulseValue += pulseStep;

					if (pulseValue > 99) {
						pulseStep = -6;
						pulseValue += pulseStep;
					} else {
						if (pulseValue < 0) {
							pulseStep = 6;
							pulseValue += pulseStep;
						}
					}

					return;
				}

				// At zero the rocket launches and the stage runs. countdown-- then leaves it at
				// -1, which is what the restart paths rely on to re-enable charging.
				if (countdown == 0) {
					GameEngine.getRocket().setStage(2);
					GameEngine.getStageController().setRunning(true);
					
					SoundManager.playSound("Sound/RocketFire.mp3");
					
					setState(1);
					GuideManager.getInstance().setTimeout(2000);
				}
				
				countdown--;
				break;
			}
			
			case 1: {
				// The list is walked backwards so that removeElementAt does not skip the element
				// that moves into the freed index.
				for (int i = effects.size() - 1; i >= 0; i--) {
					int effectData[] = (int[]) effects.get(i);
					effectData[2] -= 3;
					effectData[3] -= 17;
					if (effectData[3] < 0) {
						effects.removeElementAt(i);
					}
				}
				
				mapUi.advance();
				
				if (selectedProp >= 0) {
					PurchaseScreen purchaseScreen = PurchaseScreen.getInstance();
					purchaseScreen.update();
				}
				
                // The prompt pauses the game and opens the menu, then sends message 2 with pay
                // index 5 to the activity, which later reports back through onPurchaseResult. It
                // fires at most once, after stage 2 has been passed, when nothing is loading and
                // no sub-screen is open.
                ConfigStore configStore = new ConfigStore(MainActivity.getAppContext());
                adState = configStore.getTimeOpen();
                if (!adShown && adState == 0 && !GameEngine.getStageController().isLoading() && !GameEngine.getStageController().isThreadRunning() && GameEngine.getStageController().getStageIndex() > 2 && !subScreenActive) {
                    menuOpen = true;
                    adShown = true;
                    GameEngine.getInstance().setPaused(true);
                    
                    System.out.println("计费111111111a"+GameEngine.getStageController().getStageIndex());
                    MainActivity.payHelper = this;
                    MainActivity.payIndex = 5;
                    
                    Message message = new Message(); //计费点触发标志
                    message.what = 2;
                    MainActivity.postMessage(message);
                }

				break;
			}
		
        	case 2: {
        		// After the fade frames run out, any active guide is updated until it ends; only
        		// then does the screen switch to statistics.
        		if (endCountdown > 0) {
        			endCountdown--;
        		} else {
        			GuideManager guide = GuideManager.getInstance();
        			
        			if (guide.isActive()) {
        				guide.update();
        			} else {
        				releaseOnLeave = true;
            			GameView.setScene(new StatisticsScreen());
        			}
        		}
        		
        		break;
        	}
		}
	}

	@Override
	public final void onPause() {
		// Pauses whichever track is current, chosen by boss mode; onResume resumes the same
		// choice.
		if(GameEngine.isBossMode()) {
		    SoundManager.pauseMusic("Music/BossBack.mp3");
		} else {
		    SoundManager.pauseMusic("Music/MainGame.mp3");
		}
		
		switch (state) {
			case 1: {
				// Opens the pause menu when the app loses focus during a run. onResume does not
				// unpause the engine, so the player has to press continue.
				if (!subScreenActive && !GameEngine.getInstance().isPaused()) {
					menuOpen = true;
					GameEngine.getInstance().setPaused(true);
				}
			}
		}
	}

	@Override
	public final void onResume() {
		if(GameEngine.isBossMode()) {
		    SoundManager.playMusic("Music/BossBack.mp3");
        } else {
            SoundManager.playMusic("Music/MainGame.mp3");
        }
	}

	/**
	 * Returns HUD row 9, which is read from part 9 of mainUi in enter.
	 */
	public final int[] getHudRect() {
		return hudRects[9];
	}

	public final void closeSubScreen() {
		subScreenActive = false;
	}

	/**
	 * Does the same as the pause menu's restart, except that StatisticsScreen.propIndices is not
	 * cleared and no sound is played.
	 */
	public final void restartRun() {
		engine.clearAll();

		setState(0);
		menuOpen = false;
	}

	public final int getSelectedProp() {
		return selectedProp;
	}
}
