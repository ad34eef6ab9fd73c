/*
 * Holds global settings in static fields. Screen size and scale start at zero, and
 * SoundManager.setAudioEnabled writes soundEnabled.
 */
package com.ly27.a11.drawing;

public final class GameConfig {
	static public String designResName;
	static public String screenResName;
	static public boolean soundEnabled;
	static public boolean debugMode;
	static public int screenWidth;
	static public int screenHeight;
	static public float scaleX;
	static public float scaleY;
	static public int textHeight;
	static public int halfTextHeight;
	static public String storagePath;
	static public int baseSize;
	static public int sizeStep;
	static public int smallSize;
	static public int mediumSize;
	static public int largeSize;

	static {
		GameConfig.soundEnabled = true;
		GameConfig.debugMode = false;
		GameConfig.screenWidth = 0;
		GameConfig.screenHeight = 0;
		GameConfig.scaleX = 0.0f;
		GameConfig.scaleY = 0.0f;
		GameConfig.textHeight = 0;
		GameConfig.halfTextHeight = 0;
		GameConfig.storagePath = "/sdcard";
		GameConfig.baseSize = 24;
		GameConfig.sizeStep = 8;
		// Sizes are derived from the base and the step: 24 minus 8 gives 16, medium is 24, and
		// large is 32.
		GameConfig.smallSize = GameConfig.baseSize - GameConfig.sizeStep;
		GameConfig.mediumSize = GameConfig.baseSize;
		GameConfig.largeSize = GameConfig.baseSize + GameConfig.sizeStep;
	}
}
