/*
 * Runs one pooled enemy as a per-tick state machine: updateMovement switches first on the
 * definition's kind and then on the state code in vars[0], moving the enemy, charging, firing
 * bullets or hurting the player on contact, and removing it when it leaves the screen or finishes
 * dying. Per-enemy state lives in two nine-slot arrays: vars for state, health, direction, integer
 * position and target, and timers for the tick counters that each state counts down or up.
 * loadDefinition must run before the first tick, since it picks the EnemyType, clears vars, sets
 * health and chooses a spawn position and direction per kind. Damage reaches the enemy through
 * onHit or forceKill and ends in reduceHealth, which switches to STATE_DEAD; timers[6] then counts
 * down the death animation before dropItem runs and transferEnemy(1, 0, this) takes the enemy out.
 * Kind 10 is handled in tickSplitter, which turns a dead enemy into two pieces of the next tier
 * through setTier and forceState.
 */
package com.ly27.a11.boss;

import android.graphics.Color;

import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.RandomUtil;
import com.ly27.a11.drawing.SoundManager;
import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.ly27.a11.sprite.Actor;

public class Enemy extends Actor {
    /**
     * State codes kept in vars[0]. ATTACK_1 to ATTACK_5 are simply the numbers 1 to 5, and what
     * each attack state does depends on def.kind in updateMovement.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DEAD = 6;
    private static final int STATE_LEAVING = 7;
    private static final int STATE_ATTACK_1 = 1;
    private static final int STATE_ATTACK_2 = 2;
    private static final int STATE_ATTACK_3 = 3;
    private static final int STATE_ATTACK_4 = 4;
    private static final int STATE_ATTACK_5 = 5;

    /**
     * Give other classes the idle and dead codes without exposing the constants; idleState returns
     * 0 and deadState returns 6.
     */
    public static int idleState() { return STATE_IDLE; }
    public static int deadState() { return STATE_DEAD; }

    /**
     * Column i gives the x and y direction signs of the bullet fired from sprite part i + 1 in the
     * kind 6 burst; for example column 3 is (-1, 1).
     */
    private static final int[][] burstDirs = {
            {1, 0, -1, -1, 1},
            {-1, -1, -1, 1, 1}};
    /**
     * Direction signs for the three kind 9 bullets, one column per sprite part 1 to 3; every
     * column has y -1, so the three shots share a vertical sign and spread only by x.
     */
    private static final int[][] shotDirs = {
            {-1, 0, 1},
            {-1, -1, -1}};
    /**
     * Full health of a split piece as set by setTier (8, 4, 2 or 1 for tiers 0 to 3); only the
     * kind 10 health bar in render reads it.
     */
    private int maxHealth;
    protected float posX;
    protected float posY;
    /**
     * Tick counters by slot: 0 the entry timer, 1 the wait before re-aiming, 2 the travel leg, 3
     * the charge, 4 the fire or contact count, 6 the death animation frames.
     */
    protected int[] timers;
    /**
     * Slots: 0 the state code, 1 health, 3 and 4 the x and y direction signs, 5 and 6 the integer
     * position used for drawing and hits, 7 and 8 the target position. posX and posY hold the
     * fractional position and are copied into 5 and 6 after each move.
     */
    protected int[] vars;
    protected EnemyType def;
    protected SpriteAnimator sprite;
    protected SpriteAnimator deathAnimation;
    /**
     * Elapsed-time mark of kind 9's last shot, compared against the boss's shot interval every
     * tick.
     */
    long lastShotTime;
    /**
     * Split depth of a kind 10 enemy, from 0 up to 3; it picks the score awarded and whether a
     * death splits.
     */
    private int tier;
    /**
     * Elapsed time when the splitter began its current bobbing run; forceState does not touch it,
     * so it spans every restart of the bob.
     */
    private long stateStartTime;

    public Enemy() {
        init();
    }

    /**
     * Allocates fresh nine-slot arrays and animators, so it also rebuilds an enemy after release;
     * def stays unset until loadDefinition runs.
     */
    public void init() {
        vars = new int[9];
        timers = new int[9];
        sprite = new SpriteAnimator();
        deathAnimation = new SpriteAnimator(MainGameScreen.getDeadAnim(), 240, 400);
    }

    /**
     * Kinds 3 and 8 hurt the player by def.attack while in state 4, before the enemy takes its own
     * damage.
     */
    public void onHit(final int damage) {
        switch (def.kind) {
            case 3:
                if (STATE_ATTACK_4 == vars[0]) {
                    GameEngine.getPlayer().changeHealth(-def.attack);
                }
                break;
            case 8:
                if (STATE_ATTACK_4 == vars[0]) {
                    GameEngine.getPlayer().changeHealth(-def.attack);
                }
                break;
        }
        // The player check reads vars[0] before reduceHealth can switch to STATE_DEAD, so a
        // killing hit on a kind 3 or 8 enemy in state 4 still hurts the player.
        reduceHealth(damage);
    }

    /**
     * Starts a splitter movement leg. It writes vars[0] itself before calling setState, so unlike
     * setState alone it overrides STATE_DEAD too; a state other than 1 to 3 is only stored.
     */
    private void forceState(final int state) {
        vars[0] = state;
        switch (state) {
            case STATE_ATTACK_1:
                vars[7] = vars[5]; // target pos x
                vars[3] = 0; // move dir x
                // Each new bob reverses vertical direction: from loadDefinition's -1 the first leg
                // goes to +1 with target y 80 beyond the current one, and the next goes back to
                // -1.
                if (vars[4] == -1) {
                    vars[4] = 1;
                    vars[8] = vars[6] + 80;
                } else {
                    vars[4] = -1;
                    vars[8] = vars[6] - 80;
                }
                // Leg length in ticks is 80 divided by speed, truncated; at speed 4 a leg lasts 20
                // ticks and covers 80 px vertically.
                timers[1] = (int) (Math.abs(80) / def.speed);
                setState(STATE_ATTACK_1);
                break;
            case STATE_ATTACK_2:
                vars[7] = vars[5] - 80;
                vars[8] = vars[6];
                // vars[7] is 80 less than vars[5], so this always picks -1, and the ATTACK_3
                // branch always picks +1. Horizontal steps are speed / 2, so at speed 4 a 20-tick
                // side leg covers 40 px.
                vars[3] = vars[5] <= vars[7] ? 1 : -1;
                timers[2] = (int) (Math.abs(80) / def.speed);
                setState(STATE_ATTACK_2);
                break;
            case STATE_ATTACK_3:
                vars[7] = vars[5] + 80;
                vars[8] = vars[6];
                vars[3] = vars[5] <= vars[7] ? 1 : -1;
                timers[3] = (int) (Math.abs(80) / def.speed);
                setState(STATE_ATTACK_3);
                break;
        }
    }

