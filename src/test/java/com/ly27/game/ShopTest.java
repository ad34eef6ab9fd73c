/*
 * Drives the running game through screen taps to check the shop: the once-a-day sign-in reward,
 * buying levels and list items, the billing tab, and leaving for the menu or a game. Host's static
 * helpers tap, drag, wait, read pixels, seed progress values and open the menu or shop. Tests read
 * the current scene's fields by name through field and the saved progress text through saved, and
 * tearDown stops the game after each one. Coins and gems are progress values 3 and 4, starting at
 * 5000 and 20.
 */
package com.ly27.game;

import static com.ly27.game.Host.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.game.maingame.MainMenuScreen;
import com.game.maingame.ShopScreen;
import com.ly.pay.LinkYunTools;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.StageInfo;
import com.ly27.a11.payment.PaymentScene;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 6-10: the daily sign-in, the shop's tabs and purchases, and leaving the shop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class ShopTest {
	@After
	public void tearDown() {
		stop();
	}

	private static Object field(String field) throws Exception {
		return get(GameView.getScene(), field);
	}

	private static String saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Save", 0).getString("GameInfo", "");
	}

	/**
	 * The two menu taps lead into the shop, and the short idle lets it settle before the next tap.
	 */
	private static void toShopFromMenu() {
		tap(240, 285);
		tap(240, 230);
		waitScene(ShopScreen.class, 3000);
		idle(300);
	}

	@Test
	public void signInOncePerDayPaysTheRewardsIntoSavedProgress() throws Exception {
		menu();
		toShopFromMenu();
		assertEquals(true, field("subViewActive"));
		assertEquals("the reward message panel", 0xFFF6E7C8, pixel(50, 250));
		tap(240, 460);
		idle(300);
		tap(125, 215);
		// The field read throws a checked exception, which the predicate wraps; the test waits up
		// to 5 s for the reward panel to close.
		assertTrue(waitFor(() -> {
			try {
				return field("subViewActive").equals(false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 5000));
		int[] v = GameProgress.getValues();
		// Signing in adds 200 to the 5000 coins, giving 5200; the picked box then adds more coins,
		// gems above 20, or some of values 5 to 7.
		assertTrue("200 coins for signing in, then the picked box", v[3] > 5200 || v[3] == 5200 && (v[4] > 20 || v[5] + v[6] + v[7] > 0));
		SharedPreferences sign = RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SIGN", 0);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), sign.getInt("DATE_DAY", -1));
		assertEquals(2, sign.getInt("SIGN_COUNTER", 0));
		assertEquals(v[3], GameProgress.getValue(3));
		// Saved progress is values joined by '#', so coins and gems are its fourth and fifth
		// fields.
		assertTrue(saved().startsWith("0#1#0#" + v[3] + "#" + v[4] + "#"));

		tap(51, 44);
		assertTrue(waitScene(MainMenuScreen.class, 2000));
		idle(300);
		toShopFromMenu();
		assertEquals("not again the same day", false, field("subViewActive"));
	}

	@Test
	public void equipmentLevelsAreBoughtWithCoinsAndGemsOrShowThePayMessage() throws Exception {
		shop();
		tap(240, 458);
		// The first level of slot 8 costs 1800 coins, leaving 3200.
		assertEquals(5000 - 1800, GameProgress.getValue(3));
		assertEquals(1, GameProgress.getValue(8));
		assertTrue(saved().contains("#" + 3200 + "#20#"));
		tap(241, 459);
		// The next level's 4000 coins exceed the 3200 left, so nothing is taken and the pay
		// message opens.
		assertEquals("level 1 costs 4000 coins", 3200, GameProgress.getValue(3));
		assertEquals(true, field("showPayMsg"));
		assertTrue(waitFor(() -> pixel(240, 335) == 0xFF922B21, 1000));
		// Closing the message moves the shop to the payment tab.
		tap(300, 600);
		assertEquals(false, field("showPayMsg"));
		assertEquals("the payment tab", 4, field("currentTab"));
	}

	@Test
	public void listTabsScrollSelectAndBuyAndOwnedTiersMoveToTheEnd() throws Exception {
		shop();
		tap(239, 44);
		assertEquals(2, field("currentTab"));
		tap(100, 180);
		assertEquals(0, field("selectedItem"));
		// Item 0 costs all 5000 coins; once it is owned, it moves to index 17 and can no longer be
		// bought.
		tap(415, 170);
		assertEquals(0, GameProgress.getValue(3));
		assertEquals(1, GameProgress.getValue(12));
		int[] order = (int[]) field("itemOrder");
		boolean[] buyable = (boolean[]) field("itemVisible");
		assertEquals(1, order[0]);
		assertEquals(0, order[17]);
		assertFalse(buyable[17]);
		drag(240, 500, 240, 300);
		// Dragging up by 200 scrolls the list to -200.
		assertEquals(-200, field("scrollOffset"));

		tap(333, 44);
		assertEquals(3, field("currentTab"));
		tap(100, 260);
		assertEquals(1, field("selectedItem"));
	}

	@Test
	public void paymentTabAsksTheBillingServiceAndAddsGoodsOnlyWhenPaid() throws Exception {
		shop();
		tap(427, 44);
		assertEquals(4, field("currentTab"));
		// LinkYunTools answers unpaid until answerPaid(true), so the first request changes
		// nothing; the paid one adds 50000 coins and 200 gems.
		tap(415, 185);
		assertEquals(PaymentScene.purchaseConfirmMessages[0], LinkYunTools.lastTip);
		assertEquals(5000, GameProgress.getValue(3));
		assertEquals(20, GameProgress.getValue(4));
		LinkYunTools.answerPaid(true);
		tap(416, 186);
		assertEquals(55000, GameProgress.getValue(3));
		assertEquals(220, GameProgress.getValue(4));
		assertTrue(saved().contains("#55000#220#"));
	}

	@Test
	public void menuTabReturnsAndStartPlaysTheChosenTower() throws Exception {
		// Value 1 is set to 2 before the shop opens; starting the tower picked at y 400 sets value
		// 2 to 1 and loads stages whose first threshold is 600.
		progress(1, 2);
		shop();
		tap(51, 44);
		assertTrue(waitScene(MainMenuScreen.class, 2000));
		idle(300);
		tap(240, 285);
		tap(240, 400);
		assertTrue(waitScene(ShopScreen.class, 3000));
		idle(300);
		tap(240, 730);
		assertTrue(waitScene(MainGameScreen.class, 3000));
		idle(500);
		assertEquals(1, GameProgress.getValue(2));
		assertEquals("tower 2's stages", 600, StageInfo.stages[0].threshold);
	}

	@Test
	public void bothCurrenciesMustCoverAPriceBeforeEitherIsTakenAndLevelsStopAtFive() throws Exception {
		progress(3, 20000);
		progress(8, 5);
		progress(11, 2);
		shop();
		// Slot 8 is already at level 5, so the buy tap changes nothing and opens no pay message.
		tap(240, 458);
		assertEquals(5, GameProgress.getValue(8));
		assertEquals(false, field("showPayMsg"));
		tap(410, 145);
		assertEquals(3, field("selectedSlot"));
		tap(241, 459);
		// Slot 3's next level costs 13000 coins and 40 gems; the 20 gems fall short, so neither
		// currency is taken.
		assertEquals("13000 coins would do, 40 gems would not", 20000, GameProgress.getValue(3));
		assertEquals(20, GameProgress.getValue(4));
		assertEquals(2, GameProgress.getValue(11));
		assertEquals(true, field("showPayMsg"));
		tap(300, 600);
		tap(239, 44);
		assertTrue("the rocket's level owns no props tier", ((boolean[]) field("itemVisible"))[17]);
	}
}
