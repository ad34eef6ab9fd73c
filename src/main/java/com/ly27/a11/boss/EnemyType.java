package com.ly27.a11.boss;

import com.ly27.a11.drawing.DeviceServices;
import com.ly27.game.sprite.SpriteSheet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy type definitions loaded from enemy data files.
 */
public final class EnemyType {
  public String      name;
  public String      imagePath;
  public float       speed;
  public byte        damage;
  public byte        size;
  public byte        tier;
  public byte        kind;
  public byte        score;
  public byte        frameCount;
  public byte[]      frameIndices;
  public byte[]      frameWeights;
  public SpriteSheet animation;        // Loaded enemy sprite sheet
  public SpriteSheet bulletAnimation;  // Loaded bullet sprite sheet

  public static EnemyType[] enemyTypes;

  private EnemyType() {}

  public static void load(String path) {
    // The old table is dropped before reading. If reading fails, enemyTypes may be partly filled
    // and contain null entries.
    if (enemyTypes != null)
      enemyTypes = null;

    DataInputStream dis = null;
    try {
      dis = DeviceServices.openDataStream(path);
      int typeCount = dis.readInt();
      enemyTypes = new EnemyType[typeCount];
      for (int i = 0; i < typeCount; i++) {
        EnemyType et = new EnemyType();
        et.name      = dis.readUTF();
        et.imagePath = dis.readUTF();
        et.kind      = dis.readByte();
        et.size      = dis.readByte();
        et.tier      = dis.readByte();
        // A stored period becomes movement per frame: 800 / (value × fps / 1000). At 20 fps a
        // value of 2000 gives 800/40 = 20 per frame. Zero or negative values mean no movement.
        et.speed     = dis.readInt();
        et.speed     = (et.speed > 0.0F)
            ? 800.0F / (et.speed * GameEngine.getFps() / 1000.0F) : 0.0F;
        et.damage    = dis.readByte();
        et.score     = dis.readByte();

        byte fc = dis.readByte();
        et.frameCount = fc;
        // Frame arrays stay null when the frame count is 0 or negative, so readers must check
        // frameCount first.
        if (fc > 0) {
          et.frameIndices = new byte[fc];
          et.frameWeights = new byte[fc];
          for (int j = 0; j < fc; j++)
            et.frameIndices[j] = dis.readByte();
          for (int j = 0; j < fc; j++)
            et.frameWeights[j] = dis.readByte();
        }

        enemyTypes[i] = et;
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (dis != null) {
        try { dis.close(); } catch (IOException e) { e.printStackTrace(); }
      }
    }
  }
}