    /**
     * Per-tick logic for kind 10: rise from the spawn to y 400, bob vertically for up to 3000 ms,
     * then leave; a split piece starts with one sideways leg before bobbing. On death it awards
     * score by tier and spawns two pieces.
     */
    private void tickSplitter() {
        switch (vars[0]) {
            case STATE_IDLE:
                sprite.advance();
                // Moves at speed per tick toward smaller y, since loadDefinition sets the y
                // direction to -1; from y 960 at speed 4 that takes 140 ticks to reach 400.
                if (posY > 400) {
                    posX += vars[3] * (def.speed / 2);
                    posY += vars[4] * def.speed;
                    vars[5] = (int) posX;
                    vars[6] = (int) posY;
                    return;
                }
                // The 3000 ms bobbing limit is measured from here, and from the end of each side
                // leg.
                stateStartTime = GameView.getElapsedTime();
                forceState(STATE_ATTACK_1);
                return;
            case STATE_ATTACK_1:
                final long now = GameView.getElapsedTime();
                sprite.advance();
                // After 3000 ms of bobbing it gives up and leaves through STATE_LEAVING, which
                // moves it down and off screen.
                if (now - stateStartTime > 3000) {
                    stateStartTime = now;
                    setState(STATE_LEAVING);
                    return;
                }
                if (timers[1] <= 0) {
                    forceState(STATE_ATTACK_1);
                } else {
                    posX += vars[3] * (def.speed / 2);
                    posY += vars[4] * def.speed;
                    vars[5] = (int) posX;
                    vars[6] = (int) posY;
                }
                // Counts down on the restart tick as well, so each new leg runs one tick shorter
                // than the value set in forceState.
                timers[1]--;
                return;
            case STATE_ATTACK_2:
                sprite.advance();
                if (timers[2] <= 0) {
                    stateStartTime = GameView.getElapsedTime();
                    forceState(STATE_ATTACK_1);
                } else {
                    posX += vars[3] * (def.speed / 2);
                    posY += vars[4] * def.speed;
                    vars[5] = (int) posX;
                    vars[6] = (int) posY;
                }
                timers[2]--;
                return;
            case STATE_ATTACK_3:
                sprite.advance();
                if (timers[3] <= 0) {
                    stateStartTime = GameView.getElapsedTime();
                    forceState(STATE_ATTACK_1);
                } else {
                    posX += vars[3] * (def.speed / 2);
                    posY += vars[4] * def.speed;
                    vars[5] = (int) posX;
                    vars[6] = (int) posY;
                }
                timers[3]--;
                return;
            case STATE_DEAD:
                // setState set timers[6] to the death sequence length minus 1, so this aftermath
                // runs only once the countdown below has reached 0.
                if (timers[6] <= 0) {
                    dropItem();
                    final int[] playerValues = GameProgress.getValues();
                    // Score goes into slot 3 of GameProgress.getValues() by tier. A full chain
                    // from tier 0 kills 1 + 2 + 4 + 8 enemies for 400 + 600 + 800 + 800 = 2600.
                    switch (tier) {
                        case 0:
                            playerValues[3] += 400;
                            break;
                        case 1:
                            playerValues[3] += 300;
                            break;
                        case 2:
                            playerValues[3] += 200;
                            break;
                        case 3:
                            playerValues[3] += 100;
                            break;
                    }
                    final int bx = vars[5];
                    final int by = vars[6];
                    // split into two smaller enemies of the next tier
                    if (tier < 3) {
                        final int splitTier = tier + 1;
                        // Both pieces come from obtainEnemy(16) and are placed at the parent's
                        // last integer position.
                        Enemy split = GameEngine.obtainEnemy(16);
                        split.setPosition(bx, by);
                        split.setTier(splitTier);
                        // forceState is called after setTier, because setTier restarts the sprite
                        // loop and refills health. The two pieces head left and right respectively.
                        split.forceState(STATE_ATTACK_2);
                        // Pieces are transferred with (0, 1), the reverse of the (1, 0) transfer
                        // that removes an enemy.
                        GameEngine.transferEnemy(0, 1, split);
                        split.getHitBox();
                        split = GameEngine.obtainEnemy(16);
                        split.setPosition(bx, by);
                        split.setTier(splitTier);
                        split.forceState(STATE_ATTACK_3);
                        GameEngine.transferEnemy(0, 1, split);
                        split.getHitBox();
                    }
                    // The parent leaves only after its pieces were transferred in; if getEnemies()
                    // is then empty, automatic spawning resumes and the stop flag clears.
                    GameEngine.transferEnemy(1, 0, this);
                    if (GameEngine.getEnemies().size() == 0) {
                        GameEngine.getStageController().setAutoSpawn(true);
                        GameEngine.setStopped(false);
                    }
                    return;
                }
                // timers[6] is never taken below 0, so the frame offset passed to deathAnimation
                // stays within the sequence.
                if (timers[6] > 0) {
                    timers[6]--;
                }
                deathAnimation.setFrameOffset(timers[6]);
                return;
            case STATE_LEAVING:
                sprite.advance();
                posY += def.speed;
                vars[6] = (int) posY;
                // Past y 1000 it is removed, with the same resume of spawning when no enemies
                // remain.
                if (vars[6] > 1000) {
                    GameEngine.transferEnemy(1, 0, this);
                    if (GameEngine.getEnemies().size() == 0) {
                        GameEngine.getStageController().setAutoSpawn(true);
                        GameEngine.setStopped(false);
                    }
                }
        }
    }

