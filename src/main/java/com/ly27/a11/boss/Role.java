/*
 * Player character that runs an action cycle once per frame. update() reads the current action
 * from stats[0] and steers, falls, dashes, attacks, rises back up or plays the death animation.
 * aimAt() stores a touch point that aimShot() turns into a dash destination. The stats and timers
 * arrays hold the shared per-run state, so load() must run before any method that reads them: it
 * allocates both arrays, builds the sprite and calls reset(), which refills them from GameProgress
 * values. land() and commitStats() copy distance and score into the statistics screen and the
 * best-value progress slots, and finishAttack() applies the selected prop's effect.
 */
package com.ly27.a11.boss;

import com.ly27.game.MainActivity;
import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteSheet;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.FixedMath;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.game.maingame.StatisticsScreen;
import com.ly27.a11.sprite.Actor;

import java.util.Vector;

/**
 * Player character driven by stats[0]: 0 idle, 1 falling and aiming, 2 dashing toward a shot
 * target, 3 attacking a hit target, 4 returning to height 176, 5 dead. Once action 5 is set,
 * setAction and changeHealth ignore further changes until reset.
 */
public final class Role extends Actor {
   /**
    * Percent factors indexed by the step passed to multiplyPower; index 2 (100) leaves power
    * unchanged and index 0 (50) halves it.
    */
   private static final int[] STEP_VALUES;

   static {
      int[] values = new int[]{50, 70, 100, 120, 140, 170};
      STEP_VALUES = values;
   }

   /**
    * Counts update() calls; the low-health heartbeat plays when this is a multiple of the fps.
    */
   private int frameCount;
   /**
    * Elapsed time of the last accepted shot, compared with the interval in stats[4].
    */
   private long lastShotTime;
   /**
    * Added to distance when the score is built in land() and commitStats().
    */
   private int bonusScore;
   private int extraScore;
   private int shotCount;
   private int hitCount;
   /**
    * Counts gainSpeed() calls; every fifth call raises speedGain by one.
    */
   private int speedTicks;
   /**
    * Frames of invulnerability left after damage; set to twice the fps and decremented by update()
    * in every action except 0 and 5.
    */
   private int cooldown;
   /**
    * Touch point from aimAt(), reset to 0,0 once aimShot() has examined it.
    */
   private int targetX;
   private int targetY;
   private SpriteAnimator sprite;
   /**
    * Index 2 holds dash steps left, 3 the attack frame, 4 the steps left to rise, and 5 the death
    * frame.
    */
   private int[] timers;
   // 0 action, 1 max health, 2 health, 3 damage, 4 shot interval, 9/10 position, 11/12 jump target
   private int[] stats;
   /**
    * Float position; stats[9] and stats[10] hold truncated copies that drawing and collision code
    * read.
    */
   private float posX;
   private float posY;
   /**
    * Sum of per-frame speed; it becomes the distance and the base of the score.
    */
   private float distance;
   /**
    * Distance gained per frame; getSpeed() converts it to per second.
    */
   private float speed;
   private float speedGain;
   private float maxSpeedGain;
   /**
    * Fraction of speed lost each frame while the role is active.
    */
   private float decayRate;
   private float sideSpeed;
   private float fallSpeed;
   /**
    * Position in swingOffsets for the tilt direction held in swingState.
    */
   private int swingIndex = 0;
   private int[] swingOffsets;
   private int swingState;
   private int STATE_FORWARD;
   private int STATE_BACK;
   /**
    * Nearest item or enemy struck during a dash; applied when the attack animation finishes and
    * then cleared.
    */
   private PropItem hitItem;
   private Enemy hitEnemy;
   /**
    * For prop 0, the enemy index the attack has reached; attackTicks counts frames after the last
    * enemy.
    */
   private int targetIndex;
   private int attackTicks;

   /**
    * Sets only the tilt ramp and counters; stats, timers and the sprite stay null until load()
    * runs.
    */
   public Role() {
      // Per-frame speed percentages for a held tilt: offset -40 moves at 60% of sideSpeed, 32 at
      // 132%, so sideways motion ramps up the longer the tilt is held.
      int[] offsets = new int[]{-40, -28, -16, -4, 8, 20, 32};
      this.swingOffsets = offsets;
      this.swingState = 0;
      this.STATE_FORWARD = 1;
      this.STATE_BACK = 2;
      this.targetIndex = 0;
      this.attackTicks = 0;
   }

