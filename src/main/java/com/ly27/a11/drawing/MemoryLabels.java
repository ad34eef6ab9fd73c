/*
 * Holds static label state. A blank one-entry array is in use, no index is selected, and the paint
 * is shared with DrawUtil.paint. reset does nothing.
 */
package com.ly27.a11.drawing;

import android.graphics.Paint;

public final class MemoryLabels {
	static private String[] blankLabels;
	// Max, total, used and available memory
	static private final String[] memoryLabels = {"\u6700\u5927\u5185\u5b58", "\u603b\u5185\u5b58", "\u5df2\u7528\u5185\u5b58", "\u53ef\u7528\u5185\u5b58"};
	static private int selectedIndex;
	static private String[] labelsInUse;
	static private Paint labelPaint;
	static private StringBuffer textBuffer;

	static {
		MemoryLabels.blankLabels = new String[]{""};
		// Minus one marks that no label is selected.
		MemoryLabels.selectedIndex = -1;
		MemoryLabels.labelsInUse = MemoryLabels.blankLabels;
		MemoryLabels.labelPaint = DrawUtil.paint;
		MemoryLabels.textBuffer = new StringBuffer();
	}

	static public void reset() {
	}
}