    /**
     * Weighted drop. roll is compared against dropWeights in order, and the first entry whose
     * weight exceeds it wins, so the weights must be ascending cumulative thresholds. For example,
     * weights {20, 50} with a roll of 30 pick the second item, and any roll of 50 or more drops
     * nothing.
     */
    private void dropItem() {
        final int roll = RandomUtil.nextIndex(100);
        byte itemType = -1;
        byte[] probs = def.dropWeights;
        for (int i = 0; i < probs.length; i++) {
            if (roll < probs[i]) {
                itemType = def.dropTypes[i];
                break;
            }
        }
        // Item type -1 means no drop; type 5 is never spawned while boss mode is on, and the sound
        // plays only when an item does spawn.
        if (itemType >= 0 && (itemType != 5 || !GameEngine.isBossMode())) {
            SoundManager.playSound("Sound/EmergeProps.mp3");
            final PropItem item = GameEngine.obtainItem();
            // The item appears at vars[5] and vars[6], the enemy's last integer position.
            item.spawn(itemType, vars[5], vars[6]);
            GameEngine.transferItem(0, 1, item);
        }
    }

    /**
     * Once vars[0] is STATE_DEAD every later call is ignored, so a dying enemy cannot be sent
     * leaving or back into an attack; only loadDefinition clearing vars, or forceState, gets past
     * this.
     */
    private void setState(final int state) {
        if (STATE_DEAD != vars[0]) {
            switch (state) {
                case STATE_DEAD:
                    // The countdown starts on the last frame index; each dead tick lowers it by
                    // one and shows that frame, so an 8-frame sequence starts at 7 and the ticks
                    // show offsets 6 down to 0 before the aftermath.
                    timers[6] = deathAnimation.getSequenceLength() - 1;
                    break;
            }
            vars[0] = state;
        }
    }

    /**
     * Keeps the float and integer positions in step; the splitter calls it on each piece before
     * setting its tier and leg.
     */
    public final void setPosition(final int x, final int y) {
        posX = x;
        posY = y;
        vars[5] = (int) posX;
        vars[6] = (int) posY;
    }

    /**
     * While dead, draws only the death animation at the integer position; otherwise an optional
     * health bar, then the sprite, both anchored on sprite part 0.
     */
    public void render(final GraphicsContext gc) {
        DrawUtil.clipToScreen(gc);
        if (STATE_DEAD == vars[0]) {
            deathAnimation.draw(gc, vars[5], vars[6]);
        } else {
            // Enemies whose definition health does not exceed the player's damage get no bar; for
            // example def.health 3 against damage 5 draws none.
            if (def.health > GameEngine.getPlayer().getDamage()) {
                final int[] bounds = sprite.findPart(0, vars[5], vars[6]);
                // Multiplying before dividing keeps integer precision: a width of 40 at 3 of 5
                // health gives 120 / 5 = 24 px.
                int barWidth = bounds[2] * vars[1] / def.health;
                if (def.kind == 10) {
                    // Split pieces get their health from setTier rather than def.health, so the
                    // fraction uses maxHealth. For example, a tier-1 piece at 2 of 4 health over
                    // 40 px gives 20 px.
                    barWidth = bounds[2] * vars[1] / maxHealth;
                }
                // The two outlines form a double frame above the sprite.
                gc.setColor(Color.WHITE);
                gc.strokeRect(bounds[0] - 1, bounds[1] - 8, bounds[2] + 1, 5);
                gc.strokeRect(bounds[0] - 2, bounds[1] - 9, bounds[2] + 3, 7);
                gc.setColor(Color.RED);
                // The red fill sits inside the inner outline, 7 px above the top of part 0 and 3
                // px tall.
                gc.fillRect(bounds[0], bounds[1] - 7, barWidth, 3);
            }
            sprite.draw(gc, vars[5], vars[6]);
        }
    }

    /**
     * After this, vars and sprite are null, so the enemy must go through init and then
     * loadDefinition before any tick, draw or hit.
     */
    public void release() {
        vars = null;
        def = null;
        sprite.dispose();
        sprite = null;
    }

    /**
     * Health may go below zero; any result of 0 or less triggers the kill effect and STATE_DEAD.
     */
    public void reduceHealth(final int damage) {
        vars[1] -= damage;
        if (vars[1] <= 0) {
            final int[] bounds = sprite.findPart(0, vars[5], vars[6]);
            // The floating effect shows the player's speed gain, read before gainSpeed adds
            // def.score, plus that score, centred over the top edge of part 0.
            MainGameScreen.getInstance().addEffect((int) GameEngine.getPlayer().getSpeedGain() + def.score, bounds[0] + (bounds[2] >> 1), bounds[1]);
            GameEngine.getPlayer().gainSpeed(def.score);
            // setState leaves an enemy that is already dead unchanged, so the death countdown is
            // not restarted.
            setState(STATE_DEAD);
        }
    }

    /**
     * Returns null for an enemy at 0 health or less, so a dying enemy never stops the role's dash.
     * Otherwise it runs a swept test, using the enemy's per-tick velocity as its own motion.
     */
    public final int[] collideWithRole(final int roleX, final int roleY, final int roleW, final int roleH, final int roleStepX, final int roleStepY) {
        if (vars[1] <= 0) {
            return null;
        }
        final int[] bounds = sprite.findPart(0, vars[5], vars[6]);
        // def.speed is cast to int before multiplying, so a speed of 2.5 counts as 2 px per tick
        // in this test.
        return Collision.sweptCollision(roleX, roleY, roleW, roleH, roleStepX, roleStepY, bounds[0], bounds[1], bounds[2], bounds[3], vars[3] * (int) def.speed, vars[4] * (int) def.speed);
    }

