/*
 * Holds 27 integer progress values in a shared instance and converts them to and from text joined
 * by '#', such as "0#1#0#5000#20#0#...". Other classes read single slots by index.
 */
package com.ly27.a11.boss;

import java.util.Vector;

public final class GameProgress implements Storable {
  public static GameProgress instance = new GameProgress();
  private int[] values;

  private GameProgress() {
    initDefaults();
  }

  public static int getValue(int idx) {
    return instance.values[idx];
  }

  public static int[] getValues() {
    return instance.values;
  }

  private void initDefaults() {
    values = new int[27];
    for (int i = 0; i < values.length; i++)
      values[0] = 0;
    values[1] = 1;
    values[3] = 5000;
    values[4] = 20;
  }

  @Override
  public final String toText() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      if (i > 0)
        sb.append("#");
      sb.append(values[i]);
    }
    return sb.toString();
  }

  /**
   * Splits on '#' and parses each token into the slot with the same index. Fewer tokens leave
   * later slots unchanged, more than 27 throw ArrayIndexOutOfBoundsException, and an empty or
   * non-numeric token throws NumberFormatException.
   */
  @Override
  public final void fromText(String data) {
    Vector parts = new Vector();
    int start = 0;
    int delimLen = "#".length();
    int pos;
    while ((pos = data.indexOf("#", start)) >= 0) {
      parts.addElement(data.substring(start, pos));
      start = pos + delimLen;
    }
    parts.addElement(data.substring(start, data.length()));

    String[] tokens = new String[parts.size()];
    parts.copyInto(tokens);
    parts.clear();

    for (int i = 0; i < tokens.length; i++)
      values[i] = Integer.parseInt(tokens[i]);
  }
}
