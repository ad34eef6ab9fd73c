/*
 * Runs the game world on its own thread and owns the subsystems and pooled objects that the rest
 * of the game reaches through static getters. start() builds the stage controller, ground, player,
 * rocket, boss and the enemy, item and shot pools, then launches run(). run() updates everything
 * about every frameDelay milliseconds until reset() clears the active flag, then releases all of
 * it. render() draws the same state layer by layer, back to front. Pooled objects are taken with
 * an obtain method and only become live once the matching transfer method moves them from list 0
 * to list 1.
 */
package com.ly27.a11.boss;

import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.ly27.a11.sprite.Actor;
import com.ly27.game.sprite.SpriteCache;

import java.util.Vector;

/**
 * Core game engine — manages game state, object pooling, and the game loop.
 * Each pool is a Vector triple; index 0 holds free objects, index 1 active ones.
 */
public final class GameEngine extends Actor implements Runnable {
  private static final GameEngine instance = new GameEngine();
  private Thread thread;
  public boolean starting = true;
  /**
   * The loop in run() polls this on its own thread; once it is cleared the loop ends after the
   * current frame and cleanup runs.
   */
  private volatile boolean active = false;
  private boolean paused    = false;
  private boolean bossMode  = false;
  private boolean stopped   = false;
  private int fps           = 20;
  /**
   * Computed once from the initial fps, so 1000 / 20 = 50 ms per frame; changing fps afterwards
   * would not change it.
   */
  private int frameDelay    = 1000 / fps;

  // Subsystems — initialized in start()
  private static PurchaseScreen hud;
  private static StageController stageController;
  private static GroundScroller groundScroller;
  private static Role player;
  private static Rocket rocket;
  private static Boss boss;

  // Object pools: 0=inactive, 1=active
  private static Vector[] enemies;
  private static Vector[] shots;
  private static Vector[] items;

  private int[] counters;

  private GameEngine() {}

  public static GameEngine getInstance() {
    return instance;
  }

  public static StageController getStageController() {
    return stageController;
  }

  public static PurchaseScreen getHud() {
    return hud;
  }

  public static GroundScroller getGroundScroller() {
    return groundScroller;
  }

  public static Role getPlayer() {
    return player;
  }

  public static Rocket getRocket() {
    return rocket;
  }

  public static Vector getEnemies() {
    return enemies[1];
  }

  public static Vector getItems() {
    return items[1];
  }

  public static Vector getShots() {
    return shots[1];
  }

  /**
   * Returns the first free enemy, creating one when the free list is empty, and resets it for the
   * stage. The enemy stays in the free list until transferEnemy(0, 1, e) moves it, so two calls
   * without a transfer return the same object.
   */
  public static Enemy obtainStageEnemy() {
    if (enemies[0].size() <= 0)
      enemies[0].add(new Enemy());
    Enemy e = (Enemy)enemies[0].get(0);
    e.resetForLevel();
    return e;
  }

  public static Enemy obtainEnemy(int id) {
    if (enemies[0].size() <= 0)
      enemies[0].add(new Enemy());
    Enemy e = (Enemy)enemies[0].get(0);
    e.loadDefinition(id);
    return e;
  }

  public static PropItem obtainItem() {
    if (items[0].size() <= 0)
      items[0].add(new PropItem());
    PropItem i = (PropItem)items[0].get(0);
    i.reset();
    return i;
  }

  public static Bullet obtainShot() {
    if (shots[0].size() <= 0)
      shots[0].add(new Bullet());
    Bullet b = (Bullet)shots[0].get(0);
    b.clearData();
    return b;
  }

  /**
   * Retries the removal from the from list until it reports success, and only then appends to the
   * to list, so the object is never in both lists at once.
   */
  public static void transferEnemy(int from, int to, Enemy e) {
    boolean removed = false;
    while (true) {
      if (removed) {
        if (enemies[to].add(e)) return;
        continue;
      }
      removed = enemies[from].remove(e);
    }
  }

