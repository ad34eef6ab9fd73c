/*
 * Runs a three-part boss fight: one eye and two stone dragons, each with its own health, plus five
 * summoning doors. resetForLevel loads the sprite sheets, reads hit boxes and door areas from the
 * eye sprite's parts and starts the state machines. updateMovement then advances three timed
 * cycles each frame: dragons idle, rise and shoot; doors close and summon; the eye shifts into and
 * out of a vulnerable pose. render draws all of it. checkHit or hitAllParts records the struck
 * part in activePart, which reduceHealth and getTopCenter read. Draining the eye pauses the
 * engine, shows a result image and returns to the main menu after 2.5 seconds.
 */
package com.ly27.a11.boss;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteSheet;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.RandomUtil;
import com.ly27.a11.drawing.SoundManager;
import com.game.maingame.GameView;
import com.game.maingame.MainGameScreen;
import com.game.maingame.MainMenuScreen;

import java.io.IOException;

/**
 * BOSS 的行为实现类：主体（眼睛）、两只石龙和五扇召唤门，各部位独立判定血量。
 */
public final class Boss extends Enemy
{
    /**
     * Stage type taken from StageInfo; render, updateMovement, release and resetForLevel only do
     * work when it is 1.
     */
    private int stage;
    private int eyeHp;
    private int leftHandHp;
    private int rightHandHp;
    /**
     * Eye health starts at this value and can drop below zero in reduceHealth; the eye's health
     * bar is scaled against it.
     */
    private int eyeMaxHp = 700;
    protected int spawnDelay = 3000;
    private int handMaxHp = 15;
    /**
     * Elapsed-time marks for the dragon cycle, dragon shots, door cycle and eye cycle; each phase
     * ends when the current elapsed time minus its mark exceeds that phase's interval.
     */
    private long lastHandTime;
    private long lastHandShotTime;
    private long lastDoorTime;
    private long lastEyeTime;
    private int eyeCount;
    private int handCount;
    private int doorCount;
    /**
     * Decides which health pool reduceHealth drains and which box getTopCenter uses; checkHit and
     * hitAllParts overwrite it.
     */
    public int activePart; // 当前受击部位：0 眼睛，1、2 两只石龙
    protected EnemyType enemyType;
    protected float baseX; // BOSS 绘制基准 X
    protected float baseY; // BOSS 绘制基准 Y
    protected SpriteAnimator[] eyeAnimators; // BOSS 主体动画
    protected SpriteAnimator[] handAnimators; // 石龙动画（两只）
    protected SpriteAnimator[] doorAnimators; // 召唤门动画（5个）
    protected SpriteAnimator effectAnimator;
    SpriteSheet bulletSheet; // 子弹精灵表
    int[] eyeBox; // 眼睛受击框
    int[] leftHandBox; // 第一只石龙受击框
    int[] rightHandBox; // 第二只石龙受击框
    private boolean showingResult;
    private Bitmap completeImage; // 通关图片
    private long resultStartTime;

    /** 主体各状态的动画计时 */
    protected int[] eyeTimers;
    private int[] doorTimers;
    /**
     * Countdown per dragon state, set to the current sequence length on entry; only state 1 reads
     * it, losing one per updateMovement call.
     */
    private int[] handTimers;
    private long handInterval0 = 8000L; // 石龙状态 0 的持续时间
    long shotInterval = 3000L; // 石龙射击间隔
    /**
     * Checked against lastHandTime, which is set on entering state 1, so the shooting phase lasts
     * this long minus the time spent rising.
     */
    private long handInterval2 = 8000L; // 石龙状态 2 的持续时间
    private long doorInterval0 = 12000L; // 召唤门关闭持续时间
    private long doorInterval2 = 5000L; // 召唤门开启持续时间
    private long eyeInterval2 = 13000L; // 主体状态 2 的持续时间
    private long eyeInterval3 = 7000L; // 主体状态 3 的持续时间
    private int[][] handCenters = new int[2][2]; // 两只石龙的中心坐标
    private int[][] doorCenters = new int[5][2]; // 门中心坐标（5个）
    int[][] doorBoxes = new int[5][]; // 门所在区域
    /**
     * handState is the shared dragon phase; leftHandState and rightHandState follow it, except
     * that a dragon whose health runs out drops to 0 while the phase stays at 2.
     */
    private int handState = 0;
    private int leftHandState = 0;
    private int rightHandState = 0;
    private int doorState = 0;
    private int eyeState = 0;
    /**
     * Copy of the engine's enemy list made when the doors close, so the scan walks a separate
     * vector while transferEnemy moves enemies between engine lists.
     */
    private java.util.Vector activeEnemies = new java.util.Vector();

