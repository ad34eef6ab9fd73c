/*
 * Plays a first run with the tutorial on, polling GuideManager's guideType and subState every 150
 * ms. Each step is answered with a tilt, a tap on the hero, a tap on the B button or a plain tap,
 * until the guide switches itself off or two minutes pass.
 */
package com.ly27.game;

import static com.ly27.game.Host.*;
import static org.junit.Assert.*;

import com.game.maingame.MainGameScreen;
import com.ly27.a11.boss.Enemy;
import com.ly27.a11.boss.GameEngine;
import com.ly27.a11.boss.GuideManager;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 12: the tutorial steps of the first run, to "watch again?". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class GuideTest {
	@After
	public void tearDown() {
		stop();
	}

	@Test
	public void firstRunWalksThroughEveryTutorialStepAndFinishes() throws Exception {
		start();
		intro();
		waitFor(() -> GuideManager.getInstance().guideType == -1, 3000);
		tap(240, 285);
		assertTrue(waitScene(MainGameScreen.class, 3000));
		assertTrue(waitFor(() -> GameEngine.getRocket() != null, 3000));
		GuideManager guide = GuideManager.getInstance();
		// Indexed by guideType, so it covers types 1 to 10; only positive types are recorded.
		boolean[] seen = new boolean[11];
		int taps = 0;
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end && guide.isGuideEnabled()) {
			idle(150);
			int type = guide.guideType;
			int step = guide.subState;
			if (type > 0) {
				seen[type] = true;
			}
			taps++;
			// Cycles from 0 to 6, so repeated taps land a few pixels apart; the taps counter feeds
			// only this offset.
			int jitter = taps % 7;
			if (type == 2 && step == 2) {
				tilt(1);
				idle(200);
				tilt(0);
			} else if (type == 5 && (step == 4 || step == 2) || type == 7 && step == 1) {
				Enemy hero = (Enemy) get(guide, "hero");
				int[] box = hero.getHitBox();
				// For type 7 the x is the screen's centre, 240, plus half the hero box's width;
				// otherwise it is the box's own horizontal centre, with box read as {x, y, w, h}.
				int x = type == 7 ? 240 + box[2] / 2 : box[0] + box[2] / 2;
				tap(x + jitter, box[1] + box[3] / 2);
			} else if (type == 10 && step == 1) {
				int[] no = (int[]) get(guide, "buttonRectB");
				tap(no[0] + no[2] / 2, no[1] + no[3] / 2);
			} else if (type != 4 && type != 6 && step == 1 || type == -1 && GameEngine.getRocket().getStage() == 0) {
				tap(200 + jitter * 5, 300 + jitter);
			}
		}
		assertFalse("the guide finished", guide.isGuideEnabled());
		for (int type : new int[] {1, 2, 3, 4, 5, 8, 9, 10}) {
			assertTrue("step " + type, seen[type]);
		}
		// The first boolean in save.wx must be false once the guide has ended.
		try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput("save.wx"))) {
			assertFalse(in.readBoolean());
		}
	}
}
