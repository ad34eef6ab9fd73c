/*
 * Shows an end-of-round statistics screen. It counts four numbers up toward the static
 * targetValues, then reveals prop icons listed in the static propIndices, and offers a shop button
 * and a proceed button. loadResources builds the layout, and enter reads its nine part rectangles,
 * so loadResources must run before enter. update animates the numbers, then advances elapsed,
 * which draw uses to reveal icons one by one. Touches stay ignored until the counting ends. exit
 * clears propIndices.
 */
package com.game.maingame;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GameTextUtil;
import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.boss.SaveUtil;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteCache;
import com.ly27.game.sprite.SpriteSheet;

import java.io.IOException;
import java.util.Vector;

public final class StatisticsScreen extends GameScreen {
	private Bitmap            shopBitmap;
	private Bitmap            proceedBitmap;
	private Bitmap            digit0Bitmap;
	private Bitmap            digit3Bitmap;
	private Bitmap            digit4Bitmap;
	private Bitmap[]          propBitmaps;
	private SpriteAnimator    layout;
	private GameScreen        overlay;
	private boolean           overlayActive;
	/**
	 * Final values the display counts toward. enter and update read them, so they must hold this
	 * round's numbers before enter runs.
	 */
	public static final int[] targetValues   = new int[5];
	private int               textY;
	private int[]             xPositions;
	/**
	 * Holds Integer indices into propBitmaps, which has three entries, so each must be 0 to 2.
	 * Only the first ten are shown.
	 */
	public static final Vector propIndices = new Vector();
	/**
	 * Slots 0 to 3 count toward targetValues 0 to 3. Slot 4 holds a fixed offset, so slot 4 plus
	 * slot 2 is the total shown at part 6.
	 */
	private int[]              animProgress;
	private int                animStep;
	private int[][]            buttonRects;
	private int[]              pressedStates;

	@Override
	public final void enter() {
		super.enter();
		// The step is one twentieth of the first target, and update adds one to it before each
		// use. With a target of 100 it starts at 5, so the first frames add 6, 7, 8 and so on.
		this.animStep = targetValues[0] / 20;
		this.animProgress = new int[5];
		// Example: targets 4 and 2 of 500 and 120 give an offset of 380. The shown total then
		// climbs from 380 to 500 as slot 2 counts to 120, which is also when touches start to
		// count.
		this.animProgress[4] = targetValues[4] - targetValues[2];
		this.buttonRects = new int[9][];
		for (int i = 0; i < 9; i++) {
			// Each part is {x, y, width, height}. Parts 0, 1, 4, 5 and 6 anchor numbers, part 3
			// the icon row, part 7 the shop button and part 8 the proceed button.
			this.buttonRects[i] = this.layout.getPart(i, false);
		}
		int num = propIndices.size();
		if (num > 10) {
			num = 10;
		}
		int[] array = this.buttonRects[3];
		// Icon slots run leftward from the right edge of part 3. A part of {100, 50, 240, 30}
		// gives a step of 20, x positions 340, 320, 300 and so on, and textY of 80.
		int step = array[2] / 12;
		int x = array[0] + array[2];
		int y = array[1];
		this.textY = y + array[3];
		this.xPositions = new int[num];
		for (int i = 0; i < num; i++) {
			this.xPositions[i] = x;
			x -= step;
		}
		this.pressedStates = new int[9];
		// Each entry to this screen adds one to the first progress value and saves the whole
		// progress object under the GameInfo key.
		GameProgress.getValues()[0]++;
		SaveUtil.saveData("GameInfo", GameProgress.instance);
	}

	@Override
	public final void onKey(final KeyEvent keyEvent) {
	}

	@Override
	public final void onTouch(final MotionEvent motionEvent) {
		// Input is ignored until the totals have finished counting up
		if (this.animProgress[4] + this.animProgress[2] < StatisticsScreen.targetValues[4]) {
			return;
		}
		if (!this.overlayActive) {
			final int action = motionEvent.getAction();
			final int x = (int) motionEvent.getX();
			final int y = (int) motionEvent.getY();
			// Highlights are cleared on every touch and set again only for the button under the
			// finger.
			for (int i = 0; i < 9; ++i) {
				this.pressedStates[i] = 0;
			}
			int[] array = this.buttonRects[7];
			if (Collision.isPointInRect(x, y, array[0], array[1], array[2], array[3])) {
				// Action 1 is MotionEvent.ACTION_UP, so a release over the button switches scene.
				// A press or move there only marks the button with state 3.
				if (1 == action) {
					final GuideManager guideManager = GuideManager.getInstance();
					if (guideManager.isTutorialEnabled()) {
						guideManager.startStage(11);
					}
					SoundManager.playSound("Sound/Btn.mp3");
					GameView.requestRedraw();
					this.releaseOnLeave = true;
					GameView.setScene(new ShopScreen());
				} else {
					this.pressedStates[7] = 3;
				}
				return;
			}
			array = this.buttonRects[8];
			if (Collision.isPointInRect(x, y, array[0], array[1], array[2], array[3])) {
				if (1 == action) {
					SoundManager.playSound("Sound/Btn.mp3");
					GameView.requestRedraw();
					this.releaseOnLeave = true;
					GameView.setScene(new MainGameScreen());
				} else {
					this.pressedStates[8] = 3;
				}
				return;
			}
		} else {
			overlay.onTouch(motionEvent);
		}
	}