    /**
     * Reloads this enemy as whichever definition the stage controller picks next.
     */
    public void resetForLevel() {
        loadDefinition(GameEngine.getStageController().pickEnemy());
    }

    /**
     * For kinds 5 and 8 in state 4, the role's box touching sprite part 1 hurts the player by
     * def.attack. It reports nothing.
     */
    public final void checkBeamContact(final int roleX, final int roleY, final int roleW, final int roleH, final int roleStepX, final int roleStepY) {
        if ((def.kind == 5 || def.kind == 8) && vars[0] == STATE_ATTACK_4) {
            final int[] bounds = sprite.findPart(1, vars[5], vars[6]);
            // Zero motion is passed for the enemy's part, so only the role's step is swept.
            if (Collision.sweptCollision(roleX, roleY, roleW, roleH, roleStepX, roleStepY, bounds[0], bounds[1], bounds[2], bounds[3], 0.0F, 0.0F) != null) {
                GameEngine.getPlayer().changeHealth(-def.attack);
            }
        }
    }

    /**
     * Runs one tick for this enemy, first by def.kind and then by the state in vars[0]. Removal
     * goes through transferEnemy(1, 0, this), and a state that a kind does not handle does
     * nothing.
     */
    public void updateMovement() {
        int[] playerPos;
        int[] bounds;
        switch (def.kind) {
            case 0:
                switch (vars[0]) {
                    case STATE_IDLE:
                        sprite.advance();
                        // Shared entry pattern, seeded by loadDefinition with getFps() times 2 to
                        // 4. With fps 30 and 90 ticks it moves while above 30 (60 ticks), hovers
                        // from 30 down to 1, and retreats at 0 or less.
                        if (timers[0] > GameEngine.getFps()) {
                            posX += vars[3] * (def.speed / 2);
                            posY += vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            // Reaching y 200 cuts the approach short; after the decrement below
                            // the timer is -1, so the next tick retreats.
                            if (vars[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            posX += vars[3] * (def.speed / 2);
                            // Retreat inverts the y direction, so an enemy that came in with -1
                            // now moves toward larger y and is removed past 1000.
                            posY += -vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] > 1000) {
                                GameEngine.transferEnemy(1, 0, this);
                                return;
                            }
                        }
                        timers[0]--;
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            final GuideManager gm = GuideManager.getInstance();
                            // Kind 0 drops nothing while the guide is enabled at stage 6 or lower.
                            if (!gm.isGuideEnabled() || gm.stage > 6) {
                                dropItem();
                            }
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    // Kind 0 does not advance its sprite here, so its animation holds while it
                    // moves off.
                    case STATE_LEAVING:
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Kind 1 crosses the screen with no timers; in idle it moves every tick and is removed
            // only after passing y 1000.
            case 1:
                switch (vars[0]) {
                    case STATE_IDLE:
                        sprite.advance();
                        posX += vars[3] * (def.speed / 2);
                        posY += vars[4] * def.speed;
                        vars[5] = (int) posX;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        // Leaves in its own y direction rather than the fixed +speed the other
                        // kinds use.
                        posY += vars[4] * def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Kind 2 follows the kind 0 pattern, except that its death always drops.
            case 2:
                switch (vars[0]) {
                    case STATE_IDLE:
                        sprite.advance();
                        if (timers[0] > GameEngine.getFps()) {
                            posX += vars[3] * (def.speed / 2);
                            posY += vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            posX += vars[3] * (def.speed / 2);
                            posY += -vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] > 1000) {
                                GameEngine.transferEnemy(1, 0, this);
                                return;
                            }
                        }
                        timers[0]--;
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Kind 3 approaches, charges for getFps() / 2 ticks, hurts the player on contact with
            // part 1 for getFps() * 2 ticks, then retreats.
            case 3:
                switch (vars[0]) {
                    case STATE_IDLE:
                        // No sprite.advance while approaching, so loop 0 holds its current frame.
                        if (timers[0] > GameEngine.getFps()) {
                            posX += vars[3] * (def.speed / 2);
                            posY += vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            timers[3] = GameEngine.getFps() >> 1;
                            sprite.playLoop(1, -1);
                            setState(STATE_ATTACK_3);
                        }
                        timers[0]--;
                        return;
                    case STATE_ATTACK_3:
                        sprite.advance();
                        // Decrementing before the check makes the charge last exactly getFps() / 2
                        // ticks, 15 at fps 30.
                        timers[3]--;
                        if (timers[3] <= 0) {
                            SoundManager.playSound("Sound/Enemy3Fire.mp3");
                            // State 4 also decrements before checking, so it lasts exactly
                            // getFps() * 2 ticks.
                            timers[4] = GameEngine.getFps() << 1;
                            sprite.playLoop(2, 0);
                            setState(STATE_ATTACK_4);
                        }
                        return;
                    case STATE_ATTACK_4:
                        timers[4]--;
                        if (timers[4] <= 0) {
                            sprite.playLoop(0, 0);
                            setState(STATE_ATTACK_5);
                        }
                        // Overlap of part 1 with the player is still checked on the tick that ends
                        // state 4; each overlapping tick costs the player def.attack.
                        if (Collision.rectsOverlap(sprite.findPart(1, vars[5], vars[6]), GameEngine.getPlayer().getSpriteBounds())) {
                            GameEngine.getPlayer().changeHealth(-def.attack);
                            return;
                        }
                        return;
                    case STATE_ATTACK_5:
                        // After state 4 it retreats toward larger y with no further attack until
                        // removed past y 1000.
                        posX += vars[3] * (def.speed / 2);
                        posY += -vars[4] * def.speed;
                        vars[5] = (int) posX;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Kinds 4, 5 and 6 share the approach and the aiming; they differ only in what state 4
            // does.
            case 4:
                switch (vars[0]) {
                    case STATE_IDLE:
                        sprite.advance();
                        if (timers[0] > GameEngine.getFps()) {
                            posX += vars[3] * (def.speed / 2);
                            posY += vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            vars[7] = playerPos[0];
                            // Aim: target x is the player's x and target y comes from
                            // nextInRange(450, 750); the travel ticks are |dx| / speed, truncated.
                            vars[8] = RandomUtil.nextInRange(450, 750);
                            vars[3] = vars[5] > vars[7] ? -1 : 1;
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[7] - vars[5]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[0]--;
                        return;
                    case STATE_ATTACK_1:
                        sprite.advance();
                        if (timers[1] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            vars[7] = playerPos[0];
                            vars[8] = RandomUtil.nextInRange(450, 750);
                            vars[3] = vars[5] > vars[7] ? -1 : 1;
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[7] - vars[5]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[1]--;
                        return;
                    case STATE_ATTACK_2:
                        sprite.advance();
                        if (timers[2] > 0) {
                            // x moves a full speed per tick here, not the half step used in idle.
                            posX += vars[3] * def.speed;
                            vars[5] = (int) posX;
                            // y covers the remaining gap in equal integer shares of the ticks
                            // left: from 880 to 600 with 4 ticks each step is 70. posY is not
                            // updated until the snap below.
                            vars[6] += (vars[8] - vars[6]) / timers[2];
                        } else {
                            // Snap to the target, closing any shortfall from the truncated tick
                            // count: dx 100 at speed 6 gives 16 ticks and 96 px, and the snap adds
                            // the last 4. The float position is resynced here.
                            vars[5] = vars[7];
                            vars[6] = vars[8];
                            posX = vars[7];
                            posY = vars[8];
                            timers[3] = GameEngine.getFps();
                            sprite.playLoop(1, -1);
                            setState(STATE_ATTACK_3);
                        }
                        timers[2]--;
                        return;
                    case STATE_ATTACK_3:
                        sprite.advance();
                        // Checked before decrementing, so the charge lasts getFps() + 1 ticks.
                        if (timers[3] <= 0) {
                            SoundManager.playSound("Sound/Enemy4Fire.mp3");
                            sprite.playLoop(2, 0);
                            timers[4] = 0;
                            setState(STATE_ATTACK_4);
                        }
                        timers[3]--;
                        return;
                    case STATE_ATTACK_4:
                        // timers[4] counts up from 0 and the shot goes out once it exceeds the
                        // sequence length; a 6-frame sequence fires on the 8th tick.
                        if (timers[4] > sprite.getSequenceLength()) {
                            bounds = sprite.findPart(1, vars[5], vars[6]);
                            final Bullet bullet = GameEngine.obtainShot();
                            // One bullet from the centre of part 1 with direction (0, -1) and
                            // speeds speed / 2 and speed.
                            bullet.init(def.kind, def.attack, def.speed / 2, def.speed, bounds[0] + (bounds[2] >> 1), bounds[1] + (bounds[3] >> 1), 0, -1, def.bulletAnimation);
                            GameEngine.transferShot(0, 1, bullet);
                            sprite.playLoop(0, -1);
                            // Waits getFps() * 2 ticks in ATTACK_1, then re-aims at the player's
                            // current x.
                            timers[1] = GameEngine.getFps() << 1;
                            setState(STATE_ATTACK_1);
                        }
                        timers[4]++;
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        sprite.advance();
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Kind 5 aims like kind 4, but in state 4 it hurts the player on contact with part 1
            // instead of firing a bullet.
            case 5:
                switch (vars[0]) {
                    case STATE_IDLE:
                        sprite.advance();
                        if (timers[0] > GameEngine.getFps()) {
                            posX += vars[3] * (def.speed / 2);
                            posY += vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            vars[7] = playerPos[0];
                            vars[8] = RandomUtil.nextInRange(450, 750);
                            vars[3] = vars[5] > vars[7] ? -1 : 1;
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[7] - vars[5]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[0]--;
                        return;
                    case STATE_ATTACK_1:
                        sprite.advance();
                        if (timers[1] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            vars[7] = playerPos[0];
                            vars[8] = RandomUtil.nextInRange(450, 750);
                            vars[3] = vars[5] > vars[7] ? -1 : 1;
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[7] - vars[5]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[1]--;
                        return;
                    case STATE_ATTACK_2:
                        sprite.advance();
                        if (timers[2] > 0) {
                            posX += vars[3] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] += (vars[8] - vars[6]) / timers[2];
                        } else {
                            vars[5] = vars[7];
                            vars[6] = vars[8];
                            posX = vars[7];
                            posY = vars[8];
                            timers[3] = GameEngine.getFps();
                            sprite.playLoop(1, -1);
                            setState(STATE_ATTACK_3);
                        }
                        timers[2]--;
                        return;
                    case STATE_ATTACK_3:
                        sprite.advance();
                        if (timers[3] <= 0) {
                            SoundManager.playSound("Sound/Enemy5Fire.mp3");
                            sprite.playLoop(2, 0);
                            timers[4] = 0;
                            setState(STATE_ATTACK_4);
                        }
                        timers[3]--;
                        return;
                    case STATE_ATTACK_4:
                        // Steps the animation by hand; past the last frame the offset stops
                        // changing, so the final frame holds for the rest of state 4.
                        if (timers[4] < sprite.getSequenceLength()) {
                            sprite.setFrameOffset(timers[4]);
                        }
                        if (Collision.rectsOverlap(sprite.findPart(1, vars[5], vars[6]), GameEngine.getPlayer().getSpriteBounds())) {
                            GameEngine.getPlayer().changeHealth(-def.attack);
                        }
                        final int maxShotTime = GameEngine.getFps() << 1;
                        // State 4 ends on the tick where the count passes getFps() * 2, the 62nd
                        // tick at fps 30, and the wait before re-aiming is that same length.
                        if (timers[4] > maxShotTime) {
                            timers[1] = maxShotTime;
                            sprite.playLoop(0, -1);
                            setState(STATE_ATTACK_1);
                        }
                        timers[4]++;
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        sprite.advance();
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Kind 6 steps through its firing frames and then fires a five-bullet burst.
            case 6:
                switch (vars[0]) {
                    case STATE_IDLE:
                        sprite.advance();
                        if (timers[0] > GameEngine.getFps()) {
                            posX += vars[3] * (def.speed / 2);
                            posY += vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            vars[7] = playerPos[0];
                            vars[8] = RandomUtil.nextInRange(450, 750);
                            vars[3] = vars[5] > vars[7] ? -1 : 1;
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[7] - vars[5]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[0]--;
                        return;
                    case STATE_ATTACK_1:
                        sprite.advance();
                        if (timers[1] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            vars[7] = playerPos[0];
                            vars[8] = RandomUtil.nextInRange(450, 750);
                            vars[3] = vars[5] > vars[7] ? -1 : 1;
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[7] - vars[5]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[1]--;
                        return;
                    case STATE_ATTACK_2:
                        sprite.advance();
                        if (timers[2] > 0) {
                            posX += vars[3] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] += (vars[8] - vars[6]) / timers[2];
                        } else {
                            vars[5] = vars[7];
                            vars[6] = vars[8];
                            posX = vars[7];
                            posY = vars[8];
                            timers[3] = GameEngine.getFps();
                            sprite.playLoop(1, -1);
                            setState(STATE_ATTACK_3);
                        }
                        timers[2]--;
                        return;
                    case STATE_ATTACK_3:
                        sprite.advance();
                        if (timers[3] <= 0) {
                            sprite.playLoop(2, 0);
                            timers[4] = 0;
                            setState(STATE_ATTACK_4);
                        }
                        timers[3]--;
                        return;
                    case STATE_ATTACK_4:
                        sprite.setFrameOffset(timers[4]);
                        // Fires while the last frame is shown: with 5 frames the offsets go 0 to 4
                        // and the burst goes out on the 5th tick.
                        if (timers[4] + 1 >= sprite.getSequenceLength()) {
                            SoundManager.playSound("Sound/Enemy6Fire.mp3");
                            // Each bullet's x and y speeds are its part's centre offset from the
                            // anchor divided by getFps() / 4, so a part 40 px to the side at fps
                            // 32 moves 5 px per tick.
                            final float shotDuration = GameEngine.getFps() >> 2;
                            for (int i = 0; i < 5; i++) {
                                final int[] partBounds = sprite.findPart(i + 1, vars[5], vars[6]);
                                final int cx = partBounds[0] + (partBounds[2] >> 1);
                                final int cy = partBounds[1] + (partBounds[3] >> 1);
                                final Bullet bullet = GameEngine.obtainShot();
                                // Bullet i leaves from part i + 1 with burstDirs column i as its
                                // direction signs.
                                bullet.init(def.kind, def.attack, Math.abs(vars[5] - cx) / shotDuration, Math.abs(vars[6] - cy) / shotDuration, cx, cy, burstDirs[0][i], burstDirs[1][i], def.bulletAnimation);
                                GameEngine.transferShot(0, 1, bullet);
                            }
                            sprite.playLoop(0, -1);
                            // Waits getFps() * 4 ticks before re-aiming.
                            timers[1] = GameEngine.getFps() << 2;
                            setState(STATE_ATTACK_1);
                            return;
                        }
                        timers[4]++;
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        sprite.advance();
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Kind 7 keeps the fixed x chosen at spawn, moves only vertically, and shoots along x
            // toward the facing in vars[3].
            case 7:
                switch (vars[0]) {
                    case STATE_IDLE:
                        sprite.advance();
                        if (timers[0] > GameEngine.getFps()) {
                            // Only y changes; vars[5] is refreshed from the unchanged posX.
                            posY += vars[4] * def.speed;
                            vars[5] = (int) posX;
                            vars[6] = (int) posY;
                            if (vars[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            // Target y is 100 past the player's y, floored at 300 here but at 400
                            // when re-aiming below; a player at y 150 gives 300 first and 400
                            // later.
                            vars[8] = playerPos[1] + 100;
                            if (vars[8] < 300) {
                                vars[8] = 300;
                            }
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[8] - vars[6]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[0]--;
                        return;
                    case STATE_ATTACK_1:
                        sprite.advance();
                        if (timers[1] <= 0) {
                            playerPos = GameEngine.getPlayer().getPosition();
                            vars[8] = playerPos[1] + 100;
                            if (vars[8] < 400) {
                                vars[8] = 400;
                            }
                            vars[4] = vars[6] > vars[8] ? -1 : 1;
                            timers[2] = (int) (Math.abs(vars[8] - vars[6]) / def.speed);
                            setState(STATE_ATTACK_2);
                        }
                        timers[1]--;
                        return;
                    case STATE_ATTACK_2: {
                        sprite.advance();
                        // Moves a full speed per tick for |dy| / speed ticks, then snaps to the
                        // target so truncation leaves no gap.
                        if (timers[2] > 0) {
                            posY += vars[4] * def.speed;
                            vars[6] = (int) posY;
                        } else {
                            vars[6] = vars[8];
                            posY = vars[8];
                            timers[3] = GameEngine.getFps();
                            // Facing +1 uses loops 3, 4 and 5 for idle, charge and fire; facing -1
                            // uses 0, 1 and 2.
                            int frame = 1 == vars[3] ? 4 : 1;
                            sprite.playLoop(frame, -1);
                            setState(STATE_ATTACK_3);
                        }
                        timers[2]--;
                        return;
                    }
                    case STATE_ATTACK_3: {
                        sprite.advance();
                        if (timers[3] <= 0) {
                            SoundManager.playSound("Sound/Enemy7Fire.mp3");
                            int frame = 1 == vars[3] ? 5 : 2;
                            sprite.playLoop(frame, -1);
                            timers[4] = 0;
                            setState(STATE_ATTACK_4);
                        }
                        timers[3]--;
                        return;
                    }
                    case STATE_ATTACK_4:
                        if (timers[4] > sprite.getSequenceLength()) {
                            bounds = sprite.findPart(1, vars[5], vars[6]);
                            final Bullet bullet = GameEngine.obtainShot();
                            // A single bullet from the centre of part 1 with direction (vars[3],
                            // 0), so it travels along x only.
                            bullet.init(def.kind, def.attack, def.speed / 2, def.speed, bounds[0] + (bounds[2] >> 1), bounds[1] + (bounds[3] >> 1), vars[3], 0, def.bulletAnimation);
                            GameEngine.transferShot(0, 1, bullet);
                            int frame = 1 == vars[3] ? 3 : 0;
                            sprite.playLoop(frame, -1);
                            timers[1] = GameEngine.getFps() << 1;
                            setState(STATE_ATTACK_1);
                        }
                        timers[4]++;
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                // Kind 8 never moves on its own. In state 4 it hurts the player on contact every
                // tick, and STATE_LEAVING removes it at once instead of walking it off screen.
                switch (vars[0]) {
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        GameEngine.transferEnemy(1, 0, this);
                        return;
                    // Kind 8 starts in this state from loadDefinition and stays in it until killed
                    // or sent leaving.
                    case STATE_ATTACK_4:
                        if (Collision.rectsOverlap(sprite.findPart(1, vars[5], vars[6]), GameEngine.getPlayer().getSpriteBounds())) {
                            GameEngine.getPlayer().changeHealth(-def.attack);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 9: // fires on the boss's shot interval
                // Kind 9 reads the boss's shotInterval every tick, so GameEngine.getBoss() must
                // return a boss while a kind 9 enemy is active.
                final Boss boss = GameEngine.getBoss();
                final long now = GameView.getElapsedTime();
                final long shotInterval = boss.shotInterval;
                switch (vars[0]) {
                    case STATE_ATTACK_1:
                        sprite.advance();
                        // Fires only once strictly more than shotInterval ms have passed since the
                        // last shot; the mark starts at spawn in loadDefinition.
                        if (now - lastShotTime > shotInterval) {
                            lastShotTime = now;
                            timers[3] = GameEngine.getFps();
                            sprite.playLoop(1, -1);
                            setState(STATE_ATTACK_3);
                        }
                        return;
                    case STATE_ATTACK_3:
                        sprite.advance();
                        if (timers[3] <= 0) {
                            SoundManager.playSound("Sound/ShootBoom.mp3");
                            sprite.playLoop(2, 0);
                            timers[4] = 0;
                            setState(STATE_ATTACK_4);
                        }
                        timers[3]--;
                        return;
                    case STATE_ATTACK_4:
                        if (timers[4] > sprite.getSequenceLength()) {
                            // Speeds follow the same offset over getFps() / 4 rule as kind 6, for
                            // parts 1 to 3.
                            final float shotDuration = GameEngine.getFps() >> 2;
                            for (int i = 0; i < 3; i++) {
                                final int[] partBounds = sprite.findPart(i + 1, vars[5], vars[6]);
                                final int cx = partBounds[0] + (partBounds[2] >> 1);
                                final int cy = partBounds[1] + (partBounds[3] >> 1);
                                final Bullet bullet = GameEngine.obtainShot();
                                // Bullets are created with kind 4 rather than def.kind, and
                                // shotDirs column i gives the direction.
                                bullet.init(4, def.attack, Math.abs(vars[5] - cx) / shotDuration, Math.abs(vars[6] - cy) / shotDuration, cx, cy, shotDirs[0][i], shotDirs[1][i], def.bulletAnimation);
                                GameEngine.transferShot(0, 1, bullet);
                            }
                            sprite.playLoop(0, -1);
                            timers[1] = GameEngine.getFps() << 2;
                            setState(STATE_ATTACK_1);
                            return;
                        }
                        timers[4]++;
                        return;
                    case STATE_DEAD:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        if (timers[6] > 0) {
                            timers[6]--;
                        }
                        deathAnimation.setFrameOffset(timers[6]);
                        return;
                    case STATE_LEAVING:
                        sprite.advance();
                        posY += def.speed;
                        vars[6] = (int) posY;
                        if (vars[6] > 1000) {
                            GameEngine.transferEnemy(1, 0, this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 10: // splits into smaller enemies when destroyed
                tickSplitter();
                return;
        }
    }

    /**
     * Resets the enemy for reuse from the pool. vars is cleared, but timers keep their old values
     * except where a kind assigns them below. Health starts at def.health.
     */
    public final void loadDefinition(final int enemyId) {
        // Clearing vars sets the state to STATE_IDLE, which is what lets setState work again on an
        // enemy last used while dead.
        for (int i = 0; i < vars.length; i++) {
            vars[i] = 0;
        }
        // enemyId indexes EnemyType.enemyTypes directly, so it must be a valid index.
        def = EnemyType.enemyTypes[enemyId];
        sprite.setSheet(def.animation);
        sprite.playLoop(0, -1);
        // Health starts at def.health for every kind, kind 10 included; setTier replaces it for
        // split pieces.
        vars[1] = def.health;
        switch (def.kind) {
            case 4:
            case 5:
                // Kinds 4, 5 and 6 spawn at an x from nextInRange(0, 480) and a y from
                // nextInRange(850, 900), heading toward smaller y.
                posX = RandomUtil.nextInRange(0, 480);
                posY = RandomUtil.nextInRange(850, 900);
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                vars[4] = -1;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                break;
            case 6:
                posX = RandomUtil.nextInRange(0, 480);
                posY = RandomUtil.nextInRange(850, 900);
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                vars[4] = -1;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                break;
            case 1:
                // Random side: direction +1 starts at x -60 and -1 at x 540, 300 either side of
                // 240, so it always enters from the edge it moves away from.
                vars[3] = RandomUtil.nextInRange(0, 1) == 0 ? -1 : 1;
                vars[4] = 1;
                posX = -vars[3] * 300 + 240;
                posY = RandomUtil.nextInRange(50, 100);
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                // Loop 3 faces +1 and loop 0 faces -1, as for kinds 0, 2 and 7.
                int flipFrame = 1 == vars[3] ? 3 : 0;
                sprite.playLoop(flipFrame, -1);
                break;
            case 10:
                vars[3] = 0;
                vars[4] = -1;
                posX = RandomUtil.nextInRange(-60, 60) + 240;
                // Kind 10 starts at y 960 near the centre, within 60 px either way, and rises. Its
                // idle logic lives in tickSplitter.
                posY = 960;
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                break;
            // Kind 9 sits at (0, 0) with no motion and starts in ATTACK_1, waiting on the boss's
            // interval.
            case 9:
                vars[3] = 0;
                vars[4] = 0;
                posX = 0;
                posY = 0;
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                lastShotTime = GameView.getElapsedTime();
                // This setState succeeds because vars was cleared above.
                setState(STATE_ATTACK_1);
                sprite.playLoop(0, -1);
                break;
            // Kind 8 also sits at (0, 0) and starts directly in STATE_ATTACK_4.
            case 8:
                vars[3] = 0;
                vars[4] = 0;
                posX = 0;
                posY = 0;
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                setState(STATE_ATTACK_4);
                sprite.playLoop(0, -1);
                break;
            case 7:
                vars[3] = RandomUtil.nextInRange(0, 1) == 0 ? -1 : 1;
                vars[4] = -1;
                // x is fixed at 80 for a +1 facing and at 400 for -1.
                posX = -vars[3] * 160 + 240;
                posY = RandomUtil.nextInRange(850, 900);
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                int flipFrame2 = 1 == vars[3] ? 3 : 0;
                sprite.playLoop(flipFrame2, -1);
                break;
            case 0:
                posX = RandomUtil.nextInRange(0, 480);
                posY = RandomUtil.nextInRange(850, 900);
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                // Drifts horizontally toward the centre: an x right of 240 gives -1, otherwise +1.
                vars[3] = posX > 240 ? -1 : 1;
                vars[4] = -1;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                int frame = 1 == vars[3] ? 3 : 0;
                sprite.playLoop(frame, -1);
                break;
            case 2:
                posX = RandomUtil.nextInRange(0, 480);
                posY = RandomUtil.nextInRange(850, 900);
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                vars[3] = posX > 240 ? -1 : 1;
                vars[4] = -1;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                int frame2 = 1 == vars[3] ? 3 : 0;
                sprite.playLoop(frame2, -1);
                break;
            // Kind 3 sets no facing loop, so it keeps loop 0 from above.
            case 3:
                posX = RandomUtil.nextInRange(0, 480);
                posY = RandomUtil.nextInRange(850, 900);
                vars[5] = (int) posX;
                vars[6] = (int) posY;
                vars[3] = posX > 240 ? -1 : 1;
                vars[4] = -1;
                timers[0] = GameEngine.getFps() * RandomUtil.nextInRange(2, 4);
                break;
        }
    }

    /**
     * Turns this enemy into a split piece of the given tier: picks a random loop for the tier,
     * sets maxHealth and refills health to it.
     */
    protected final void setTier(final int newTier) {
        tier = newTier;
        int frame = 0;
        switch (tier) {
            case 1:
                // Tier 0 uses loop 0, tier 1 loops 1 or 2, tier 2 loops 3 or 4, and tier 3 loops 5
                // to 8.
                frame = RandomUtil.nextInRange(1, 2);
                break;
            case 2:
                frame = RandomUtil.nextInRange(3, 4);
                break;
            case 3:
                frame = RandomUtil.nextInRange(5, 8);
                break;
        }
        sprite.playLoop(frame, -1);
        switch (tier) {
            case 0:
                maxHealth = 8;
                break;
            case 1:
                maxHealth = 4;
                break;
            case 2:
                maxHealth = 2;
                break;
            case 3:
                maxHealth = 1;
                break;
            default:
                // Tiers outside 0 to 3 change def.health, which is shared by every enemy using this
                // definition. maxHealth keeps its previous value.
                def.health = 1;
                break;
        }
        // Health is set from maxHealth in every case, including the default one where maxHealth
        // keeps its earlier value.
        vars[1] = maxHealth;
        sprite.buildParts();
    }

    /**
     * Only vars[4] changes; movement reads it on the next tick.
     */
    public final void setDirY(final int dir) {
        vars[4] = dir;
    }

    /**
     * Returns the x centre of part 0 and a y one full part height above its top; a top of 300 with
     * height 50 gives 250.
     */
    public int[] getTopCenter() {
        final int[] bounds = sprite.findPart(0, vars[5], vars[6]);
        return new int[]{bounds[0] + (bounds[2] >> 1), bounds[1] - bounds[3]};
    }

    /**
     * Sets only y to 400 and leaves x unchanged.
     */
    public final void moveToMidScreen() {
        posY = 400;
        vars[6] = (int) posY;
    }

    /**
     * States that move by vars[3] stop moving sideways until a later aim sets it again.
     */
    public final void stopHorizontal() {
        vars[3] = 0;
    }

    /**
     * Sends the enemy off screen through STATE_LEAVING. Kind 5 first resets to its idle loop. A
     * dead enemy stays dead.
     */
    public final void startLeaving() {
        if (5 == def.kind) {
            sprite.playLoop(0, -1);
        }
        setState(STATE_LEAVING);
    }

    /**
     * Setting health to 0 first means reduceHealth(0) takes the kill path even from full health.
     */
    public final void forceKill() {
        vars[1] = 0;
        reduceHealth(0);
    }

    /**
     * Grows part 0's box by half around its centre: a 40 by 20 box at (100, 50) becomes 60 by 30
     * at (90, 45).
     */
    public final int[] getHitBox() {
        final int[] bounds = sprite.findPart(0, vars[5], vars[6]);
        bounds[0] -= bounds[2] >> 2;
        bounds[1] -= bounds[3] >> 2;
        bounds[2] = bounds[2] * 3 >> 1;
        bounds[3] = bounds[3] * 3 >> 1;
        return bounds;
    }

    /**
     * Returns a new array, so changing it does not move the enemy.
     */
    public final int[] getPosition() {
        return new int[]{vars[5], vars[6]};
    }

    /**
     * Returns the definition kind that updateMovement switches on, not the enemy id.
     */
    public final int getType() {
        return def.kind;
    }
}