   private void steer() {
      float minX = 30.0F;
      // Tilt value 1 moves the role left and 2 moves it right; any other value leaves posX
      // unchanged apart from the clamp.
      switch(MainActivity.getTilt()) {
      case 1:
         // Holding the same direction advances along the ramp, stopping at the last entry; a
         // change of direction restarts it at the first entry.
         if(this.swingState == 1) {
            this.swingIndex = this.swingIndex + 1;
            if(this.swingIndex >= this.swingOffsets.length) {
               this.swingIndex = this.swingOffsets.length - 1;
            }
         } else {
            this.swingIndex = 0;
            this.swingState = 1;
         }

         // With sideSpeed 480/(2*fps), a 30 fps frame at offset 8 moves 8 * 108/100 = 8.64 pixels.
         this.posX -= this.sideSpeed * (float)(this.swingOffsets[this.swingIndex] + 100) / 100.0F;
         break;
      case 2:
         if(this.swingState == 2) {
            this.swingIndex = this.swingIndex + 1;
            if(this.swingIndex >= this.swingOffsets.length) {
               this.swingIndex = this.swingOffsets.length - 1;
            }
         } else {
            this.swingIndex = 0;
            this.swingState = 2;
         }

         this.posX += this.sideSpeed * (float)(this.swingOffsets[this.swingIndex] + 100) / 100.0F;
         break;
      default:
         break;
      }

      // keep the role inside the horizontal bounds
      if(this.posX < minX) {
         this.posX = minX;
      } else if(this.posX > 450.0F) {
         this.posX = 450.0F;
      }

      // Only the x copy is refreshed here; the y copy is set by the falling and moving code.
      this.stats[9] = (int)this.posX;
   }

   private void aimShot() {
      int minX = 0;
      GuideManager guide = GuideManager.getInstance();
      // No shot is taken while guide type 7 or 5 is waiting for the hero to be hit, or during
      // guide stages 8 and 10.
      if((guide.guideType != 7 || guide.isHeroHit()) && (guide.guideType != 5 || guide.isHeroHit()) && guide.stage != 8 && guide.stage != 10) {
         long now = GameView.getElapsedTime();
         // The interval stats[4] is in the same units as GameView.getElapsedTime(); until it has
         // passed, the stored target is kept for a later frame.
         if(now - this.lastShotTime >= (long)this.stats[4]) {
            int originX = this.stats[9];
            int originY = this.stats[10];
            // A target that is not below the role is discarded, and the shot interval is not used
            // up.
            if(this.targetY < originY + 1) {
               this.targetX = 0;
               this.targetY = 0;
            } else {
               this.lastShotTime = now;
               // Horizontal run per pixel of vertical drop, used below to extend the line to y
               // 1000.
               double slope = (double)Math.abs(this.targetX - originX) / Math.abs(this.targetY - originY);
               Math.toDegrees(slope);
               double angle = FixedMath.angleOf(this.targetY - originY, this.targetX - originX);
               boolean toRight = this.targetX > originX;

               this.targetX = 0;
               this.targetY = 0;
               // Only angles from 240 to 300 start a dash. Strictly between 260 and 280, sequence
               // 2 plays; otherwise sequence 3 plays for a target on the right and sequence 1 for
               // one on the left.
               if(!(angle > 300.0D) && !(angle < 240.0D)) {
                  this.hitItem = null;
                  this.hitEnemy = null;
                  if(angle < 280.0D && angle > 260.0D) {
                     this.sprite.playLoop(2, 0);
                  } else if(toRight) {
                     this.sprite.playLoop(3, 0);
                  } else {
                     this.sprite.playLoop(1, 0);
                  }

                  // The destination lies on the aimed line at y 1000. From (240,176) toward
                  // (300,276), slope 0.6 gives x = 0.6 * 824 + 240 = 734, which is clamped to 480.
                  this.stats[12] = 1000;
                  this.stats[11] = (int)(slope * (double)Math.abs(this.stats[12] - originY) * (double)(toRight ? 1 : -1) + (double)originX);
                  this.stats[11] = this.stats[11] >= 0 ? (this.stats[11] > 480 ? 480 : this.stats[11]) : minX;
                  // The dash starts at 4 steps and drops while a step would cover under 60 pixels.
                  // For example, a 150-pixel drop gives 37 at 4 steps and 50 at 3, so it stops at
                  // 2 steps of 75.
                  this.timers[2] = 4;
                  int dist = Math.abs(this.stats[12] - this.stats[10]);
                  while(this.timers[2] > 1 && dist / this.timers[2] < 60) {
                     --this.timers[2];
                  }

                  this.setAction(2);
               }
            }
         }
      }
   }

   private void decaySpeed() {
      // stats[5] is the percent removed; with the 30 set by reset(), speed keeps 70%.
      this.speed = this.speed * (float)(100 - this.stats[5]) / 100.0F;
   }