    public Boss()
    {
    }

    /**
     * Draws a red bar along the top edge of a part's box, scaled to remaining health: for a
     * 120-wide eye box at 350 of 700, barWidth is 350*120/700 = 60. Two nested white outlines
     * frame the 3-pixel-high fill.
     */
    private void drawHealthBar(GraphicsContext gc, int index)
    {
        int[] targetBox = eyeBox;
        int maxHp, currentHp;

        switch (index)
        {
            case 0: // 眼睛
                targetBox = eyeBox;
                currentHp = eyeHp;
                maxHp = eyeMaxHp;
                break;
            case 1: // 第一只石龙
                targetBox = leftHandBox;
                currentHp = leftHandHp;
                maxHp = handMaxHp;
                break;
            case 2: // 第二只石龙
                targetBox = rightHandBox;
                currentHp = rightHandHp;
                maxHp = handMaxHp;
                break;
            default:
                maxHp = 0;
                currentHp = 0;
                break;
        }

        int barWidth = currentHp * targetBox[2] / maxHp;

        gc.setColor(Color.WHITE);
        gc.strokeRect(targetBox[0] - 1, targetBox[1] - 8, targetBox[2] + 1, 5);
        gc.strokeRect(targetBox[0] - 2, targetBox[1] - 9, targetBox[2] + 3, 7);
        gc.setColor(Color.RED);
        gc.fillRect(targetBox[0], targetBox[1] - 7, barWidth, 3);
    }

    /**
     * Switches both dragons' animations together: sequences 0 to 2 drive the first dragon and 3 to
     * 5 the second. Entering state 2 refills both dragons and restarts the shot clock, so each
     * shooting phase begins with full health and waits one shotInterval before the first volley.
     */
    private void setHandState(int state)
    {
        this.handState = state;

        switch (this.handState)
        {
            case 0:
                handAnimators[0].playLoop(0, -1);
                handAnimators[1].playLoop(3, -1);
                leftHandState = 0;
                rightHandState = 0;
                break;
            case 1:
                handAnimators[0].playLoop(1, 0);
                handAnimators[1].playLoop(4, 0);
                leftHandState = 1;
                rightHandState = 1;
                break;
            case 2:
                SoundManager.playSound("Sound/OpenStoneLoong.mp3");
                leftHandHp = handMaxHp;
                rightHandHp = handMaxHp;
                lastHandShotTime = GameView.getElapsedTime();
                handAnimators[0].playLoop(2, -1);
                handAnimators[1].playLoop(5, -1);
                leftHandState = 2;
                rightHandState = 2;
                break;
        }

        // The first dragon's sequence length stands for both; state 1 waits that many
        // updateMovement calls before switching to shooting.
        this.handTimers[this.handState] = handAnimators[0].getSequenceLength(); // 石龙状态计时
    }

