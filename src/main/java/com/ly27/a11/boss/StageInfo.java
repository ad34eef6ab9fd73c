/*
 * Reads the stage table from a binary stream into the static stages array. The stream holds an int
 * count, then for each stage an int threshold, a type byte, a short delay, two spawn bytes, an
 * entry count, that many enemy ids and then that many weights.
 */
package com.ly27.a11.boss;

import com.ly27.a11.drawing.DeviceServices;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageInfo {
  public static StageInfo[] stages;
  public int   threshold;    // Distance at which the next stage is triggered
  public byte  type;         // 0=normal, >0=boss stage
  public short delay;        // Time between enemy spawns
  public byte  minSpawn;
  public byte  maxSpawn;
  public byte  entryCount;
  public byte[] enemyIds;
  public byte[] enemyWeights;

  private StageInfo() {}

  public static void load(String src) {
    stages = null;
    DataInputStream dis = null;
    try {
      dis = DeviceServices.openDataStream(src);
      int stageCount = dis.readInt();
      stages = new StageInfo[stageCount];
      for (int i = 0; i < stageCount; i++) {
        StageInfo si  = new StageInfo();
        si.threshold  = dis.readInt();
        si.type       = dis.readByte();
        si.delay      = dis.readShort();
        si.minSpawn   = dis.readByte();
        si.maxSpawn   = dis.readByte();

        byte entries  = dis.readByte();
        si.entryCount = entries;
        // A negative entry count throws NegativeArraySizeException, which the IOException handler
        // does not catch; after a failed read, stages not yet read stay null.
        si.enemyIds     = new byte[entries];
        si.enemyWeights = new byte[entries];
        for (int j = 0; j < entries; j++)
          si.enemyIds[j] = dis.readByte();
        for (int k = 0; k < entries; k++)
          si.enemyWeights[k] = dis.readByte();

        stages[i] = si;
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (dis != null) {
        try { dis.close(); } catch (IOException ex) { ex.printStackTrace(); }
      }
    }
  }
}
