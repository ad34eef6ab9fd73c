/*
 * Holds static hit tests on integer rectangles, plus a swept test between two moving boxes. The
 * swept test finds the fraction of one step at which they first touch, then returns both centres
 * moved to that moment.
 */
package com.ly27.a11.drawing;

public final class Collision {
	/**
	 * Edges are inclusive, so a point at x plus width still counts as inside.
	 */
	static public boolean isPointInRect(final int px, final int py, final int x, final int y, final int width, final int height) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	// Rectangles are {x, y, width, height}
	static public boolean rectsOverlap(final int[] rect1, final int[] rect2) {
		// Touching edges count as overlap; for example, {0,0,10,10} and {10,0,5,5} overlap.
		return rect1[0] <= rect2[0] + rect2[2] && rect2[0] <= rect1[0] + rect1[2] && rect1[1] <= rect2[1] + rect2[3] && rect2[1] <= rect1[1] + rect1[3];
	}

	// Tests two moving boxes for a hit within one step; returns both centres at the moment of contact, or null
	static public int[] sweptCollision(final float x1, final float y1, final float width1, final float height1, final float speedX1, final float speedY1, final float x2, final float y2, final float width2, final float height2, final float speedX2, final float speedY2) {
		final float halfWidth1 = width1 / 2.0f;
		final float halfHeight1 = height1 / 2.0f;
		final float centerX1 = x1 + halfWidth1;
		final float centerY1 = y1 + halfHeight1;
		final float halfWidth2 = width2 / 2.0f;
		final float halfHeight2 = height2 / 2.0f;
		final float centerX2 = x2 + halfWidth2;
		final float centerY2 = y2 + halfHeight2;
		final float halfWidthSum = halfWidth1 + halfWidth2;
		final float halfHeightSum = halfHeight1 + halfHeight2;
		// A gap is the distance between centres minus the summed half sizes. Zero or less means
		// the boxes overlap on that axis.
		final float gapX = Math.abs(centerX1 - centerX2) - halfWidthSum;
		final float gapY = Math.abs(centerY1 - centerY2) - halfHeightSum;
		if (gapX <= 0.0f && gapY <= 0.0f) {
			return new int[]{(int) centerX1, (int) centerY1, (int) centerX2, (int) centerY2};
		}
		// Returns null when the speed signs and the order of the positions show the pair holding
		// apart or separating on the x axis.
		if ((speedX1 >= 0.0f && speedX2 <= 0.0f && x1 >= x2) || (speedX1 <= 0.0f && speedX2 >= 0.0f && x1 <= x2)) {
			return null;
		}
		if ((speedY1 >= 0.0f && speedY2 <= 0.0f && y1 >= y2) || (speedY1 <= 0.0f && speedY2 >= 0.0f && y1 <= y2)) {
			return null;
		}
		// Both boxes move the same way on this axis while the leading one is at least as fast, so
		// the gap never closes.
		if ((speedX1 >= 0.0f && speedX2 >= 0.0f && x1 > x2 && speedX1 >= speedX2) || (speedX1 <= 0.0f && speedX2 <= 0.0f && x1 < x2 && speedX1 <= speedX2)) {
			return null;
		}
		if ((speedY1 >= 0.0f && speedY2 >= 0.0f && y1 >= y2 && speedY1 >= speedY2) || (speedY1 <= 0.0f && speedY2 <= 0.0f && y1 <= y2 && speedY1 <= speedY2)) {
			return null;
		}
		float relativeSpeedX;
		// Both branches give the closing speed along the axis. For example, speeds 10 and minus 5
		// give 15, and speeds 10 and 4 give 6.
		if ((speedX1 > 0.0f && speedX2 < 0.0f) || (speedX1 < 0.0f && speedX2 > 0.0f)) {
			relativeSpeedX = Math.abs(speedX1) + Math.abs(speedX2);
		} else {
			relativeSpeedX = Math.abs(speedX1 - speedX2);
		}
		float relativeSpeedY;
		if ((speedY1 > 0.0f && speedY2 < 0.0f) || (speedY1 < 0.0f && speedY2 > 0.0f)) {
			relativeSpeedY = Math.abs(speedY1) + Math.abs(speedY2);
		} else {
			relativeSpeedY = Math.abs(speedY1 - speedY2);
		}
		// Times are fractions of one step. Example: gap 15 at closing speed 20 gives 0.75, and
		// anything above 1 means no contact this step. If either closing speed is zero, the result
		// is null.
		if (relativeSpeedX != 0.0f && relativeSpeedY != 0.0f) {
			final float timeX = gapX / relativeSpeedX;
			float timeY = gapY / relativeSpeedY;
			if (timeX > 1.0f || timeY > 1.0f) {
				return null;
			}
			// The later axis time is when both gaps have closed. The other axis's travel by then
			// must not exceed its summed half sizes.
			if (timeY > timeX) {
				if (relativeSpeedX * timeY > halfWidthSum) {
					return null;
				}
			} else {
				if (relativeSpeedY * timeX > halfHeightSum) {
					return null;
				}
				timeY = timeX;
			}
			// Centres are moved by each box's own speed times the contact time, then cut down to
			// int.
			return new int[]{(int) (centerX1 + speedX1 * timeY), (int) (centerY1 + speedY1 * timeY), (int) (centerX2 + speedX2 * timeY), (int) (centerY2 + speedY2 * timeY)};
		}
		return null;
	}
}
