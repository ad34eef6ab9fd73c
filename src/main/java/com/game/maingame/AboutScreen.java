/*
 * Shows the about page as a looping animation centred on the 480 by 800 layout, with one proceed
 * button whose rectangle comes from the animation's first part. Touches record the latest down,
 * move or up point. draw shows the pressed image while a down or move point lies inside the
 * button. A release inside it plays the button sound and returns to the parent screen.
 */
package com.game.maingame;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteCache;
import com.ly27.game.sprite.SpriteSheet;
import com.ly27.a11.boss.GameTextUtil;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;

import java.io.IOException;

public final class AboutScreen extends GameScreen {
	/**
	 * Each touch event resets all six to -1 before storing its own pair, so a release clears any
	 * earlier press highlight.
	 */
	private int downX, downY;
	private int moveX, moveY;
	private int upX, upY;

	private SpriteAnimator animation;
	private Bitmap pressedImage;
	private Bitmap normalImage;
	private int[] hitArea;

	public AboutScreen(GameScreen parent) {
		parentScreen = parent;
	}

	private void resetTouch() {
		downX = -1;
		downY = -1;
		moveX = -1;
		moveY = -1;
		upX = -1;
		upY = -1;
	}

	@Override
	public void onKey(KeyEvent event) {
	}

	@Override
	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resetTouch();
			downX = (int) event.getX();
			downY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			resetTouch();
			moveX = (int) event.getX();
			moveY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			resetTouch();
			upX = (int) event.getX();
			upY = (int) event.getY();
		}

		// Only the release point is tested, so a press that slides off the button before lifting
		// does nothing.
		if (Collision.isPointInRect(upX, upY, hitArea[0], hitArea[1],
				hitArea[2], hitArea[3])) {
			SoundManager.playSound("Sound/Btn.mp3");
			GameView.setScene(parentScreen);
		}
	}

	@Override
	public void draw(GraphicsContext gc) {
		// The animation is drawn at the same centre point passed to findPart, so the button
		// rectangle lines up with the artwork.
		animation.draw(gc, 240, 400);
		if (Collision.isPointInRect(downX, downY, hitArea[0], hitArea[1],
				hitArea[2], hitArea[3])) {
			gc.drawBitmap(pressedImage, hitArea[0], hitArea[1], 0);
		} else if (Collision.isPointInRect(moveX, moveY, hitArea[0], hitArea[1],
				hitArea[2], hitArea[3])) {
			gc.drawBitmap(pressedImage, hitArea[0], hitArea[1], 0);
		} else {
			gc.drawBitmap(normalImage, hitArea[0], hitArea[1], 0);
		}
	}

	@Override
	public void loadResources() {
		String[] frames = GameTextUtil.readLines("Help/About" + ".txt");
		SpriteSheet spriteSheet = new SpriteSheet("Help/About" + ".anu",
				frames, false);
		animation = new SpriteAnimator();
		animation.setSheet(spriteSheet);
		hitArea = animation.findPart(0, 240, 400);
		animation.playLoop(0, -1);

		try {
			pressedImage = DrawUtil.loadAsset("Public/BtnProceed0.png");
			normalImage = DrawUtil.loadAsset("Public/BtnProceed1.png");
		} catch (IOException e) {
			// A failed load is only logged and leaves the image fields null.
			e.printStackTrace();
		}
	}

	@Override
	public void releaseResources() {
		hitArea = null;
		animation.dispose();
		animation = null;
		pressedImage.recycle();
		normalImage.recycle();
		pressedImage = null;
		normalImage = null;
		SpriteCache.releaseUnused();
	}

	@Override
	public void update() {
	}

	@Override
	public void onPause() {
		// Pause and resume are forwarded to the parent screen, which handles them for the screen
		// underneath.
		parentScreen.onPause();
	}

	@Override
	public void onResume() {
		parentScreen.onResume();
	}
}