   public final void load() {
      this.swingState = 0;
      this.swingIndex = 0;
      this.stats = new int[14];
      this.timers = new int[6];
      // GameProgress slots 8, 10 and 9 pick the weapon, shoes and body image files layered into
      // the role sprite.
      int[] progress = GameProgress.getValues();
      String dir = "MainGame/Role";
      String[] images = new String[]{dir.concat("/Weapon" + progress[8] + ".png"), dir.concat("/Shoes" + progress[10] + ".png"), dir.concat("/Body" + progress[9] + ".png"), dir.concat("/Attack.png"), dir.concat("/Tombstone.png"), dir.concat("/Dust.png")};
      this.sprite = new SpriteAnimator(new SpriteSheet(dir.concat("/RoleBattle.anu"), images, true), 240, 400);
      this.reset();
   }

   /**
    * Besides storing the action, starts the matching loop for actions 0, 1 and 5; for actions 2, 3
    * and 4, the animation the caller started keeps playing.
    */
   public final void setAction(int action) {
      if(5 != this.stats[0]) {
         switch(action) {
         case 0:
            this.sprite.playLoop(0, 0);
            break;
         case 1:
            this.sprite.playLoop(1, 0);
            break;
         case 5:
            this.sprite.playLoop(4, 0);
            break;
         default:
            break;
         }

         this.stats[0] = action;
      }
   }

   /**
    * Only stores the point; aimShot() uses it on a later frame while the action is 1 or 4.
    */
   public final void aimAt(int targetX, int targetY) {
      this.targetX = targetX;
      this.targetY = targetY;
   }

   public final void draw(GraphicsContext graphics) {
      // blink while invulnerable after being hit
      if(this.stats[0] != 0 && (this.cooldown <= 0 || (this.cooldown >> 2) % 2 != 0)) {
         DrawUtil.clipToScreen(graphics);
         this.sprite.draw(graphics, this.stats[9], this.stats[10]);
      }
   }

   public final void drawAt(GraphicsContext graphics, int x, int y) {
      DrawUtil.clipToScreen(graphics);
      this.sprite.draw(graphics, x, y);
   }

   /**
    * The sprite is disposed and set to null, so load() is needed before the role is used again.
    */
   public final void release() {
      this.timers = null;
      this.stats = null;
      this.hitItem = null;
      this.hitEnemy = null;
      this.sprite.dispose();
      this.sprite = null;
   }

   /**
    * Multiplying before dividing keeps integer precision: power 110 at step 1 becomes 110 * 70 /
    * 100 = 77.
    */
   public final void multiplyPower(int step) {
      this.stats[8] *= STEP_VALUES[step];
      this.stats[8] /= 100;
   }

   public final void setPosition(int x, int y) {
      this.posX = (float)x;
      this.posY = (float)y;
      this.stats[9] = (int)this.posX;
      this.stats[10] = (int)this.posY;
   }

   /**
    * With prop 0 selected and attackTicks at 0, one sprite is drawn for each enemy from index 0
    * through targetIndex, centred on its hit box and raised by its height; targetIndex must be
    * below the enemy count.
    */
   public final void drawAim(GraphicsContext graphics) {
      switch(MainGameScreen.getInstance().getSelectedProp()) {
      case 0: {
         DrawUtil.clipToScreen(graphics);
         Vector enemies = GameEngine.getEnemies();
         Enemy[] all = (Enemy[])enemies.toArray(new Enemy[enemies.size()]);
         if(this.attackTicks == 0) {
            for(int i = 0; i <= this.targetIndex; ++i) {
               int[] box = all[i].getHitBox();
               DrawUtil.clipToScreen(graphics);
               this.sprite.draw(graphics, box[0] + box[2] / 2, box[1] - box[3]);
            }
         }
         break;
      }
      default:
         break;
      }
   }

