/*
 * Plays and draws one animation from a shared SpriteSheet. A sequence is a start and end frame
 * pair. advance steps the current frame by per-frame tick counts and handles looping, while draw
 * walks the current frame's element group and draws image parts and shapes at a position. Elements
 * of type 0x0F are never drawn; they act as markers whose position and size are queried through
 * findPart, getPart and the buffer filled by buildParts. The animator holds one reference on its
 * sheet, taken in init and returned in setSheet or dispose.
 */
package com.ly27.game.sprite;

import android.graphics.Bitmap;

import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.drawing.DrawUtil;

public final class SpriteAnimator {
	private SpriteSheet sheet;
	private int originX, originY;
	private int sequence;
	private int frame;
	private int frameTick;
	private boolean playing;
	/**
	 * Marker offsets and sizes for the frame current at the last buildParts call, up to 100
	 * markers; advance and setFrameOffset do not refresh it.
	 */
	private int[][] partBuffer = new int[100][4];
	private int partCount;
	/**
	 * loopIndex counts finished passes. loopCount -1 loops endlessly; any other value is the
	 * number of passes.
	 */
	private int loopIndex;
	private int loopCount;

	/**
	 * Leaves sheet null, so setSheet must be called before any drawing or playback.
	 */
	public SpriteAnimator() {
		playing = false;
		frameTick = 0;
	}

	public SpriteAnimator(SpriteSheet sheet, int x, int y) {
		playing = false;
		frameTick = 0;
		this.sheet = sheet;
		this.originX = x;
		this.originY = y;
		init();
	}

	/**
	 * Takes a reference and resets to sequence 0 with loopCount 0, which plays a single pass.
	 */
	private void init() {
		sheet.addRef(1);
		playLoop(0, 0);
		buildParts();
	}

	/**
	 * After this call the animator has no sheet and no buffer, and it must not be used again.
	 */
	public final void dispose() {
		if (sheet != null)
			sheet.addRef(-1);
		sheet = null;
		for (int i = 0; i < partBuffer.length; i++) {
			partBuffer[i] = null;
		}
		partBuffer = null;
	}

	public final void setFrameOffset(int offset) {
		// offset counts from the sequence start and is not range-checked; advance resets an
		// out-of-range frame on its next call.
		frame = sheet.sequences[sequence][0] + offset;
	}

	/**
	 * The position also becomes the origin used by getPart and by line end points.
	 */
	public final void draw(GraphicsContext g, int xPos, int yPos) {
		originX = xPos;
		originY = yPos;

		int frameIndex = frame;

		int group = sheet.frameInfo[frameIndex][0];

		if (sheet.groups != null) {

			int[][] elements = sheet.groups[group];

			for (int i = 0; i < elements.length; i++) {
				if (elements[i][3] == 0x0F) {
					continue;
				}
				int x = xPos + elements[i][1];
				int y = yPos + elements[i][2];

				int index = elements[i][0];
				int type = elements[i][3];

				if (type == 0x0f) {
					continue;
				}

				// Low three bits of 0, 2 or 4 select an image part. Bit 0x02, then bit 0x04,
				// choose the transform passed to drawTransformed.
				if ((type & 0x07) == 0x00 || (type & 0x07) == 0x02
						|| (type & 0x07) == 0x04) {
					int[] p = sheet.parts[index];
					int partSheet = p[0];
					int sx = p[1];
					int sy = p[2];
					int w = p[3];
					int h = p[4];
					int bufImageIndex = p[5];

					Bitmap image = null;
					int height = 0;
					int width = 0;
					// In bitmap mode the part was cropped in advance, so the whole stored bitmap
					// is drawn instead of a source rectangle.
					if (sheet.useBitmaps) {
						image = sheet.bitmaps[bufImageIndex];
						width = image.getWidth();
						height = image.getHeight();
					}

					if ((type & 0x02) == 0x02) {
						if (sheet.useBitmaps == false) {
							DrawUtil.drawTransformed(g,
									sheet.images[partSheet], sx, sy, w, h,
									2, x, y, 4097);

						} else {
							DrawUtil.drawTransformed(g, image, 0, 0, width,
									height, 2, x, y, 4097);
						}
					} else if ((type & 0x04) == 0x04) {
						if (sheet.useBitmaps == false) {
							DrawUtil.drawTransformed(g,
									sheet.images[partSheet], sx, sy, w, h,
									1, x, y, 4097);
						} else {
							DrawUtil.drawTransformed(g, image, 0, 0, width,
									height, 1, x, y, 4097);
						}
					} else {
						if (sheet.useBitmaps == false) {
							DrawUtil.drawTransformed(g,
									sheet.images[partSheet], sx, sy, w, h,
									0, x, y, 4097);
						} else {
							// The clip is narrowed to the bitmap's area for this draw and reset to
							// the screen afterwards, so later drawing is not clipped.
							g.setClip((float) x, (float) y, (float) width, (float) height);
							g.drawBitmap(image, x, y, 4097);
						}

						DrawUtil.clipToScreen(g);
					}
				} else if (type == 5) {
					int[] p = sheet.lines[index];
					g.setColor(p[2]);
					// A line runs from the element's position to a point given relative to the
					// origin.
					g.drawLine(x, y, originX + p[0], originY + p[1]);
				} else if (type == 7 || type == 9) {
					int[] p = sheet.rects[index];
					g.setColor(p[2]);
					if (type == 7) {
						g.strokeRect(x, y, p[0], p[1]);
					} else if (type == 9) {
						g.fillRect(x, y, p[0], p[1]);
					}
				} else if (type == 11 || type == 13) {
					int[] p = sheet.roundRects[index];
					g.setColor(p[4]);
					if (type == 11) {
						g.strokeRoundRect(x, y, p[0], p[1], p[2], p[3]);
					} else if (type == 13) {
						g.fillRoundRect(x, y, p[0], p[1], p[2], p[3]);
					}
				} else if (type == 1 || type == 3) {
					int[] p = sheet.arcs[index];
					g.setColor(p[4]);
					if (type == 1) {
						g.strokeArc(x, y, p[0], p[1], p[2], p[3]);
					} else if (type == 3) {
						g.fillArc(x, y, p[0], p[1], p[2], p[3]);
					}
				}
			}
		}
	}

