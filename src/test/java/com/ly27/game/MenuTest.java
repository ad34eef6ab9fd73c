/*
 * Launches MainActivity through Host and checks the splash, the menu's buttons, the exit dialog,
 * sound and volume, and what survives a relaunch. It does this by reading screen pixels, scenes,
 * SoundManager's music players and saved preferences. Tests that need the intro skipped write
 * save.wx first, through guideSeen() or by hand, and tearDown's stop() ends each game loop.
 */
package com.ly27.game;

import static com.ly27.game.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.game.maingame.AboutScreen;
import com.game.maingame.GameView;
import com.game.maingame.HelpScreen;
import com.game.maingame.MainGameScreen;
import com.game.maingame.MainMenuScreen;
import com.game.maingame.ShopScreen;
import com.game.maingame.SplashScreen;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.drawing.GameConfig;
import com.ly27.a11.drawing.SoundManager;

import java.io.DataOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-5 and 18: launch, the menu's buttons, exit, volume and what persists across launches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class MenuTest {
	/**
	 * The colour read at (365, 760) to tell whether Skip is drawn.
	 */
	private static final int SKIP_RED = 0xFFE74C3C;

	@After
	public void tearDown() {
		stop();
	}

	/**
	 * Fetches a player by its asset path from SoundManager's private musicPlayers map; the result
	 * is null if no player was created under that name.
	 */
	private static MediaPlayer music(String name) throws Exception {
		return (MediaPlayer) ((Map<?, ?>) getStatic(SoundManager.class, "musicPlayers")).get(name);
	}

	@Test
	public void launchShowsSplashThenMenuWithMusicAndIntroPagesThatTapsAdvance() throws Exception {
		start();
		assertTrue(waitScene(SplashScreen.class, 1000));
		assertTrue(waitScene(MainMenuScreen.class, 5000));
		idle(500);
		assertTrue(music("Music/MainMenu.mp3").isPlaying());
		assertEquals(0xFF1F618D, pixel(240, 100));
		assertNotEquals("no Skip before the intro was seen", SKIP_RED, pixel(365, 760));
		tap(100, 100);
		// The first tap changes the pixel at (240, 100); four more taps then finish the intro,
		// five taps in all, as in Host.intro().
		assertTrue(waitFor(() -> pixel(240, 100) == 0xFF117A65, 2000));
		for (int i = 0; i < 4; i++) {
			tap(110 + i * 10, 110);
		}
		assertTrue(waitFor(() -> GuideManager.getInstance().guideType == -1, 3000));
	}

	@Test
	public void skipEndsTheIntroOnceItWasSeen() throws Exception {
		guideSeen();
		start();
		assertTrue(waitScene(MainMenuScreen.class, 5000));
		assertTrue(waitFor(() -> pixel(365, 760) == SKIP_RED, 2000));
		tap(405, 760);
		assertTrue(waitFor(() -> GuideManager.getInstance().guideType == -1, 3000));
	}

	@Test
	public void startOpensTowerSelectWhereALockedTowerShowsItsMessageAndAnUnlockedOneIsSaved() throws Exception {
		progress(1, 2);
		signedToday();
		menu();
		tap(240, 285);
		assertTrue(waitFor(() -> pixel(100, 230) == 0xFFF39C12, 1000));
		assertEquals("locked tower", 0xFF95A5A6, pixel(100, 570));
		tap(240, 560);
		// The message pixel must appear within a second, and the tower colour must return within
		// 2.5 seconds, which bounds how long the message stays.
		assertTrue("the message replaces the towers", waitFor(() -> pixel(100, 570) == 0xFFEFE6D0, 1000));
		assertTrue("for about a second", waitFor(() -> pixel(100, 570) == 0xFF95A5A6, 2500));
		tap(240, 400);
		assertTrue(waitScene(ShopScreen.class, 3000));
		// The saved text starts with the slots joined by '#': "0#2#1#" means slot 0 is 0, slot 1
		// keeps the seeded 2, and slot 2 holds the picked tower, 1.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Save", 0).getString("GameInfo", "").startsWith("0#2#1#"));
		assertEquals(-1, GuideManager.getInstance().guideType);
	}

	@Test
	public void firstTowerPickOpensTheShopTutorial() throws Exception {
		// Writes save.wx by hand with the flags false, true, true, instead of guideSeen()'s false,
		// false, true; this leaves the shop tutorial, guideType 11, still to come.
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("save.wx", 0))) {
			out.writeBoolean(false);
			out.writeBoolean(true);
			out.writeBoolean(true);
		}
		start();
		waitScene(MainMenuScreen.class, 5000);
		idle(300);
		tap(405, 760);
		waitFor(() -> GuideManager.getInstance().guideType == -1, 3000);
		tap(240, 285);
		tap(240, 230);
		assertTrue(waitScene(ShopScreen.class, 3000));
		assertEquals(11, GuideManager.getInstance().guideType);
	}

	@Test
	public void helpAndAboutShowTheirPageAndReturn() throws Exception {
		menu();
		tap(240, 375);
		assertTrue(waitScene(HelpScreen.class, 1000));
		tap(240, 690);
		assertTrue(waitScene(MainMenuScreen.class, 1000));
		tap(240, 465);
		assertTrue(waitScene(AboutScreen.class, 1000));
		tap(241, 691);
		assertTrue(waitScene(MainMenuScreen.class, 1000));
	}

	@Test
	public void soundButtonTogglesSoundItsImageAndTheMusic() throws Exception {
		menu();
		assertEquals(0xFF27AE60, pixel(415, 735));
		tap(430, 750);
		assertFalse(GameConfig.soundEnabled);
		assertTrue(waitFor(() -> pixel(415, 735) == 0xFF7F8C8D, 1000));
		// Turning sound off sets the menu music's left volume to 0; turning it back on restores
		// 0.5.
		assertEquals(0f, shadowOf(music("Music/MainMenu.mp3")).getLeftVolume(), 0f);
		tap(431, 751);
		assertTrue(GameConfig.soundEnabled);
		assertEquals(0.5f, shadowOf(music("Music/MainMenu.mp3")).getLeftVolume(), 0f);
	}

	@Test
	public void exitAsksFirstAndYesEndsTheGame() throws Exception {
		menu();
		tap(240, 555);
		idle(200);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		dialog(true);
		assertTrue(waitFor(activity::isFinishing, 3000));
		// Cleared because the activity has already finished, so tearDown's stop() returns at once.
		activity = null;
	}

	@Test
	public void backAsksToQuitAndNoKeepsPlaying() throws Exception {
		menu();
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		dialog(false);
		// getLatestAlertDialog still returns the dismissed dialog, so isShowing now reads false.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tap(240, 375);
		assertTrue("the game loop still runs", waitScene(HelpScreen.class, 1000));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void volumeKeysChangeTheVolumeOnlyWhileSoundIsOn() throws Exception {
		menu();
		int volume = SoundManager.volume;
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// key() sends a down and an up event, each followed by frames(), so the volume change is
		// in place when the assert runs.
		assertEquals(volume - SoundManager.volumeStep, SoundManager.volume);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume, SoundManager.volume);
		tap(430, 750);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(volume, SoundManager.volume);
	}

	@Test
	public void progressAndGuideFlagsPersistAcrossLaunches() throws Exception {
		progress(1, 2);
		signedToday();
		start();
		intro();
		assertTrue(waitFor(() -> GuideManager.getInstance().guideType == -1, 3000));
		// On the second launch no guideSeen() runs, yet Skip shows because the intro flag
		// persisted, while the tap at (240, 285) still leads into MainGameScreen because the
		// tutorial was not finished.
		stop();

		start();
		assertTrue(waitScene(MainMenuScreen.class, 5000));
		assertTrue("Skip shows: the intro was seen", waitFor(() -> pixel(365, 760) == SKIP_RED, 2000));
		tap(405, 760);
		waitFor(() -> GuideManager.getInstance().guideType == -1, 3000);
		tap(240, 285);
		assertTrue("the guide is still on", waitScene(MainGameScreen.class, 3000));
		stop();

		// On the third launch, menu() writes the guide as seen, so the tower-select taps reach the
		// shop and save the pick.
		menu();
		tap(240, 285);
		tap(240, 400);
		assertTrue(waitScene(ShopScreen.class, 3000));
		stop();

		start();
		assertTrue(waitScene(MainMenuScreen.class, 5000));
		idle(300);
		// A fourth launch reloads progress from preferences; slot 2 holds the tower picked at
		// (240, 400).
		assertEquals("the picked tower was saved", 1, GameProgress.getValue(2));
	}
}
