/*
 * Drives the rocket that carries the player through a fixed run of stages. Stage 0 holds at the
 * HUD. Stage 1 flies up from below to pick the player up, and stage 2 arrives already carrying.
 * Stage 3 is the tilt-steered ride, and stage 4 drops the player off, then sinks the rocket away.
 * setStage prepares each stage's timer, target and animation; update advances the current stage
 * and moves between stages on timers and game conditions. update and draw share the position, the
 * timers and the carrying flag, and while carrying, draw puts the player on the rocket's seat.
 */
package com.ly27.a11.boss;

import com.ly27.game.MainActivity;
import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteSheet;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.game.maingame.MainGameScreen;
import com.ly27.a11.sprite.Actor;

public final class Rocket extends Actor {
	private int[] timers;
	private int[] position;
	private int stage;
	private float steerX;
	private float speed;
	private boolean carryingPlayer;
	private SpriteAnimator sprite;
	/**
	 * Percent added to speed while tilting; holding one direction climbs the table from 0.60 to
	 * 1.32 times speed.
	 */
	private int[] SWAY_OFFSETS = new int[]{-40, -28, -16, -4, 8, 20, 32};
	private int swayIndex;
	/**
	 * 0 none yet, 1 left, 2 right; it is kept while the device is level, so resuming the same tilt
	 * continues the ramp.
	 */
	private int swayDirection = 0;

	private void steer() {
		float minX = 30.0F;
		GuideManager guide = GuideManager.getInstance();
		// No steering while the guide waits for a tap.
		if (!guide.isGuideEnabled() || !guide.isWaitingTap()) {
			switch (MainActivity.getTilt()) {
				case 1:
					if (this.swayDirection == 1) {
						++this.swayIndex;
						if (this.swayIndex >= this.SWAY_OFFSETS.length) {
							this.swayIndex = this.SWAY_OFFSETS.length - 1;
						}
					} else {
						this.swayIndex = 0;
						this.swayDirection = 1;
					}

					// e.g. at speed 8, the first left frame moves 8 * 60 / 100 = 4.8.
					this.steerX -= this.speed * (float) (this.SWAY_OFFSETS[this.swayIndex] + 100) / 100.0F;
					break;
				case 2:
					if (this.swayDirection == 2) {
						++this.swayIndex;
						if (this.swayIndex >= this.SWAY_OFFSETS.length) {
							this.swayIndex = this.SWAY_OFFSETS.length - 1;
						}
					} else {
						this.swayIndex = 0;
						this.swayDirection = 2;
					}

					this.steerX += this.speed * (float) (this.SWAY_OFFSETS[this.swayIndex] + 100) / 100.0F;
				default:
					break;
			}

			// Keeps the rocket between x 30 and 450 whatever the tilt.
			this.steerX = !(this.steerX < 30.0F) ? (this.steerX > 450.0F ? 450.0F : this.steerX) : minX;
			this.position[0] = (int) this.steerX;
		}
	}

	public final void init() {
		this.swayDirection = 0;
		this.swayIndex = 0;
		this.timers = new int[5];
		this.position = new int[4];
		// Per-update step that covers 480 pixels in two seconds, e.g. 8 at 30 fps.
		this.speed = 480.0F / (float) (GameEngine.getFps() << 1);
		String[] frames = new String[]{"MainGame/Role" + "/TailFlame.png",
				"MainGame/Role" + "/Rocket" + GameProgress.getValue(11) +
						".png"};
		SpriteSheet sheet = new SpriteSheet("MainGame/Role" + "/Rocket.anu", frames, true);
		this.sprite = new SpriteAnimator(sheet, 240, 400);
		this.reset();
	}

	public final void setStage(int newStage) {
		switch (newStage) {
			case 0: {
				this.carryingPlayer = true;
				int[] hud = MainGameScreen.getInstance().getHudRect();
				// Centre of the HUD rectangle, read as x, y, width, height.
				this.position[0] = hud[0] + (hud[2] >> 1);
				this.position[1] = (hud[3] >> 1) + hud[1];
				this.sprite.playLoop(0, 0);
				break;
			}
			case 1: {
				this.timers[1] = GameEngine.getFps();
				this.carryingPlayer = false;
				int[] target = GameEngine.getPlayer().getPosition();
				// Slots 2 and 3 hold the flight target and slots 0 and 1 the current point, here
				// straight below the player at y 1200.
				this.position[2] = target[0];
				this.position[3] = 300;
				this.position[0] = target[0];
				this.position[1] = 1200;
				this.sprite.playLoop(1, -1);
				SoundManager.playSound("Sound/RocketFly.mp3");
				break;
			}
			case 2: {
				GameEngine.getPlayer().setAction(0);
				this.timers[2] = GameEngine.getFps() << 1;
				this.carryingPlayer = true;
				int[] target = GameEngine.getPlayer().getPosition();
				this.position[2] = target[0];
				this.position[3] = 300;
				this.position[0] = target[0];
				// this.stage still holds the previous stage, as it is assigned at the end, so
				// leaving stage 0 keeps the current height.
				this.position[1] = this.stage == 0 ? this.position[1] : 1200;
				this.sprite.playLoop(1, -1);
				SoundManager.playSound("Sound/RocketFly.mp3");
				break;
			}
			case 3:
				this.carryingPlayer = true;
				this.steerX = (float) this.position[0];
				this.timers[3] = GameEngine.getFps();
				this.sprite.playLoop(1, -1);
				break;
			case 4:
				GameEngine.getPlayer().aimAt(0, 0);
				this.carryingPlayer = false;
				this.sprite.playLoop(2, 0);
				this.timers[4] = this.sprite.getSequenceLength();
				// Auto spawning resumes only outside boss mode, with the guide off and the game
				// not stopped.
				if (!GameEngine.isBossMode() && !GuideManager.getInstance().isGuideEnabled() &&
						!GameEngine.isStopped()) {
					GameEngine.getStageController().setAutoSpawn(true);
				}
		}

		this.stage = newStage;
	}

