/*
 * Wraps an Android Canvas and Paint behind integer drawing calls with anchor bits. setCanvas and
 * setPaint must both be called before any drawing. Each fill or stroke call sets the paint style
 * itself, while line, bitmap and text calls use whatever style, colour and alpha the paint holds.
 * The static RectF is shared by all instances, and each call overwrites it before drawing.
 */
package com.ly27.a11.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public final class GraphicsContext {
	private Canvas canvas;
	private Paint paint;
	private Rect clipBounds;
	private Paint.FontMetrics fontMetrics;
	private int textHeight;
	private int textHalfHeight;
	static private final RectF rectCache;
	static private final Path pathCache;

	static {
		rectCache = new RectF();
		pathCache = new Path();
	}

	public final Canvas getCanvas() {
		return this.canvas;
	}

	public final void setClip(final float x, final float y, final float width, final float height) {
		// Restoring to count 1 undoes any earlier clip, including the save made in setCanvas. The
		// new clip therefore replaces the old one instead of narrowing it.
		this.canvas.restoreToCount(1);
		this.canvas.save();
		this.canvas.clipRect(x, y, x + width, y + height);
		this.clipBounds = this.canvas.getClipBounds();
	}

	public final void setColor(final int color) {
		this.paint.setColor(color);
	}

	public final void strokeRect(final int x, final int y, final int width, final int height) {
		this.paint.setStyle(Paint.Style.STROKE);
		this.canvas.drawRect(x, y, x + width, y + height, this.paint);
	}

	public final void strokeRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
		this.paint.setStyle(Paint.Style.STROKE);
		GraphicsContext.rectCache.set(x, y, x + width, y + height);
		// The arc sizes are halved into corner radii, so an arc width of 20 gives a radius of 10.
		this.canvas.drawRoundRect(GraphicsContext.rectCache, arcWidth >> 1, arcHeight >> 1, this.paint);
	}

	// Anchor bits: 0x10 centres and 0x100 right-aligns horizontally; 0x10000 centres and 0x100000 bottom-aligns vertically
	public final void drawBitmap(final Bitmap bitmap, int x, int y, final int anchor) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		if ((anchor & 0x10) != 0x0) {
			// Example: anchor 0x10 with a 50-pixel-wide bitmap moves x left by 25.
			x -= width >> 1;
		} else if ((anchor & 0x100) != 0x0) {
			x -= width;
		}
		if ((0x10000 & anchor) != 0x0) {
			y -= height >> 1;
		} else if ((0x100000 & anchor) != 0x0) {
			y -= height;
		}
		this.canvas.drawBitmap(bitmap, x, y, this.paint);
	}

	public final void drawBitmapWithMatrix(final Bitmap bitmap, final Matrix matrix) {
		this.canvas.drawBitmap(bitmap, matrix, this.paint);
	}

	public final void setCanvas(final Canvas canvas) {
		this.canvas = canvas;
		// Saves once so that setClip can later restore to this base state.
		this.canvas.save();
		this.clipBounds = this.canvas.getClipBounds();
	}

	public final void setPaint(final Paint paint) {
		this.paint = paint;
		this.fontMetrics = this.paint.getFontMetrics();
		// Text height is cached with the paint, so changing the text size on the paint directly,
		// rather than through setTextSize, leaves it stale.
		this.textHeight = DrawUtil.textHeight(paint);
		this.textHalfHeight = this.textHeight >> 1;
	}

	// Same horizontal anchor bits as drawBitmap; vertically 0x1000 treats y as the top edge
	public final void drawText(final String s, final int x, int y, final int anchor) {
		if ((anchor & 0x10) != 0x0) {
			this.paint.setTextAlign(Paint.Align.CENTER);
		} else if ((anchor & 0x100) != 0x0) {
			this.paint.setTextAlign(Paint.Align.RIGHT);
		} else {
			this.paint.setTextAlign(Paint.Align.LEFT);
		}
		if ((0x10000 & anchor) != 0x0) {
			// The 0x10000 bit moves the baseline down a quarter of the text height; with a height
			// of 24, y grows by 6. The 0x100000 bit moves it up one pixel.
			y += this.textHalfHeight >> 1;
		} else if ((anchor & 0x1000) != 0x0) {
			y += this.textHeight;
		} else if ((0x100000 & anchor) != 0x0) {
			--y;
		}
		this.canvas.drawText(s, x, y, this.paint);
	}

	public final Paint getPaint() {
		return this.paint;
	}

	public final void drawLine(final float startX, final float startY, final float stopX, final float stopY) {
		this.canvas.drawLine(startX, startY, stopX, stopY, this.paint);
	}

	public final void setAlpha(final int alpha) {
		this.paint.setAlpha(alpha);
	}

	public final void fillRect(final int x, final int y, final int width, final int height) {
		this.paint.setStyle(Paint.Style.FILL);
		this.canvas.drawRect(x, y, x + width, y + height, this.paint);
	}

	public final void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
		this.paint.setStyle(Paint.Style.FILL);
		GraphicsContext.rectCache.set(x, y, x + width, y + height);
		this.canvas.drawRoundRect(GraphicsContext.rectCache, arcWidth >> 1, arcHeight >> 1, this.paint);
	}

	public final int getTextHeight() {
		return this.textHeight;
	}

	public final int setTextSize(final int textSize) {
		this.paint.setTextSize(textSize);
		this.fontMetrics = this.paint.getFontMetrics();
		this.textHeight = DrawUtil.textHeight(this.paint);
		this.textHalfHeight = this.textHeight >> 1;
		return this.textHeight;
	}

	public final void strokeArc(final int x, final int y, final int width, final int height, final int startAngle, final int endAngle) {
		this.paint.setStyle(Paint.Style.STROKE);
		GraphicsContext.rectCache.set(x, y, x + width, y + height);
		// The sweep is endAngle minus startAngle, and the arc is drawn through the centre, so it
		// forms a wedge.
		this.canvas.drawArc(GraphicsContext.rectCache, startAngle, endAngle - startAngle, true, this.paint);
	}

	public final void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int endAngle) {
		this.paint.setStyle(Paint.Style.FILL);
		GraphicsContext.rectCache.set(x, y, x + width, y + height);
		this.canvas.drawArc(GraphicsContext.rectCache, startAngle, endAngle - startAngle, true, this.paint);
	}
}
