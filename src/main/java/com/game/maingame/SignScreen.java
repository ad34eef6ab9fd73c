/*
 * Shows the daily sign-in bonus and runs a box-picking draw. enter() reads the saved sign-in count
 * to choose a tier of 1 to 3 picks. It rolls the random prizes and stores them in the "SAVE_SIGN"
 * preferences before anything is shown. In state 0 a message and an OK button are shown; tapping
 * OK moves to state 1, where each tap on one of nine boxes reveals the next stored prize. update()
 * times each reveal with holdTimer. After the last pick it credits the stored prizes to
 * GameProgress, saves, moves the stored date forward and closes through the parent ShopScreen.
 */
package com.game.maingame;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.game.MainActivity;
import com.ly27.a11.boss.GameProgress;
import com.ly27.a11.boss.GameTextUtil;
import com.ly27.a11.boss.SaveUtil;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.RandomUtil;
import com.ly27.a11.drawing.SoundManager;
import com.ly27.a11.drawing.TextWrapper;
import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteSheet;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

public final class SignScreen extends GameScreen
{
	private static final String[] rewardMessages = { "感谢您对《无尽之塔》的支持，今日签到获得200金币作为奖励(进入游戏获得)", 
													"感谢您对《无尽之塔》的支持，今日签到获得300金币和1颗宝石作为奖励(进入游戏获得)", 
													"感谢您对《无尽之塔》的支持，今日签到获得500金币和2颗宝石作为奖励(进入游戏获得)" };
	/**
	 * 抽奖的累积阈值(随机数范围0~999), 下标即奖励编号
	 */
	private static final int[] rewardThresholds = { 250, 600, 750, 850, 910, 965, 977, 987, 995, 1000 };
	
	/**
	 * Counts whole days between today and the stored sign-in date, minus one. Calendar.set keeps
	 * the current time of day, so the difference is close to a whole number of days; rounding
	 * absorbs an hour lost or gained to a clock change. With no stored date, the default is
	 * yesterday.
	 */
	public static int daysMissed()
	{
		Calendar now = Calendar.getInstance();
		long today = now.getTimeInMillis();

		SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
		now.set(prefs.getInt("DATE_YEAR", now.get(Calendar.YEAR)), prefs.getInt("DATE_MONTH",
				now.get(Calendar.MONTH)), prefs.getInt("DATE_DAY", now.get(Calendar.DAY_OF_MONTH) - 1));
		// 按日期差计算天数, 跨年时同样适用
		int days = (int)Math.round((today - now.getTimeInMillis()) / 86400000.0);
		// Example: a date stored yesterday gives a difference of 1 and a result of 0; a date
		// stored today gives -1. update() only grants the bonus when the result is at least 0.
		days -= 1; // 这里差一天

		return days;
	}

	/**
	 * True from a box tap until update() finishes that reveal; while it is set, taps are ignored.
	 */
	private boolean picking;
	/**
	 * layouts[0] holds the state-0 rectangles {x, y, width, height}: 0 is the message area and 1
	 * is the OK button. layouts[1] holds the state-1 rectangles: 0-8 are the boxes, 9-11 are the
	 * progress bars, 12 is the pick count and 13 is the remaining count.
	 */
	private int[][][] layouts;
	private SpriteAnimator[] rewardAnims;
	private SpriteAnimator signUi;
	private Bitmap boxImage;
	private Bitmap binImage;
	private Bitmap numberImage;
	private Bitmap lineImage;
	private Bitmap okImage;
	private Bitmap[] iconImages; // 奖励图标
	private String[] wrappedText;
	private int[] pickedSlots; // 选择的槽
	/**
	 * A shuffled arrangement of 0-8, one distinct value per box. It only sets what the unpicked
	 * boxes show once a prize is revealed; the prizes themselves come from rewardIndexes.
	 */
	private int[] slotRewards;
	private int[] rewardIndexes; // 签到奖励及每次抽取的奖励
	private Vector shufflePool;
	/**
	 * 0 uses the saved sign-in counter; a positive value resets the counter to 1.
	 */
	private int signMode;
	private int signCounter;
	private int rewardCount; // 可用选择次数
	/**
	 * Counts down from rewardCount, one for each finished reveal.
	 */
	private int remainingPicks;
	/**
	 * Screen y where the filled part of the progress bar starts; the bar is drawn from here down
	 * to the bar's bottom edge.
	 */
	private int barTop;
	/**
	 * Index of the current pick (0, 1 or 2), which selects both the pickedSlots entry and the
	 * reward animator.
	 */
	private int selectedSlot;
	/**
	 * Frame counter for the current reveal; update() advances it only while picking.
	 */
	private int holdTimer;
	/**
	 * Set to 3 while a finger is down on the OK button, which shifts the button down in draw().
	 */
	private int pressOffset;

