package com.ly27.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Progress persists as '#'-joined text in the "Save" preferences. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
	@Test
	public void savedProgressIsReadBackOverOtherValues() {
		Robolectric.buildActivity(MainActivity.class).create();
		int[] values = GameProgress.getValues();
		values[3] = 777;
		values[26] = 4321;
		int[] saved = values.clone();
		SaveUtil.saveData("GameInfo", GameProgress.instance);
		assertEquals(GameProgress.instance.toText(), MainActivity.getPrefs("Save").getString("GameInfo", null));

		values[3] = 1;
		values[26] = 2;
		SaveUtil.loadData("GameInfo", GameProgress.instance);
		assertArrayEquals(saved, GameProgress.getValues());
	}
}
