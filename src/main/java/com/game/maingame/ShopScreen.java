/*
 * Runs a shop screen with five tabs. Tab 0 leaves to the main menu, tab 1 upgrades four equipment
 * slots, tabs 2 and 3 show scrollable lists of 18 and 6 one-time purchases, and tab 4 lists two
 * paid packs handed to MainActivity. loadResources loads the bitmaps, the save data and two sprite
 * animators; enter then reads layout rectangles from those animators and opens tab 1, and
 * switchTab swaps the per-tab name strips and list arrays. onTouch turns presses into pressed
 * offsets, drags into a clamped scroll offset and releases into actions, spending the two balances
 * in gameData and saving through SaveUtil after each purchase. draw renders the current tab from
 * the same shared state, then a fading flash, the message shown when a price cannot be paid, and
 * any overlay; exit and releaseResources drop and recycle it all.
 */
package com.game.maingame;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.game.MainActivity;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GameTextUtil;
import com.ly27.a11.boss.GuideManager;
import com.ly27.a11.boss.SaveUtil;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.ly27.a11.payment.ResultListener;
import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteCache;
import com.ly27.game.sprite.SpriteSheet;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public final class ShopScreen extends GameScreen implements ResultListener {
	private int unusedCount = 0;
	/**
	 * Per-row buy state for the list tabs. initPropsList and initAccessoriesList first fill it per
	 * item, then rewrite it so entry r is true exactly when row r holds a still-buyable item.
	 * Drawn rows pick the on or off buy button from it, and a tap on a buy button counts only
	 * where it is true.
	 */
	private boolean[] itemVisible;
	/**
	 * True from the first non-release touch inside the list until the next release; while it is
	 * set, later moves update dragDelta instead of starting a new drag.
	 */
	private boolean isDragging;
	/**
	 * Set when a purchase cannot be paid. While it is true, draw shows the message panel and
	 * onTouch skips every button, so the next touch event of any kind clears it and opens tab 4.
	 */
	private boolean showPayMsg;
	private boolean payPending;
	private boolean subViewActive;
	/**
	 * Alpha of the white flash after a purchase: it is set to 255, lowered by 34 in each update
	 * and drawn only while it is above 0.
	 */
	private int flashAlpha;
	/**
	 * Maps a displayed row to an item index into the cost tables, icon arrays and text strip
	 * frames; buyable items come first in ascending order, then the owned ones.
	 */
	private int[] itemOrder;
	/**
	 * Equipment slot 0 to 3 shown on tab 1; it indexes upgradeCosts and equipButtonImages and,
	 * through slot + 8, the slot's level in gameData.
	 */
	private int selectedSlot;
	/**
	 * Current tab 0 to 4. It starts at the field default 0, which is what lets the switchTab(1)
	 * call in enter run, because switchTab does nothing for the tab already current.
	 */
	private int currentTab;
	/**
	 * Selected row in the current list, or -1 when none; the selected row is laid out taller and
	 * shows its costs and its own buy button.
	 */
	private int selectedItem;
	/**
	 * Values from GameProgress.getValues(). As used here, entries 3 and 4 are the two balances, 8
	 * to 11 are the equipment levels, 12 to 17 are the levels behind the 18-item list, and 18, 21
	 * and 24 are the levels behind the 6-item list.
	 */
	private int[] gameData;
	private int dragStartY;
	/**
	 * Y of row 0 before scrolling: the top of list area panelRects[10] plus half the height of a
	 * selected row.
	 */
	private int listTop;
	/**
	 * Scroll from the drag in progress that is not yet committed. It is added to scrollOffset when
	 * drawing and hit testing, and folded into scrollOffset on release.
	 */
	private int dragDelta;
	/**
	 * Committed list scroll. On release it is clamped to scrollMin at the low end, then to 0 at
	 * the high end.
	 */
	private int scrollOffset;
	/**
	 * Lowest committed scroll, set by layoutItems from the content height so that the last row can
	 * be brought into the list area.
	 */
	private int scrollMin;
	/**
	 * How far a live drag may overshoot 0 or scrollMin before it stops following the finger; the
	 * clamp on release then pulls it back inside.
	 */
	private int scrollMargin;
	/**
	 * Downward shift in pixels used to draw a button pressed: 3 while a non-release touch is on
	 * it, reset to 0 on every release. It is indexed like buttonRects on tab 1 and like panelRects
	 * for the back button and balances on the list tabs.
	 */
	private int[] pressOffsets;
	/**
	 * Per-row press shift for a selected row's buy button, sized to the current list and cleared
	 * on every release.
	 */
	private int[] rowOffsets;
	/**
	 * Drawing y of each list row before scroll, filled by layoutItems.
	 */
	private int[] rowPositions;
	/**
	 * Eleven parts of the shop animator's sequence 1, used as screen rectangles {x, y, width,
	 * height} on tabs 2 to 4: 5 and 6 place the balances, 7 is the back button and 10 is the list
	 * area.
	 */
	private int[][] panelRects;
	/**
	 * Twenty-one parts of sequence 0 in the same format. Entries 0 to 4 are the tab buttons on
	 * every tab; the rest lay out tab 1: 5 to 8 slot buttons, 9 preview, 10 name, 11 buy, 12 and
	 * 13 costs, 14 level bar, 15 and 16 balances, 17 start, 18 to 20 equipment pictures.
	 */
	private int[][] buttonRects;
	/**
	 * Row parts relative to a row's drawing point. [0] comes from commodity frame 0 for a normal
	 * row (0 whole row, 1 icon, 2 name, 3 buy button). [1] comes from frame 1 for the selected row
	 * and adds 4 and 5 for the two costs.
	 */
	private int[][][] layoutRects;
	/**
	 * The cost table of the open list, propCosts or accessoryCosts, read by drawSelectedRow as
	 * [balance][item].
	 */
	private int[][] currentCosts;
	/**
	 * Half the money icon's width. The icon holds two halves side by side: the left one is drawn
	 * beside first-balance costs and the right one beside second-balance costs.
	 */
	private int moneyIconHalfWidth;
	private int moneyIconHeight;
	private int textWidth;
	/**
	 * Height of one frame in textImage. The strip stacks one frame per item, so frame n starts at
	 * n times this height.
	 */
	private int textFrameHeight;
	private int altTextWidth;
	private int altTextFrameHeight;
	/**
	 * Width of num7Image, which enter splits into six frames stacked vertically, one per equipment
	 * level 0 to 5.
	 */
	private int digitWidth;
	private int digitHeight;
	/**
	 * Animator for the shop background and layout; sequence or loop 0 is the tab 1 layout and 1 is
	 * the list layout.
	 */
	private SpriteAnimator shopUi;
	/**
	 * Animator for list rows, drawn at each row's point; frame offset 0 is a normal row and 1 is
	 * the selected one.
	 */
	private SpriteAnimator commodityUi;
	private Bitmap btnBuyImage;
	private Bitmap btnBuyOnImage;
	private Bitmap btnBuyOffImage;
	private Bitmap lineImage;
	private Bitmap num8Image;
	private Bitmap num9Image;
	private Bitmap num10Image;
	private Bitmap num11Image;
	private Bitmap btnStartImage;
	private Bitmap boxImage;
	private Bitmap moneyIconImage;
	private Bitmap num7Image;
	private Bitmap iconBgImage;
	private Bitmap itemBgImage;
	private Bitmap weaponMaxImage;
	private Bitmap payMsgImage;
	/**
	 * Name strip for the current tab, loaded by switchTab or the list builders and recycled before
	 * each reload.
	 */
	private Bitmap textImage;
	/**
	 * Larger name strip used for the selected row; it stays null on tab 1.
	 */
	private Bitmap altTextImage;
	/**
	 * Tab buttons as [variant][tab]: variant 0 when the tab is not current, 1 for the current tab.
	 */
	private Bitmap[][] menuButtonImages;
	/**
	 * Slot button images for the four equipment slots. Each file name carries the slot's level, so
	 * an image is reloaded after each upgrade.
	 */
	private Bitmap[] equipButtonImages;
	private Bitmap[] attackIconImages;
	private Bitmap[] propIconImages;
	private Bitmap[] payIconImages;
	/**
	 * Equipment pictures for slots 0 to 2 only; slot 3 has a button image but no picture.
	 */
	private Bitmap[] equipImages;
	/**
	 * Sign-in overlay created in enter when SignScreen.daysMissed() is not negative. While
	 * subViewActive is set it takes every touch and is drawn and updated over the shop.
	 */
	private GameScreen subView;
	private GameScreen paySubView;
	/**
	 * Upgrade prices as [balance][slot][current level], for levels 0 to 4; a slot at level 5
	 * cannot be upgraded. For example, slot 1 at level 2 costs 7000 + 1000 = 8000 of the first
	 * balance and 20 of the second.
	 */
	private static final int[][][] upgradeCosts = {
	    {{1500 + 300,  4000 + 0, 10000 + 1000, 20000 + 2000, 50000 + 0},
	     {1200 + 300,  3000 + 0,  7000 + 1000, 16000 + 2000, 40000 + 0},
	     {1000 + 200,  2600 + 0,  6000 + 1000, 13000 + 2000, 36000 + 0},
	     {1700 + 300,  4000 + 300, 11000 + 2000, 26000 + 2000, 58000 + 0}},
	    {{0, 0, 30, 60, 100},
	     {0, 0, 20, 50,  80},
	     {0, 0, 20, 40,  60},
	     {0, 0, 40, 70, 110}}
	};
	/**
	 * Prices of the 18-item list as [balance][item]. Items come in groups of three that share one
	 * gameData level; item 4, for example, costs 22000 + 8000 = 30000 and 40.
	 */
	private static final int[][] propCosts = {
	    {3000 + 2000, 8000 + 2000, 17000 + 3000, 5000 + 5000, 22000 + 8000, 37000 + 13000,
	     1000 + 5000, 14000 + 8000, 27000 + 14000, 5000 + 10000, 30000 + 20000, 60000 + 40000,
	     2000 + 18000, 35000 + 25000, 61000 + 49000, 0 + 18000, 18000 + 43000, 47000 + 48000},
	    {0, 10, 30, 0, 40, 70, 0, 50, 60, 0, 50, 80, 0, 60, 100, 0, 50, 90}
	};
	/**
	 * Prices of the 6-item list as [balance][item], with two items per gameData level.
	 */
	private static final int[][] accessoryCosts = {
	    {4000 + 7000, 15000 + 20000, 4000 + 4000, 12000 + 20000, 4000 + 4000, 12000 + 16000},
	    {0, 40, 0, 50, 0, 50}
	};

	// Rows above the selected one move up and rows below it move down to make room for the taller selected row.
	private void layoutItems(int selected, int count) {
	    // gap is half the height difference between a selected row and a normal row. With normal
	    // rows of 100 and a selected row of 140, gap is 20, so positions are listTop + 100 * row -
	    // 20 above the selection and + 20 below it. With selected at -1, the first loop and the if
	    // are skipped and every row takes + gap.
	    int gap = layoutRects[1][0][3] - layoutRects[0][0][3] >> 1;

	    int row;
	    for(row = 0; row < selected; ++row) {
	        rowPositions[row] = listTop + layoutRects[0][0][3] * row - gap;
	    }

	    if(selected >= 0) {
	        rowPositions[selected] = listTop + layoutRects[0][0][3] * selected;
	    }

	    for(row = selected + 1; row < count; ++row) {
	        rowPositions[row] = listTop + layoutRects[0][0][3] * row + gap;
	    }

	    // scrollMin is minus the amount by which all rows, the taller selected one included,
	    // overhang the list area. Example: 18 rows of 100 with 40 extra and a list 600 high give
	    // -(40 + 1800 - 600) = -1240.
	    scrollMin = -(layoutRects[1][0][3] - layoutRects[0][0][3] + layoutRects[0][0][3] * count - panelRects[10][3]);
	}

	/**
	 * Draws a normal row with each part centred in its rectangle, offset from point 240, y: the
	 * commodity frame, the icon over its background, the item's frame from textImage chosen by
	 * itemOrder[row], and the on or off buy button chosen by itemVisible[row].
	 */
	private void drawItemRow(GraphicsContext graphics, Bitmap icon, int row, int y) {
	    commodityUi.setFrameOffset(0);
	    commodityUi.draw(graphics, 240, y);
	    graphics.drawBitmap(iconBgImage, 240 + layoutRects[0][1][0] + (layoutRects[0][1][2] >> 1), y + layoutRects[0][1][1] + (layoutRects[0][1][3] >> 1), 65552);
	    graphics.drawBitmap(icon, 240 + layoutRects[0][1][0] + (layoutRects[0][1][2] >> 1), y + layoutRects[0][1][1] + (layoutRects[0][1][3] >> 1), 65552);
	    DrawUtil.drawTransformed(graphics, textImage, 0,  textFrameHeight * itemOrder[row], textWidth, textFrameHeight, 0,  240 + layoutRects[0][2][0] + (layoutRects[0][2][2] >> 1), y + layoutRects[0][2][1] + (layoutRects[0][2][3] >> 1), 65552);
	    graphics.drawBitmap(itemVisible[row]?btnBuyOnImage:btnBuyOffImage, 240 + layoutRects[0][3][0] + (layoutRects[0][3][2] >> 1), y + layoutRects[0][3][1] + (layoutRects[0][3][3] >> 1), 65552);
	}

	private void drawSelectedRow(GraphicsContext graphics, Bitmap icon, int row, int y) {
	    commodityUi.setFrameOffset(1);
	    commodityUi.draw(graphics, 240, y);
	    // Icon and background are drawn at one scale, the icon part's width over the background's
	    // height, so both fill the larger icon box of the selected row.
	    float scale = (float)layoutRects[1][1][2] / (float)iconBgImage.getHeight();
	    DrawUtil.drawScaled(graphics, iconBgImage, 240 + layoutRects[1][1][0] + (layoutRects[1][1][2] >> 1), y + layoutRects[1][1][1] + (layoutRects[1][1][3] >> 1), scale);
	    DrawUtil.drawScaled(graphics, icon, 240 + layoutRects[1][1][0] + (layoutRects[1][1][2] >> 1), y + layoutRects[1][1][1] + (layoutRects[1][1][3] >> 1), scale);
	    // The selected row uses the larger altTextImage strip, still indexed by the item in
	    // itemOrder.
	    DrawUtil.drawTransformed(graphics, altTextImage, 0,  altTextFrameHeight * itemOrder[row], altTextWidth, altTextFrameHeight, 0,  240 + layoutRects[1][2][0] + (layoutRects[1][2][2] >> 1), y + layoutRects[1][2][1] + (layoutRects[1][2][3] >> 1), 65552);
	    graphics.drawBitmap(itemVisible[row]?btnBuyOnImage:btnBuyOffImage, 240 + layoutRects[1][3][0] + (layoutRects[1][3][2] >> 1), y + layoutRects[1][3][1] + (layoutRects[1][3][3] >> 1) + rowOffsets[row], 65552);
	    // Each cost is drawn only when above 0, with the left half of the money icon for the first
	    // balance and the right half for the second.
	    if(currentCosts[0][itemOrder[row]] > 0) {
	        DrawUtil.drawTransformed(graphics, moneyIconImage, 0, 0, moneyIconHalfWidth, moneyIconHeight, 0,  240 + layoutRects[1][4][0], y + layoutRects[1][4][1], 4352);
	        GameTextUtil.drawNumber(graphics, num10Image, false, currentCosts[0][itemOrder[row]], 10,  240 + layoutRects[1][4][0], y + layoutRects[1][4][1] + (layoutRects[1][4][3] >> 1), 65537);
	    }

	    if(currentCosts[1][itemOrder[row]] > 0) {
	        DrawUtil.drawTransformed(graphics, moneyIconImage, moneyIconHalfWidth, 0, moneyIconHalfWidth, moneyIconHeight, 0,  240 + layoutRects[1][5][0], y + layoutRects[1][5][1], 4352);
	        GameTextUtil.drawNumber(graphics, num11Image, false, currentCosts[1][itemOrder[row]], 10,  240 + layoutRects[1][5][0], y + layoutRects[1][5][1] + (layoutRects[1][5][3] >> 1), 65537);
	    }
	}

	/**
	 * Does nothing for the tab already current, so a repeated tap keeps the list state. Otherwise
	 * both name strips are recycled and nulled first, because every branch below loads its own
	 * strips or none.
	 */
	private void switchTab(int tab) {
	    if(currentTab != tab) {
	        if(textImage != null) {
	            textImage.recycle();
	        }

	        if(altTextImage != null) {
	            altTextImage.recycle();
	        }

	        textImage = null;
	        altTextImage = null;
	        switch(tab) {
	        case 0:
	            currentTab = tab;
	            // Tab 0 is not shown as a page; it leaves to the main menu, with releaseOnLeave
	            // set before the scene change as in openMainScreen.
	            releaseOnLeave = true;
	            GameView.setScene(new MainMenuScreen());
	            break;
	        case 1:
	            currentTab = tab;
	            shopUi.playLoop(0, 0);

	            try {
	                textImage = DrawUtil.loadAsset("Shop/Text/0.png");
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	            textWidth = textImage.getWidth();
	            // Tab 1's strip has four frames, one per equipment slot.
	            textFrameHeight = textImage.getHeight() / 4;
	            break;
	        case 2:
	            currentTab = tab;
	            shopUi.playLoop(1, 0);
	            // initPropsList loads the strips and rebuilds itemVisible, rowPositions and
	            // itemOrder; this branch then resets scroll and press offsets and lays out 18 rows
	            // with no selection.
	            initPropsList();
	            scrollOffset = 0;
	            dragDelta = 0;
	            rowOffsets = null;
	            rowOffsets = new int[18];
	            // drawSelectedRow reads prices from currentCosts, so it must point at the table of
	            // the list just built.
	            currentCosts = propCosts;
	            selectedItem = -1;
	            layoutItems(selectedItem, 18);
	            break;
	        case 3:
	            currentTab = tab;
	            shopUi.playLoop(1, 0);
	            initAccessoriesList();
	            scrollOffset = 0;
	            dragDelta = 0;
	            rowOffsets = null;
	            rowOffsets = new int[6];
	            currentCosts = accessoryCosts;
	            selectedItem = -1;
	            layoutItems(selectedItem, 6);
	            break;
	        case 4:
	            currentTab = tab;
	            shopUi.playLoop(1, 0);

	            try {
	                textImage = DrawUtil.loadAsset("Shop/Text/6.png");
	                altTextImage = DrawUtil.loadAsset("Shop/Text/7.png");
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	            textWidth = textImage.getWidth();
	            // Tab 4 builds a fixed two-row list, both rows buyable. It leaves currentCosts
	            // unchanged because its rows are always drawn as normal rows.
	            textFrameHeight = textImage.getHeight() / 2;
	            altTextWidth = altTextImage.getWidth();
	            altTextFrameHeight = altTextImage.getHeight() / 2;
	            selectedItem = -1;
	            itemVisible = null;
	            itemVisible = new boolean[2];
	            rowPositions = null;
	            rowPositions = new int[2];
	            itemOrder = null;
	            itemOrder = new int[2];

	            // Row 0 already holds item 0 from the new array's default, so only row 1 needs
	            // setting.
	            itemOrder[1] = 1;

	            for(int i = 0; i < 2; ++i) {
	                itemVisible[i] = true;
	            }

	            layoutItems(selectedItem, 2);
	            scrollOffset = 0;
	            dragDelta = 0;
	            rowOffsets = null;
	            rowOffsets = new int[2];
	            selectedItem = -1;
	            layoutItems(selectedItem, 2);
	            break;
	        default:
	            break;
	        }
	    }
	}

	/**
	 * Each strip has 18 frames, one per item. All rows start buyable, then each group of three
	 * items is marked owned from the level stored for that group in gameData.
	 */
	private void initPropsList() {
	    try {
	        textImage = DrawUtil.loadAsset("Shop/Text/2.png");
	        altTextImage = DrawUtil.loadAsset("Shop/Text/3.png");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    textWidth = textImage.getWidth();
	    textFrameHeight = textImage.getHeight() / 18;
	    altTextWidth = altTextImage.getWidth();
	    altTextFrameHeight = altTextImage.getHeight() / 18;
	    selectedItem = -1;
	    itemVisible = null;
	    itemVisible = new boolean[18];
	    rowPositions = null;
	    rowPositions = new int[18];
	    itemOrder = null;
	    itemOrder = new int[18];

	    int i;
	    for(i = 0; i < 18; ++i) {
	        itemVisible[i] = true;
	    }

	    // Items 0 to 2 are owned once gameData[12] exceeds 0, 1 and 2. Purchases set it to 1, 2 or
	    // 3, so buying an item of the group marks it and the items before it.
	    if(gameData[12] > 0) {
	        itemVisible[0] = false;
	        if(gameData[12] > 1) {
	            itemVisible[1] = false;
	            if(gameData[12] > 2) {
	                itemVisible[2] = false;
	            }
	        }
	    }

	    if(gameData[13] > 0) {
	        itemVisible[3] = false;
	        if(gameData[13] > 1) {
	            itemVisible[4] = false;
	            if(gameData[13] > 2) {
	                itemVisible[5] = false;
	            }
	        }
	    }

	    // This group uses thresholds 0, 2 and 4, matching the values 1, 3 and 5 set on purchase;
	    // gameData[14] = 3 marks items 6 and 7 owned and leaves item 8 buyable.
	    if(gameData[14] > 0) {
	        itemVisible[6] = false;
	        if(gameData[14] > 2) {
	            itemVisible[7] = false;
	            if(gameData[14] > 4) {
	                itemVisible[8] = false;
	            }
	        }
	    }

	    // Thresholds 0, 2 and 5 here match the purchase values 1, 3 and 6.
	    if(gameData[15] > 0) {
	        itemVisible[9] = false;
	        if(gameData[15] > 2) {
	            itemVisible[10] = false;
	            if(gameData[15] > 5) {
	                itemVisible[11] = false;
	            }
	        }
	    }

	    if(gameData[16] > 0) {
	        itemVisible[12] = false;
	        if(gameData[16] > 1) {
	            itemVisible[13] = false;
	            if(gameData[16] > 2) {
	                itemVisible[14] = false;
	            }
	        }
	    }

	    if(gameData[17] > 0) {
	        itemVisible[15] = false;
	        if(gameData[17] > 1) {
	            itemVisible[16] = false;
	            if(gameData[17] > 2) {
	                itemVisible[17] = false;
	            }
	        }
	    }

	    // Buyable items are listed first, owned ones are moved to the end.
	    Vector<Integer> owned = new Vector<>();
	    int buyableCount = 0;
	    int next = 0;

	    // Example: with items 0 and 1 owned, itemOrder becomes 2, 3, ... 17 followed by 0, 1, and
	    // buyableCount is 16.
	    for(i = 0; i < itemVisible.length; ++i) {
	        if(itemVisible[i]) {
	            itemOrder[next++] = i;
	            buyableCount = next;
	        } else {
	            owned.add(Integer.valueOf(i));
	        }
	    }

	    int ownedCount = owned.size();

	    for(i = 0; i < ownedCount; ++i) {
	        itemOrder[next + i] = owned.get(i);
	    }

	    owned.clear();

	    // From here itemVisible is indexed by row, not by item: row r is buyable exactly when r <
	    // buyableCount, which matches the order built above.
	    for(i = 0; i < itemVisible.length; ++i) {
	        itemVisible[i] = i < buyableCount;
	    }

	    // The layout is rebuilt with selectedItem, which was reset to -1 above, so no row is
	    // selected after a rebuild.
	    layoutItems(selectedItem, 18);
	}

	/**
	 * Same steps as initPropsList for six items in three pairs. Each pair is owned from levels 1
	 * and 2 of gameData[18], [24] and [21] in turn, the values that purchases set.
	 */
	private void initAccessoriesList() {
	    try {
	        textImage = DrawUtil.loadAsset("Shop/Text/4.png");
	        altTextImage = DrawUtil.loadAsset("Shop/Text/5.png");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    textWidth = textImage.getWidth();
	    textFrameHeight = textImage.getHeight() / 6;
	    altTextWidth = altTextImage.getWidth();
	    altTextFrameHeight = altTextImage.getHeight() / 6;
	    selectedItem = -1;
	    itemVisible = null;
	    itemVisible = new boolean[6];
	    rowPositions = null;
	    rowPositions = new int[6];
	    itemOrder = null;
	    itemOrder = new int[6];

	    int i;
	    for(i = 0; i < 6; ++i) {
	        itemVisible[i] = true;
	    }

	    if(gameData[18] > 0) {
	        itemVisible[0] = false;
	        if(gameData[18] > 1) {
	            itemVisible[1] = false;
	        }
	    }

	    if(gameData[24] > 0) {
	        itemVisible[2] = false;
	        if(gameData[24] > 1) {
	            itemVisible[3] = false;
	        }
	    }

	    if(gameData[21] > 0) {
	        itemVisible[4] = false;
	        if(gameData[21] > 1) {
	            itemVisible[5] = false;
	        }
	    }

	    // Buyable items are listed first, owned ones are moved to the end.
	    Vector<Integer> owned = new Vector<>();
	    int buyableCount = 0;
	    int next = 0;

	    for(i = 0; i < itemVisible.length; ++i) {
	        if(itemVisible[i]) {
	            itemOrder[next++] = i;
	            buyableCount = next;
	        } else {
	            owned.add(Integer.valueOf(i));
	        }
	    }

	    int ownedCount = owned.size();

	    for(i = 0; i < ownedCount; ++i) {
	        itemOrder[next + i] = owned.get(i);
	    }

	    owned.clear();

	    for(i = 0; i < itemVisible.length; ++i) {
	        itemVisible[i] = i < buyableCount;
	    }

	    layoutItems(selectedItem, 6);
	}

	/**
	 * Leaves the shop for MainGameScreen; the start button on tab 1 and the back button on the
	 * list tabs both use it.
	 */
	private void openMainScreen() {
	    releaseOnLeave = true;
	    GameView.setScene(new MainGameScreen());
	}

	/**
	 * Reads layout rectangles from the animators, opens tab 1 and measures the shared images. It
	 * uses shopUi, commodityUi, moneyIconImage and num7Image, so loadResources must have run
	 * before it.
	 */
	@Override
	public final void enter() {
	    super.enter();
	    pressOffsets = new int[21];
	    // getPart reads from the sequence or frame just selected, so each playSequence and
	    // seekFrame call must come before its loop.
	    shopUi.playSequence(1);
	    panelRects = new int[11][];

	    int i;
	    for(i = 0; i < 11; ++i) {
	        panelRects[i] = shopUi.getPart(i, true);
	    }

	    shopUi.playSequence(0);
	    buttonRects = new int[21][];

	    for(i = 0; i < 21; ++i) {
	        buttonRects[i] = shopUi.getPart(i, true);
	    }

	    layoutRects = new int[2][][];
	    layoutRects[0] = new int[4][];
	    commodityUi.seekFrame(0);

	    for(i = 0; i < 4; ++i) {
	        layoutRects[0][i] = commodityUi.getPart(i, false);
	    }

	    layoutRects[1] = new int[6][];
	    commodityUi.seekFrame(1);

	    for(i = 0; i < 6; ++i) {
	        layoutRects[1][i] = commodityUi.getPart(i, false);
	    }

	    // switchTab(1) runs before listTop is set; tab 1 does not use listTop or the scroll
	    // fields.
	    switchTab(1);
	    selectedSlot = 0;
	    selectedItem = -1;
	    moneyIconHalfWidth = moneyIconImage.getWidth() >> 1;
	    moneyIconHeight = moneyIconImage.getHeight();
	    digitWidth = num7Image.getWidth();
	    digitHeight = num7Image.getHeight() / 6;
	    listTop = panelRects[10][1] + (layoutRects[1][0][3] >> 1);
	    scrollMargin = 12;
	    // A sign-in overlay opens when SignScreen.daysMissed() returns 0 or more; a negative value
	    // opens none.
	    int missedDays = SignScreen.daysMissed();
	    if(missedDays >= 0) {
	        subView = new SignScreen(this, missedDays);
	        subView.enter();
	        subViewActive = true;
	    }
	}

	/**
	 * Key events are ignored; the screen is driven by touch alone.
	 */
	@Override
	public final void onKey(KeyEvent event) {
	}

	/**
	 * Routes each touch to the first taker: the tutorial guide when it is on with guideType 11
	 * (only releases are passed on), then the sign-in overlay, then the pay overlay, and otherwise
	 * the shop. Action 1 is MotionEvent.ACTION_UP: releases trigger buttons and taps, while other
	 * actions only set pressed offsets or drive a drag.
	 */
	@Override
	public final void onTouch(MotionEvent event) {
	    int action = event.getAction();
	    int x = (int)event.getX();
	    int y = (int)event.getY();
	    GuideManager guide = GuideManager.getInstance();
	    if(guide.isTutorialEnabled() && guide.guideType == 11) {
	        if(1 == action) {
	            guide.setTouchPosition(x, y);
	        }

	    } else if(subViewActive) {
	        subView.onTouch(event);
	    } else if(payPending) {
	        paySubView.onTouch(event);
	    } else {
	        // Every release clears all pressed offsets first, so a button pressed and then left by
	        // sliding away stops looking pressed.
	        if(1 == action) {
	            for(int i = 0; i < 21; ++i) {
	                pressOffsets[i] = 0;
	            }

	            if(rowOffsets != null) {
	                for(int i = 0; i < rowOffsets.length; ++i) {
	                    rowOffsets[i] = 0;
	                }
	            }
	        }

	        // Every path inside this block returns, so the two lines after it run only while the
	        // payment message is shown; then any touch event hides it and opens tab 4.
	        if(!showPayMsg) {
	            // Tab buttons 0 to 4 are checked on every tab before the tab's own controls.
	            for(int tab = 0; tab < 5; ++tab) {
	                int[] rect = buttonRects[tab];
	                if(Collision.isPointInRect(x, y, rect[0], rect[1], rect[2], rect[3])) {
	                    if(1 == action) {
	                        SoundManager.playSound("Sound/Btn.mp3");
	                        switchTab(tab);
	                        return;
	                    }

	                    pressOffsets[tab] = 3;
	                    return;
	                }
	            }

	            switch(currentTab) {
	            case 1: {
	                for(int button = 5; button < 9; ++button) {
	                    int[] rect = buttonRects[button];
	                    if(Collision.isPointInRect(x, y, rect[0], rect[1], rect[2], rect[3])) {
	                        if(1 == action) {
	                            SoundManager.playSound("Sound/Btn.mp3");
	                            selectedSlot = button - 5;
	                            return;
	                        }

	                        pressOffsets[button] = 3;
	                        return;
	                    }
	                }

	                int[] buyRect = buttonRects[11];
	                if(Collision.isPointInRect(x, y, buyRect[0], buyRect[1], buyRect[2], buyRect[3])) {
	                    // Upgrades are offered only up to level 4, the last column of
	                    // upgradeCosts; at level 5 the buy button neither reacts nor shows
	                    // pressed.
	                    if(gameData[selectedSlot + 8] <= 4) {
	                        if(1 == action) {
	                            SoundManager.playSound("Sound/BuyProps.mp3");
	                            int levelIndex = selectedSlot + 8;
	                            int level = gameData[levelIndex];
	                            // Both balances must cover the price for the current level.
	                            // Example: slot 0 at level 0 needs 1500 + 300 = 1800 of the first
	                            // balance and 0 of the second; if either balance is short, the
	                            // payment message is shown and nothing is spent.
	                            if(gameData[3] >= upgradeCosts[0][selectedSlot][level] && gameData[4] >= upgradeCosts[1][selectedSlot][level]) {
	                                flashAlpha = 255;
	                                gameData[3] -= upgradeCosts[0][selectedSlot][level];
	                                gameData[4] -= upgradeCosts[1][selectedSlot][level];
	                                // The level is raised before the save and before the images
	                                // reload, because both the save and the new file names use the
	                                // new value.
	                                gameData[levelIndex]++;
	                                SaveUtil.saveData("GameInfo", GameProgress.instance);

	                                try {
	                                    // The old level's images are recycled before the new ones
	                                    // are loaded.
	                                    equipButtonImages[selectedSlot].recycle();
	                                    // Slot 3 has no equipment picture, so only slots below
	                                    // equipImages.length recycle one.
	                                    if(selectedSlot < equipImages.length) {
	                                        equipImages[selectedSlot].recycle();
	                                    }
	                                    switch(selectedSlot) {
	                                    case 0:
	                                        equipButtonImages[0] = DrawUtil.loadAsset("Shop/BtnWeapon" + gameData[8] + ".png");
	                                        equipImages[0] = DrawUtil.loadAsset("Shop/Weapon" + gameData[8] + ".png");
	                                        break;
	                                    case 1:
	                                        equipButtonImages[1] = DrawUtil.loadAsset("Shop/BtnBody" + gameData[9] + ".png");
	                                        equipImages[1] = DrawUtil.loadAsset("Shop/Body" + gameData[9] + ".png");
	                                        break;
	                                    case 2:
	                                        equipButtonImages[2] = DrawUtil.loadAsset("Shop/BtnShoes" + gameData[10] + ".png");
	                                        equipImages[2] = DrawUtil.loadAsset("Shop/Shoes" + gameData[10] + ".png");
	                                        break;
	                                    case 3:
	                                        equipButtonImages[3] = DrawUtil.loadAsset("Shop/BtnRocket" + gameData[11] + ".png");
	                                        break;
	                                    default:
	                                        break;
	                                    }
	                                } catch (IOException e) {
	                                    e.printStackTrace();
	                                }
	                                return;
	                            }

	                            showPayMsg = true;
	                            return;
	                        }

	                        pressOffsets[11] = 3;
	                    }

	                    return;
	                }

	                int[] startRect = buttonRects[17];
	                // The start button on tab 1 requests a redraw and then opens MainGameScreen.
	                if(Collision.isPointInRect(x, y, startRect[0], startRect[1], startRect[2], startRect[3])) {
	                    if(1 == action) {
	                        SoundManager.playSound("Sound/Btn.mp3");
	                        GameView.requestRedraw();
	                        openMainScreen();
	                        return;
	                    }

	                    pressOffsets[17] = 3;
	                }

	                return;
	            }
	            case 2: {
	                // On the list tabs, the back button at panelRects[7] opens MainGameScreen,
	                // just as the start button does on tab 1.
	                int[] backRect = panelRects[7];
	                if(Collision.isPointInRect(x, y, backRect[0], backRect[1], backRect[2], backRect[3])) {
	                    if(1 == action) {
	                        SoundManager.playSound("Sound/Btn.mp3");
	                        openMainScreen();
	                        return;
	                    }

	                    pressOffsets[7] = 3;
	                    return;
	                }

	                int[] listRect = panelRects[10];
	                if(1 == action) {
	                    // A release ends any drag. A move of more than 25 pixels counts as a
	                    // scroll: its delta is committed, clamped to scrollMin and 0, and the
	                    // release is not treated as a tap. A shorter move is dropped and the
	                    // release is handled as a tap.
	                    if(isDragging) {
	                        isDragging = false;
	                        if(Math.abs(dragStartY - y) > 25) {
	                            scrollOffset += dragDelta;
	                            dragDelta = 0;
	                            if(scrollOffset < scrollMin) {
	                                scrollOffset = scrollMin;
	                            } else if(scrollOffset > 0) {
	                                scrollOffset = 0;
	                            }

	                            return;
	                        }

	                        dragDelta = 0;
	                    }

	                    if(Collision.isPointInRect(x, y, listRect[0], listRect[1], listRect[2], listRect[3])) {
	                        // Tap hit tests use the same scrolled positions that draw uses.
	                        int offset = scrollOffset + dragDelta;

	                        for(int row = 0; row < 18; ++row) {
	                            // Only the selected row's buy button can buy, and only while that
	                            // row is buyable; a tap elsewhere on the selected row does
	                            // nothing. Any other row is hit through the normal row rectangle
	                            // and becomes the selection, which moves the rows around it.
	                            if(selectedItem == row) {
	                                if(itemVisible[row] && Collision.isPointInRect(x, y, 240 + layoutRects[1][3][0], rowPositions[row] + offset + layoutRects[1][3][1], layoutRects[1][3][2], layoutRects[1][3][3])) {
	                                    SoundManager.playSound("Sound/BuyProps.mp3");
	                                    rowOffsets[selectedItem] = 3;
	                                    GameView.requestRedraw();
	                                    rowOffsets[selectedItem] = 0;
	                                    // item is the table index behind the row, not the row
	                                    // number, because buyable items are listed before owned
	                                    // ones.
	                                    int item = itemOrder[selectedItem];
	                                    if(gameData[3] >= propCosts[0][item] && gameData[4] >= propCosts[1][item]) {
	                                        flashAlpha = 255;
	                                        gameData[3] -= propCosts[0][item];
	                                        gameData[4] -= propCosts[1][item];
	                                        // Each item sets its group's level to the value that
	                                        // initPropsList compares against; item 7, for example,
	                                        // sets gameData[14] to 3, which marks items 6 and 7
	                                        // owned.
	                                        switch(item) {
	                                        case 0:
	                                            gameData[12] = 1;
	                                            break;
	                                        case 1:
	                                            gameData[12] = 2;
	                                            break;
	                                        case 2:
	                                            gameData[12] = 3;
	                                            break;
	                                        case 3:
	                                            gameData[13] = 1;
	                                            break;
	                                        case 4:
	                                            gameData[13] = 2;
	                                            break;
	                                        case 5:
	                                            gameData[13] = 3;
	                                            break;
	                                        case 6:
	                                            gameData[14] = 1;
	                                            break;
	                                        case 7:
	                                            gameData[14] = 3;
	                                            break;
	                                        case 8:
	                                            gameData[14] = 5;
	                                            break;
	                                        case 9:
	                                            gameData[15] = 1;
	                                            break;
	                                        case 10:
	                                            gameData[15] = 3;
	                                            break;
	                                        case 11:
	                                            gameData[15] = 6;
	                                            break;
	                                        case 12:
	                                            gameData[16] = 1;
	                                            break;
	                                        case 13:
	                                            gameData[16] = 2;
	                                            break;
	                                        case 14:
	                                            gameData[16] = 3;
	                                            break;
	                                        case 15:
	                                            gameData[17] = 1;
	                                            break;
	                                        case 16:
	                                            gameData[17] = 2;
	                                            break;
	                                        case 17:
	                                            gameData[17] = 3;
	                                            break;
	                                        default:
	                                            break;
	                                        }

	                                        SaveUtil.saveData("GameInfo", GameProgress.instance);
	                                        // Rebuilding the list moves the bought row to the end
	                                        // and clears the selection. The list's strips are
	                                        // loaded again, so the old ones are recycled first.
	                                        textImage.recycle();
	                                        altTextImage.recycle();
	                                        initPropsList();
	                                        return;
	                                    }

	                                    showPayMsg = true;
	                                    return;
	                                }
	                            } else if(Collision.isPointInRect(x, y, 240 + layoutRects[0][0][0], rowPositions[row] + offset + layoutRects[0][0][1], layoutRects[0][0][2], layoutRects[0][0][3])) {
	                                selectedItem = row;
	                                layoutItems(row, 18);
	                                return;
	                            }
	                        }
	                    }

	                    return;
	                }

	                // Non-release events inside the list area start a drag on the first event and
	                // move it on later ones; events outside the list neither start nor move a
	                // drag.
	                if(Collision.isPointInRect(x, y, listRect[0], listRect[1], listRect[2], listRect[3])) {
	                    if(isDragging) {
	                        // The live delta is clamped so that scrollOffset + dragDelta stays
	                        // between scrollMin - scrollMargin and scrollMargin. Example: with
	                        // scrollOffset 0 and a 40 pixel pull down, moved is 40, which is above
	                        // 12, so dragDelta becomes 12.
	                        dragDelta = y - dragStartY;
	                        int moved = scrollOffset + dragDelta;
	                        if(moved > scrollMargin) {
	                            dragDelta = scrollMargin - scrollOffset;
	                        }

	                        if(moved < scrollMin - scrollMargin) {
	                            dragDelta = scrollMin - scrollMargin - scrollOffset;
	                        }

	                        return;
	                    }

	                    isDragging = true;
	                    dragStartY = y;
	                }

	                return;
	            }
	            // Same handling as tab 2 for the six-item list, with accessoryCosts and its three
	            // pair levels in gameData.
	            case 3: {
	                int[] backRect = panelRects[7];
	                if(Collision.isPointInRect(x, y, backRect[0], backRect[1], backRect[2], backRect[3])) {
	                    if(1 == action) {
	                        SoundManager.playSound("Sound/Btn.mp3");
	                        openMainScreen();
	                        return;
	                    }

	                    pressOffsets[7] = 3;
	                    return;
	                }

	                int[] listRect = panelRects[10];
	                if(1 == action) {
	                    if(isDragging) {
	                        isDragging = false;
	                        if(Math.abs(dragStartY - y) > 25) {
	                            scrollOffset += dragDelta;
	                            dragDelta = 0;
	                            if(scrollOffset < scrollMin) {
	                                scrollOffset = scrollMin;
	                            } else if(scrollOffset > 0) {
	                                scrollOffset = 0;
	                            }

	                            return;
	                        }

	                        dragDelta = 0;
	                    }

	                    if(Collision.isPointInRect(x, y, listRect[0], listRect[1], listRect[2], listRect[3])) {
	                        int offset = scrollOffset + dragDelta;

	                        for(int row = 0; row < 6; ++row) {
	                            if(selectedItem == row) {
	                                if(itemVisible[row] && Collision.isPointInRect(x, y, 240 + layoutRects[1][3][0], rowPositions[row] + offset + layoutRects[1][3][1], layoutRects[1][3][2], layoutRects[1][3][3])) {
	                                    SoundManager.playSound("Sound/BuyProps.mp3");
	                                    rowOffsets[selectedItem] = 3;
	                                    GameView.requestRedraw();
	                                    rowOffsets[selectedItem] = 0;
	                                    int item = itemOrder[selectedItem];
	                                    if(gameData[3] >= accessoryCosts[0][item] && gameData[4] >= accessoryCosts[1][item]) {
	                                        flashAlpha = 255;
	                                        gameData[3] -= accessoryCosts[0][item];
	                                        gameData[4] -= accessoryCosts[1][item];
	                                        // Each pair's level is set to 1 or 2, the values
	                                        // initAccessoriesList compares against.
	                                        switch(item) {
	                                        case 0:
	                                            gameData[18] = 1;
	                                            break;
	                                        case 1:
	                                            gameData[18] = 2;
	                                            break;
	                                        case 2:
	                                            gameData[24] = 1;
	                                            break;
	                                        case 3:
	                                            gameData[24] = 2;
	                                            break;
	                                        case 4:
	                                            gameData[21] = 1;
	                                            break;
	                                        case 5:
	                                            gameData[21] = 2;
	                                            break;
	                                        default:
	                                            break;
	                                        }

	                                        SaveUtil.saveData("GameInfo", GameProgress.instance);
	                                        textImage.recycle();
	                                        altTextImage.recycle();
	                                        initAccessoriesList();
	                                        return;
	                                    }

	                                    showPayMsg = true;
	                                    return;
	                                }
	                            } else if(Collision.isPointInRect(x, y, 240 + layoutRects[0][0][0], rowPositions[row] + offset + layoutRects[0][0][1], layoutRects[0][0][2], layoutRects[0][0][3])) {
	                                selectedItem = row;
	                                layoutItems(row, 6);
	                                return;
	                            }
	                        }
	                    }

	                    return;
	                }

	                if(Collision.isPointInRect(x, y, listRect[0], listRect[1], listRect[2], listRect[3])) {
	                    if(isDragging) {
	                        dragDelta = y - dragStartY;
	                        int moved = scrollOffset + dragDelta;
	                        if(moved > scrollMargin) {
	                            dragDelta = scrollMargin - scrollOffset;
	                        }

	                        if(moved < scrollMin - scrollMargin) {
	                            dragDelta = scrollMin - scrollMargin - scrollOffset;
	                        }

	                        return;
	                    }

	                    isDragging = true;
	                    dragStartY = y;
	                }

	                return;
	            }
	            case 4: {
	                int[] backRect = panelRects[7];
	                if(Collision.isPointInRect(x, y, backRect[0], backRect[1], backRect[2], backRect[3])) {
	                    if(1 == action) {
	                        SoundManager.playSound("Sound/Btn.mp3");
	                        openMainScreen();
	                        return;
	                    }

	                    pressOffsets[7] = 3;
	                    return;
	                }

	                int[] listRect = panelRects[10];
	                // The pay list has no drag or selection step: a release on a buyable row's buy
	                // button starts payment at once.
	                if(1 == action && Collision.isPointInRect(x, y, listRect[0], listRect[1], listRect[2], listRect[3])) {
	                    int offset = scrollOffset + dragDelta;

	                    for(int row = 0; row < 2; ++row) {
	                        if(itemVisible[row] && Collision.isPointInRect(x, y, 240 + layoutRects[1][3][0], rowPositions[row] + offset + layoutRects[1][3][1], layoutRects[1][3][2], layoutRects[1][3][3])) {
	                            selectedItem = row;
	                            rowOffsets[selectedItem] = 3;
	                            SoundManager.playSound("Sound/Btn.mp3");
	                            GameView.requestRedraw();
	                            rowOffsets[selectedItem] = 0;
	                            int item = itemOrder[selectedItem];
	                            // The screen registers itself and the chosen item with
	                            // MainActivity and posts message 2; onPurchaseResult is this
	                            // screen's ResultListener method for the outcome.
	                            MainActivity.payHelper = this;
	                            MainActivity.payIndex = item;
	                            Message message = new Message();
	                            message.what = 2;
	                            MainActivity.postMessage(message);
	                            return;
	                        }
	                    }

	                    return;
	                }

	                return;
	            }
	            default:
	                return;
	            }
	        }

	        showPayMsg = false;
	        switchTab(4);
	    }
	}

	/**
	 * Draws the shop layout and tab buttons, then the current tab's content, then in turn the
	 * purchase flash, the payment message and at most one overlay, each painting over what came
	 * before.
	 */
	@Override
	public final void draw(GraphicsContext graphics) {
	    shopUi.draw(graphics, 240, 400);

	    for(int tab = 0; tab < 5; ++tab) {
	        int[] rect = buttonRects[tab];
	        int centerX = rect[0] + (rect[2] >> 1);
	        int centerY = rect[1] + (rect[3] >> 1);
	        // The current tab gets the background and variant 1, shifted while pressed; the other
	        // tabs use variant 0 with no press shift.
	        if(currentTab == tab) {
	            graphics.drawBitmap(itemBgImage, centerX, centerY, 65552);
	            graphics.drawBitmap(menuButtonImages[1][tab], centerX, centerY + pressOffsets[tab], 65552);
	        } else {
	            graphics.drawBitmap(menuButtonImages[0][tab], centerX, centerY, 65552);
	        }
	    }

	    switch(currentTab) {
	    case 1: {
	        for(int slot = 0; slot < 4; ++slot) {
	            int button = slot + 5;
	            int[] rect = buttonRects[button];
	            graphics.drawBitmap(equipButtonImages[slot], rect[0], rect[1] + pressOffsets[button], 4097);
	            // Each slot button shows its level as frame gameData[slot + 8] of the num7 digit
	            // strip.
	            DrawUtil.drawTransformed(graphics, num7Image, 0, digitHeight * gameData[slot + 8], digitWidth, digitHeight, 0, rect[0] + (rect[2] >> 1), rect[1] + rect[3], 1048592);
	        }

	        int[] boxRect = buttonRects[selectedSlot + 5];
	        graphics.drawBitmap(boxImage, boxRect[0] + (boxRect[2] >> 1), boxRect[1] + (boxRect[3] >> 1), 65552);
	        int[] slotRect = buttonRects[9];
	        graphics.drawBitmap(equipButtonImages[selectedSlot], slotRect[0], slotRect[1] + pressOffsets[9], 4097);
	        int[] buyRect = buttonRects[11];
	        int buyX = buyRect[0] + (buyRect[2] >> 1);
	        int buyY = buyRect[1] + (buyRect[3] >> 1);
	        // level selects both the cost column and the width of the level bar; at level 5 the
	        // max image replaces the name and costs.
	        int level = gameData[selectedSlot + 8];
	        graphics.drawBitmap(btnBuyImage, buyX, buyY + pressOffsets[11], 65552);
	        int[] textRect = buttonRects[10];
	        DrawUtil.clipToScreen(graphics);
	        if(level < 5) {
	            DrawUtil.drawTransformed(graphics, textImage, 0, selectedSlot * textFrameHeight, textWidth, textFrameHeight, 0, textRect[0] + (textRect[2] >> 1), textRect[1] + (textRect[3] >> 1), 65552);
	            if(upgradeCosts[0][selectedSlot][level] > 0) {
	                int[] costRect = buttonRects[12];
	                DrawUtil.drawTransformed(graphics, moneyIconImage, 0, 0, moneyIconHalfWidth, moneyIconHeight, 0, costRect[0], costRect[1], 4352);
	                GameTextUtil.drawNumber(graphics, num10Image, false, upgradeCosts[0][selectedSlot][level], 10, costRect[0], costRect[3] + costRect[1], 1048577);
	            }

	            if(upgradeCosts[1][selectedSlot][level] > 0) {
	                int[] costRect = buttonRects[13];
	                DrawUtil.drawTransformed(graphics, moneyIconImage, moneyIconHalfWidth, 0, moneyIconHalfWidth, moneyIconHeight, 0, costRect[0], costRect[1], 4352);
	                GameTextUtil.drawNumber(graphics, num11Image, false, upgradeCosts[1][selectedSlot][level], 10, costRect[0], costRect[3] + costRect[1], 1048577);
	            }
	        } else {
	            graphics.drawBitmap(weaponMaxImage, textRect[0], textRect[1], 4097);
	        }

	        // The level bar is clipped to the width of the current level.
	        int[] lineRect = buttonRects[14];
	        // Example: with a bar part 20 wide and level 3 the clip is 60 wide, and at level 0 no
	        // part of the bar shows.
	        graphics.setClip((float)lineRect[0], (float)lineRect[1], (float)(lineRect[2] * level), (float)lineRect[3]);
	        graphics.drawBitmap(lineImage, lineRect[0], lineRect[1] + pressOffsets[14], 4097);
	        int[] firstCurrencyRect = buttonRects[15];
	        GameTextUtil.drawNumber(graphics, num8Image, false, gameData[3], 10, firstCurrencyRect[0], pressOffsets[15] + firstCurrencyRect[1], 4097);
	        int[] secondCurrencyRect = buttonRects[16];
	        GameTextUtil.drawNumber(graphics, num9Image, false, gameData[4], 10, secondCurrencyRect[0], pressOffsets[16] + secondCurrencyRect[1], 4097);
	        int[] startRect = buttonRects[17];
	        graphics.drawBitmap(btnStartImage, startRect[0], startRect[1] + pressOffsets[17], 4097);
	        int[] weaponRect = buttonRects[18];
	        graphics.drawBitmap(equipImages[0], weaponRect[0], weaponRect[1] + pressOffsets[18], 4097);
	        int[] shoesRect = buttonRects[20];
	        graphics.drawBitmap(equipImages[2], shoesRect[0], shoesRect[1] + pressOffsets[20], 4097);
	        int[] bodyRect = buttonRects[19];
	        graphics.drawBitmap(equipImages[1], bodyRect[0], bodyRect[1] + pressOffsets[19], 4097);
	        break;
	    }
	    case 2: {
	        int areaTop = panelRects[10][1];
	        // A row is drawn only when its y lies at least half a row inside the list area, so a
	        // row that would cross an edge is skipped rather than cut. Example: with the area at y
	        // 200, height 600 and a half row of 50, rows with y from 250 to 750 are drawn.
	        int halfRow = layoutRects[0][0][3] >> 1;
	        int halfSelectedRow = layoutRects[1][0][3] >> 1;

	        for(int row = 0; row < 18; ++row) {
	            int half;
	            if(selectedItem == row) {
	                half = halfSelectedRow;
	            } else {
	                half = halfRow;
	            }

	            int rowY = rowPositions[row] + scrollOffset + dragDelta;
	            if(rowY >= areaTop + half && rowY <= areaTop - half + panelRects[10][3]) {
	                if(selectedItem == row) {
	                    // The 18-item list uses attackIconImages and the 6-item list uses
	                    // propIconImages, each indexed by item rather than by row.
	                    drawSelectedRow(graphics, attackIconImages[itemOrder[row]], row, rowY);
	                } else {
	                    drawItemRow(graphics, attackIconImages[itemOrder[row]], row, rowY);
	                }
	            }
	        }

	        int[] firstCurrencyRect = panelRects[5];
	        GameTextUtil.drawNumber(graphics, num8Image, false, gameData[3], 10, firstCurrencyRect[0], pressOffsets[5] + firstCurrencyRect[1], 4097);
	        int[] secondCurrencyRect = panelRects[6];
	        GameTextUtil.drawNumber(graphics, num9Image, false, gameData[4], 10, secondCurrencyRect[0], pressOffsets[6] + secondCurrencyRect[1], 4097);
	        int[] backRect = panelRects[7];
	        graphics.drawBitmap(btnStartImage, backRect[0], backRect[1] + pressOffsets[7], 4097);
	        break;
	    }
	    case 3: {
	        int areaTop = panelRects[10][1];
	        int halfRow = layoutRects[0][0][3] >> 1;
	        int halfSelectedRow = layoutRects[1][0][3] >> 1;

	        for(int row = 0; row < 6; ++row) {
	            int half;
	            if(selectedItem == row) {
	                half = halfSelectedRow;
	            } else {
	                half = halfRow;
	            }

	            int rowY = rowPositions[row] + scrollOffset + dragDelta;
	            if(rowY >= areaTop + half && rowY <= areaTop - half + panelRects[10][3]) {
	                if(selectedItem == row) {
	                    drawSelectedRow(graphics, propIconImages[itemOrder[row]], row, rowY);
	                } else {
	                    drawItemRow(graphics, propIconImages[itemOrder[row]], row, rowY);
	                }
	            }
	        }

	        int[] firstCurrencyRect = panelRects[5];
	        GameTextUtil.drawNumber(graphics, num8Image, false, gameData[3], 10, firstCurrencyRect[0], pressOffsets[5] + firstCurrencyRect[1], 4097);
	        int[] secondCurrencyRect = panelRects[6];
	        GameTextUtil.drawNumber(graphics, num9Image, false, gameData[4], 10, secondCurrencyRect[0], pressOffsets[6] + secondCurrencyRect[1], 4097);
	        int[] backRect = panelRects[7];
	        graphics.drawBitmap(btnStartImage, backRect[0], backRect[1] + pressOffsets[7], 4097);
	        break;
	    }
	    case 4: {
	        int areaTop = panelRects[10][1];
	        int halfRow = layoutRects[0][0][3] >> 1;
	        int halfSelectedRow = layoutRects[1][0][3] >> 1;

	        for(int row = 0; row < 2; ++row) {
	            int half;
	            if(selectedItem == row) {
	                half = halfSelectedRow;
	            } else {
	                half = halfRow;
	            }

	            int rowY = rowPositions[row] + scrollOffset + dragDelta;
	            if(rowY >= areaTop + half && rowY <= areaTop - half + panelRects[10][3]) {
	                // Pay rows are always drawn as normal rows, even after a tap has set
	                // selectedItem.
	                drawItemRow(graphics, payIconImages[itemOrder[row]], row, rowY);
	            }
	        }

	        int[] firstCurrencyRect = panelRects[5];
	        GameTextUtil.drawNumber(graphics, num8Image, false, gameData[3], 10, firstCurrencyRect[0], pressOffsets[5] + firstCurrencyRect[1], 4097);
	        int[] secondCurrencyRect = panelRects[6];
	        GameTextUtil.drawNumber(graphics, num9Image, false, gameData[4], 10, secondCurrencyRect[0], pressOffsets[6] + secondCurrencyRect[1], 4097);
	        int[] backRect = panelRects[7];
	        graphics.drawBitmap(btnStartImage, backRect[0], backRect[1] + pressOffsets[7], 4097);
	        break;
	    }
	    default:
	        break;
	    }

	    // White flash that fades out after a purchase.
	    if(flashAlpha > 0) {
	        // The context alpha is restored to 255 afterwards so that later drawing is opaque.
	        graphics.setAlpha(flashAlpha);
	        DrawUtil.clearScreen(graphics, flashAlpha << 24 | 16777215);
	        graphics.setAlpha(255);
	    }

	    if(showPayMsg) {
	        graphics.setColor(-2008403691);
	        // The message panel is 360 by 160 at 60, 320, so its centre is 240, 400, where
	        // payMsgImage is drawn; the loop strokes three borders inset by 3, 4 and 5 pixels.
	        graphics.fillRect(60, 320, 360, 160);
	        graphics.setColor(-11592448);

	        for(int border = 3; border < 6; ++border) {
	            graphics.strokeRect(border + 60, border + 320, 360 - border * 2, 160 - border * 2);
	        }

	        graphics.setColor(-1);
	        graphics.drawBitmap(payMsgImage, 240, 400, 65552);
	    }

	    // At most one overlay is drawn: the tutorial guide comes first, then the sign-in overlay,
	    // then the pay overlay, close to the order onTouch uses.
	    if(GuideManager.getInstance().isTutorialEnabled()) {
	        DrawUtil.clipToScreen(graphics);
	        GuideManager.getInstance().draw(graphics);
	    } else if(subViewActive) {
	        subView.draw(graphics);
	    } else if(payPending) {
	        paySubView.draw(graphics);
	    }
	}

	/**
	 * Outcome of a payment started from tab 4; index is the item posted as MainActivity.payIndex.
	 * On success, items 0 and 1 add fixed amounts to both balances and index 5 raises gameData[0];
	 * other indexes add nothing but are still saved. payPending is cleared in every case.
	 */
	@Override
	public final void onPurchaseResult(boolean success, int index) {
	    System.out.println("Prewar payResult result = " + success + " index = " + index);
	    if(success) {
	        SoundManager.playSound("Sound/BuyProps.mp3");
	        switch(index) {
	        case 0:
	            gameData[3] += 50000;
	            gameData[4] += 200;
	            break;
	        case 1:
	            gameData[3] += 120000;
	            gameData[4] += 500;
	            break;
	        case 5:
	            gameData[0]++;
	            break;
	        default:
	            break;
	        }

	        SaveUtil.saveData("GameInfo", GameProgress.instance);
	    }

	    payPending = false;
	}

	/**
	 * Drops the arrays and layout rectangles used while the screen is shown and stops the purchase
	 * sound; bitmaps are left for releaseResources. gameData is reassigned only in loadResources.
	 */
	@Override
	public final void exit() {
	    super.exit();
	    itemVisible = null;
	    itemOrder = null;
	    gameData = null;
	    pressOffsets = null;
	    rowOffsets = null;
	    rowPositions = null;
	    currentCosts = null;

	    int i;
	    for(i = 0; i < buttonRects.length; ++i) {
	        buttonRects[i] = null;
	    }

	    buttonRects = null;

	    for(i = 0; i < panelRects.length; ++i) {
	        panelRects[i] = null;
	    }

	    panelRects = null;

	    for(i = 0; i < layoutRects.length; ++i) {
	        for(int j = 0; j < layoutRects[i].length; ++j) {
	            layoutRects[i][j] = null;
	        }

	        layoutRects[i] = null;
	    }

	    layoutRects = null;
	    SoundManager.stopSound("Sound/BuyProps.mp3");
	}

	/**
	 * Loads every bitmap the tabs share, reads the save into GameProgress.instance and takes
	 * gameData from it, then builds both animators, starts the menu music and loads the two
	 * sounds. The equipment file names use the saved levels, so the save is read inside the try
	 * before those loads.
	 */
	@Override
	public final void loadResources() {
	    int[] dimensions = {2, 5};
	    // Array.newInstance with dimensions {2, 5} builds the [variant][tab] array in one call.
	    menuButtonImages = (Bitmap[][])Array.newInstance(Bitmap.class, dimensions);
	    attackIconImages = new Bitmap[18];
	    propIconImages = new Bitmap[6];
	    payIconImages = new Bitmap[2];
	    equipButtonImages = new Bitmap[4];
	    equipImages = new Bitmap[3];

	    try {
	        btnBuyImage = DrawUtil.loadAsset("Shop/BtnBuy.png");
	        btnBuyOnImage = DrawUtil.loadAsset("Shop/BtnBuy0.png");
	        btnBuyOffImage = DrawUtil.loadAsset("Shop/BtnBuy1.png");
	        lineImage = DrawUtil.loadAsset("Shop/Line1.png");
	        num8Image = DrawUtil.loadAsset("Public/Num8.png");
	        num9Image = DrawUtil.loadAsset("Public/Num9.png");
	        num10Image = DrawUtil.loadAsset("Public/Num10.png");
	        num11Image = DrawUtil.loadAsset("Public/Num11.png");
	        btnStartImage = DrawUtil.loadAsset("Shop/BtnStart.png");
	        boxImage = DrawUtil.loadAsset("Shop/Box.png");
	        moneyIconImage = DrawUtil.loadAsset("Shop/IconMoney.png");
	        num7Image = DrawUtil.loadAsset("Public/Num7.png");
	        iconBgImage = DrawUtil.loadAsset("Shop/IconBg.png");
	        itemBgImage = DrawUtil.loadAsset("Shop/ItemBg.png");
	        weaponMaxImage = DrawUtil.loadAsset("Shop/Text/WeaponMax.png");
	        payMsgImage = DrawUtil.loadAsset("Shop/Text/PayMsg.png");
	        SaveUtil.loadData("GameInfo", GameProgress.instance);
	        gameData = GameProgress.getValues();

	        int i;
	        for(i = 0; i < 2; ++i) {
	            menuButtonImages[i][0] = DrawUtil.loadAsset("Public/BtnMainMenu" + i + ".png");
	            menuButtonImages[i][1] = DrawUtil.loadAsset("Public/BtnWeapen" + i + ".png");
	            menuButtonImages[i][2] = DrawUtil.loadAsset("Public/BtnAccessories" + i + ".png");
	            menuButtonImages[i][3] = DrawUtil.loadAsset("Public/BtnProps" + i + ".png");
	            menuButtonImages[i][4] = DrawUtil.loadAsset("Public/BtnPay" + i + ".png");
	        }

	        for(i = 0; i < 18; ++i) {
	            attackIconImages[i] = DrawUtil.loadAsset("Shop/IconA" + i + ".png");
	        }

	        for(i = 0; i < 6; ++i) {
	            propIconImages[i] = DrawUtil.loadAsset("Shop/IconP" + i + ".png");
	        }

	        for(i = 0; i < 2; ++i) {
	            payIconImages[i] = DrawUtil.loadAsset("Shop/IconPay" + i + ".png");
	        }

	        equipButtonImages[0] = DrawUtil.loadAsset("Shop/BtnWeapon" + gameData[8] + ".png");
	        equipButtonImages[1] = DrawUtil.loadAsset("Shop/BtnBody" + gameData[9] + ".png");
	        equipButtonImages[2] = DrawUtil.loadAsset("Shop/BtnShoes" + gameData[10] + ".png");
	        equipButtonImages[3] = DrawUtil.loadAsset("Shop/BtnRocket" + gameData[11] + ".png");
	        equipImages[0] = DrawUtil.loadAsset("Shop/Weapon" + gameData[8] + ".png");
	        equipImages[1] = DrawUtil.loadAsset("Shop/Body" + gameData[9] + ".png");
	        equipImages[2] = DrawUtil.loadAsset("Shop/Shoes" + gameData[10] + ".png");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    shopUi = new SpriteAnimator(new SpriteSheet("Shop/ShopUI" + ".anu", GameTextUtil.readLines("Shop/ShopUI" + ".txt"), false), 240, 400);
	    commodityUi = new SpriteAnimator(new SpriteSheet("Shop/CommodityStyle" + ".anu", GameTextUtil.readLines("Shop/CommodityStyle" + ".txt"), false), 0, 0);
	    SoundManager.playMusic("Music/MainMenu.mp3");
	    SoundManager.loadSound("Sound/Btn.mp3");
	    SoundManager.loadSound("Sound/BuyProps.mp3");
	}

	/**
	 * Recycles and nulls every bitmap from loadResources and the current name strips. It then
	 * disposes both animators before releasing unused sprite cache entries and stopping the music.
	 */
	@Override
	public final void releaseResources() {
	    btnBuyImage.recycle();
	    btnBuyOnImage.recycle();
	    btnBuyOffImage.recycle();
	    lineImage.recycle();
	    num8Image.recycle();
	    num9Image.recycle();
	    num10Image.recycle();
	    num11Image.recycle();
	    btnStartImage.recycle();
	    boxImage.recycle();
	    moneyIconImage.recycle();
	    num7Image.recycle();
	    iconBgImage.recycle();
	    itemBgImage.recycle();
	    weaponMaxImage.recycle();
	    payMsgImage.recycle();
	    // The name strips are null-checked because switchTab(0) recycles and nulls them before
	    // leaving, and tab 1 never loads the alternate strip.
	    if(textImage != null) {
	        textImage.recycle();
	    }

	    if(altTextImage != null) {
	        altTextImage.recycle();
	    }

	    int i;
	    for(i = 0; i < menuButtonImages.length; ++i) {
	        for(int j = 0; j < menuButtonImages[i].length; ++j) {
	            menuButtonImages[i][j].recycle();
	            menuButtonImages[i][j] = null;
	        }

	        menuButtonImages[i] = null;
	    }

	    for(i = 0; i < equipButtonImages.length; ++i) {
	        equipButtonImages[i].recycle();
	        equipButtonImages[i] = null;
	    }

	    for(i = 0; i < attackIconImages.length; ++i) {
	        attackIconImages[i].recycle();
	        attackIconImages[i] = null;
	    }

	    for(i = 0; i < propIconImages.length; ++i) {
	        propIconImages[i].recycle();
	        propIconImages[i] = null;
	    }

	    for(i = 0; i < payIconImages.length; ++i) {
	        payIconImages[i].recycle();
	        payIconImages[i] = null;
	    }

	    for(i = 0; i < equipImages.length; ++i) {
	        equipImages[i].recycle();
	        equipImages[i] = null;
	    }

	    btnBuyImage = null;
	    btnBuyOnImage = null;
	    btnBuyOffImage = null;
	    lineImage = null;
	    num8Image = null;
	    num9Image = null;
	    num10Image = null;
	    num11Image = null;
	    btnStartImage = null;
	    boxImage = null;
	    moneyIconImage = null;
	    num7Image = null;
	    iconBgImage = null;
	    itemBgImage = null;
	    weaponMaxImage = null;
	    payMsgImage = null;
	    textImage = null;
	    altTextImage = null;
	    menuButtonImages = null;
	    equipButtonImages = null;
	    attackIconImages = null;
	    propIconImages = null;
	    payIconImages = null;
	    equipImages = null;
	    shopUi.dispose();
	    shopUi = null;
	    commodityUi.dispose();
	    commodityUi = null;
	    SpriteCache.releaseUnused();
	    SoundManager.stopMusic("Music/MainMenu.mp3");
	}

	/**
	 * While the tutorial guide is on, only the guide is updated, so the flash fade and the sign-in
	 * overlay wait. The flash drops by 34 per update, through 255, 221, ... 17 and then -17, so it
	 * stays visible for eight values.
	 */
	@Override
	public final void update() {
	    if(GuideManager.getInstance().isTutorialEnabled()) {
	        GuideManager.getInstance().update();
	    } else {
	        if(flashAlpha > 0) {
	            flashAlpha -= 34;
	        }

	        if(subViewActive) {
	            subView.update();
	        }
	    }
	}

	/**
	 * Pauses the menu music with the app; onResume starts it again.
	 */
	@Override
	public final void onPause() {
	    SoundManager.pauseMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void onResume() {
	    SoundManager.playMusic("Music/MainMenu.mp3");
	}

	/**
	 * Closes the sign-in overlay: the flag is cleared first so that touch, draw and update stop
	 * routing to it, then the overlay exits and is dropped.
	 */
	public final void closeSubView() {
	    subViewActive = false;
	    subView.exit();
	    subView = null;
	}
}