   public final void reset() {
      this.swingState = 0;
      this.swingIndex = 0;
      int fps = GameEngine.getFps();

      // Zeroing stats also clears stats[0], so setAction(0) at the end takes effect even after
      // death.
      for(int i = 0; i < this.stats.length; ++i) {
         this.stats[i] = 0;
      }

      int[] progress = GameProgress.getValues();
      this.stats[1] = progress[9] + 3;
      this.stats[2] = this.stats[1];
      this.stats[3] = progress[8] + 1 + progress[15];
      // Shot interval from the shoes level: progress[10] of 2 gives (7 - 2) * 1000 / 10 = 500.
      this.stats[4] = (7 - progress[10]) * 1000 / 10;
      this.stats[5] = 30;
      // stats[6] and stats[7] are frame counts for 30 and 2 seconds. The role falls 800 pixels
      // over the first and crosses 480 pixels sideways over the second.
      this.stats[6] = fps * 30;
      this.stats[7] = fps * 2;
      this.distance = 0.0F;
      this.speedGain = 0.0F;
      this.maxSpeedGain = (float)progress[14];
      // Per-frame decay; with progress[10] of 2 and 30 fps, (6 - 2) / 30 / 100 gives about 0.0013.
      this.decayRate = (float)(6 - progress[10]) / (float)fps / 100.0F;
      float bonus;
      switch(progress[16]) {
      case 1:
         bonus = 3.0F;
         break;
      case 2:
         bonus = 4.0F;
         break;
      case 3:
         bonus = 5.0F;
         break;
      default:
         bonus = 0.0F;
         break;
      }

      // Base speed is (10 + bonus) per second, divided by fps to make it per frame.
      this.speed = bonus + 10.0F;
      this.speed /= (float)fps;
      int level = progress[11];

      for(int i = 0; i < level; ++i) {
         // Each level multiplies speed by 2.2. With bonus 3 at 30 fps, 13 / 30 = 0.433; two levels
         // make it about 2.10 per frame.
         this.speed += this.speed * 1.2F;
      }

      float power = 50.0F;

      // Power grows by the same factor of 2.2: level 1 gives 110 and level 2 gives 242.
      for(int i = 0; i < level; ++i) {
         power += power * 1.2F;
      }

      this.stats[8] = (int)power;
      this.sideSpeed = 480.0F / (float)this.stats[7];
      this.fallSpeed = 800.0F / (float)this.stats[6];
      // Start point (240,176); 176 is also the height the role climbs back to in action 4.
      this.posX = 240.0F;
      this.posY = 176.0F;
      this.stats[9] = (int)this.posX;
      this.stats[10] = (int)this.posY;
      this.stats[0] = 0;
      this.setAction(0);
   }

   public final void changeHealth(int amount) {
      if(5 != this.stats[0]) {
         // Healing applies only below maximum and is not capped, so health 3 of 4 healed by 2
         // becomes 5.
         if(amount > 0) {
            if(this.stats[2] < this.stats[1]) {
               this.stats[2] += amount;
            }
         } else if(this.cooldown <= 0) {
            switch(this.stats[0]) {
            case 0:
            case 5:
               break;
            default:
               this.stats[2] += amount;
               --this.hitCount;
               // Health at or below zero starts the death animation from frame 0 and switches to
               // action 5; any other hit starts two seconds of cooldown.
               if(this.stats[2] <= 0) {
                  SoundManager.playSound("Sound/RoleDead.mp3");
                  this.sprite.playLoop(4, 0);
                  this.timers[5] = 0;
                  this.setAction(5);
                  break;
               }

               SoundManager.playSound("Sound/RoleInjured.mp3");
               this.cooldown = GameEngine.getFps() << 1;
               break;
            }
         }
      }
   }

