/*
 * Shows each splash logo in turn, centred on a white background, for a fixed number of update
 * calls. It then opens the main menu and starts guide stage 0; touches and keys are ignored.
 */
package com.game.maingame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GameConfig;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;

import java.io.IOException;

public final class SplashScreen extends GameScreen {
	private int logoCount;
	private Bitmap[] logos;

	@Override
	public void onKey(KeyEvent event) {
	}

	@Override
	public void onTouch(MotionEvent event) {
	}

	@Override
	public void draw(GraphicsContext gc) {
		Canvas c = gc.getCanvas();
		c.drawColor(0xFFFFFFFF);
		// Precedence gives (frameRate * 3) >> 1, so at 30 this is 45 and logo 0 shows while
		// elapsed runs from 0 to 44.
		int frameCount = GameView.getFrameRate() * 3 >> 1;
		int logoIndex = elapsed / frameCount;
		if (logoIndex < logoCount) {
			gc.drawBitmap(logos[logoIndex], 480 >> 1, 800 >> 1, 65552);
		}
	}

	@Override
	public void loadResources() {
		logoCount = 1;
		logos = new Bitmap[logoCount];
		try {
			for (int i = 0; i < logoCount; i++) {
				logos[i] = DrawUtil.loadAsset("Logo" + i + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// apply the saved sound setting
		SoundManager.setAudioEnabled(GameConfig.soundEnabled);
	}

	@Override
	public void releaseResources() {
		logos = null;
	}

	@Override
	public void update() {
		elapsed++;
		int frameCount = GameView.getFrameRate() * 3 >> 1;
		// With one logo, the scene changes once elapsed reaches frameCount.
		if (elapsed / frameCount >= logoCount) {
			GameView.setScene(new MainMenuScreen());
			GuideManager.getInstance().startStage(0);
		}
	}
}