	public SignScreen(ShopScreen shopWindow, int signMode)
	{
		this.parentScreen = shopWindow;
		this.signMode = signMode;
	}

	@Override
	public final void enter()
	{
		// super.enter() calls loadResources(), which creates signUi; that must happen before
		// playSequence below.
		super.enter();

		picking = false;
		layouts = new int[2][][];

		// The part rectangles are read from each sequence in turn, so each sequence must be
		// playing while its parts are copied.
		signUi.playSequence(1);
		layouts[1] = new int[14][];
		for(int i = 0; i < layouts[1].length; i++)
		{
			layouts[1][i] = signUi.getPart(i, false);
		}

		signUi.playSequence(0);
		layouts[0] = new int[2][];
		for(int i = 0; i < layouts[0].length; i++)
		{
			layouts[0][i] = signUi.getPart(i, false);
		}

		// 奖励:
		SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
		SharedPreferences.Editor editor = prefs.edit();

		// The largest threshold, which is the range passed to each random draw.
		final int maxThreshold = rewardThresholds[rewardThresholds.length - 1];
		// 随机奖励:
		rewardIndexes = new int[] { -1, -1, -1, -1 };
		// Counter 1-7 gives tier 0 with one pick, 8-14 gives tier 1 with two picks, and 15 or more
		// gives tier 2 with three picks. Slot 0 holds the tier and slots 1-3 hold the draws;
		// unused slots stay -1.
		if(this.signMode == 0)
		{
			this.signCounter = prefs.getInt("SIGN_COUNTER", 1);
			if(this.signCounter < 8)
			{
				this.rewardCount = 1;
				this.rewardIndexes[0] = 0;
				this.rewardIndexes[1] = RandomUtil.nextIndex(maxThreshold);

				int[] coundLayout = this.layouts[1][9/*coundBarIndex*/];
				// The bar fills from the bottom in sevenths. Example: counter 3 on a bar with
				// y=100 and height 70 gives 100 + 70 - 70*3/7 = 140, so the lower 30 pixels are
				// drawn.
				this.barTop = coundLayout[1] + coundLayout[3] - coundLayout[3] * this.signCounter / 7/*
																						 * maxSignCounter
																						 */;
			}
			else
				if(this.signCounter < 15)
			{
				this.rewardCount = 2;

				this.rewardIndexes[0] = 1;
				this.rewardIndexes[1] = RandomUtil.nextIndex(maxThreshold);
				this.rewardIndexes[2] = RandomUtil.nextIndex(maxThreshold);

				int[] coundLayout = this.layouts[1][10];
				// Counters 8-14 restart the fill on the second bar; counter 10 fills 3/7 of it.
				this.barTop = coundLayout[1] + coundLayout[3] - coundLayout[3] * (this.signCounter - 7) / 7;
			}
			else
			{
				this.rewardCount = 3;

				this.rewardIndexes[0] = 2;
				this.rewardIndexes[1] = RandomUtil.nextIndex(maxThreshold);
				this.rewardIndexes[2] = RandomUtil.nextIndex(maxThreshold);
				this.rewardIndexes[3] = RandomUtil.nextIndex(maxThreshold);

				// From 15 on, the third bar is drawn full from its top edge.
				barTop = this.layouts[1][11][1];
			}
		}
		else if(this.signMode > 0)
		{
			this.signCounter = 1;
			this.rewardCount = 1;
			this.rewardIndexes[0] = 0;
			this.rewardIndexes[1] = RandomUtil.nextIndex(maxThreshold);

			int[] coundLayout = this.layouts[1][9/*coundBarIndex*/];
			this.barTop = coundLayout[1] + coundLayout[3] - coundLayout[3] * this.signCounter / 7/*
																					 * maxSignCounter
																					 */;

			// The reset count is written with the same commit as the prizes below.
			editor.putInt("SIGN_COUNTER", this.signCounter);
		}

		// Each raw draw becomes the index of the first threshold above it. Example: 700 passes 250
		// and 600 and stops at 750, giving index 2, which addBonus treats as 1500 gold. Draws
		// below 250 give index 0.
		for(int i = 1; i < this.rewardCount + 1; i++)
		{
			int rewardIndex = this.rewardIndexes[i];
			for(int j = 0; j < rewardThresholds.length; j++)
			{
				if(rewardIndex < rewardThresholds[j])
				{
					this.rewardIndexes[i] = j;
					break;
				}
			}
		}

		// The prizes are persisted now, so update() can grant them later from preferences rather
		// than from these fields.
		editor.putInt("REWARD_SIGN", this.rewardIndexes[0]);
		editor.putInt("REWARD_BIN1", this.rewardIndexes[1]);
		editor.putInt("REWARD_BIN2", this.rewardIndexes[2]);
		editor.putInt("REWARD_BIN3", this.rewardIndexes[3]);
		editor.commit();

		// 预取挑选位置
		this.pickedSlots = new int[] { -1, -1, -1 };
		// 抽取卡牌
		this.slotRewards = new int[9];
		this.shufflePool = new Vector();
		for(int i = 0; i < 9; i++)
		{
			this.shufflePool.add(Integer.valueOf(i));
		}
		// Takes a random remaining value out of the pool for each box, so slotRewards ends up as a
		// permutation of 0-8.
		for(int i = 0; i < 9; i++)
		{
			int randIndex = RandomUtil.nextIndex(this.shufflePool.size());
			this.slotRewards[i] = ((Integer)this.shufflePool.get(randIndex)).intValue();
			this.shufflePool.removeElementAt(randIndex);
		}
		this.remainingPicks = this.rewardCount;

		int[] coundLayout = this.layouts[0][0];
		// The tier selects the message, wrapped to the width of the message area.
		this.wrappedText = TextWrapper.wrapText(GameView.getPaint(), SignScreen.rewardMessages[this.rewardIndexes[0]], coundLayout[2]);

		setState(0);
	}