   public final void update() {
      int action = this.stats[0];
      // Speed decay, distance, the heartbeat and the cooldown countdown run only in actions 1 to
      // 4; distance stops growing while the engine is stopped.
      if(action != 0 && action != 5) {
         this.speed -= this.speed * this.decayRate;
         if(!GameEngine.isStopped()) {
            this.distance += this.speed;
         }

         if(this.stats[2] < 2 && this.frameCount % GameEngine.getFps() == 0) {
            SoundManager.playSound("Sound/RoleHeart.mp3");
         }

         --this.cooldown;
      }

      ++this.frameCount;
      switch(action) {
      case 0:
         // On the idle screen, distance still grows at undecayed speed unless the stage is loading
         // or its thread is running.
         if(!GameEngine.getStageController().isLoading() && !GameEngine.getStageController().isThreadRunning()) {
            this.distance += this.speed;
         }
         break;
      case 1:
         if(!GameEngine.getStageController().isLoading() && !GameEngine.getStageController().isThreadRunning()) {
            this.steer();
            GuideManager guide = GuideManager.getInstance();
            fall: {
               // The fall is frozen during a guide hero stage, and posY does not change in boss
               // mode.
               if(!guide.isGuideEnabled() || !guide.isHeroStage()) {
                  if(!GameEngine.isBossMode()) {
                     this.posY += this.fallSpeed;
                  }

                  this.stats[10] = (int)this.posY;
                  // Sinking more than 50 pixels below the magma top ends the fall. Guide type 9
                  // starts stage 10, other guide types land, and without a guide prop 1 is
                  // selected and the purchase screen opens.
                  if(GameEngine.getGroundScroller().isMagmaVisible() && (float)this.stats[10] > GameEngine.getGroundScroller().getMagmaY() + 50.0F) {
                     if(!guide.isGuideEnabled() || guide.guideType != 9) {
                        if(guide.isGuideEnabled()) {
                           this.land();
                           break fall;
                        }

                        MainGameScreen.getInstance().setSelectedProp(1);
                        PurchaseScreen purchase = PurchaseScreen.getInstance();
                        // The counter moves by one, or by two once it is past 3.
                        ++purchase.selected;
                        if(purchase.selected > 3) {
                           ++purchase.selected;
                        }

                        if(purchase.selected > 3 && purchase.state == -1) {
                           purchase.isPaying = false;
                           purchase.setState(0);
                        }
                        break fall;
                     }

                     guide.startStage(10);
                  }

                  // Below y 900, boss mode climbs back to 176; otherwise speed decays and the
                  // rocket is set to stage 2.
                  if(this.stats[10] > 900) {
                     if(GameEngine.isBossMode()) {
                        this.sprite.setFrameOffset(0);
                        this.stats[12] = 176;
                        // Rise steps use the same rule as the dash: start at 4 and drop while a
                        // step would be under 60 pixels.
                        this.timers[4] = 4;
                        int dist = Math.abs(this.stats[12] - this.stats[10]);
                        while(this.timers[4] > 1 && dist / this.timers[4] < 60) {
                           --this.timers[4];
                        }

                        this.setAction(4);
                     } else {
                        this.decaySpeed();
                        GameEngine.getRocket().setStage(2);
                     }
                  }
               }
            }

            // Runs even after a landing or magma branch above, so a pending target can still start
            // a dash.
            this.aimShot();
         }
         break;
      case 2: {
         // Collision box of sprite part 0 at the current position; stepX and stepY are this
         // frame's share of the remaining move. For example, from (240,176) to (480,1000) in 2
         // steps, they are 120 and 412.
         int[] bounds = this.sprite.findPart(0, this.stats[9], this.stats[10]);
         int stepX = 0;
         int stepY = 0;
         if(this.timers[2] > 0) {
            stepX = (this.stats[11] - this.stats[9]) / this.timers[2];
            stepY = (this.stats[12] - this.stats[10]) / this.timers[2];
         }

         Vector shots = GameEngine.getShots();
         Vector items = GameEngine.getItems();
         Vector enemies = GameEngine.getEnemies();
         // Enemies and shots are only checked while the role is not invulnerable.
         if(this.cooldown <= 0) {
            for(int i = 0; i < enemies.size(); ++i) {
               ((Enemy)enemies.elementAt(i)).checkBeamContact(bounds[0], bounds[1], bounds[2], bounds[3], stepX, stepY);
            }
         }

         if(this.cooldown <= 0) {
            // stop at the first shot that is hit
            for(int i = 0; i < shots.size() && ((Bullet)shots.get(i)).checkHit(bounds[0], bounds[1], bounds[2], bounds[3], stepX, stepY) == null; ++i) {
            }
         }

         // Entry 3 of each hit array is compared and the smaller wins; the starting 800 means
         // nothing was hit.
         if(this.stats[2] > 0) {
            int[] nearestItem = new int[4];
            nearestItem[3] = 800;
            int[] noEnemy = new int[4];
            noEnemy[3] = 800;

            for(int i = 0; i < items.size(); ++i) {
               int[] hit = ((PropItem)items.get(i)).getCollisionBox(bounds[0], bounds[1], bounds[2], bounds[3], stepX, stepY);
               if(hit != null && hit[3] < nearestItem[3]) {
                  this.hitItem = (PropItem)items.get(i);
                  nearestItem = hit;
               }
            }

            int[] nearestEnemy;
            // The boss is tested first, and only when its eye or a hand is hittable; its result
            // becomes the value the other enemies must beat.
            if(GameEngine.isBossMode() && (GameEngine.getBoss().isEyeHittable() || GameEngine.getBoss().isLeftHandHittable() || GameEngine.getBoss().isRightHandHittable())
                  && (nearestEnemy = GameEngine.getBoss().checkHit(bounds[0], bounds[1], bounds[2], bounds[3], stepX, stepY)) != null && nearestEnemy[3] < noEnemy[3]) {
               this.hitEnemy = GameEngine.getBoss();
            } else {
               nearestEnemy = noEnemy;
            }

            for(int i = 0; i < enemies.size(); ++i) {
               int[] hit = ((Enemy)enemies.get(i)).collideWithRole(bounds[0], bounds[1], bounds[2], bounds[3], stepX, stepY);
               if(hit != null && hit[3] < nearestEnemy[3]) {
                  this.hitEnemy = (Enemy)enemies.get(i);
                  nearestEnemy = hit;
               }
            }

            boolean struck = false;
            // The item wins only when its value is strictly smaller. Equal values start no attack,
            // and the dash continues.
            if(nearestItem[3] < 800 && nearestItem[3] < nearestEnemy[3]) {
               this.hitEnemy = null;
               this.stats[9] = nearestItem[0];
               this.stats[10] = nearestItem[1];
               struck = true;
            } else if(nearestEnemy[3] < 800 && nearestEnemy[3] < nearestItem[3]) {
               this.hitItem = null;
               this.stats[9] = nearestEnemy[0];
               this.stats[10] = nearestEnemy[1];
               struck = true;
            }

            // The role jumps to the hit point and plays the attack from frame 0.
            if(struck) {
               this.posX = (float)this.stats[9];
               this.posY = (float)this.stats[10];
               this.timers[3] = 0;
               this.setAction(3);
               break;
            }

            // Without a strike, the role takes one step; once the steps run out, it snaps onto the
            // destination.
            if(this.timers[2] > 0) {
               this.stats[9] += stepX;
               this.stats[10] += stepY;
               this.posX = (float)this.stats[9];
               this.posY = (float)this.stats[10];
               --this.timers[2];
            } else {
               this.stats[9] = this.stats[11];
               this.stats[10] = this.stats[12];
               this.posX = (float)this.stats[9];
               this.posY = (float)this.stats[10];
            }

            // The same magma rule as in action 1, except that the purchase screen opens as soon as
            // the counter is above 0.
            if(GameEngine.getGroundScroller().isMagmaVisible() && (float)this.stats[10] > GameEngine.getGroundScroller().getMagmaY() + 50.0F) {
               GuideManager guide = GuideManager.getInstance();
               if(guide.isGuideEnabled() && guide.guideType == 9) {
                  guide.startStage(10);
                  break;
               }

               if(guide.isGuideEnabled()) {
                  this.land();
                  break;
               }

               MainGameScreen.getInstance().setSelectedProp(1);
               PurchaseScreen purchase = PurchaseScreen.getInstance();
               ++purchase.selected;
               if(purchase.selected > 0 && purchase.state == -1) {
                  purchase.isPaying = false;
                  purchase.setState(0);
               }
               break;
            }

            // Reaching the destination height ends the dash in the same way as reaching y 900
            // while falling.
            if(this.stats[10] >= this.stats[12]) {
               if(GameEngine.isBossMode()) {
                  this.sprite.setFrameOffset(0);
                  this.stats[12] = 176;
                  this.timers[4] = 4;
                  int dist = Math.abs(this.stats[12] - this.stats[10]);
                  while(this.timers[4] > 1 && dist / this.timers[4] < 60) {
                     --this.timers[4];
                  }

                  this.setAction(4);
                  break;
               }

               this.decaySpeed();
               GameEngine.getRocket().setStage(2);
            }
         }
         break;
      }
      case 3:
         // One attack frame per update; the sound plays on frame 1. After the last frame, the item
         // is activated or the enemy takes stats[3] damage, and the role rises back to 176.
         if(this.timers[3] < this.sprite.getSequenceLength() - 1) {
            ++this.timers[3];
            if(this.timers[3] == 1) {
               SoundManager.playSound("Sound/RoleAttack.mp3");
            }
         } else {
            if(this.hitItem != null) {
               this.hitItem.activate();
            } else if(this.hitEnemy != null) {
               this.hitEnemy.onHit(this.stats[3]);
            }

            this.hitItem = null;
            this.hitEnemy = null;
            this.sprite.setFrameOffset(0);
            this.stats[12] = 176;
            this.timers[4] = 4;
            int dist = Math.abs(this.stats[12] - this.stats[10]);
            while(this.timers[4] > 1 && dist / this.timers[4] < 60) {
               --this.timers[4];
            }

            this.setAction(4);
         }

         this.sprite.setFrameOffset(this.timers[3]);
         break;
      case 4:
         this.steer();
         // Each step covers an equal share of what is left. From y 1000 with 4 steps, the moves
         // are 206 pixels each to 794, 588, 382 and 176, and then action 1 resumes.
         if(this.timers[4] > 0) {
            int[] bounds = this.sprite.findPart(0, this.stats[9], this.stats[10]);
            int stepY = (this.stats[12] - this.stats[10]) / this.timers[4];
            Vector enemies = GameEngine.getEnemies();

            // Only vertical motion is passed to the checks while rising.
            for(int i = 0; i < enemies.size(); ++i) {
               ((Enemy)enemies.elementAt(i)).checkBeamContact(bounds[0], bounds[1], bounds[2], bounds[3], 0, stepY);
            }

            Vector shots = GameEngine.getShots();

            for(int i = 0; i < shots.size(); ++i) {
               ((Bullet)shots.get(i)).checkHit(bounds[0], bounds[1], bounds[2], bounds[3], 0, stepY);
            }

            this.stats[10] += (this.stats[12] - this.stats[10]) / this.timers[4];
            this.posY = (float)this.stats[10];
         } else {
            this.stats[10] = this.stats[12];
            this.posY = (float)this.stats[10];
            this.setAction(1);
         }

         --this.timers[4];
         // Called on every rising frame, so a new shot can interrupt the climb.
         this.aimShot();
         break;
      case 5: {
         // The death animation advances one frame per update. Afterwards, the purchase counter
         // rises each frame, and once it is past 3, prop 2 is selected and the purchase screen
         // opens if its state is -1.
         this.sprite.setFrameOffset(this.timers[5]);
         if(this.timers[5] < this.sprite.getSequenceLength() - 1) {
            ++this.timers[5];
            break;
         }

         PurchaseScreen purchase = PurchaseScreen.getInstance();
         ++purchase.selected;
         if(purchase.selected > 3) {
            MainGameScreen.getInstance().setSelectedProp(2);
            PurchaseScreen current = PurchaseScreen.getInstance();
            if(current.state == -1) {
               MainGameScreen.getInstance().setSelectedProp(2);
               if(current.state == -1) {
                  current.setState(0);
               }
            }
         }
         break;
      }
      default:
         break;
      }
   }

