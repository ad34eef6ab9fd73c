/*
 * Plays full runs from the shop through Host: charge and launch, the fall and steering, pause and
 * restart, the slash, escape and prop skills, and death with its revive offer leading to
 * statistics. Private fields of MainGameScreen, Role, the ground scroller and the statistics scene
 * are read or set by reflection, to freeze or shortcut the game. Most tests start from play(),
 * which returns once the rider has left the rocket.
 */
package com.ly27.game;

import static com.ly27.game.Host.*;
import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.game.maingame.MainMenuScreen;
import com.game.maingame.ShopScreen;
import com.game.maingame.StatisticsScreen;
import com.ly.pay.LinkYunTools;
import com.ly27.a11.boss.GameEngine;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.Enemy;
import com.ly27.a11.boss.PropItem;
import com.ly27.a11.boss.PurchaseScreen;
import com.ly27.a11.boss.Role;
import com.ly27.a11.drawing.SoundManager;
import com.ly27.a11.payment.PaymentScene;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 11 and 13-15: play, pause, skills and the revive offer, game over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class PlayTest {
	@After
	public void tearDown() {
		stop();
	}

	private static MainGameScreen game() {
		return (MainGameScreen) GameView.getScene();
	}

	/**
	 * Index 2 of the ground scroller's offsets is the value the first test watches grow as the
	 * magma follows.
	 */
	private static float magmaAt() {
		try {
			return ((float[]) get(GameEngine.getGroundScroller(), "offsets"))[2];
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the current frame of the owner's sprite; reflection failures become unchecked
	 * exceptions, so the helper fits inside BooleanSupplier lambdas.
	 */
	private static int frame(Object owner) {
		try {
			return (int) get(get(owner, "sprite"), "frame");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Role rider() {
		return GameEngine.getPlayer();
	}

	@Test
	public void chargeLaunchRideFallSteerAndDashWhileEnemiesComeAndTheMagmaRises() throws Exception {
		progress(13, 3);
		shop();
		tap(240, 730);
		assertTrue(waitScene(MainGameScreen.class, 3000));
		waitFor(() -> GameEngine.getRocket() != null, 3000);
		// Two reads of pulseValue 200 ms apart must differ, which shows the charge bar moves
		// before the launch tap.
		int pulse = (int) get(game(), "pulseValue");
		idle(200);
		assertNotEquals("the charge bar swings", pulse, (int) get(game(), "pulseValue"));
		tap(241, 401);
		assertTrue(waitFor(() -> game().state == 1, 3000));
		assertTrue("the rocket carries the rider up", GameEngine.getRocket().getStage() >= 2);
		float magma = magmaAt();
		assertTrue("the magma follows", waitFor(() -> magmaAt() > magma, 3000));
		// Collects the rocket's sprite frames only while it is at stage 4, so the assert can
		// require some frame between 4 and 8.
		java.util.Set<Integer> landing = new java.util.HashSet<>();
		assertTrue(waitFor(() -> {
			if (GameEngine.getRocket().getStage() == 4) {
				landing.add(frame(GameEngine.getRocket()));
			}
			return rider().getAction() == 1;
		}, 40000));
		assertTrue("the landing plays from its start", landing.stream().anyMatch(f -> f > 3 && f < 9));
		assertTrue("the rider starts falling from the rocket's seat", rider().getPosY() > 200);
		assertTrue(rider().getDistance() > 0);
		assertEquals("hearts in the HUD", 0xFFE74C3C, pixel(84, 23));

		// A left tilt sends accelerometer x = 3 to MainActivity; it is held for 300 ms and then
		// levelled, after which the rider's x must have dropped.
		int x = rider().getPosition()[0];
		tilt(1);
		idle(300);
		tilt(0);
		assertTrue("tilting left moves the rider left", rider().getPosition()[0] < x);
		assertTrue("enemies of the stage spawn", waitFor(() -> GameEngine.getEnemies().size() > 0, 20000));
		waitFor(() -> rider().getAction() == 1, 5000);
		int[] p = rider().getPosition();
		tap(p[0], p[1] + 300);
		assertTrue("a tap below dashes", waitFor(() -> rider().getAction() != 1, 1000));
	}

	@Test
	public void onlyTheFirstReleaseOfTheChargeCounts() throws Exception {
		shop();
		tap(240, 730);
		assertTrue(waitScene(MainGameScreen.class, 3000));
		waitFor(() -> GameEngine.getRocket() != null, 3000);
		// Setting pulseStep to 0 stops the bar, so a pulseValue of 99 stays put for the release.
		// The first tap only starts a countdown; the second tap, made during it, must not change
		// the result: stats[8] reads 85, which is 50 scaled by 170%.
		setField(game(), "pulseStep", 0);
		idle(200);
		setField(game(), "pulseValue", 99);
		idle(200);
		tap(241, 401);
		assertTrue("the top level waits a second", (int) get(game(), "countdown") > 0);
		tap(242, 402);
		assertEquals("50 at the top level's 170%", 85, ((int[]) get(rider(), "stats"))[8]);
	}

	@Test
	public void passingTheStageDistanceLoadsTheNextStage() throws Exception {
		play();
		java.lang.reflect.Field distance = Role.class.getDeclaredField("distance");
		distance.setAccessible(true);
		// Setting the private float distance to 290 skips the ride. The next stage loads on the
		// controller's own thread, so the wait also requires isThreadRunning to be false before
		// threshold is read.
		distance.setFloat(rider(), 290f);
		assertTrue(waitFor(() -> GameEngine.getStageController().getStageIndex() == 1 && !GameEngine.getStageController().isThreadRunning(), 20000));
		assertEquals(700, GameEngine.getStageController().currentStage.threshold);
	}

	@Test
	public void pauseMenuContinuesRestartsAndLeavingTheActivityPausesGameAndMusic() throws Exception {
		play();
		// Pause comes from the corner tap or from the back key; in the pause menu, (240, 520)
		// continues and (240, 280) restarts, which the test confirms by state returning to 0.
		tap(36, 36);
		assertTrue(GameEngine.getInstance().isPaused());
		tap(240, 520);
		assertFalse(GameEngine.getInstance().isPaused());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(GameEngine.getInstance().isPaused());
		tap(240, 280);
		assertTrue("restart: the charge bar again", waitFor(() -> game().state == 0, 3000));
		assertFalse(GameEngine.getInstance().isPaused());

		tap(241, 402);
		waitFor(() -> game().state == 1, 3000);
		MediaPlayer music = (MediaPlayer) ((Map<?, ?>) getStatic(SoundManager.class, "musicPlayers")).get("Music/MainGame.mp3");
		assertTrue(music.isPlaying());
		// The controller's pause and resume stand in for leaving and returning to the activity;
		// each is followed by 200 ms of idling before the music is checked.
		controller.pause();
		idle(200);
		assertTrue(GameEngine.getInstance().isPaused());
		assertFalse(music.isPlaying());
		controller.resume();
		idle(200);
		assertTrue(music.isPlaying());
		tap(240, 360);
		assertTrue(waitScene(MainMenuScreen.class, 2000));
	}

	@Test
	public void slashUsesASavedCount() throws Exception {
		// Slot 5 is the saved slash count; the single stored slash is used up, which leaves 0.
		progress(5, 1);
		play();
		assertTrue(waitFor(() -> GameEngine.getEnemies().size() > 0, 20000));
		waitFor(() -> rider().getAction() == 1, 5000);
		Object enemy = GameEngine.getEnemies().get(0);
		tap(50, 750);
		assertTrue("every enemy is slashed", waitFor(() -> !GameEngine.getEnemies().contains(enemy), 5000));
		assertTrue(waitFor(() -> PurchaseScreen.getInstance().state == -1, 5000));
		assertEquals(0, GameProgress.getValue(5));
	}

	@Test
	public void slashWithNoneLeftOffersToBuyAndOnlyAPaidAnswerAddsAndUsesIt() throws Exception {
		play();
		assertTrue(waitFor(() -> GameEngine.getEnemies().size() > 0, 20000));
		waitFor(() -> rider().getAction() == 1, 5000);
		tap(51, 751);
		assertTrue("none left: the offer to buy", waitFor(() -> PurchaseScreen.getInstance().state == 2, 2000));
		// With the unpaid answer set by prepare(), this tap in the buy offer shows message 2 and
		// closes the dialog, while slot 5 stays 0 and the run stays in state 1.
		tap(90, 494);
		assertEquals(PaymentScene.purchaseConfirmMessages[2], LinkYunTools.lastTip);
		assertTrue("unpaid closes the dialog", waitFor(() -> PurchaseScreen.getInstance().state == -1, 2000));
		assertEquals(0, GameProgress.getValue(5));
		assertEquals(1, game().state);

		LinkYunTools.answerPaid(true);
		waitFor(() -> GameEngine.getEnemies().size() > 0, 20000);
		waitFor(() -> rider().getAction() == 1, 5000);
		tap(52, 752);
		waitFor(() -> PurchaseScreen.getInstance().state == 2, 2000);
		tap(91, 495);
		// After switching to paid, the same path adds five slashes and the slash spends one: 0 + 5
		// - 1 = 4.
		assertTrue("paid: five bought, one used", waitFor(() -> GameProgress.getValue(5) == 4, 5000));
	}

	@Test
	public void escapeUsesASavedRocketThatPicksTheRiderUp() throws Exception {
		// Slot 6 is the saved escape count, which the tap at (430, 750) spends.
		progress(6, 1);
		play();
		tap(430, 750);
		assertTrue("the escape rocket flies in", waitFor(() -> GameEngine.getRocket().getStage() == 1, 2000));
		assertTrue(waitFor(() -> GameProgress.getValue(6) == 0 && PurchaseScreen.getInstance().state == -1, 5000));
	}

	@Test
	public void propsArePickedUpByADashAndTheHornCallsTheSplitter() throws Exception {
		play();
		int[] p = rider().getPosition();
		// Takes an item from the engine and spawns it as kind 2, 250 pixels below the rider and 60
		// pixels toward the screen's middle: a rider x of 100 places it at 160, and 300 places it
		// at 240.
		PropItem coin = GameEngine.obtainItem();
		int side = p[0] < 240 ? 60 : -60;
		coin.spawn(2, p[0] + side, p[1] + 250);
		GameEngine.transferItem(0, 1, coin);
		tap(p[0] + side, p[1] + 250);
		assertTrue("the coin is picked up", waitFor(() -> !GameEngine.getItems().contains(coin), 3000));
		assertEquals(1, StatisticsScreen.propIndices.get(0));
		waitFor(() -> rider().getAction() == 1, 5000);
		idle(800);
		p = rider().getPosition();
		PropItem horn = GameEngine.obtainItem();
		int hornSide = p[0] < 240 ? 60 : -60;
		horn.spawn(5, p[0] + hornSide, p[1] + 250);
		GameEngine.transferItem(0, 1, horn);
		// Kind 5 is spawned the same way; within three seconds an enemy of type 10 must appear.
		tap(p[0] + hornSide + 1, p[1] + 251);
		assertTrue("the horn calls the splitter", waitFor(() -> {
			for (Object e : GameEngine.getEnemies()) {
				if (((Enemy) e).getType() == 10) {
					return true;
				}
			}
			return false;
		}, 3000));
	}

	@Test
	public void deathOffersReviveAndDecliningEndsTheRunWithStatisticsThenShopOrPlayAgain() throws Exception {
		play();
		// changeHealth(-10) brings on the revive offer, which is PurchaseScreen state 0; the tap
		// at (390, 494) declines it, after which state goes to 2.
		rider().changeHealth(-10);
		assertTrue("the revive offer", waitFor(() -> PurchaseScreen.getInstance().state == 0, 5000));
		tap(390, 494);
		assertTrue(waitFor(() -> game().state == 2, 2000));
		assertTrue(waitScene(StatisticsScreen.class, 5000));
		assertTrue("a game played", waitFor(() -> GameProgress.getValue(0) == 1, 1000));
		int[] shown = (int[]) get(GameView.getScene(), "animProgress");
		// animProgress is the live array of the numbers shown, fetched once and then polled until
		// entries 0 and 3 reach their targets; entry 4 must equal 5000 plus entry 2.
		assertTrue("the numbers count up", waitFor(() -> shown[0] == StatisticsScreen.targetValues[0] && shown[3] == StatisticsScreen.targetValues[3], 5000));
		assertEquals(StatisticsScreen.targetValues[4], 5000 + StatisticsScreen.targetValues[2]);
		idle(500);
		// This tap leads back into MainGameScreen for a new charge, while the tap at (140, 652)
		// after the second run opens the shop; slot 0 counts the games played.
		tap(340, 652);
		assertTrue(waitScene(MainGameScreen.class, 3000));
		waitFor(() -> GameEngine.getRocket() != null, 3000);
		idle(500);
		tap(242, 403);
		waitFor(() -> rider().getAction() == 1, 40000);
		rider().changeHealth(-10);
		waitFor(() -> PurchaseScreen.getInstance().state == 0, 5000);
		tap(391, 495);
		assertTrue(waitScene(StatisticsScreen.class, 5000));
		assertTrue("a second game played", waitFor(() -> GameProgress.getValue(0) == 2, 1000));
		int[] again = (int[]) get(GameView.getScene(), "animProgress");
		assertTrue("the numbers count up again", waitFor(() -> again[2] == StatisticsScreen.targetValues[2], 10000));
		idle(500);
		tap(140, 652);
		assertTrue(waitScene(ShopScreen.class, 3000));
	}
}
