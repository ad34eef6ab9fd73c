/*
 * Draws and moves the stage background: a back layer and a front layer scroll a fixed step each
 * frame, and the screen Y of a magma layer follows the gap between the player's distance and a
 * rising magma position. The game loop calls update() once per frame, and rendering calls
 * drawBack, drawMagma and drawFront in that order. The magma only moves outside stage switches,
 * boss fights and a stopped game. The front layer only shows while StageController is switching
 * stages.
 */
package com.ly27.a11.boss;

import android.graphics.Bitmap;

import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.RandomUtil;
import com.ly27.a11.sprite.Actor;
import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteSheet;

import java.io.IOException;

/**
 * Scrolling ground background with a rising magma layer.
 * Array layout: {scrollSpeed, magmaSpeed, magmaOffset, backY, magmaY, frontY}.
 */
public final class GroundScroller extends Actor {
  private Bitmap backImage;
  private Bitmap middleImage;
  private Bitmap frontImage;
  private Bitmap magmaImage;
  private int width;
  private int groundHeight;
  private int magmaHeight;
  // [0]=scrollSpeed, [1]=magmaSpeed, [2]=magmaOffset, [3]=backY, [4]=magmaY, [5]=frontY
  private float[] offsets;
  private boolean showMiddle;
  private boolean showMagma;
  private boolean magmaVisible;
  private boolean frontVisible;
  private SpriteAnimator magmaAnimation;

  public final void loadImages() {
    try {
      backImage   = DrawUtil.loadAsset("MainGame/Ground/GroundBack.png");
      middleImage = DrawUtil.loadAsset("MainGame/Ground/GroundMiddle.png");
      frontImage  = DrawUtil.loadAsset("MainGame/Ground/GroundFront.png");
      magmaImage  = DrawUtil.loadAsset("MainGame/Ground/MagmaBg.png");
      String magmaName = "MainGame/Ground/Magma";
      SpriteSheet magmaSheet = new SpriteSheet(
          magmaName+".anu",
          GameTextUtil.readLines(magmaName+".txt"), true);
      magmaAnimation = new SpriteAnimator(magmaSheet, 240, 0);
      magmaAnimation.playLoop(0, -1);
    } catch (IOException e) {
      e.printStackTrace();
    }
    offsets    = new float[6];
    width      = 1600;
    // groundHeight is three quarters and magmaHeight seven eighths of the image heights, so a
    // 400-pixel image gives 300 and 350.
    groundHeight = ((frontImage.getHeight() << 1) + frontImage.getHeight()) >> 2;
    magmaHeight  = ((magmaImage.getHeight() << 3) - magmaImage.getHeight()) >> 3;
    reset();
  }

  /**
   * Sets the magma rise per frame: a base of 10, scaled by difficulty, multiplied by 1.6 per stage
   * index and divided by fps. Difficulty 2 at stage 2 and 20 fps gives 10 * 0.95 * 1.6 * 1.6 / 20
   * = 1.216.
   */
  public final void setSpeed(int stageIndex) {
    offsets[1] = 10.0F;
    int diff = GameProgress.getValue(13);
    switch (diff) {
      case 1: offsets[1] *= 0.97F; break;
      case 2: offsets[1] *= 0.95F; break;
      case 3: offsets[1] *= 0.90F; break;
    }
    // Each stage applies a 1.6x multiplier to the base speed
    for (int i = 0; i < stageIndex; i++)
      offsets[1] *= 1.6F;
    offsets[1] /= GameEngine.getFps();
  }

  public final void drawBack(GraphicsContext g) {
    DrawUtil.clipToScreen(g);
    g.drawBitmap(backImage, 240, (int)offsets[3], 16|1048576);
    // Two copies 800 apart keep the back layer covered across the wrap done in update().
    g.drawBitmap(backImage, 240, (int)offsets[3]-800, 16|1048576);
    if (showMiddle)
      g.drawBitmap(middleImage, 240, (int)offsets[3], 16|1048576);
    if (showMagma) {
      DrawUtil.clipToScreen(g);
      DrawUtil.tileBitmap(g, magmaImage, 0, (int)(offsets[4]-magmaHeight), 480, 800);
    }
  }

  public final void release() {
    offsets = null;
    backImage.recycle();
    middleImage.recycle();
    frontImage.recycle();
    magmaImage.recycle();
    backImage   = null;
    middleImage = null;
    frontImage  = null;
    magmaImage  = null;
    magmaAnimation.dispose();
    magmaAnimation = null;
  }

  public final void addOffset(int n) {
    offsets[2] += n;
  }

