/*
 * Checks the game's core rules against its own classes inside a Robolectric-built MainActivity, so
 * shared preferences and Android text measuring work. It covers saved progress, sign-in day
 * counting, rider health, weighted enemy picks, swept collision, angles, text wrapping and volume
 * limits. Before each test, create clears GuideManager's static instance and builds the activity
 * afresh.
 */
package com.ly27.game;

import static org.junit.Assert.*;

import android.graphics.Paint;

import com.game.maingame.SignScreen;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.boss.Role;
import com.ly27.a11.boss.SaveUtil;
import com.ly27.a11.boss.StageController;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.FixedMath;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.ly27.a11.drawing.TextWrapper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on, each group through the game's own classes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void create() throws Exception {
		// Cleared before the activity is created, so no guide left by an earlier test is reused.
		Host.setStatic(GuideManager.class, "instance", null);
		Robolectric.buildActivity(MainActivity.class).create();
	}

	@Test
	public void savedProgressIsReadBackOverOtherValues() {
		// getValues hands back the live array, so writing into it changes GameProgress itself, and
		// the clone keeps the values as they were saved.
		int[] values = GameProgress.getValues();
		values[3] = 777;
		values[26] = 4321;
		int[] saved = values.clone();
		SaveUtil.saveData("GameInfo", GameProgress.instance);
		assertEquals(GameProgress.instance.toText(), MainActivity.getPrefs("Save").getString("GameInfo", null));
		values[3] = 1;
		values[26] = 2;
		// Loading overwrites the changed entries 3 and 26 with the saved 777 and 4321.
		SaveUtil.loadData("GameInfo", GameProgress.instance);
		assertArrayEquals(saved, GameProgress.getValues());
		MainActivity.getPrefs("Save").edit().clear().commit();
		SaveUtil.loadData("GameInfo", GameProgress.instance);
		assertArrayEquals("nothing saved leaves the values", saved, GameProgress.getValues());
	}

	@Test
	public void signInCountsTheDaysSinceTheLastOne() {
		// daysMissed gives 0 with no date stored and -1 when the stored date is today; otherwise
		// it gives the whole days between, so a date three days back gives 2.
		assertEquals("never signed in", 0, SignScreen.daysMissed());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		MainActivity.getPrefs("SAVE_SIGN").edit().putInt("DATE_YEAR", day.get(Calendar.YEAR)).putInt("DATE_MONTH", day.get(Calendar.MONTH))
				.putInt("DATE_DAY", day.get(Calendar.DAY_OF_MONTH)).commit();
		assertEquals(2, SignScreen.daysMissed());
		day = Calendar.getInstance();
		MainActivity.getPrefs("SAVE_SIGN").edit().putInt("DATE_YEAR", day.get(Calendar.YEAR)).putInt("DATE_MONTH", day.get(Calendar.MONTH))
				.putInt("DATE_DAY", day.get(Calendar.DAY_OF_MONTH)).commit();
		assertEquals("signed in today", -1, SignScreen.daysMissed());
	}

	@Test
	public void riderIsHurtOnlyInFlightThenBlinksAndHealsUpToItsMaximum() {
		Role rider = new Role();
		rider.load();
		assertEquals(3, rider.getHealth());
		rider.changeHealth(-1);
		assertEquals("safe on the rocket", 3, rider.getHealth());
		// Action 1 is flight; before it the rider is on the rocket and takes no damage.
		rider.setAction(1);
		rider.changeHealth(-1);
		assertEquals(2, rider.getHealth());
		// A second hit right after the first falls within the blink cooldown and is ignored.
		rider.changeHealth(-1);
		assertEquals("cooldown after a hit", 2, rider.getHealth());
		rider.changeHealth(1);
		assertEquals(3, rider.getHealth());
		rider.changeHealth(1);
		assertEquals("no heal past the maximum", 3, rider.getHealth());
	}

	@Test
	public void deadRiderStaysDead() {
		Role rider = new Role();
		rider.load();
		rider.setAction(1);
		// Five damage from 3 health kills the rider and sets action 5, which neither flight nor
		// healing undoes.
		rider.changeHealth(-5);
		assertEquals(5, rider.getAction());
		rider.setAction(1);
		rider.changeHealth(2);
		assertEquals(5, rider.getAction());
	}

	@Test
	public void stageEnemiesArePickedByCumulativeWeight() {
		StageController stages = new StageController();
		stages.loadData();
		int first = 0;
		for (int i = 0; i < 2000; i++) {
			int id = stages.pickEnemy();
			assertTrue("stage 0 holds ids 0 and 1; 16 is only loaded", id == 0 || id == 1);
			first += id == 0 ? 1 : 0;
		}
		// With id 0 weighted at 70 of 100, 2000 picks expect about 1400; the window from 1200 to
		// 1600 allows for chance.
		assertTrue("id 0 up to 70", first > 1200 && first < 1600);
	}

	@Test
	public void sweptCollisionFindsContactWithinOneStepOnly() {
		assertArrayEquals("already overlapping", new int[] {5, 5, 10, 10}, Collision.sweptCollision(0, 0, 10, 10, 0, 0, 5, 5, 10, 10, 0, 0));
		assertNull("moving apart", Collision.sweptCollision(0, 0, 10, 10, -5, -5, 20, 20, 10, 10, 0, 0));
		// A box 10 wide at x 0 moves toward one at x 20; 20 per step covers the 10 gap, but 5 per
		// step does not, so contact is found only within a single step.
		assertNotNull("closing a 10 gap at 20 per step", Collision.sweptCollision(0, -1, 10, 100, 20, 1, 20, 0, 10, 100, 0, 0));
		assertNull("a 10 gap at 5 per step", Collision.sweptCollision(0, -1, 10, 100, 5, 1, 20, 0, 10, 100, 0, 0));
		assertTrue(Collision.isPointInRect(10, 10, 0, 0, 10, 10));
		// The edge at 10 counts as inside, while 11 is outside.
		assertFalse(Collision.isPointInRect(11, 10, 0, 0, 10, 10));
	}

	@Test
	public void aTapFarStraightBelowGivesTheAngleStraightDown() {
		assertEquals(270, FixedMath.angleOf(760, 1));
	}

	@Test
	public void textWrapsAtTheWidthAndAtNewlines() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		float w = paint.measureText("a");
		// The width fits five letters, so the newline ends the first line at 4 and the
		// seven-letter second line splits into 5 and 2.
		String[] lines = TextWrapper.wrapText(paint, "aaaa\naaaaaaa", (int) (w * 5));
		assertArrayEquals(new String[] {"aaaa", "aaaaa", "aa"}, lines);
		GraphicsContext g = new GraphicsContext();
		g.setPaint(paint);
		GuideManager.charsPerUnit = 25;
		// The blank line between the two newlines is kept as an empty string.
		String[] guide = GuideManager.wrapText(g, "aaa\n\nbb", 4);
		assertEquals("aaa", guide[0]);
		assertEquals("", guide[1]);
		assertEquals("bb", guide[guide.length - 1]);
	}

	@Test
	public void volumeStaysBetweenZeroAndTheMaximum() {
		for (int i = 0; i < 30; i++) {
			SoundManager.adjustVolume(SoundManager.volumeStep);
		}
		assertEquals(SoundManager.maxVolume, SoundManager.volume);
		// adjustVolume returns the new volume, here one below the maximum.
		assertEquals(SoundManager.maxVolume, SoundManager.adjustVolume(-1) + 1);
		SoundManager.adjustVolume(-1000);
		assertEquals(0, SoundManager.volume);
	}

	@Test
	public void aSoundThatFailsToLoadIsNotPlayed() {
		// Passes as long as playing a sound that cannot load returns without throwing.
		SoundManager.playSound("Sound/Missing.mp3");
	}
}
