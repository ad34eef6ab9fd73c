/*
 * Draws integers from a strip of equal-width glyph cells and reads UTF-8 text assets into line
 * arrays. For each glyph, drawNumber clips to one cell-sized rectangle and draws the whole strip
 * shifted left so only the wanted cell shows, then resets the clip to the screen.
 */
package com.ly27.a11.boss;

import android.graphics.Bitmap;

import com.ly27.a11.drawing.DrawUtil;
import com.ly27.a11.drawing.GraphicsContext;
import com.game.maingame.GameView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/* 本类主要负责UI绘制和游戏文本读取的操作 */
public final class GameTextUtil {

	/* boolean countOne 是否每次只绘制一个数字 */
	public static void drawNumber(GraphicsContext g, Bitmap image,
			boolean countOne, int number, int cellCount, int x, int y, int anchor) {

		String numbers = String.valueOf(number);
		// The image is a strip of cellCount equal cells; cell 10 holds the minus sign.
		int width = image.getWidth() / cellCount;
		int countNum = numbers.length();
		int totalWidth = width * countNum;
		int height = image.getHeight();

		// With countOne, number is a 1-based cell index rather than a value to print: 3 shows cell
		// 2, and the drawn width is one cell.
		int column = number;
		if (countOne) {
			column -= 1;
			totalWidth = width;
		}

		// 0x10 水平居中，0x100 右对齐
		if ((anchor & 0x10) == 0x10) {
			// Example: -42 with an image 220 wide and cellCount 11 gives width 20, three glyphs
			// and totalWidth 60, so centring moves x left by 30.
			x -= (totalWidth >> 1);
		} else if ((anchor & 0x100) == 0x100) {
			x -= totalWidth;
		}

		// 0x10000 垂直居中，0x100000 底部对齐
		if ((anchor & 0x10000) == 0x10000) {
			y -= (height >> 1);
		} else if ((anchor & 0x100000) == 0x100000) {
			y -= height;
		}

		if (countOne) {
			g.setClip(x, y, width, height);
			g.drawBitmap(image, x - width * column, y, 4097);
			DrawUtil.clipToScreen(g);
		} else {
			int tempColumn = 0;

			for (int i = 0; i < countNum; i++) {
				String s = numbers.substring(i, i + 1);
				tempColumn = (s.equals("-") ? 10 : Integer.valueOf(s));

				int drawX = i * width + x;
				g.setClip(drawX, y, width, height);
				// Shifting the strip left by width * digit puts that digit's cell exactly under
				// the clip.
				g.drawBitmap(image, drawX - width * tempColumn, y, 4097);
				DrawUtil.clipToScreen(g);
			}
		}
	}

	public static String[] readLines(String filename) {
		Vector<String> v = new Vector<String>();
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = GameView.getAssetManager().open(filename);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				v.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Returns null on a read error, so callers must check before use; the stream is
			// closed first.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			return null;
		}

		String[] array = new String[v.size()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = (String) v.get(i);
		}

		try {
			// Both length checks guard the BOM test, so an empty file yields an empty array and an
			// empty first line is left alone.
			if (array.length > 0 && array[0].length() > 0
					&& array[0].charAt(0) == '\ufeff')// 去除掉utf-8的文本头
			{
				array[0] = array[0].substring(1);
			}
			br.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return array;
		}

		return array;
	}
}