   public final void addBonus(int amount) {
      this.bonusScore += amount;
   }

   public final void startAttack() {
      // Restarts the attack at frame 0; the attack sound waits until the frame reaches 1.
      this.timers[3] = 0;
      this.setAction(3);
   }

   public final void gainSpeed(int amount) {
      ++this.shotCount;
      ++this.hitCount;
      ++this.speedTicks;
      // Speed is per frame: amount 60 with no gain at 30 fps adds 2.
      this.speed += ((float)amount + this.speedGain) / (float)GameEngine.getFps();
      // Every fifth call raises the gain by one, up to maxSpeedGain.
      if(this.speedTicks > 4) {
         this.speedGain += 1.0F;
         if(this.speedGain > this.maxSpeedGain) {
            this.speedGain = this.maxSpeedGain;
         }

         this.speedTicks = 0;
      }
   }

   public final void land() {
      // The landing sound plays only while health is above 1.
      if(this.stats[2] > 1) {
         SoundManager.playSound("Sound/RoleLanding.mp3");
      }

      int[] progress = GameProgress.getValues();
      // Best distance is kept in slot 26, best score in slot 25, and the running total in slot 3.
      StatisticsScreen.targetValues[0] = (int)this.distance;
      int bestDistance = progress[26];
      if(bestDistance < StatisticsScreen.targetValues[0]) {
         bestDistance = StatisticsScreen.targetValues[0];
         progress[26] = bestDistance;
      }

      StatisticsScreen.targetValues[1] = bestDistance;
      // Score is the distance plus both score bonuses; for example, 1200 + 50 + 0 = 1250.
      StatisticsScreen.targetValues[2] = StatisticsScreen.targetValues[0] + this.bonusScore + this.extraScore;
      int bestScore = progress[25];
      if(bestScore < StatisticsScreen.targetValues[2]) {
         bestScore = StatisticsScreen.targetValues[2];
         progress[25] = bestScore;
      }

      StatisticsScreen.targetValues[3] = bestScore;
      // The total adds this score to the stored one, so 5000 plus 1250 becomes 6250.
      StatisticsScreen.targetValues[4] = progress[3] + StatisticsScreen.targetValues[2];
      progress[3] = StatisticsScreen.targetValues[4];
      // Stops the stage and switches the main screen to state 2 after the values are written.
      GameEngine.getStageController().setRunning(false);
      MainGameScreen.getInstance().setState(2);
   }

