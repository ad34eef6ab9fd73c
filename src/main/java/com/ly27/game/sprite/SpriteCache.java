package com.ly27.game.sprite;

import com.ly27.a11.boss.GameTextUtil;

import java.util.Vector;

public final class SpriteCache {
	public static Vector cache = new Vector();

	/**
	 * Looks up a sheet by file name, newest first. On a miss, it loads the sheet with its image
	 * list read from imageListName.txt.
	 */
	public static SpriteSheet getSheet(String name, String imageListName) {
		String fileName = name + ".anu";
		for (int i = cache.size() - 1; i >= 0; i--) {
			SpriteSheet sheet = (SpriteSheet) cache.get(i);
			if (sheet != null && fileName.equals(sheet.path)) {
				return sheet;
			}
		}

		// The constructor registers the new sheet in the cache.
		return new SpriteSheet(name + ".anu",GameTextUtil.readLines(imageListName + ".txt"),true);
	}

	/**
	 * Releases and removes every sheet whose reference count is below 1. The loop walks backwards
	 * so that removals do not skip entries.
	 */
	public static void releaseUnused() {
		for (int i = cache.size() - 1; i >= 0; i--) {
			SpriteSheet sheet = (SpriteSheet) cache.get(i);
			if (sheet != null && 1 > sheet.addRef(0)) {
				sheet.release();
				cache.remove(sheet);
			}
		}
	}

	public static void register(SpriteSheet sheet) {

		cache.add(sheet);
	}

	/**
	 * Releases the sheet whatever its reference count.
	 */
	public static void unregister(SpriteSheet sheet) {
		if (sheet != null) {
			sheet.release();
			cache.remove(sheet);
		}
	}
}
