/*
 * Holds price, confirmation and thanks tables for six purchasable items, where entry i of each
 * array describes the same item. As a GameScreen it only loads two bitmaps, pauses and resumes the
 * game music, and recycles the bitmaps; its input, update, draw and payment-result methods do
 * nothing. exit clears two array fields after the base class exit.
 */
package com.ly27.a11.payment;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.pay.PayResult;
import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.SoundManager;
import com.game.maingame.GameScreen;

import java.io.IOException;

/* 计费支持屏幕 */
public final class PaymentScene extends GameScreen implements PayResult {
    // 各商品的价格（元）
    public static final String[] prices = { "3", "5", "2", "2", "2", "3", };

    // 根据购买类型，显示确认信息的内容数组
    public static final String[] purchaseConfirmMessages = {
            "购买“200宝石和50000金币”,信息费3元（不含通信费）,通过短信代收,是否确认购买?",
            "购买“500宝石和120000金币”,信息费5元（不含通信费）,通过短信代收,是否确认购买?",
            "购买“5次万魔斩”,信息费2元（不含通信费）,通过短信代收,是否确认购买?",
            "购买“3次逃生艇”,信息费2元（不含通信费）,通过短信代收,是否确认购买?",
            "购买“战斗中复活”恢复全部生命值,信息费2元（不含通信费）,通过短信代收,是否确认购买?",
            "激活正版《无尽之塔》,信息费3元（不含通信费）,通过短信代收,是否确认购买?",
    };

    // 根据购买类型，显示感谢信息的内容数组
    public static final String[] purchaseThanksMessages = {
            "感谢您使用《无尽之塔》游戏的购买“200宝石和50000金币”功能,成功支付3元,客服电话:010-00000000",
            "感谢您使用《无尽之塔》游戏的购买“500宝石和120000金币”功能,成功支付5元,客服电话:010-00000000",
            "感谢您使用《无尽之塔》游戏的购买“5次万魔斩”功能,成功支付2元,客服电话:010-00000000",
            "感谢您使用《无尽之塔》游戏的购买“3次逃生艇”功能,成功支付2元,客服电话:010-00000000",
            "感谢您使用《无尽之塔》游戏的购买“战斗中复活”功能,成功支付2元,客服电话:010-00000000",
            "感谢您使用《无尽之塔》游戏的激活正版功能,成功支付3元,客服电话:010-00000000", };

    // 信息框背景图
    private Bitmap msgBackground;

    // 字体图
    private Bitmap textImage;

    /**
     * The empty handlers mean this screen ignores keys and touches and renders nothing.
     */
    @Override
    public final void onKey(KeyEvent event) {
    }

    @Override
    public final void onTouch(MotionEvent event) {
    }

    @Override
    public final void setState(int state) {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void draw(GraphicsContext g) {
    }

    @Override
    public final void loadResources() {
        // A load failure is only logged, leaving the field null.
        try {
            // 加载背景图片
            msgBackground = DrawUtil.loadAsset("Public/MsgBg.png"); // 文本框的背景

            textImage = DrawUtil.loadAsset("Public/Text1.png");// 确认按钮
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void enter() {
        super.enter();
    }

    @Override
    public final void exit() {
        super.exit();
        // 清空瓦片图和文字数组
        for (int i = 0; tileMap != null && i < tileMap.length; i++) {
            tileMap[i] = null; // 清空引用
        }
        tileMap = null;
        for (int i = 0; textLines != null && i < textLines.length; i++) {
            textLines[i] = null;
        }
        textLines = null;
    }

    @Override
    public final void onPause() {
        // Pause and resume both act on the same track path.
        SoundManager.pauseMusic("Music/MainGame.mp3");
    }

    @Override
    public final void onResume() {
        SoundManager.playMusic("Music/MainGame.mp3");
    }

    private int[][] tileMap;
    private String[] textLines;

    @Override
    public final void releaseResources() {
        // Nulling after recycle drops the references to bitmaps that can no longer be drawn.
        this.msgBackground.recycle();
        this.textImage.recycle();
        msgBackground = null;
        textImage = null;
    }

    @Override
    public final void payResult(int resultCode, String purchaseCode) {

    }
}