   public final void finishAttack() {
      // Applies the selected prop. Prop 0 attacks enemies in turn, prop 1 sends enemies away and
      // lifts the magma, and prop 2 revives the role.
      switch(MainGameScreen.getInstance().getSelectedProp()) {
      case 0: {
         // Each call advances one attack frame; after the last frame, the attack moves on to the
         // next enemy.
         if(this.timers[3] < this.sprite.getSequenceLength() - 1) {
            this.sprite.advance();
            ++this.timers[3];
            if(this.timers[3] == 1) {
               SoundManager.playSound("Sound/RoleAttack.mp3");
            }
            break;
         }

         Vector enemies = GameEngine.getEnemies();
         if(this.targetIndex < enemies.size() - 1) {
            ++this.targetIndex;
            this.startAttack();
            this.sprite.playLoop(1, 0);
            break;
         }

         // After the last enemy, the role returns to action 1 once. On the fifteenth tick, every
         // enemy is killed from the array copy, the counters reset and the game unpauses.
         if(this.targetIndex == enemies.size() - 1 && this.attackTicks == 0) {
            this.setAction(1);
         }

         ++this.attackTicks;
         if(this.attackTicks > 14) {
            this.targetIndex = 0;
            this.attackTicks = 0;
            Enemy[] all = (Enemy[])enemies.toArray(new Enemy[enemies.size()]);

            for(int i = all.length - 1; i >= 0; --i) {
               all[i].forceKill();
            }

            PurchaseScreen.getInstance().cancelPurchase();
            GameEngine.getInstance().setPaused(false);
         }
         break;
      }
      case 1: {
         GameEngine.getGroundScroller().raiseMagma();
         // The ground scrolls back by twice the power value.
         GameEngine.getGroundScroller().addOffset(-this.stats[8] * 2);
         float bonus = 0.0F;
         int fps = GameEngine.getFps();
         int[] progress = GameProgress.getValues();
         switch(progress[16]) {
         case 1:
            bonus = 3.0F;
            break;
         case 2:
            bonus = 4.0F;
            break;
         case 3:
            bonus = 5.0F;
            break;
         default:
            break;
         }

         // Speed returns to the reset() base value, with the same bonus and level factor.
         float baseSpeed = (bonus + 10.0F) / (float)fps;
         int level = progress[11];

         for(int i = 0; i < level; ++i) {
            baseSpeed += 1.2F * baseSpeed;
         }

         this.speed = baseSpeed;
         Vector enemies = GameEngine.getEnemies();
         int count = enemies.size();

         for(int i = 0; i < count; ++i) {
            ((Enemy)enemies.get(i)).startLeaving();
         }

         Vector shots = GameEngine.getShots();

         // Walking from the end leaves unvisited indices unchanged if a transfer removes the shot
         // from the vector.
         for(int i = shots.size() - 1; i >= 0; --i) {
            GameEngine.transferShot(1, 0, (Bullet)shots.get(i));
         }

         GameEngine.getRocket().setStage(1);
         PurchaseScreen.getInstance().cancelPurchase();
         break;
      }
      case 2:
         PurchaseScreen.getInstance().cancelPurchase();
         // The revive writes stats[0] directly, because setAction ignores changes while the role
         // is dead; it then gives two seconds of cooldown.
         this.stats[2] = this.stats[1];
         this.stats[0] = 1;
         this.sprite.playLoop(1, 0);
         this.cooldown = GameEngine.getFps() << 1;
         break;
      default:
         break;
      }
   }