  public final void drawMagma(GraphicsContext g) {
    if (magmaVisible) {
      DrawUtil.clipToScreen(g);
      magmaAnimation.draw(g, 240, (int)offsets[4]);
    }
  }

  public final void reset() {
    showMiddle   = true;
    showMagma    = false;
    magmaVisible = false;
    frontVisible = false;
    offsets[0]   = 25.0F;
    setSpeed(GameEngine.getStageController().getStageIndex());
    offsets[3] = 800.0F;
    offsets[4] = 1200.0F;
    offsets[5] = 0.0F;
  }

  public final void drawFront(GraphicsContext g) {
    if (frontVisible) {
      DrawUtil.clipToScreen(g);
      g.drawBitmap(frontImage, 240, (int)offsets[5], 16|1048576);
      g.drawBitmap(frontImage, 240, (int)offsets[5]-groundHeight, 16|1048576);
      g.drawBitmap(frontImage, 240, (int)offsets[5]-(groundHeight<<1), 16|1048576);
      g.drawBitmap(frontImage, 240, (int)offsets[5]-(groundHeight*3), 16|1048576);
    }
  }

  public final void update() {
    offsets[3] += offsets[0];
    // Once the back layer passes 1600 it wraps back by 800, and the middle layer stays hidden
    // until reset().
    if (offsets[3] > width) {
      showMiddle = false;
      offsets[3] -= 800.0F;
    }

    if (showMagma || magmaVisible)
      magmaAnimation.advance();

    if (!GameEngine.getStageController().isLoading()
        && !GameEngine.getStageController().isThreadRunning()
        && !(GameEngine.getPlayer().getPosY() > offsets[4])) {
      if (!GameEngine.isBossMode() && !GameEngine.isStopped()) {
        GuideManager g = GuideManager.getInstance();
        // In guide stage 9 both blocks run. This one first pulls offsets[2] to within 48 of the
        // player's distance, then the normal advance below recomputes the Y.
        if (g.isGuideEnabled() && g.stage == 9) {
          if (GameEngine.getPlayer().getDistance() - offsets[2] >= 50.0F)
            offsets[2] = GameEngine.getPlayer().getDistance() - 48.0F;
          float dist = GameEngine.getPlayer().getDistance() - offsets[2];
          offsets[4] = dist * 800.0F / 50.0F;
        }

        if (!g.isGuideEnabled() || g.stage == 9) {
          offsets[2] += offsets[1];
          float dist = GameEngine.getPlayer().getDistance() - offsets[2];
          // The danger band comes from the stage length: stageLength 3000 gives time 300. The
          // background shows within 600 and the animation within 300. If stageLength is under 10,
          // time is 0 and the division gives infinity or NaN.
          int time   = GameEngine.getStageController().getStageLength() / 10;
          showMagma    = dist < (time << 1);
          magmaVisible = dist < time;
          if (showMagma || magmaVisible)
            offsets[4] = dist * 800.0F / time;
          else
            offsets[4] = 1600.0F;
        }
      } else {
        showMagma    = false;
        magmaVisible = false;
      }
    }

    if (GameEngine.getStageController().isLoading()
        || GameEngine.getStageController().isThreadRunning())
      frontVisible = true;
    offsets[5] += offsets[0];
    // While a switch is still going, the front layer wraps by one groundHeight so the four stacked
    // copies keep covering the screen; otherwise it is reset and hidden.
    if (offsets[5] > width) {
      if (!GameEngine.getStageController().isLoading()
          && !GameEngine.getStageController().isThreadRunning()) {
        offsets[5]   = 0.0F;
        frontVisible = false;
      } else {
        offsets[5] -= groundHeight;
      }
    }
  }

  public final void resetOffset() {
    // Starts the magma behind the player by a fifth of the stage length. With length 3000 this is
    // -600, so at distance 0 the gap begins at exactly 600, the edge of the band where the magma
    // background appears.
    offsets[2] = -(GameEngine.getStageController().getStageLength() / 5);
  }

  /**
   * Pulls the magma to between 8% and 12% of the stage threshold behind the player, and only ever
   * moves it forward. Threshold 5000, a roll of 100 and distance 5030 give 5030 - 500 = 4530.
   */
  public final void adjustOffset() {
    int target = (int)GameEngine.getPlayer().getDistance()
        - GameEngine.getStageController().currentStage.threshold
          * RandomUtil.nextInRange(80, 120) / 1000;
    if (target > offsets[2])
      offsets[2] = target;
  }

  public final boolean isMagmaVisible() {
    return magmaVisible;
  }

  public final boolean isFrontVisible() {
    return frontVisible;
  }

  public final float getMagmaY() {
    return offsets[4];
  }

  public final void raiseMagma() {
    offsets[4] += 1000.0F;
  }
}
