/*
 * Models a collectible prop that bobs in place for a while, then falls away, and applies its
 * effect when activated. spawn writes the kind, the tier from GameProgress and one use into a
 * shared int array; reset clears that array and rearms a countdown. update drives the bobbing, the
 * falling and a bomb's delayed blast, and getCollisionBox tests hits against the bobbed sprite.
 * activate spends the use and acts by kind. Finished items go through GameEngine.transferItem(1,
 * 0, this), the reverse of the 0-to-1 move that places new items.
 */
package com.ly27.a11.boss;

import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.RandomUtil;
import com.ly27.a11.drawing.SoundManager;
import com.game.maingame.MainGameScreen;
import com.game.maingame.StatisticsScreen;
import com.ly27.a11.sprite.Actor;
import java.util.Vector;

public final class PropItem extends Actor {
	/**
	 * Vertical bob added to the drawn and hit-tested y; one step per update gives a swing of plus
	 * and minus 5 pixels every 20 updates.
	 */
	private static final int[] BOB_OFFSETS = new int[]{0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -4, -3, -2, -1};
	/**
	 * Kinds a luck prop may scatter; kinds 1 and 2 each fill two slots, kind 0 only one.
	 */
	private static final int[] LUCK_TYPES = new int[]{2, 1, 0, 1, 2};
	/**
	 * Slots: 0 kind, 1 tier, 2 uses left, 3 updates left before the item starts falling.
	 */
	private int[] state;
	private SpriteAnimator animator;
	private int frame;
	private int bobIndex;
	private float posX;
	private float posY;

	public PropItem() {
		this.state = new int[8];
		this.animator = new SpriteAnimator();
	}

	public final void release() {
		this.state = null;
	}

	/**
	 * Must come after reset, which zeroes kind and uses; a reset afterwards would leave state[2]
	 * at 0, so the item could not be hit.
	 */
	public final void spawn(int kind, int x, int y) {
		this.state[0] = kind;
		this.state[1] = GameProgress.getValue(kind + 18);
		this.posX = (float) x;
		this.posY = (float) y;
		this.state[2] = 1;
		this.animator.setSheet(MainGameScreen.getProp(kind));
		this.animator.playLoop(0, -1);
	}

	public final void draw(GraphicsContext gc) {
		this.animator.draw(gc, (int) this.posX, (int) this.posY + BOB_OFFSETS[this.bobIndex]);
	}

	public final int[] getCollisionBox(int hitX, int hitY, int hitW, int hitH, int hitDx, int hitDy) {
		int[] rect;
		// No box once the item is below 880 or its use is spent, so an activated bomb can't be hit
		// again while its blast plays.
		if (!(this.posY > 880.0F) && this.state[2] > 0) {
			rect = this.animator.findPart(0, (int) this.posX, (int) this.posY + BOB_OFFSETS[this.bobIndex]);
			rect = Collision.sweptCollision(hitX, hitY, hitW, hitH, hitDx, hitDy, rect[0], rect[1], rect[2], rect[3], 0.0F, 0.0F);
		} else {
			rect = null;
		}
		return rect;
	}

	public final void reset() {
		for (int i = 0; i < this.state.length; ++i) {
			this.state[i] = 0;
		}

		// Eight seconds' worth of updates, e.g. 240 at 30 fps.
		this.state[3] = GameEngine.getFps() << 3;
		this.frame = 0;
		this.bobIndex = 0;
	}