  public static void transferItem(int from, int to, PropItem item) {
    boolean removed = false;
    while (true) {
      if (removed) {
        if (items[to].add(item)) return;
        continue;
      }
      removed = items[from].remove(item);
    }
  }

  public static void transferShot(int from, int to, Bullet shot) {
    boolean removed = false;
    while (true) {
      if (removed) {
        if (shots[to].add(shot)) return;
        continue;
      }
      removed = shots[from].remove(shot);
    }
  }

  public static boolean isStopped() {
    return instance.stopped;
  }

  public static void setStopped(boolean flag) {
    instance.stopped = flag;
  }

  public static Boss getBoss() {
    return boss;
  }

  public static boolean isBossMode() {
    return instance.bossMode;
  }

  public static int getFps() {
    return instance.fps;
  }

  /**
   * Order matters here. The stage controller must load its data before GroundScroller.loadImages,
   * because that calls reset(), which reads the stage index. resetOffset also reads the stage
   * length. The boss is only created when none exists.
   */
  public final void start() {
    counters = new int[3];
    hud =  new PurchaseScreen();
    stageController = new StageController();
    stageController.loadData();
    groundScroller  = new GroundScroller();
    groundScroller.loadImages();
    player          = new Role();
    player.load();
    rocket    = new Rocket();
    rocket.init();
    groundScroller.resetOffset();
    if (boss == null) {
      boss = new Boss();
      boss.init();
    }

    // Initialize object pools
    enemies = new Vector[3];
    for (int i = 0; i < 3; i++)
      enemies[i] = new Vector();
    items = new Vector[3];
    for (int i = 0; i < 3; i++)
      items[i] = new Vector();
    shots = new Vector[3];
    for (int i = 0; i < 3; i++)
      shots[i] = new Vector();

    // Set before the thread starts so the loop in run() does not exit on its first check.
    active = true;
    thread = new Thread(instance);
    thread.start();
    starting = false;
  }

  public final void setPaused(boolean flag) {
    paused = flag;
  }

  public final void render(GraphicsContext g) {
    groundScroller.drawBack(g);

    if (bossMode)
      boss.render(g);

    // Each active list is copied into an array first, so drawing walks a fixed snapshot even if
    // the Vector changes meanwhile; null slots are skipped.
    PropItem[] nowitems = new PropItem[items[1].size()];
    nowitems = (PropItem[])items[1].toArray(nowitems);
    for (int i = 0; i < nowitems.length; i++) {
      if (nowitems[i] != null)
        nowitems[i].draw(g);
    }

    Enemy[] nowenemy = new Enemy[enemies[1].size()];
    nowenemy = (Enemy[])enemies[1].toArray(nowenemy);
    for (int i = 0; i < nowenemy.length; i++) {
      if (nowenemy[i] != null)
        nowenemy[i].render(g);
    }

    player.draw(g);
    rocket.draw(g);

    Bullet[] nowshots = new Bullet[shots[1].size()];
    nowshots = (Bullet[])shots[1].toArray(nowshots);
    for (int i = 0; i < nowshots.length; i++) {
      if (nowshots[i] != null)
        nowshots[i].draw(g);
    }

    groundScroller.drawMagma(g);
    groundScroller.drawFront(g);
    GuideManager.getInstance().draw(g);
  }

  /**
   * Only clears flags. With active false the loop in run() exits and releases every subsystem and
   * pool, so start() must run again before any of them are used.
   */
  public final void reset() {
    paused   = false;
    active   = false;
    bossMode = false;
  }

  /**
   * Resets each subsystem and empties all three lists of every pool, releasing each object, so
   * later obtains create fresh ones. Ending the boss fight also switches back to the main music.
   */
  public final void clearAll() {
    stageController.reset();
    groundScroller.reset();
    player.reset();
    rocket.reset();
    groundScroller.resetOffset();

    // Clear from back to front to avoid index shift issues
    for (int i = 0; i < 3; i++) {
      for (int j = enemies[i].size()-1; j >= 0; j--) {
        Enemy e = (Enemy)enemies[i].get(j);
        e.release();
        enemies[i].remove(j);
      }
    }

    for (int i = 0; i < 3; i++) {
      for (int j = items[i].size()-1; j >= 0; j--) {
        PropItem it = (PropItem)items[i].get(j);
        it.release();
        items[i].remove(j);
      }
    }

    for (int i = 0; i < 3; i++) {
      for (int j = shots[i].size()-1; j >= 0; j--) {
        Bullet b = (Bullet)shots[i].get(j);
        b.recycle();
        shots[i].remove(j);
      }
    }

    paused = false;
    endBossFight();
    System.gc();
  }