	@Override
	public final void draw(final GraphicsContext graphicsContext) {
		DrawUtil.clipToScreen(graphicsContext);
		this.layout.draw(graphicsContext, 240, 400);
		int[] array = this.buttonRects[0];
		// Each count is drawn at its part's bottom-right corner, x plus width and y plus height.
		// The total at part 6 is drawn at the bottom-left corner instead.
		GameTextUtil.drawNumber(graphicsContext, this.digit0Bitmap, false, this.animProgress[0], 10, array[0] + array[2], array[1] + array[3], 1048832);
		array = this.buttonRects[1];
		GameTextUtil.drawNumber(graphicsContext, this.digit3Bitmap, false, this.animProgress[1], 10, array[0] + array[2], array[1] + array[3], 1048832);
		array = this.buttonRects[4];
		GameTextUtil.drawNumber(graphicsContext, this.digit0Bitmap, false, this.animProgress[2], 10, array[0] + array[2], array[1] + array[3], 1048832);
		array = this.buttonRects[5];
		GameTextUtil.drawNumber(graphicsContext, this.digit3Bitmap, false, this.animProgress[3], 10, array[0] + array[2], array[1] + array[3], 1048832);
		array = this.buttonRects[6];
		GameTextUtil.drawNumber(graphicsContext, this.digit4Bitmap, false, this.animProgress[4] + this.animProgress[2], 10, array[0], array[1] + array[3], 1048577);
		array = this.buttonRects[7];
		// Anchor 4097 sets none of drawBitmap's alignment bits, so the button's top-left corner
		// sits at the part origin, matching the rectangle that onTouch tests.
		graphicsContext.drawBitmap(this.shopBitmap, array[0], array[1], 4097);
		array = this.buttonRects[8];
		graphicsContext.drawBitmap(this.proceedBitmap, array[0], array[1], 4097);
		// One more prop icon appears every ten frames after counting finished
		for (int count = this.elapsed / 10, i = 0; i < count; ++i) {
			if (i < this.xPositions.length) {
				// Anchor 0x100100 puts each icon's bottom-right corner at its slot. With elapsed
				// at 35, three icons show, and the length check stops at ten.
				graphicsContext.drawBitmap(this.propBitmaps[((Integer) StatisticsScreen.propIndices.get(i)).intValue()], this.xPositions[i], this.textY, 1048832);
			}
		}
		if (this.overlayActive) {
			overlay.draw(graphicsContext);
		}
	}

	@Override
	public final void exit() {
		super.exit();
		// propIndices is static, so clearing it here leaves the list empty for the next round.
		this.xPositions = null;
		this.animProgress = null;
		this.pressedStates = null;
		for (int i = 0; i < this.buttonRects.length; ++i) {
			this.buttonRects[i] = null;
		}
		this.buttonRects = null;
		StatisticsScreen.propIndices.clear();
	}

	@Override
	public final void loadResources() {
		this.propBitmaps = new Bitmap[3];
		try {
			this.shopBitmap = DrawUtil.loadAsset("Statistics/BtnShop.png");
			this.proceedBitmap = DrawUtil.loadAsset("Statistics/BtnProceed.png");
			this.digit0Bitmap = DrawUtil.loadAsset("Public/Num0.png");
			this.digit3Bitmap = DrawUtil.loadAsset("Public/Num3.png");
			this.digit4Bitmap = DrawUtil.loadAsset("Public/Num4.png");
			for (int i = 0; i < 3; ++i) {
				this.propBitmaps[i] = DrawUtil.loadAsset(new StringBuffer("Statistics/PropsMoney").append(i).append(".png").toString());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Both layout files are read from assets, and the layout is built at 240 by 400.
		this.layout = new SpriteAnimator(new SpriteSheet("Statistics/StatisticsUI.anu", GameTextUtil.readLines("Statistics/StatisticsUI.txt"), false), 240, 400);
		// Boss music is only paused, so its player stays cached, while the menu music starts
		// looping.
		SoundManager.pauseMusic("Music/BossBack.mp3");
		SoundManager.playMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void releaseResources() {
		// Every bitmap and the layout are freed here, so draw must not run after this call. Menu
		// music is stopped and released.
		this.shopBitmap.recycle();
		this.proceedBitmap.recycle();
		this.digit0Bitmap.recycle();
		this.digit3Bitmap.recycle();
		this.digit4Bitmap.recycle();
		this.shopBitmap = null;
		this.proceedBitmap = null;
		this.digit0Bitmap = null;
		this.digit3Bitmap = null;
		this.digit4Bitmap = null;
		for (int i = 0; i < this.propBitmaps.length; i++) {
			this.propBitmaps[i].recycle();
			this.propBitmaps[i] = null;
		}
		this.propBitmaps = null;
		this.layout.dispose();
		this.layout = null;
		SpriteCache.releaseUnused();
		SoundManager.stopMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void update() {
		// Counts the first four values up one after another with a growing step; afterwards elapsed advances
		this.animStep++;
		// Only the first unfinished slot advances in a frame, and the return ends update before
		// elapsed moves. A slot with a target of zero or less is skipped at once.
		for (int i = 0; i < 4; ++i) {
			if (this.animProgress[i] >= StatisticsScreen.targetValues[i]) {
				continue;
			}
			this.animProgress[i] += this.animStep;
			if (this.animProgress[i] >= StatisticsScreen.targetValues[i]) {
				this.animProgress[i] = StatisticsScreen.targetValues[i];
				// On reaching its target, the slot is clamped and the step resets to one twentieth
				// of the next target. Raising i here has no effect on the loop, because the return
				// follows.
				if (++i < 4) {
					this.animStep = StatisticsScreen.targetValues[i] / 20;
				}
			}
			return;
		}
		// Runs only once all four slots have reached their targets, so icons begin to appear after
		// counting ends.
		++this.elapsed;
	}

	@Override
	public final void onPause() {
		SoundManager.pauseMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void onResume() {
		SoundManager.playMusic("Music/MainMenu.mp3");
	}
}