	/**
	 * Returns x, y, width and height of the i-th marker (counting from 0) in the current frame,
	 * shifted by px and py. If the frame has fewer markers, all four values stay zero.
	 */
	public final int[] findPart(int i, int px, int py) {
		int[] result = new int[4];
		int frameIndex = frame;
		int group = sheet.frameInfo[frameIndex][0];
		int[][] elements = sheet.groups[group];

		int cnt = 0;
		for (int j = 0; j < elements.length; j++) {
			if (elements[j][3] == 0x0F) {
				if (i == cnt) {
					int index = elements[j][0];
					int x = elements[j][1] + px;
					int y = elements[j][2] + py;

					result[0] = x;
					result[1] = y;
					result[2] = sheet.markerSizes[index][0];
					result[3] = sheet.markerSizes[index][1];
					break;
				} else {
					cnt++;
				}

			}
		}
		return result;
	}

	/**
	 * With absolute true, the current frame is read; otherwise the buffered marker from the last
	 * buildParts is used. Both paths add the origin.
	 */
	public final int[] getPart(int i, boolean absolute) {
		int[] result;
		if (absolute == true) {
			result = findPart(i, originX, originY);
		} else {
			result = new int[4];
			System.arraycopy(partBuffer[i], 0, result, 0, 4);
			result[0] = originX + result[0];
			result[1] = originY + result[1];
		}
		return result;
	}

	/**
	 * Unlike playSequence, this does not rebuild the marker buffer.
	 */
	public final void playLoop(int sequence, int loopCount) {
		loopIndex = 0;
		this.sequence = sequence;
		setFrameOffset(0);
		playing = true;
		this.loopCount = loopCount;
	}

	public final void setSheet(SpriteSheet sheet) {
		if (this.sheet != null) {
			this.sheet.addRef(-1);
		}
		this.sheet = sheet;
		if (this.sheet != null) {
			init();
		}
	}

	public final int getSequenceLength() {
		// Both ends are inclusive, so a sequence from 4 to 9 has 6 frames.
		return sheet.sequences[sequence][1] + 1 - sheet.sequences[sequence][0];
	}

	public final void seekFrame(int frame) {
		this.frame = sheet.sequences[sequence][0] + frame;
		buildParts();
	}

	public final int getSequenceCount() {
		return sheet.sequences.length;
	}

	/**
	 * Always plays a single pass, since loopCount is set to 0.
	 */
	public final void playSequence(int sequence) {
		loopIndex = 0;
		this.sequence = sequence;
		this.seekFrame(0);
		playing = true;
		loopCount = 0;
	}

	public final boolean advance() {
		// Returns true while playing continues and false only when a counted loop has finished its
		// last pass.
		if (sheet.sequences == null) {
			return true;
		}

		if (frame < sheet.sequences[sequence][0]
				|| frame > sheet.sequences[sequence][1]) {
			setFrameOffset(0);
			return true;
		}

		// A frame is held for its duration in ticks. With duration 3, two calls only count up and
		// the third moves on; duration 0 or 1 moves on every call. The last frame is not held; the
		// loop logic handles it on the next call.
		if (frame < sheet.sequences[sequence][1]) {
			if (frameTick >= sheet.frameInfo[frame][1] - 1) {
				setFrameOffset(frame - sheet.sequences[sequence][0] + 1);
				frameTick = 0;
			} else {
				frameTick++;
			}
			return true;
		}

		// loopCount 3 gives three passes: loopIndex goes 0, 1, 2 and then playing stops. 0 or 1
		// ends after the first pass.
		if (loopCount == -1) {
			setFrameOffset(0);
		} else {
			// When there are more passes to go, the counter is bumped and the sequence rewinds.
			if (loopIndex + 1 < loopCount) {
				loopIndex++;
				setFrameOffset(0);
			} else {
				playing = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects the current frame's markers in element order; partCount ends as the number found.
	 */
	public final void buildParts() {
		int frameIndex = frame;
		int group = sheet.frameInfo[frameIndex][0];

		int[][] elements = sheet.groups[group];

		partCount = 0;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i][3] == 0x0F) {

				int index = elements[i][0];
				int x = elements[i][1];
				int y = elements[i][2];

				partBuffer[partCount][0] = x;
				partBuffer[partCount][1] = y;
				partBuffer[partCount][2] = sheet.markerSizes[index][0];
				partBuffer[partCount][3] = sheet.markerSizes[index][1];
				partCount++;
			}
		}
	}
}
