package com.ly27.a11.drawing;

/**
 * Global mutable settings that are read and written directly. The sound flag is changed through
 * SoundManager.setAudioEnabled.
 */
public final class GameConfig {
	static public String appTitle;
	static public String appVersion;
	static public boolean soundEnabled;
	static public boolean debugMode;
	static public int coinCount;
	static public int gemCount;
	static public float scaleX;
	static public float scaleY;
	static public int offsetX;
	static public int offsetY;
	static public String storagePath;
	static public int baseSize;
	static public int sizeStep;
	static public int smallSize;
	static public int mediumSize;
	static public int largeSize;

	static {
		GameConfig.soundEnabled = true;
		GameConfig.debugMode = false;
		GameConfig.coinCount = 0;
		GameConfig.gemCount = 0;
		GameConfig.scaleX = 0.0f;
		GameConfig.scaleY = 0.0f;
		GameConfig.offsetX = 0;
		GameConfig.offsetY = 0;
		GameConfig.storagePath = "/sdcard";
		GameConfig.baseSize = 24;
		GameConfig.sizeStep = 8;
		// Sizes derive from base and step: 16, 24 and 32. Changing the base or step after class
		// load leaves these unchanged.
		GameConfig.smallSize = GameConfig.baseSize - GameConfig.sizeStep;
		GameConfig.mediumSize = GameConfig.baseSize;
		GameConfig.largeSize = GameConfig.baseSize + GameConfig.sizeStep;
	}
}
