/*
 * Persists one integer, the open count, in the private SharedPreferences file "config";
 * setTimeOpen commits each write at once, and getTimeOpen returns 0 before any write.
 */
package com.ly27.a11.payment;

import android.content.Context;
import android.content.SharedPreferences;

/* 此类管理游戏的配置数据，存储的是一些单数字数据 */
public final class ConfigStore {
    private SharedPreferences m_preferences;
    private SharedPreferences.Editor m_editor;

    // 构造函数
    public ConfigStore(Context ctx)
    {
        m_preferences = ctx.getSharedPreferences("config", 0);
        m_editor = m_preferences.edit();
    }

    // 设置已打开次数
    public final void setTimeOpen(int value)
    {

        m_editor.putInt("m_timeOpen", value);
        m_editor.commit();
    }

    // 返回已打开次数
    public final int getTimeOpen()
    {
        return m_preferences.getInt("m_timeOpen", 0);
    }


}
