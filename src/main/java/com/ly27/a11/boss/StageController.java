/*
 * Drives stage progress along the player's distance. It loads the current stage's spawn rules and
 * enemy sprite sheets, spawns enemies on a timer, and starts a switch when the player nears the
 * stage threshold. A switch makes every active enemy leave, returns active shots to the free pool,
 * and waits until no enemy is active. It then loads the next stage on a background thread;
 * isLoading and isThreadRunning expose these two phases. loadData must load the stage and enemy
 * tables before any stage is loaded.
 */
package com.ly27.a11.boss;

import com.game.maingame.GameView;
import com.ly27.a11.drawing.RandomUtil;
import com.ly27.a11.sprite.Actor;
import com.ly27.game.sprite.SpriteCache;

import java.util.Vector;

public final class StageController extends Actor implements Runnable {
  public StageInfo currentStage;
  public EnemyType[] stageEnemies;
  private boolean autoSpawn = false;
  private boolean loading;
  private volatile boolean threadRunning;
  private boolean running;
  private long lastSpawnTime;
  private int stageIndex;
  private int prevThreshold;
  private int stageLength;

  private void loadStage(int stage) {
    // stageLength is the distance span of this stage. For stage 0 the previous threshold set by
    // reset() (0) is kept.
    int i = stage-1;
    if (i >= 0)
      prevThreshold = StageInfo.stages[i].threshold;

    currentStage = StageInfo.stages[stage];
    // Thresholds of 3000 and then 7000 give stage 1 a length of 4000.
    stageLength  = currentStage.threshold - prevThreshold;

    stageEnemies = null;
    stageEnemies = new EnemyType[currentStage.entryCount];

    byte[] ids = currentStage.enemyIds;
    // Every type's sheets are unregistered first, then only the types listed for this stage get
    // sheets, so all other types keep null animations.
    for (int it = 0; it < EnemyType.enemyTypes.length; it++) {
      if (EnemyType.enemyTypes[it].animation != null)
        SpriteCache.unregister(EnemyType.enemyTypes[it].animation);

      if (EnemyType.enemyTypes[it].bulletAnimation != null)
        SpriteCache.unregister(EnemyType.enemyTypes[it].bulletAnimation);

      EnemyType.enemyTypes[it].animation       = null;
      EnemyType.enemyTypes[it].bulletAnimation = null;
    }

    for (int it = 0; it < ids.length; it++) {
      EnemyType e = EnemyType.enemyTypes[ids[it]];
      e.animation = SpriteCache.getSheet(e.name, e.imagePath);
      if (e.bulletId > 0) {
        // The bullet sheet is chosen by number: sheet 3 loads "MainGame/Bullet/Bullet3" as both
        // name and path.
        String bName = "MainGame/Bullet/Bullet"+e.bulletId;
        e.bulletAnimation = SpriteCache.getSheet(bName, bName);
      }
    }

    for (int it = 0; it < currentStage.entryCount; it++)
      stageEnemies[it] = EnemyType.enemyTypes[currentStage.enemyIds[it]];

    // Boss stages turn off timed spawning and start the boss fight. Normal stages spawn on their
    // own only when the guide is off and the engine is running.
    if (currentStage.type > 0) {
      autoSpawn = false;
      GameEngine.getInstance().startBossFight();
    } else if (!GuideManager.getInstance().isGuideEnabled() && !GameEngine.isStopped()) {
      autoSpawn = true;
    } else {
      autoSpawn = false;
    }

    System.gc();
  }

  private boolean tryStartStageSwitch() {
    if (GameEngine.isStopped())
      return false;

    // The switch starts when distance plus 30 passes the threshold and a later stage exists, so
    // the last stage never switches.
    int distance = (int)GameEngine.getPlayer().getDistance() + 30;
    if (distance > currentStage.threshold && stageIndex+1 < StageInfo.stages.length) {
      loading      = true;
      autoSpawn    = false;
      GameEngine.getRocket().setStage(1);

      Vector list  = GameEngine.getEnemies();
      int size     = list.size();
      for (int i = 0; i < size; i++) {
        Enemy enemy = (Enemy)list.get(i);
        enemy.startLeaving();
      }

      list = GameEngine.getShots();
      for (int i = list.size()-1; i >= 0; i--) {
        Bullet bullet = (Bullet)list.get(i);
        GameEngine.transferShot(1, 0, bullet);
      }

      return true;
    }

    return false;
  }

  public final void loadData() {
    int level = GameProgress.getValue(2);
    StageInfo.load("Data/InfoLevel"+level+".data");
    EnemyType.load("Data/InfoEnemy"+level+".data");
    reset();
  }

  public final void setRunning(boolean flag) {
    running = flag;
  }

  public final void reset() {
    stageIndex     = GameProgress.getValue(11);
    prevThreshold  = 0;
    stageLength    = 0;
    loadStage(stageIndex);
    // This overrides the spawn choice made in loadStage, so spawning and world updates both stay
    // off until setAutoSpawn and setRunning are called.
    autoSpawn      = false;
    running        = false;
  }

  public final void setAutoSpawn(boolean flag) {
    autoSpawn = flag;
  }

  public final void update() {
    if (autoSpawn) {
      long now = GameView.getElapsedTime();
      // Spawns at most one enemy per delay milliseconds; the timer restarts even when the cap on
      // active enemies blocks the spawn.
      if (now - lastSpawnTime > currentStage.delay) {
        lastSpawnTime = now;
        if (GameEngine.getEnemies().size() < currentStage.maxSpawn) {
          Enemy e = GameEngine.obtainStageEnemy();
          GameEngine.transferEnemy(0, 1, e);
        }
      }
    }

    if (!threadRunning) {
      if (loading) {
        // The next stage loads only after every active enemy has gone. threadRunning is set before
        // the thread starts, so later frames skip both branches until run() finishes.
        if (GameEngine.getEnemies().size() <= 0) {
          stageIndex++;
          threadRunning = true;
          loading       = false;
          new Thread(this).start();
        }
      } else {
        tryStartStageSwitch();
      }
    }
  }

  public final boolean isRunning() {
    return running;
  }

  public final boolean isLoading() {
    return loading;
  }

  public final boolean isThreadRunning() {
    return threadRunning;
  }

  public final int getStageIndex() {
    return stageIndex;
  }

  public final int getStageLength() {
    return stageLength;
  }

  /**
   * Weights act as rising thresholds: the first entry whose weight is above the roll wins. With
   * weights {50, 80, 100}, a roll of 65 picks the second id; if no weight is above the roll, 0 is
   * returned.
   */
  public final int pickEnemy() {
    int roll = RandomUtil.nextIndex(100);
    int id   = 0;
    byte[] weights = currentStage.enemyWeights;
    for (int i = 0; i < weights.length; i++) {
      if (roll < weights[i]) {
        id = currentStage.enemyIds[i];
        break;
      }
    }
    return id;
  }

  // Runnable interface — loads new stage assets on a background thread
  @Override
  public final void run() {
    loadStage(stageIndex);
    GameEngine.getGroundScroller().adjustOffset();
    GameEngine.getGroundScroller().setSpeed(stageIndex);
    threadRunning = false;
  }
}