  public final boolean isPaused() {
    return paused;
  }

  /**
   * Recreates the boss if cleanup nulled it, and resets it before bossMode lets the loop update
   * and draw it.
   */
  public final void startBossFight() {
    SoundManager.pauseMusic("Music/MainGame.mp3");
    SoundManager.playMusic("Music/BossBack.mp3");
    if (boss == null) {
      boss = new Boss();
      boss.init();
    }
    boss.resetForLevel();
    bossMode = true;
  }

  public final void endBossFight() {
    SoundManager.playMusic("Music/MainGame.mp3");
    SoundManager.pauseMusic("Music/BossBack.mp3");
    bossMode = false;
  }

  @Override
  public final void run() {
    try {
      while (active) {
        long sleepTime = System.currentTimeMillis();
        if (!paused) {
          GuideManager g = GuideManager.getInstance();
          GuideManager.getInstance().update();
          // World updates run only while StageController reports running and no hint is shown.
          if (!g.isHintVisible() && stageController.isRunning()) {
            stageController.update();
            groundScroller.update();
            rocket.update();
            // During a stage transition the player stays frozen while everything else keeps
            // moving.
            if (!g.isStageTransition())
              player.update();
            if (bossMode)
              boss.updateMovement();

            Vector nowenemy = enemies[1];
            // Walking the active list from the end means an object that moves itself out during
            // its update does not shift the ones still to be visited.
            for (int i = nowenemy.size()-1; i >= 0; i--) {
              Enemy e = (Enemy)nowenemy.get(i);
              e.updateMovement();
            }

            Vector nowitems = items[1];
            for (int i = nowitems.size()-1; i >= 0; i--) {
              PropItem item = (PropItem)nowitems.get(i);
              item.update();
            }

            Vector nowshots = shots[1];
            for (int i = nowshots.size()-1; i >= 0; i--) {
              Bullet s = (Bullet)nowshots.get(i);
              s.update();
            }
          }
        }
        // Sleeps for what is left of the frame: with frameDelay 50 and 12 ms of work it sleeps 38
        // ms, and work of 50 ms or more starts the next frame at once.
        sleepTime = frameDelay + sleepTime - System.currentTimeMillis();
        if (sleepTime > 0L)
          Thread.sleep(sleepTime);
      }

      // Cleanup on loop exit
      hud.recycleImages();
      hud = null;
      stageController.currentStage = null;
      stageController.stageEnemies = null;
      stageController = null;
      groundScroller.release();
      groundScroller = null;
      player.release();
      player = null;
      rocket.release();
      rocket = null;
      boss.release();
      boss = null;

      for (int i = 0; i < 3; i++) {
        for (int j = enemies[i].size()-1; j >= 0; j--) {
          Enemy e = (Enemy)enemies[i].get(j);
          e.release();
          enemies[i].remove(j);
        }
        enemies[i] = null;
      }
      for (int i = 0; i < 3; i++) {
        for (int j = items[i].size()-1; j >= 0; j--) {
          PropItem item = (PropItem)items[i].get(j);
          item.release();
          items[i].remove(j);
        }
        items[i] = null;
      }
      for (int i = 0; i < 3; i++) {
        for (int j = shots[i].size()-1; j >= 0; j--) {
          Bullet s = (Bullet)shots[i].get(j);
          s.recycle();
          shots[i].remove(j);
        }
        shots[i] = null;
      }
      enemies = null;
      shots   = null;
      SpriteCache.releaseUnused();
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