    @SuppressWarnings("unchecked")
	private void setDoorState(int state)
    {
        this.doorState = state;

        switch (this.doorState)
        {
            case 0: // 关闭门
                SoundManager.playSound("Sound/CloseDoor.mp3");
                // Closing the doors: enemies of type 8 or 9 whose vars[0] is still below vars[6]
                // are moved with transferEnemy(1, 0); all other enemies stay where they are.
                java.util.Vector enemies = GameEngine.getEnemies();
                activeEnemies.clear();
                for (int j = 0; j < enemies.size(); j++)
                {
                    activeEnemies.add(((Enemy) enemies.elementAt(j)));
                }

                // 移除部分类型为 8 或 9 的敌人
                for (int i = 0; i < activeEnemies.size(); i++)
                {
                    Enemy enemy = (Enemy) activeEnemies.elementAt(i);
                    int type = enemy.getType();
                    if ((type == 8 || type == 9) && enemy.vars[0] < enemy.vars[6])
                    {
                        GameEngine.transferEnemy(1, 0, enemy);
                        GameEngine.getEnemies();
                    }
                }

                for (int j = 0; j < doorAnimators.length; j++)
                {
                    doorAnimators[j].playLoop(0, -1);
                }
                break;

            case 1:
                for (int j = 0; j < doorAnimators.length; j++)
                {
                    doorAnimators[j].playLoop(1, 0);
                }
                break;

            case 2: // 开启门
                SoundManager.playSound("Sound/OpenDoor.mp3");

                // 随机打乱门的顺序，取前三扇召唤敌人
                int[] array = new int[] { 0, 1, 2, 3, 4 };
                int[] selectedIndices = null;
                int lastIndex = array.length - 1;

                while (selectedIndices == null || selectedIndices.length < array.length)
                {
                    int idx = RandomUtil.nextInRange(0, lastIndex);
                    int val = array[idx];
                    boolean found = false;
                    
                    if (selectedIndices != null)
                    {
                        for (int i = 0; i < selectedIndices.length; i++)
                        {
                            if (selectedIndices[i] == val)
                            {
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found)
                    {
                        int value = array[idx];
                        if (selectedIndices == null)
                        {
                            selectedIndices = new int[] { value };
                        }
                        else
                        {
                            int[] newArr = new int[selectedIndices.length + 1];
                            for (int j = 0; j < newArr.length; j++)
                            {
                                if (j < newArr.length - 1)
                                {
                                    newArr[j] = selectedIndices[j];
                                }
                                else
                                {
                                    newArr[j] = value;
                                }
                            }

                            selectedIndices = newArr;
                        }
                    }
                }

                // Each of the three chosen doors switches to sequence 2 and gets a fresh stage
                // enemy placed at its center, added with transferEnemy(0, 1); the other two doors
                // keep the animation they already had.
                for (int i = 0; i < 3; i++)
                {
                    doorAnimators[selectedIndices[i]].playLoop(2, -1);
                    Enemy newEnemy = GameEngine.obtainStageEnemy();
                    newEnemy.setPosition(doorCenters[selectedIndices[i]][0], doorCenters[selectedIndices[i]][1]);
                    GameEngine.transferEnemy(0, 1, newEnemy);
                }
                break;
        }

        // Door phase changes are driven by elapsed time in updateMovement; this stored length only
        // records the new sequence.
        this.doorTimers[this.doorState] = doorAnimators[0].getSequenceLength();
    }

    /**
     * Maps eye states 0, 1, 2 and 3 to sequences 1, 0, 2 and 3, and stores the new sequence length
     * as the countdown that states 0 and 1 run down.
     */
    private void setEyeState(int state)
    {
        this.eyeState = state;

        switch (this.eyeState)
        {
            case 0:
                eyeAnimators[0].playLoop(1, 0);
                break;

            case 1:
                eyeAnimators[0].playLoop(0, 0);
                break;

            case 2:
                eyeAnimators[0].playLoop(2, -1);
                break;

            case 3:
                eyeAnimators[0].playLoop(3, -1);
                break;
        }

        this.eyeTimers[this.eyeState] = eyeAnimators[0].getSequenceLength();
    }

    @Override
    public final void init()
    {

    }

    @Override
    public final void onHit(int damage)
    {
        // The damage goes to whichever part activePart names, so the preceding checkHit decides
        // which health pool is drained.
        reduceHealth(damage);
    }

    @Override
    public final void render(GraphicsContext gc)
    {
        // Draw order is the eye body first, then both dragons, then the five doors, then health
        // bars and the result image on top.
        switch (stage)
        {
            case 1:

                eyeAnimators[0].draw(gc, (int) baseX, (int) baseY); // 绘制主体

                for (int i = 0; i < handAnimators.length; i++)
                {
                    handAnimators[i].draw(gc, handCenters[i][0], handCenters[i][1]); // 绘制石龙
                }

                for (int i = 0; i < doorAnimators.length; i++)
                {
                    doorAnimators[i].draw(gc, doorCenters[i][0], doorCenters[i][1]); // 绘制召唤门
                }

                // A bar appears only for a part that is hittable now and whose maximum health
                // exceeds the player's damage, so a part that one hit from full health would
                // destroy never shows a bar.
                if (eyeMaxHp > GameEngine.getPlayer().getDamage() && isEyeHittable())
                {
                    drawHealthBar(gc, 0); // 眼睛血条
                }

                if (handMaxHp > GameEngine.getPlayer().getDamage() && isLeftHandHittable())
                {
                    drawHealthBar(gc, 1); // 第一只石龙血条
                }

                if (handMaxHp > GameEngine.getPlayer().getDamage() && isRightHandHittable())
                {
                    drawHealthBar(gc, 2); // 第二只石龙血条
                }

                // Once the eye's health is gone, the result image stays up for 2500 ms of elapsed
                // time; after that progress is updated and the main menu replaces this scene.
                if (this.showingResult)
                {
                    gc.drawBitmap(completeImage, 240, 300, 65552);

                    if (GameView.getElapsedTime() - resultStartTime > 2500L)
                    {
                    	int[] values = GameProgress.getValues();
                        // Progress moves on only when values[1] is under 4 and values[2] is
                        // exactly one less: values[1]=2 with values[2]=1 commits the player's
                        // stats, raises values[1] to 3 and saves under GameInfo, while values[2]=0
                        // changes nothing.
                        if (values[1] < 4 && values[2] + 1 == values[1])
                        {
                            GameEngine.getPlayer().commitStats();
                            values[1]++;

                            SaveUtil.saveData("GameInfo", GameProgress.instance);
                        }

                        showingResult = false;
                        GameEngine.getInstance().endBossFight();
                        // The current scene is marked so that it is exited and released once the
                        // menu replaces it.
                        GameView.getScene().releaseOnLeave = true;
                        GameView.setScene(new MainMenuScreen());
                    }
                }
                break;

            default:
                return;
        }
    }

    /**
     * Tests a moving rectangle against each hittable part in the order eye, first dragon, second
     * dragon; the first hit sets activePart and returns the collision data, otherwise null. Each
     * box shrinks by 10% around its center: a 200x100 box at (50, 40) is tested as 180x90 at (60,
     * 45). Integer division truncates, so a 15-wide box only loses 1. The parts are given zero
     * velocity.
     */
    public final int[] checkHit(int l, int t, int w, int h, int lastX, int lastY)
    {
        int[] collisionInfo;
        float adjX, adjY, adjWidth, adjHeight;

        // 检查眼睛是否被命中
        if (this.isEyeHittable())
        {
            adjX = eyeBox[0] - (((eyeBox[2] * -10) / 200));
            adjY = eyeBox[1] - ((eyeBox[3] * -10) / 200);
            adjWidth = eyeBox[2] + ((eyeBox[2] * -10) / 100);
            adjHeight = eyeBox[3] + ((eyeBox[3] * -10) / 100);

            collisionInfo = Collision.sweptCollision(l, t, w, h, lastX, lastY, adjX, adjY, adjWidth, adjHeight, 0.0F, 0.0F);

            if (collisionInfo != null)
            {
                activePart = 0;
                return collisionInfo;
            }
        }

        // 检查第一只石龙是否被命中
        if (this.isLeftHandHittable())
        {
            adjX = leftHandBox[0] - (((leftHandBox[2] * -10) / 200));
            adjY = leftHandBox[1] - ((leftHandBox[3] * -10) / 200);
            adjWidth = leftHandBox[2] + ((leftHandBox[2] * -10) / 100);
            adjHeight = leftHandBox[3] + ((leftHandBox[3] * -10) / 100);

            collisionInfo = Collision.sweptCollision(l, t, w, h, lastX, lastY, adjX, adjY, adjWidth, adjHeight, 0.0F, 0.0F);

            if (collisionInfo != null)
            {
                activePart = 1;
                return collisionInfo;
            }
        }

        // 检查第二只石龙是否被命中
        if (this.isRightHandHittable())
        {
            adjX = rightHandBox[0] - (((rightHandBox[2] * -10) / 200));
            adjY = rightHandBox[1] - ((rightHandBox[3] * -10) / 200);
            adjWidth = rightHandBox[2] + ((rightHandBox[2] * -10) / 100);
            adjHeight = rightHandBox[3] + ((rightHandBox[3] * -10) / 100);

            collisionInfo = Collision.sweptCollision(l, t, w, h, lastX, lastY, adjX, adjY, adjWidth, adjHeight, 0.0F, 0.0F);

            if (collisionInfo != null)
            {
                activePart = 2;
                return collisionInfo;
            }
        }

        return null;
    }

    @Override
    public final void release()
    {
        // Frees only stage-1 resources. Afterwards handCenters, doorCenters and doorBoxes are
        // null, and because they are only created when the object is built, neither render,
        // updateMovement nor resetForLevel can run on this object again.
        this.enemyType = null;

        switch (this.stage)
        {
            case 1:
                this.bulletSheet = null;

                if (eyeAnimators != null && eyeAnimators.length > 0)
                {
                    for (int i = 0; i < eyeAnimators.length; i++)
                    {
                        eyeAnimators[i].dispose();
                        eyeAnimators[i] = null;
                    }
                }

                if (handAnimators != null && handAnimators.length > 0)
                {
                    for (int j = 0; j < handAnimators.length; j++)
                    {
                        handAnimators[j].dispose();
                        handAnimators[j] = null;
                    }
                }

                if (doorAnimators != null && doorAnimators.length > 0)
                {
                    for (int k = 0; k < doorAnimators.length; k++)
                    {
                        doorAnimators[k].dispose();
                        doorAnimators[k] = null;
                    }
                }

                if (handCenters != null && handCenters.length > 0)
                {
                    for (int l = 0; l < handCenters.length; l++)
                    {
                        handCenters[l] = null;
                    }
                    handCenters = null;
                }

                if (doorCenters != null && doorCenters.length > 0)
                {
                    for (int i1 = 0; i1 < doorCenters.length; i1++)
                    {
                        doorCenters[i1] = null;
                    }
                    doorCenters = null;
                }

                this.eyeBox = null;
                this.leftHandBox = null;
                this.rightHandBox = null;

                if (doorBoxes != null && doorBoxes.length > 0)
                {
                    for (int j1 = 0; j1 < doorBoxes.length; j1++)
                    {
                        doorBoxes[j1] = null;
                    }
                    doorBoxes = null;
                }
                break;
        }
    }

    @Override
    public final void reduceHealth(int amount)
    {
        switch (this.activePart)
        {
            case 0: // 扣除眼睛血量，耗尽时进入通关结算
                // Health can drop below zero; the result screen starts on the first hit reaching
                // zero, and isEyeHittable then rejects further hits.
                eyeHp -= amount;
                if (eyeHp <= 0)
                {
                    GameEngine.getInstance().setPaused(true);
                    resultStartTime = GameView.getElapsedTime();
                    showingResult = true;
                }
                break;

            case 1: // 扣除第一只石龙血量，耗尽后不再射击
                leftHandHp -= amount;
                if (leftHandHp <= 0)
                {
                    // A dead dragon drops out of state 2 so isLeftHandHittable stops it shooting and
                    // being hit, while the shared dragon state keeps cycling.
                    handAnimators[0].playLoop(0, -1);
                    leftHandState = 0;
                }
                break;

            case 2: // 扣除第二只石龙血量，耗尽后不再射击
                rightHandHp -= amount;
                if (rightHandHp <= 0)
                {
                    // Sequence 3 is the second dragon's state-0 loop, matching setHandState.
                    handAnimators[1].playLoop(3, -1);
                    rightHandState = 0;
                }
                break;
        }
    }

    @Override
    public final void resetForLevel()
    {
        // The order of steps matters: the eye animator needs its sheet before findPart reads the
        // part boxes around (240, 400), centers are derived from those boxes, and the timer arrays
        // must exist before setEyeState and setHandState write into them.
        enemyType = EnemyType.enemyTypes[GameEngine.getStageController().pickEnemy()];
        stage = StageInfo.stages[GameEngine.getStageController().getStageIndex()].type;

        switch (stage)
        {
            case 1:
                this.baseX = 240.0F;
                this.baseY = 400.0F;
                eyeHp = eyeMaxHp;
                leftHandHp = handMaxHp;
                rightHandHp = handMaxHp;

                // 加载 BOSS 主体动画
                eyeCount = 1;
                eyeAnimators = new SpriteAnimator[eyeCount];
                for (int i = 0; i < eyeAnimators.length; i++)
                {
                    eyeAnimators[i] = new SpriteAnimator();
                }
                String[] eyeData = GameTextUtil.readLines("MainGame/Boss/Boss0.txt");
                SpriteSheet eyeSheet = new SpriteSheet("MainGame/Boss/Boss0.anu", eyeData, false);

                for (int i = 0; i < eyeAnimators.length; i++)
                {
                    eyeAnimators[i].setSheet(eyeSheet);
                }

                // Parts 7, 5 and 6 of the eye sprite give the eye and dragon hit boxes as {x, y,
                // width, height}; parts 0 to 4 give the door areas.
                eyeBox = eyeAnimators[0].findPart(7, (int) baseX, (int) baseY);
                leftHandBox = eyeAnimators[0].findPart(5, (int) baseX, (int) baseY);
                rightHandBox = eyeAnimators[0].findPart(6, (int) baseX, (int) baseY);

                // 读取召唤门区域
                doorBoxes[0] = eyeAnimators[0].findPart(0, (int) baseX, (int) baseY);
                doorBoxes[1] = eyeAnimators[0].findPart(1, (int) baseX, (int) baseY);
                doorBoxes[2] = eyeAnimators[0].findPart(2, (int) baseX, (int) baseY);
                doorBoxes[3] = eyeAnimators[0].findPart(3, (int) baseX, (int) baseY);
                doorBoxes[4] = eyeAnimators[0].findPart(4, (int) baseX, (int) baseY);

                // Centers are the box origin plus half its size: a box {100, 200, 60, 40} centers
                // at (130, 220). Dragons and doors are drawn at these points.
                handCenters[0][0] = leftHandBox[0] + (leftHandBox[2] / 2);
                handCenters[0][1] = leftHandBox[1] + (leftHandBox[3] / 2);
                handCenters[1][0] = rightHandBox[0] + (rightHandBox[2] / 2);
                handCenters[1][1] = rightHandBox[1] + (rightHandBox[3] / 2);

                for (int i = 0; i < doorCenters.length; i++)
                {
                    doorCenters[i][0] = doorBoxes[i][0] + (doorBoxes[i][2] / 2);
                    doorCenters[i][1] = doorBoxes[i][1] + (doorBoxes[i][3] / 2);
                }

                eyeAnimators[0].playLoop(3, -1);

                // 加载石龙动画
                handCount = 2;
                handAnimators = new SpriteAnimator[handCount];
                for (int i = 0; i < handAnimators.length; i++)
                {
                    handAnimators[i] = new SpriteAnimator();
                }

                String[] handData = GameTextUtil.readLines("MainGame/Boss/StoneLoong.txt");
                SpriteSheet handSheet = new SpriteSheet("MainGame/Boss/StoneLoong.anu", handData, false);

                for (int i = 0; i < handAnimators.length; i++)
                {
                    handAnimators[i].setSheet(handSheet);
                }

                handAnimators[0].playLoop(0, -1);
                handAnimators[1].playLoop(3, -1);

                // 加载子弹精灵
                String[] bulletData = GameTextUtil.readLines("MainGame/Bullet/Bullet7.txt");
                bulletSheet = new SpriteSheet("MainGame/Bullet/Bullet7.anu", bulletData, false);

                // 加载召唤门动画
                doorCount = 5;
                doorAnimators = new SpriteAnimator[doorCount];
                for (int i = 0; i < doorAnimators.length; i++)
                {
                    doorAnimators[i] = new SpriteAnimator();
                }

                String[] doorData = GameTextUtil.readLines("MainGame/Boss/Door.txt");
                SpriteSheet doorSheet = new SpriteSheet("MainGame/Boss/Door.anu", doorData, false);

                for (int i = 0; i < doorAnimators.length; i++)
                {
                    doorAnimators[i].setSheet(doorSheet);
                }

                for (int i = 0; i < doorAnimators.length; i++)
                {
                    doorAnimators[i].playLoop(0, -1);
                }

                // 初始化定时器
                eyeTimers = new int[eyeAnimators[0].getSequenceCount()];
                doorTimers = new int[doorAnimators[0].getSequenceCount()];
                handTimers = new int[handAnimators[0].getSequenceCount()];

                // All three cycle clocks start now, so the first dragon rise comes after 8000 ms,
                // the first door opening after 12000 ms and the first eye change after 13000 ms.
                lastHandTime = GameView.getElapsedTime();
                lastDoorTime = GameView.getElapsedTime();
                lastEyeTime = GameView.getElapsedTime();

                setEyeState(2);
                setHandState(0);

                for (int i = 0; i < doorAnimators.length; i++)
                {
                    doorAnimators[i].playLoop(0, -1);
                }

                effectAnimator = new SpriteAnimator(MainGameScreen.getDeadAnim(), 240, 400);

                try
                {
                    // If loading fails, the error is printed and completeImage keeps its previous
                    // value.
                    completeImage = DrawUtil.loadAsset("Public/Complete.png");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Applies the same damage to every part that can be hit right now, then resets activePart to 0
     * after each dragon hit.
     */
    public final void hitAllParts(int damage)
    {
        if (isEyeHittable()) // 眼睛受击
        {
            activePart = 0;
            reduceHealth(damage);
        }

        if (isLeftHandHittable()) // 第一只石龙受击
        {
            activePart = 1;
            reduceHealth(damage);
            activePart = 0;
        }

        if (isRightHandHittable()) // 第二只石龙受击
        {
            activePart = 2;
            reduceHealth(damage);
            activePart = 0;
        }
    }

    @Override
    public final void updateMovement()
    {
        // Each call steps the dragon, door and eye state machines, advances every animator once,
        // then pulls enemies in the upper area toward mid-screen.
        switch (stage)
        {
            case 1:
                long currentTime = GameView.getElapsedTime();

                // 石龙状态机
                switch (handState)
                {
                    case 0: // 超时后进入状态 1
                        if (currentTime - lastHandTime > handInterval0)
                        {
                            lastHandTime = currentTime;
                            setHandState(1);
                        }
                        break;

                    case 1: // 计时结束后进入状态 2
                        if (handTimers[handState] <= 0)
                        {
                            setHandState(2);
                        }
                        else
                        {
                            handTimers[handState]--;
                        }
                        break;

                    case 2: // 射击状态：两只石龙定时发射子弹
                        // Both dragons fire on the same tick, each only while hittable, so a
                        // dragon with no health left stays silent until the next shooting phase
                        // refills it.
                        if (currentTime - lastHandShotTime > shotInterval)
                        {
                            lastHandShotTime = currentTime;

                            if (isLeftHandHittable()) // 第一只石龙向右射击
                            {
                                // The shot starts at the center of part 1 of the dragon's current
                                // frame: a part {300, 500, 40, 20} gives (320, 510). It is a type
                                // 7 bullet with damage 1 and speed 10, and direction 1 sends it
                                // right.
                                int[] handBounds = handAnimators[0].getPart(1, true);
                                Bullet bullet = GameEngine.obtainShot();
                                int bulletX = handBounds[0] + (handBounds[2] >> 1);
                                int bulletY = handBounds[1];
                                bullet.init(7, 1, 10.0F, 0.0F, bulletX, bulletY + (handBounds[3] >> 1), 1, 0, bulletSheet);
                                GameEngine.transferShot(0, 1, bullet);
                            }

                            if (isRightHandHittable()) // 第二只石龙向左射击
                            {
                                int[] handBounds = handAnimators[1].getPart(1, true);
                                Bullet bullet = GameEngine.obtainShot();
                                int bulletX = handBounds[0] + (handBounds[2] >> 1);
                                int bulletY = handBounds[1];
                                bullet.init(7, 1, 10.0F, 0.0F, bulletX, bulletY + (handBounds[3] >> 1), -1, 0, bulletSheet);
                                GameEngine.transferShot(0, 1, bullet);
                            }
                        }

                        if (currentTime - lastHandTime > handInterval2)
                        {
                            lastHandTime = currentTime;
                            setHandState(0);
                        }
                        break;
                }

                // 召唤门状态机
                switch (doorState)
                {
                    // Only states 0 and 2 are driven here, alternating 12000 ms closed and 5000 ms
                    // open.
                    case 0: // 门关闭 → 定时开启
                        if (currentTime - lastDoorTime > doorInterval0)
                        {
                            lastDoorTime = currentTime;
                            setDoorState(2);
                        }
                        break;

                    case 2: // 门开启 → 定时关闭
                        if (currentTime - lastDoorTime > doorInterval2)
                        {
                            lastDoorTime = currentTime;
                            setDoorState(0);
                        }
                        break;
                }

                // 主体状态机
                switch (eyeState)
                {
                    case 0: // 计时结束后进入状态 2
                        if (eyeTimers[eyeState] <= 0)
                        {
                            setEyeState(2);
                        }
                        else
                        {
                            eyeTimers[eyeState]--;
                        }
                        break;

                    case 1: // 计时结束后进入状态 3
                        if (eyeTimers[eyeState] <= 0)
                        {
                            setEyeState(3);
                        }
                        else
                        {
                            eyeTimers[eyeState]--;
                        }
                        break;

                    // Eye cycle runs 2, 1, 3, 0 and back to 2. lastEyeTime is reset only on
                    // entering 1 and 0, so state 3's 7000 ms include the countdown of state 1
                    // before it, and state 2's 13000 ms include state 0.
                    case 2: // 超时后进入状态 1
                        if (currentTime - lastEyeTime > eyeInterval2)
                        {
                            lastEyeTime = currentTime;
                            setEyeState(1);
                        }
                        break;

                    case 3: // 超时后进入状态 0
                        if (currentTime - lastEyeTime > eyeInterval3)
                        {
                            lastEyeTime = currentTime;
                            setEyeState(0);
                        }
                        break;
                }

                // 更新所有动画
                for (int i = 0; i < eyeAnimators.length; i++)
                {
                    eyeAnimators[i].advance();
                }
                for (int i = 0; i < handAnimators.length; i++)
                {
                    handAnimators[i].advance();
                }
                for (int i = 0; i < doorAnimators.length; i++)
                {
                    doorAnimators[i].advance();
                }

                // 处理位于屏幕上半部分的敌人
                java.util.Vector enemies = GameEngine.getEnemies();
                for (int i = 0; i < enemies.size(); i++)
                {
                    if (((Enemy) enemies.elementAt(i)).getPosition()[1] < 400)
                    {
                        ((Enemy) enemies.elementAt(i)).moveToMidScreen();
                    }
                }
                break;
        }

    }

    // 主体处于状态 3 且眼睛血量大于 0 时可受击
    public final boolean isEyeHittable()
    {
        return eyeState == 3 && eyeHp > 0;
    }

    // 第一只石龙处于射击状态且血量大于 0 时可受击
    public final boolean isLeftHandHittable()
    {
        return handState == 2 && leftHandState == 2 && leftHandHp > 0;
    }

    // 第二只石龙处于射击状态且血量大于 0 时可受击
    public final boolean isRightHandHittable()
    {
        return handState == 2 && rightHandState == 2 && rightHandHp > 0;
    }

    @Override
    public final int[] getTopCenter()
    {
        int[] targetBox = eyeBox;

        switch (activePart)
        {
            case 0:
                targetBox = eyeBox;
                break;
            case 1:
                targetBox = leftHandBox;
                break;
            case 2:
                targetBox = rightHandBox;
                break;
        }

        int[] result = new int[2];
        // Example: a box {100, 200, 60, 90} gives (130, 230).
        result[0] = targetBox[0] + (targetBox[2] >> 1);
        // The reference point is horizontally centered and one third down the active part's box,
        // using the part from the last hit or hitAllParts.
        result[1] = targetBox[1] + (targetBox[3] / 3);
        return result;
    }
}