	public final void update() {
		--this.state[3];
		// A spent bomb steps through its blast sequence one frame per update and deals damage two
		// frames before the end.
		if (3 == this.state[0] && this.state[2] <= 0) {
			this.animator.setFrameOffset(this.frame);
			if (this.frame >= this.animator.getSequenceLength() - 2) {
				Vector enemies = GameEngine.getEnemies();
				int power = GameEngine.getPlayer().getDamage();
				int tier = this.state[1];
				// Tier 2 or more doubles the player's damage; tier 1 gives 3/2, rounded down by
				// the shift, e.g. 15 becomes 22.
				if (tier > 1) {
					power *= 2;
				} else if (tier > 0) {
					power = power * 3 >> 1;
				}

				int index = enemies.size() - 1;

				while (index >= 0) {
					((Enemy) enemies.get(index)).reduceHealth(power);
					--index;
				}

				if (GameEngine.isBossMode()) {
					GameEngine.getBoss().hitAllParts(power);
				}

				GameEngine.transferItem(1, 0, this);
			} else {
				++this.frame;
			}
		} else if (this.state[3] <= 0) {
			this.posY += 25.0F;
			if (this.posY > 880.0F) {
				GameEngine.transferItem(1, 0, this);
			}
		} else if (this.bobIndex + 1 >= BOB_OFFSETS.length) {
			this.bobIndex = 0;
		} else {
			++this.bobIndex;
		}

	}

	public final void activate() {
		int healLevel = 3;
		// Spending the single use also stops getCollisionBox from returning a box.
		--this.state[2];
		String soundPath = null;
		int tier = this.state[1];
		int centerX;
		int centerY;
		int count;
		PropItem item;
		switch (this.state[0]) {
			case 0:
				// Heals 1 for tier 0 or below, 2 for tier 1, and 3 for tier 2 or more.
				if (tier > 0) {
					if (tier > 1) {
						healLevel = 3;
					} else {
						healLevel = 2;
					}
				} else {
					healLevel = 1;
				}

				GameEngine.getPlayer().changeHealth(healLevel);
				soundPath = "Sound/PropsHp.mp3";
				break;
			case 1:
				soundPath = "Sound/PropsMoney.mp3";
				GameEngine.getPlayer().addBonus(50);
				StatisticsScreen.propIndices.add(0, Integer.valueOf(0));
				break;
			case 2:
				soundPath = "Sound/PropsMoney.mp3";
				GameEngine.getPlayer().addBonus(100);
				StatisticsScreen.propIndices.add(0, Integer.valueOf(1));
				break;
			case 3:
				SoundManager.playSound("Sound/PropsBomb.mp3");
				// The bomb returns before removal; update finishes the blast and removes it.
				this.animator.playLoop(1, 0);
				return;
			case 4:
				// Each of the 2 or 3 new items gets a kind from LUCK_TYPES and a spot within 80
				// across and 25 up or down of this item.
				count = RandomUtil.nextInRange(2, 3);

				for (int i = 0; i < count; ++i) {
					int luck = LUCK_TYPES[RandomUtil.nextIndex(LUCK_TYPES.length)];
					centerX = (int) this.posX;
					centerY = (int) this.posY;
					item = GameEngine.obtainItem();
					item.spawn(luck, RandomUtil.nextInRange(centerX - 80, centerX + 80),
							RandomUtil.nextInRange(centerY - 25, centerY + 25));
					GameEngine.transferItem(0, 1, item);
				}

				soundPath = "Sound/PropsLuck.mp3";
				break;
			case 5:
				// Horn: halts the stage and its auto spawning, sends every enemy away, returns all
				// live shots, and brings in enemy type 16 at tier 0.
				GameEngine.setStopped(true);
				GameEngine.getStageController().setAutoSpawn(false);
				Vector enemies = GameEngine.getEnemies();
				int enemyCount = enemies.size();

				for (int i = 0; i < enemyCount; ++i) {
					((Enemy) enemies.get(i)).startLeaving();
				}

				Vector shots = GameEngine.getShots();
				int i = shots.size() - 1;

				while (i >= 0) {
					GameEngine.transferShot(1, 0, (Bullet) shots.get(i));
					--i;
				}

				Enemy enemy = GameEngine.obtainEnemy(16);
				enemy.setTier(0);
				GameEngine.transferEnemy(0, 1, enemy);
				soundPath = "Sound/PropsHorn.mp3";
		}

		if (soundPath != null) {
			SoundManager.playSound(soundPath);
		}

		GameEngine.transferItem(1, 0, this);
	}
}
