/*
 * Holds the prompt title, question and two button labels of an exit dialog.
 */
package com.ly27.a11.boss;

public final class DialogText
{
    public static final String[] texts = { "提示", "确定退出游戏?", "确定", "返回" };
}