   public final boolean isBoostSpent() {
      // True once the distance travelled exceeds the power value in stats[8].
      return this.distance > (float)this.stats[8];
   }

   public final int getAction() {
      return this.stats[0];
   }

   public final float getSpeedGain() {
      return this.speedGain;
   }

   public final int getMaxHealth() {
      return this.stats[1];
   }

   public final int getHealth() {
      return this.stats[2];
   }

   public final float getSpeed() {
      return this.speed * (float)GameEngine.getFps();
   }

   public final float getDistance() {
      return this.distance;
   }

   public final float getPosY() {
      return this.posY;
   }

   public final int getDamage() {
      return this.stats[3];
   }

   public final int[] getPosition() {
      // Returns a new array each call, so callers cannot move the role through it.
      return new int[]{this.stats[9], this.stats[10]};
   }

   public final int[] getSpriteBounds() {
      return this.sprite.findPart(0, this.stats[9], this.stats[10]);
   }

   public final boolean isInUpperHalf() {
      return this.stats[10] < 400;
   }

   /**
    * Writes the same statistics as land(), without the sound and without stopping the stage or
    * changing the screen.
    */
   public final void commitStats() {
      int[] progress = GameProgress.getValues();
      StatisticsScreen.targetValues[0] = (int)this.distance;
      int bestDistance = progress[26];
      if(bestDistance < StatisticsScreen.targetValues[0]) {
         bestDistance = StatisticsScreen.targetValues[0];
         progress[26] = bestDistance;
      }

      StatisticsScreen.targetValues[1] = bestDistance;
      StatisticsScreen.targetValues[2] = StatisticsScreen.targetValues[0] + this.bonusScore + this.extraScore;
      int bestScore = progress[25];
      if(bestScore < StatisticsScreen.targetValues[2]) {
         bestScore = StatisticsScreen.targetValues[2];
         progress[25] = bestScore;
      }

      StatisticsScreen.targetValues[3] = bestScore;
      StatisticsScreen.targetValues[4] = progress[3] + StatisticsScreen.targetValues[2];
      progress[3] = StatisticsScreen.targetValues[4];
   }
}