	public final void draw(GraphicsContext gc) {
		DrawUtil.clipToScreen(gc);
		this.sprite.draw(gc, this.position[0], this.position[1]);
		// The player sits centred on the top edge of sprite part 0.
		if (this.carryingPlayer) {
			int[] rect = this.sprite.findPart(0, this.position[0], this.position[1]);
			GameEngine.getPlayer().drawAt(gc, rect[0] + (rect[2] >> 1), rect[1]);
		}

	}

	public final void release() {
		this.timers = null;
		this.position = null;
		this.sprite.dispose();
		this.sprite = null;
	}

	public final void reset() {
		// Only the first four timers are cleared; stage 4 rearms timers[4] itself.
		for (int i = 0; i < 4; ++i) {
			this.timers[i] = 0;
			this.position[i] = 0;
		}

		this.swayDirection = 0;
		this.swayIndex = 0;
		this.setStage(0);
	}

	public final void update() {
		switch (this.stage) {
			case 1: {
				int[] rect = this.sprite.findPart(0, this.position[0], this.position[1]);
				// Picks the player up once the top of part 0 rises above the player's y.
				if (rect[1] < GameEngine.getPlayer().getPosY()) {
					this.carryingPlayer = true;
					GameEngine.getPlayer().setAction(0);
				}

				this.sprite.advance();
				if (this.timers[1] > 0) {
					// Each update closes gap / updates left, with integer division, so the last
					// step lands exactly, e.g. 0 to 300 over 3 updates moves 100 each time.
					this.position[0] += (this.position[2] - this.position[0]) / this.timers[1];
					this.position[1] += (this.position[3] - this.position[1]) / this.timers[1];
				} else {
					this.position[0] = this.position[2];
					this.position[1] = this.position[3];
					GameEngine.getPlayer().setAction(0);
					this.setStage(3);
				}

				--this.timers[1];
				break;
			}
			case 2:
				this.sprite.advance();
				if (this.timers[2] > 0) {
					this.position[0] += (this.position[2] - this.position[0]) / this.timers[2];
					this.position[1] += (this.position[3] - this.position[1]) / this.timers[2];
				} else {
					this.position[0] = this.position[2];
					this.position[1] = this.position[3];
					this.setStage(3);
				}

				--this.timers[2];
				break;
			case 3:
				--this.timers[3];
				this.sprite.advance();
				this.steer();
				// The drop-off waits for the ride timer, for the stage controller to be neither
				// loading nor running its thread, for the player's boost to be spent, and for the
				// ground's front to be out of view.
				if (this.timers[3] < 0 && !GameEngine.getStageController().isLoading() &&
						!GameEngine.getStageController().isThreadRunning() && GameEngine.getPlayer().isBoostSpent() &&
						!GameEngine.getGroundScroller().isFrontVisible()) {
					this.setStage(4);
				}
				break;
			case 4:
				--this.timers[4];
				if (this.timers[4] >= 0) {
					if (this.timers[4] > 0) {
						this.steer();
						// Sequence 2's frame follows elapsed time while the player can still
						// steer.
						this.sprite.setFrameOffset(this.sprite.getSequenceLength() - this.timers[4]);
						break;
					}

					// Landing: place the player at the rocket's seat and switch to the final sequence
					int[] rect = this.sprite.findPart(0, this.position[0], this.position[1]);
					GameEngine.getPlayer().setPosition(rect[0] + (rect[2] >> 1), rect[1]);
					GameEngine.getPlayer().setAction(1);
					this.sprite.playLoop(3, 0);
				}

				// Reached on the landing update and on every update after it, so the rocket sinks
				// 50 per update.
				this.position[1] += 50;
		}

	}

	public final int getStage() {
		return this.stage;
	}

	public final void explode() {
		// Already dropping off, so the running sequence is not restarted.
		if (this.stage != 4) {
			this.setStage(4);
		}

	}
}
