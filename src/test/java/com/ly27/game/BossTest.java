/*
 * Drives the game through Host's shadowed surface to the activation that a launch asks for past
 * stage 2, and into the boss stage. Each test seeds progress slots with progress() before any
 * launch, since the started game reads the saved GameInfo. launchPaid switches LinkYunTools to
 * paid before launching, so the prompt at launch is answered paid. tearDown's stop() ends the game
 * loop after every test, so the next one starts with a fresh activity.
 */
package com.ly27.game;

import static com.ly27.game.Host.*;
import static org.junit.Assert.*;

import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.game.maingame.MainMenuScreen;
import com.ly.pay.LinkYunTools;
import com.ly27.a11.boss.Boss;
import com.ly27.a11.boss.Enemy;
import com.ly27.a11.boss.GameEngine;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.payment.PaymentScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 16 and 17: the boss stage, and the activation asked for past stage 2. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class BossTest {
	@After
	public void tearDown() {
		stop();
	}

	/**
	 * Reads m_timeOpen from the "config" preferences, or 0 when it was never written; these tests
	 * expect 0 after an unpaid answer and 1 once a paid one is remembered.
	 */
	private static int timeOpen() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getInt("m_timeOpen", 0);
	}

	/** From the shop to a launch whose activation is paid, then Continue in the pause menu. */
	private static void launchPaid() throws Exception {
		LinkYunTools.answerPaid(true);
		shop();
		launch();
		assertTrue(waitFor(() -> timeOpen() == 1, 5000));
		tap(240, 520);
	}

	@Test
	public void pastStageTwoTheGameAsksToActivateAndUnpaidReturnsToTheMenu() throws Exception {
		progress(11, 3);
		shop();
		launch();
		assertTrue(waitScene(MainMenuScreen.class, 5000));
		assertEquals(PaymentScene.purchaseConfirmMessages[5], LinkYunTools.lastTip);
		assertEquals(0, timeOpen());
	}

	@Test
	public void paidActivationIsRememberedAndNotAskedAgain() throws Exception {
		progress(11, 3);
		launchPaid();
		// Cleared so that a non-null tip at the end can only come from a prompt raised by the
		// second launch.
		LinkYunTools.lastTip = null;
		tap(36, 36);
		tap(240, 360);
		assertTrue(waitScene(MainMenuScreen.class, 3000));
		idle(300);
		tap(240, 285);
		tap(240, 230);
		idle(1500);
		tap(240, 730);
		assertTrue(waitScene(MainGameScreen.class, 3000));
		idle(500);
		tap(242, 402);
		idle(3000);
		assertNull(LinkYunTools.lastTip);
		assertEquals(1, ((MainGameScreen) GameView.getScene()).state);
	}

	@Test
	public void bossDoorsDragonsAndEyeAndBeatingItUnlocksTheNextTower() throws Exception {
		progress(11, 5);
		launchPaid();
		assertTrue(GameEngine.isBossMode());
		Boss boss = GameEngine.getBoss();
		setField(boss, "eyeHp", 1);
		// The flags are ORed on every poll because door enemies and shots come and go: index 0
		// records any enemy of type 8 or 9, and index 1 records any shot.
		boolean[] seen = new boolean[2];
		assertTrue("the eye opens", waitFor(() -> {
			for (Object e : GameEngine.getEnemies()) {
				int kind = ((Enemy) e).getType();
				seen[0] |= kind == 8 || kind == 9;
			}
			seen[1] |= !GameEngine.getShots().isEmpty();
			return boss.isEyeHittable() && GameEngine.getPlayer().getAction() == 1;
		}, 30000));
		assertTrue("the doors spawned their enemies", seen[0]);
		assertTrue("the dragons shot", seen[1]);
		int[] eye = (int[]) get(boss, "eyeBox");
		int x = GameEngine.getPlayer().getPosition()[0];
		// Taps the rider's current column at the vertical middle of eyeBox, reading index 1 as its
		// top and index 3 as its height.
		tap(x, eye[1] + eye[3] / 2);
		assertTrue("Complete, then the menu", waitScene(MainMenuScreen.class, 6000));
		assertEquals("the next tower is unlocked", 2, GameProgress.getValue(1));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Save", 0).getString("GameInfo", "").startsWith("0#2#"));
	}
}
