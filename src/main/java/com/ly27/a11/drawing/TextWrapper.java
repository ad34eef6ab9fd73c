package com.ly27.a11.drawing;

import android.graphics.Paint;

import java.util.Vector;

/**
 * Splits text into lines that fit a pixel width.
 */
public final class TextWrapper {

	/**
	 * * @param paint	The Paint object to measure the text with
	 * * @param text	The string to be wrapped
	 * * @param widthLimit	The requested width for the text
	 * * @return An array of enclosed strings
	 */

	public static String[] wrapText(Paint paint, String text, int widthLimit) {
		Vector strings = new Vector();
		int length = text.length();
		float currentWidth = 0;
		int delimiter = 0;
		// Per-character widths are measured once up front, so the loop only adds numbers.
		float[] _widths = new float[length];

		paint.getTextWidths(text, _widths);

        for (int i=0 ; i < length ; i++ ) {

			currentWidth = currentWidth + _widths[i];
			String s = text.substring(i, i + 1);

			// A newline ends a line and is left out of both lines.
			if (s.equals("\n")) {
				String aString = text.substring(delimiter, i);

				strings.addElement(aString);

				currentWidth = 0;
				delimiter = i + 1;
			}

			// The character that overflows starts the next line, with its own width as the new
			// running width.
			if (currentWidth > widthLimit) {
				String aString = text.substring(delimiter, i);

				strings.addElement(aString);
				currentWidth = _widths[i];
				delimiter = i;
			}
		}

		// The tail after the last break becomes the final line; text ending in a newline adds no
		// empty line.
		if (delimiter < length) {
			String x = text.substring(delimiter, length);
			strings.addElement(x);
		}

		String result[] = new String[strings.size()];

		strings.copyInto(result);

		return result;
	}
}