	@Override
	public final void setState(int newState)
	{
		// Each state loops the matching UI sequence, so the drawn frame matches the layout parts
		// read in enter().
		switch(newState)
		{
			case 0:
			{
				signUi.playLoop(0, 0);
				break;
			}
			case 1:
			{
				signUi.playLoop(1, 0);
				break;
			}
		}
		super.setState(newState);
	}

	@Override
	public final void onKey(KeyEvent event)
	{
	}

	@Override
	public final void onTouch(MotionEvent event)
	{
		switch(this.state)
		{
			case 0:
			{
				int action = event.getAction();
				int tapX = (int)event.getX();
				int tapY = (int)event.getY();

				// Cleared on every event, so the button only stays pressed while the finger
				// remains inside its area.
				pressOffset = 0;

				int[] touchArea = this.layouts[0][1]; // touchIndex
				// Releasing inside the button opens the box stage; any other action inside it only
				// presses the button.
				if(Collision.isPointInRect(tapX, tapY, touchArea[0], touchArea[1], touchArea[2], touchArea[3]))
				{
					if(MotionEvent.ACTION_UP == action)
					{
						SoundManager.playSound("Sound/Btn.mp3");
						setState(1);
					}
					else
					{
						pressOffset = 3;
					}
				}
				break;
			}
			case 1:
			{
				int action = event.getAction();
				int tapX = (int)event.getX();
				int tapY = (int)event.getY();

				// All nine boxes are tested, but only one release is handled per reveal because
				// picking blocks the rest.
				if(MotionEvent.ACTION_UP == action && !this.picking)
				{
					for(int i = 0; i < 9/* boxIndex */; i++)
					{
						int[] slotArea = this.layouts[1][i];
						if(Collision.isPointInRect(tapX, tapY, slotArea[0], slotArea[1], slotArea[2], slotArea[3]))
						{
							// Picks fill from the front. Example: with 3 picks and 3 remaining
							// this is 0, then 1, then 2.
							this.selectedSlot = this.rewardCount - this.remainingPicks;
							this.pickedSlots[this.selectedSlot] = i;
							// The pick's prize selects the animation: gold amounts use sequence 0,
							// gems use 1, and prizes 7, 8 and 9 each use their own sequence.
							switch(this.rewardIndexes[this.selectedSlot + 1])
							{
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								{
									// 金币x200/800/1500/3000/5000
									this.rewardAnims[this.selectedSlot].playLoop(0, 0);
									break;
								}
								case 5:
								case 6:
								{
									// 宝石x1,3
									this.rewardAnims[this.selectedSlot].playLoop(1, 0);
									break;
								}
								case 7:
								{
									this.rewardAnims[this.selectedSlot].playLoop(2, 0);
									break;
								}
								case 8:
								{
									this.rewardAnims[this.selectedSlot].playLoop(3, 0);
									break;
								}
								case 9:
								{
									this.rewardAnims[this.selectedSlot].playLoop(4, 0);
									break;
								}
							}
							this.picking = true;
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public final void draw(GraphicsContext g)
	{
		// A translucent black fill dims the screen behind the dialog.
		g.setColor(0x88000000);
		g.fillRect(0, 0, 480, 800);
		g.setAlpha(255);
		switch(this.state)
		{
			case 0:
			{
				this.signUi.draw(g, 240, 400);

				int[] contLayout = this.layouts[0][0];
				g.setColor(0xff7a3816);
				DrawUtil.drawLinesCentered(g, wrappedText, contLayout[0], contLayout[1], contLayout[2], contLayout[3], DrawUtil.DepthDiff);

				int[] touchArea = this.layouts[0][1];
				g.drawBitmap(okImage, touchArea[0] + (touchArea[2] >> 1), touchArea[1] + (touchArea[3] >> 1) + pressOffset, 0x10010);
				break;
			}
			case 1:
			{
				this.signUi.draw(g, 240, 400);

				int[] coundLayout = this.layouts[1][12/* coundIndex */]; // coundIndex
				GameTextUtil.drawNumber(g, this.numberImage, false, this.rewardCount, 10, coundLayout[0] + (coundLayout[2] >> 1), coundLayout[1] + (coundLayout[3] >> 1), 0x10010); // centerAlign

				coundLayout = this.layouts[1][13/* remainderIndex */]; // remainderIndex
				GameTextUtil.drawNumber(g, this.numberImage, false, this.remainingPicks, 10, coundLayout[0] + (coundLayout[2] >> 1), coundLayout[1] + (coundLayout[3] >> 1), 0x10010); // centerAlign

				// 签到进度条
				// The tier in rewardIndexes[0] picks the bar that barTop was taken from.
				coundLayout = this.layouts[1][9 + this.rewardIndexes[0]/* coundBarIndex */];
				// The clip is limited to the part of the bar from barTop to its bottom edge, so
				// only that share of the bar bitmap is visible; the clip is reset to the screen
				// afterwards.
				g.setClip((float)coundLayout[0], (float)this.barTop, (float)coundLayout[2], (float)(coundLayout[1] + coundLayout[3] - this.barTop));
				g.drawBitmap(this.lineImage, coundLayout[0] + (coundLayout[2] >> 1), coundLayout[1] + coundLayout[3], 0x100010);
				DrawUtil.clipToScreen(g);

				// 9盒子/奖励
				for(int i = 0; i < 9; i++)
				{
					int[] slotArea = this.layouts[1][i];

					int slotCenterX = slotArea[0] + (slotArea[2] >> 1);
					int slotCenterY = slotArea[1] + (slotArea[3] >> 1);
					// The box chosen by the current pick shows its animation and, for gold or
					// gems, the amount below the box. Prizes 7-9 show no number.
					if(i == this.pickedSlots[this.selectedSlot]) // boxIndex
					{
						// 获得奖励
						this.rewardAnims[this.selectedSlot].draw(g, slotCenterX, slotCenterY);

						int rewardNum = -1;
						switch(this.rewardIndexes[this.selectedSlot + 1])
						{
							case 0:
							{
								rewardNum = 200;
								break;
							}
							case 1:
							{
								rewardNum = 800;
								break;
							}
							case 2:
							{
								rewardNum = 1500;
								break;
							}
							case 3:
							{
								rewardNum = 3000;
								break;
							}
							case 4:
							{
								rewardNum = 5000;
								break;
							}
							case 5:
							{
								rewardNum = 1;
								break;
							}
							case 6:
							{
								rewardNum = 3;
								break;
							}
						}
						if(rewardNum >= 0)
						{
							DrawUtil.clipToScreen(g);
							GameTextUtil.drawNumber(g, this.numberImage, false, rewardNum, 10, slotArea[0] + (slotArea[2] >> 1), slotArea[1] + slotArea[3], 0x100010);
						}
					}
					else
					{
						g.drawBitmap(boxImage, slotCenterX, slotCenterY, 0x10010); // centerAlign

						// Once holdTimer passes half of GameView.getFrameRate(), the other boxes
						// show the faces from slotRewards; until then they show the closed bin
						// image.
						if(this.holdTimer > GameView.getFrameRate() >> 1)
						{
							int rewardNum = -1;
							int rewardIndex = -1;
							switch(this.slotRewards[i])
							{
								case 0:
								{
									rewardIndex = 0;
									rewardNum = 200;
									break;
								}
								case 1:
								{
									rewardIndex = 0;
									rewardNum = 800;
									break;
								}
								case 2:
								{
									rewardIndex = 0;
									rewardNum = 1500;
									break;
								}
								case 3:
								{
									rewardIndex = 0;
									rewardNum = 3000;
									break;
								}
								case 4:
								{
									rewardIndex = 0;
									rewardNum = 5000;
									break;
								}
								case 5:
								{
									rewardIndex = 1;
									rewardNum = 1;
									break;
								}
								case 6:
								{
									rewardIndex = 1;
									rewardNum = 3;
									break;
								}
								case 7:
								{
									rewardIndex = 2;
									break;
								}
								case 8:
								{
									rewardIndex = 3;
									break;
								}
								case 9:
								{
									rewardIndex = 4;
									break;
								}
							}
							// Gold faces share icon 0 and gem faces share icon 1; faces 7, 8 and 9
							// use icons 2, 3 and 4.
							g.drawBitmap(this.iconImages[rewardIndex], slotCenterX, slotCenterY, 0x10010); // centerAlign

							if(rewardNum >= 0)
							{
								GameTextUtil.drawNumber(g, this.numberImage, false, rewardNum, 10, slotArea[0] + (slotArea[2] >> 1), slotArea[1] + slotArea[3], 0x100010);
							}
						}
						else
						{
							g.drawBitmap(this.binImage, slotCenterX, slotCenterY, 0x10010);
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public final void exit()
	{
		// super.exit() releases the bitmaps and animators first. After this the screen needs
		// enter() again before it can be drawn.
		super.exit();

		pickedSlots = null;
		slotRewards = null;

		rewardIndexes = null;
		for(int i = 0; i < layouts.length; i++)
		{
			for(int j = 0; j < layouts[i].length; j++)
			{
				layouts[i][j] = null;
			}
			layouts[i] = null;
		}

		wrappedText = null;
		shufflePool.clear();
		shufflePool = null;
	}

	@Override
	public final void loadResources()
	{
		try
		{
			this.boxImage = DrawUtil.loadAsset("MainMenu/Sign/Box0.png");
			this.binImage = DrawUtil.loadAsset("MainMenu/Sign/Bin.png");
			this.numberImage = DrawUtil.loadAsset("Public/Num12.png");
			this.lineImage = DrawUtil.loadAsset("MainMenu/Sign/Line1.png");
			this.okImage = DrawUtil.loadAsset("MainMenu/Sign/BtnOk.png");

			this.iconImages = new Bitmap[5];
			for(int i = 0; i < this.iconImages.length; i++)
			{
				this.iconImages[i] = DrawUtil.loadAsset("MainMenu/Sign/Icon" + i + ".png");
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		// 小背景:
		String signUiRoot = "MainMenu/Sign/SignUI";
		// The sheet is built from a .anu file and a text file that share the same root path.
		SpriteSheet signRes = new SpriteSheet(signUiRoot + ".anu", GameTextUtil.readLines(signUiRoot + ".txt"), false);
		signUi = new SpriteAnimator(signRes, 240, 400);

		// 奖励:
		String signRewardRoot = "MainMenu/Sign/Reward";
		SpriteSheet signResource = new SpriteSheet(signRewardRoot + ".anu", GameTextUtil.readLines(signRewardRoot + ".txt"), false);
		// There is one animator per possible pick, all sharing one sheet, so each pick plays its
		// animation separately.
		rewardAnims = new SpriteAnimator[3];
		for(int i = 0; i < rewardAnims.length; i++)
		{
			rewardAnims[i] = new SpriteAnimator(signResource, 240, 400);
		}
	}

	@Override
	public final void releaseResources()
	{
		// 图片:
		boxImage.recycle();
		binImage.recycle();
		numberImage.recycle();
		lineImage.recycle();
		okImage.recycle();

		boxImage = null;
		binImage = null;
		numberImage = null;
		lineImage = null;
		okImage = null;

		for(int i = 0; i < iconImages.length; i++)
		{
			iconImages[i].recycle();
			iconImages[i] = null;
		}
		iconImages = null;

		// The animators are disposed after the bitmaps, and every reference is nulled, so
		// loadResources() must run again before reuse.
		signUi.dispose();
		signUi = null;

		for(int i = 0; i < rewardAnims.length; i++)
		{
			rewardAnims[i].dispose();
			rewardAnims[i] = null;
		}
		rewardAnims = null;
	}

	@Override
	public final void update()
	{
		// State 0 only waits for input.
		if(this.state == 0)
		{
			return;
		}
		if(this.picking)
		{
			// While holdTimer is below the animation length, the animation frame follows
			// holdTimer. After that the reveal holds until holdTimer exceeds twice the frame rate.
			// Example: rate 30 and length 20 animate on frames 0-19 and end the pick at 61.
			if(this.holdTimer < rewardAnims[this.selectedSlot].getSequenceLength())
			{
				this.rewardAnims[this.selectedSlot].setFrameOffset(this.holdTimer);
			}
			else if(this.holdTimer > GameView.getFrameRate() << 1)
			{
				// Ending a pick clears its box, so draw() no longer shows its animation.
				this.remainingPicks--;
				this.pickedSlots[this.selectedSlot] = -1;
				this.holdTimer = 0;
				this.picking = false;

				if(this.remainingPicks <= 0)
				{
					// 领取每日签到
					if(SignScreen.daysMissed() >= 0)
					{
						// Granted only when daysMissed() is at least 0, which means the stored
						// date is not today.
						Calendar today = Calendar.getInstance();
						today.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));

						SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
						SharedPreferences.Editor editor = prefs.edit();

						// The values are read back from preferences. Judging by the messages,
						// index 3 counts gold and index 4 counts gems; tier 1, for example, adds
						// 300 and 1.
						int[] datas = GameProgress.getValues();
						int reward = prefs.getInt("REWARD_SIGN", -1);
						switch(reward)
						{
							case 0:
							{
								datas[3] += 200;
								break;
							}
							case 1:
							{
								datas[3] += 300;
								datas[4]++;
								break;
							}
							case 2:
							{
								datas[3] += 500;
								datas[4] += 2;
								break;
							}
						}
						// Unused pick slots hold -1, which addBonus ignores.
						reward = prefs.getInt("REWARD_BIN1", -1);
						SignScreen.addBonus(reward);
						reward = prefs.getInt("REWARD_BIN2", -1);
						SignScreen.addBonus(reward);
						reward = prefs.getInt("REWARD_BIN3", -1);
						SignScreen.addBonus(reward);
						SaveUtil.saveData("GameInfo", GameProgress.instance);

						// The counter is advanced, today's date is stored and every pending prize
						// is reset to -1, all in one commit, so a second run on the same day
						// grants nothing.
						editor.putInt("SIGN_COUNTER", prefs.getInt("SIGN_COUNTER", 1) + 1);
						editor.putInt("DATE_YEAR", today.get(Calendar.YEAR));
						editor.putInt("DATE_MONTH", today.get(Calendar.MONTH));
						editor.putInt("DATE_DAY", today.get(Calendar.DAY_OF_MONTH));
						editor.putInt("REWARD_SIGN", -1);
						editor.putInt("REWARD_BIN1", -1);
						editor.putInt("REWARD_BIN2", -1);
						editor.putInt("REWARD_BIN3", -1);
						editor.commit();
					}

					((ShopScreen)this.parentScreen).closeSubView();

					// Returns before the increment below, so the screen closes with holdTimer left
					// at 0.
					return;
				}
			}
			this.holdTimer++;
		}
	}

	/**
	 * Credits one prize to GameProgress. Indexes 0-4 add 200, 800, 1500, 3000 or 5000 gold, 5 and
	 * 6 add 1 or 3 gems, and 7, 8 and 9 each add one to progress values 5, 6 and 7.
	 */
	private static void addBonus(int bonusIndex)
	{
		// A negative index means no prize is stored, so nothing is added.
		if(bonusIndex >= 0)
		{
			int[] datas = GameProgress.getValues();
			switch(bonusIndex)
			{
				case 0:
				{
					datas[3] += 200;
					break;
				}
				case 1:
				{
					datas[3] += 800;
					break;
				}
				case 2:
				{
					datas[3] += 1500;
					break;
				}
				case 3:
				{
					datas[3] += 3000;
					break;
				}
				case 4:
				{
					datas[3] += 5000;
					break;
				}
				case 5:
				{
					datas[4]++;
					break;
				}
				case 6:
				{
					datas[4] += 3;
					break;
				}
				case 7:
				{
					datas[5]++;
					break;
				}
				case 8:
				{
					datas[6]++;
					break;
				}
				case 9:
				{
					datas[7]++;
					break;
				}
			}
		}
	}
}
