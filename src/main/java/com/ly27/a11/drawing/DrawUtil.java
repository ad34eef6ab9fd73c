/*
 * Static helpers that draw bitmaps and text onto a GraphicsContext for a 480 by 800 screen. Every
 * transform goes through one shared Matrix that resetMatrix clears at each use, so a matrix taken
 * from one helper is overwritten by the next call. Helpers that narrow the clip restore the
 * full-screen clip with clipToScreen before returning.
 */
package com.ly27.a11.drawing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.game.maingame.GameView;

import java.io.IOException;
import java.io.InputStream;

public final class DrawUtil {
	public static int DepthDiff = -3;
	public static final Matrix matrix = new Matrix();
	public static final Paint paint = new Paint();

	/**
	 * Height is the span from the font's top metric to its bottom metric, truncated, so top -20.5
	 * and bottom 5.3 give 25.
	 */
	public static int textHeight(Paint paint) {
		final Paint.FontMetrics metrics = paint.getFontMetrics();
		return (int) Math.abs(metrics.top-metrics.bottom);
	}

	/**
	 * The identity scale and zero translation make this a plain copy of the rectangle at x, y.
	 */
	public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height){
    	Matrix localMatrix = resetMatrix();
        localMatrix.postScale(1, 1);
        localMatrix.postTranslate(0, 0);
        return Bitmap.createBitmap(source, x, y, width, height, localMatrix, true);}

	public static Bitmap loadAsset(String path) throws IOException{
		try (InputStream in = GameView.getAssetManager().open(path)) {
			return BitmapFactory.decodeStream(in);
		}
    }

	public static final Rect srcRect = new Rect();
    public static final Rect dstRect = new Rect();

	// Resets the shared matrix and returns it.
	private static Matrix resetMatrix() {
		matrix.reset();
		return matrix;
	}

	private static void setPaintQuality(Paint paint, boolean hiQuality) {
		paint.setAntiAlias(hiQuality);
		paint.setFilterBitmap(hiQuality);
	}

	// Resets the clip to the whole 480x800 screen.
	public static void clipToScreen(GraphicsContext graphics) {
		graphics.setClip(0.0F, 0.0F, 480.0F, 800.0F);
	}

	/**
	 * Resetting the clip first makes the fill cover the whole screen rather than a region left
	 * over from an earlier draw.
	 */
	public static void clearScreen(GraphicsContext graphics, int color) {
		clipToScreen(graphics);
		graphics.getCanvas().drawColor(color);
	}

	/**
	 * Scaling about the image center keeps that center fixed, and the translation then moves it to
	 * x, y, so a 100 wide image at factor 2 covers x-100 to x+100.
	 */
	public static void drawScaled(GraphicsContext graphics, Bitmap image, int x, int y, float factor) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int xc = width >> 1;
		final int yc = height >> 1;

		final Matrix matrix = resetMatrix();
		matrix.postRotate(0, xc, yc);
		matrix.postScale(factor, factor, xc, yc);
		matrix.postTranslate(x-xc, y-yc);

		setPaintQuality(graphics.getPaint(), true);
		graphics.drawBitmapWithMatrix(image, matrix);
		setPaintQuality(graphics.getPaint(), false);
	}

	/**
	 * A new column or row starts while its origin is still inside the area, so edge tiles may
	 * overhang: width 100 with a 40 wide image gives columns at x, x+40 and x+80.
	 */
	public static void tileBitmap(GraphicsContext graphics, Bitmap image, int x, int y, int width, int height) {
		final int imageWidth  = image.getWidth();
		final int imageHeight = image.getHeight();
		final int xRight = x+width;
		final int yBottom = y+height;
		final int xDelta = imageWidth;
		final int yDelta = imageHeight;
		// Stepping back one tile lets the loop's first increment land the first column on x.
		x -= xDelta;
		for (; (x += xDelta) < xRight;) {
			for (int yPos = y; yPos < yBottom; yPos +=  yDelta) {
				graphics.drawBitmap(image, x, yPos, 4097);
			}
		}
		clipToScreen(graphics);
	}

	public static void drawTransformed(GraphicsContext graphics, Bitmap image, int x, int y,
			int width, int height, int transform, int destX, int destY, int anchor) {
		float scaleX = 1;
        float scaleY = 1;
        final int refX = width >> 1;
        final int refY = height >> 1;

        // Anchor flags shift the destination horizontally and vertically.
        if ((anchor & 0x10) != 0) {
            // Flag 0x10 makes destX the horizontal center, moving it left by 32 for width 64, and
            // it takes precedence over 0x100.
            destX -= refX;
        } else if ((anchor & 0x100) != 0) {
            destX -= width;
        }
        if ((anchor & 0x10000) != 0) {
            destY -= refY;
        } else if ((anchor & 0x100000) != 0) {
            destY -= height;
        }

        final Matrix matrix = resetMatrix();
        // Transform 1 mirrors about the source region's horizontal midline and 2 about its
        // vertical midline; any other value draws unflipped.
        switch (transform) {
            case 1: //flip vertically
                scaleX = 1; scaleY = -1;
                matrix.postScale(scaleX, scaleY, x, y+refY);
                break;
            case 2: //flip horizontally
                scaleX = -1; scaleY = 1;
                matrix.postScale(scaleX, scaleY, x+refX, y);
                break;
            case 0:
            default:
                matrix.postScale(scaleX, scaleY, x, y);
        }
        matrix.postTranslate(destX-x, destY-y);
        // Clipping to the destination box hides the rest of the source image.
        graphics.setClip(destX, destY, width, height);
		graphics.drawBitmapWithMatrix(image, matrix);
		clipToScreen(graphics);
	}

	public static void drawLines(GraphicsContext graphics, String[] text, int x, int y, int width, int height, int offset) {
		int length = text.length;
		final int lineHeight = graphics.getTextHeight();
		graphics.setClip(x, y, width, height);
		for (int i = 0; i < length; ++i) {
			int yPos = offset+i*lineHeight;
			if (yPos < y-lineHeight || yPos > y+height) continue;
			graphics.drawText(text[i], x, yPos, 4097);
		}
		clipToScreen(graphics);
	}

	/**
	 * Text that fits is centered vertically; taller text scrolls from offset and is drawn again
	 * five line heights after its end so it loops, restarting at y once its bottom is more than a
	 * line above y. Returns the start position used.
	 */
	public static int drawLinesCentered(GraphicsContext graphics, String[] text, int x, int y, int width, int height, int offset) {
		final int length = text.length;
		final int lineHeight = graphics.getTextHeight();
		final int loopSpace = lineHeight*5;
		final int totalHeight = lineHeight*length;
		final boolean loopText = totalHeight > height;

		int yPos;
		if (loopText) {
			yPos = offset;
			if ((yPos+totalHeight+lineHeight) < y ) yPos = y;

		} else {
			int yMargin = (height-totalHeight)>>1;
			yPos = y+yMargin;
		}
		drawLines(graphics, text, x, y, width, height, yPos);
		int nextPos = yPos + totalHeight + loopSpace;
		if (loopText && nextPos < y+height)
			drawLines(graphics, text, x, y, width, height, nextPos);
		clipToScreen(graphics);
		return yPos;
	}
}
