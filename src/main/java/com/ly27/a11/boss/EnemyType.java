/*
 * Reads a table of enemy definitions from a binary data stream into the static enemyTypes array,
 * one record per type. Each record holds two UTF strings, three bytes, an int speed, two bytes,
 * then a drop count followed by that many drop types and then that many weights. The sprite sheet
 * fields are not read here; StageController fills and clears them per stage.
 */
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
  public byte        bulletId;
  public byte        health;
  public byte        attack;
  public byte        kind;
  public byte        score;
  public byte        dropCount;
  public byte[]      dropTypes;
  public byte[]      dropWeights;
  public SpriteSheet animation;        // Loaded enemy sprite sheet
  public SpriteSheet bulletAnimation;  // Loaded bullet sprite sheet

  public static EnemyType[] enemyTypes;

  private EnemyType() {}

  public static void load(String path) {
    if (enemyTypes != null)
      enemyTypes = null;

    DataInputStream dis = null;
    try {
      dis = DeviceServices.openDataStream(path);
      int typeCount = dis.readInt();
      // If a read fails after this allocation, the array is kept with null entries for every type
      // not yet read.
      enemyTypes = new EnemyType[typeCount];
      for (int i = 0; i < typeCount; i++) {
        EnemyType et = new EnemyType();
        et.name      = dis.readUTF();
        et.imagePath = dis.readUTF();
        et.kind      = dis.readByte();
        et.health    = dis.readByte();
        et.attack    = dis.readByte();
        et.speed     = dis.readInt();
        // The raw int becomes a per-frame step: a raw 4000 at 20 fps gives 800 / (4000 * 20 /
        // 1000) = 10.0, and zero or negative raw values give 0.
        et.speed     = (et.speed > 0.0F)
            ? 800.0F / (et.speed * GameEngine.getFps() / 1000.0F) : 0.0F;
        et.bulletId    = dis.readByte();
        et.score     = dis.readByte();

        byte fc = dis.readByte();
        et.dropCount = fc;
        // Drop arrays stay null when the drop count is 0 or negative, so readers must check
        // dropCount first.
        if (fc > 0) {
          et.dropTypes = new byte[fc];
          et.dropWeights = new byte[fc];
          for (int j = 0; j < fc; j++)
            et.dropTypes[j] = dis.readByte();
          for (int j = 0; j < fc; j++)
            et.dropWeights[j] = dis.readByte();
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
