/*
 * Saves and restores a Storable as one text string under a key in the "Save" preferences; an empty
 * or absent value leaves the object unchanged.
 */
package com.ly27.a11.boss;

import android.content.SharedPreferences;

import com.ly27.game.MainActivity;

public final class SaveUtil {
   public static final void saveData(String key, Storable storable) {
      SharedPreferences.Editor editor = MainActivity.getPrefs("Save").edit();
      editor.putString(key, storable.toText());
      // commit() writes to storage before it returns.
      editor.commit();
      System.gc();
   }

   public static final void loadData(String key, Storable storable) {
      String text = MainActivity.getPrefs("Save").getString(key, "");
      if(text.length() > 0) {
         storable.fromText(text);
         System.gc();
      }

   }
}
