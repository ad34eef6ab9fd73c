/*
 * Loads a binary animation description and its images and holds them for animators to share. The
 * constructor registers the sheet with SpriteCache, reads sequences, frame data, element groups,
 * image parts and shape tables, and, only if reading succeeded, loads each named image. With
 * useBitmaps, each part is cut into its own bitmap and the full images are dropped; otherwise the
 * full images are kept and parts are drawn from them by source rectangle. A synchronized reference
 * count tracks users, and release frees every table and recycles the bitmaps.
 */
package com.ly27.game.sprite;

import android.graphics.Bitmap;

import com.ly27.a11.drawing.DeviceServices;
import com.ly27.a11.drawing.DrawUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SpriteSheet {
	private int refCount;
	private boolean failed = false;
	private Vector includedParts = new Vector();
	public int[][] sequences;
	public int[][] frameInfo;
	public int[][][] groups;
	public int[][] parts;
	public int[][] arcs;
	public int[][] lines;
	public int[][] rects;
	public int[][] roundRects;
	public int[][] markerSizes;
	public boolean useBitmaps = false;
	public Bitmap[] bitmaps;
	public int bitmapIndex;
	public Bitmap[] images;
	public String path;
	private String[] imageNames;

	public SpriteSheet(String infoName, String[] imageFiles, boolean useBitmaps) {
		// Registration comes first, so a sheet that fails to load is still cached under its path.
		SpriteCache.register(this);
		path = infoName;
		imageNames = imageFiles;
		failed = false;                        
		this.useBitmaps = useBitmaps;
		// One slot per image name, filled by buildBitmaps only when useBitmaps is false.
		images = new Bitmap[imageFiles.length];
		// A read error marks the sheet failed, so no bitmaps are built from a half-read file.
		try {
			readData(infoName);
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
		if (!failed){
			buildBitmaps();
		}
	}

	private void readData(String infoName) throws IOException {
		// Fields are read back to back in a fixed order and width, so a wrong size shifts every
		// later field. The version and label are read only to move past them.
		DataInputStream dis = DeviceServices.openDataStream(infoName);

		// 1.读取版本号
		int version = dis.readShort();

		// 2.读取描述语
		String label = dis.readUTF();

		// 3.读取sequence[]
		byte sequenceCount = dis.readByte();
		sequences = new int[sequenceCount][];
		for (int i = 0; i < sequenceCount; i++) {
			sequences[i] = new int[2];
			// Start and end frame indices, both inclusive.
			sequences[i][0] = dis.readShort();
			sequences[i][1] = dis.readShort();
		}
	
		// 4.读取frameInfo[]
		short frameCount = dis.readShort();
		frameInfo = new int[frameCount][];
		for (int i = 0; i < frameCount; i++) {
			frameInfo[i] = new int[4];
			// Group index and the tick duration that SpriteAnimator.advance holds the frame for.
			frameInfo[i][0] = dis.readShort();
			frameInfo[i][1] = dis.readByte();
			frameInfo[i][2] = dis.readShort();
			frameInfo[i][3] = dis.readShort();
		}

		// 5.读取格组合元素groups[]
		dis.readShort();
		int groupCount = dis.readShort();
		groups = new int[groupCount][][];
		for (int i = 0; i < groupCount; i++) {
			int groupElementCount = dis.readShort();
			groups[i] = new int[groupElementCount][];
			for (int j = 0; j < groupElementCount; j++) {
				groups[i][j] = new int[4];
				groups[i][j][0] = dis.readShort();
				groups[i][j][1] = dis.readShort();
				groups[i][j][2] = dis.readShort();
				// Each element holds a table index, an x and y offset, and a type byte that picks
				// the table and drawing mode.
				groups[i][j][3] = dis.readByte();
			}
		}

		// 6.读取组合元素parts[]
		dis.readShort();
		byte partGroupCount = dis.readByte();
		Vector parts = new Vector();
		for (int i = 0; i < partGroupCount; i++) {
			int elmentCount = dis.readShort();
			for (int j = 0; j < elmentCount; j++) {
				int[] pp = new int[6];
				// pp[0] is the image this part comes from, by position in the image list; pp[5] is
				// left for buildBitmaps to fill.
				pp[0] = i;
				pp[1] = dis.readShort();
				pp[2] = dis.readShort();
				pp[3] = dis.readShort();
				pp[4] = dis.readShort();
				parts.addElement(pp);
			}
		}
		// Parts from all images are flattened into one array in reading order, and elements index
		// into this array.
		this.parts = new int[parts.size()][];
		for (int i = 0; i < this.parts.length; i++) {
			this.parts[i] = (int[]) parts.get(i);
		}
		
		// 7.读取regions[]
		short arcCount = dis.readShort();
		// Each arc: four shorts passed to strokeArc or fillArc, then an int colour.
		arcs = new int[arcCount][];
		for (int i = 0; i < arcCount; i++) {
			arcs[i] = new int[5];
			arcs[i][0] = dis.readShort();
			arcs[i][1] = dis.readShort();
			arcs[i][2] = dis.readShort();
			arcs[i][3] = dis.readShort();
			arcs[i][4] = dis.readInt();
		}

		// 8.读取anchors[]
		short lineCount = dis.readShort();
		// Each line: an end point relative to the origin and a colour.
		lines = new int[lineCount][];
		for (int i = 0; i < lineCount; i++) {
			lines[i] = new int[3];
			lines[i][0] = dis.readShort();
			lines[i][1] = dis.readShort();
			lines[i][2] = dis.readInt();
		}

		// 9.读取pivots[]
		short rectCount = dis.readShort();
		// Each rectangle: width, height and colour.
		rects = new int[rectCount][];
		for (int i = 0; i < rectCount; i++) {
			rects[i] = new int[3];
			rects[i][0] = dis.readShort();
			rects[i][1] = dis.readShort();
			rects[i][2] = dis.readInt();
		}

		// 10.读取boxes[]
		short pointer = dis.readShort();
		// Each rounded rectangle: four shorts for the round-rect calls, then a colour.
		roundRects = new int[pointer][];
		for (int i = 0; i < pointer; i++) {
			roundRects[i] = new int[5];
			roundRects[i][0] = dis.readShort();
			roundRects[i][1] = dis.readShort();
			roundRects[i][2] = dis.readShort();
			roundRects[i][3] = dis.readShort();
			roundRects[i][4] = dis.readInt();
		}

		// 11.读取points[]
		pointer = dis.readShort();
		// Width and height looked up by marker elements.
		markerSizes = new int[pointer][];
		for (int i = 0; i < pointer; i++) {
			markerSizes[i] = new int[2];
			markerSizes[i][0] = dis.readShort();
			markerSizes[i][1] = dis.readShort();
		}

		dis.close();	
	}

	private void buildBitmaps() {
		try {
			if (useBitmaps) {
				// One slot per part; a slot stays null if its part was skipped or its image did
				// not load.
				bitmaps = new Bitmap[parts.length];
			}
			
			for (int i = 0; i < imageNames.length; i++) {
				Bitmap image = DrawUtil.loadAsset(imageNames[i]);

				if (useBitmaps) {
					for (int j = 0; j < parts.length; j++) {
						if (parts[j][0] == i) {
							int x = parts[j][1];
							int y = parts[j][2];
							int w = parts[j][3];
							int h = parts[j][4];

							if (image != null) {
								// 列表为空时裁剪全部, 否则只裁剪列表中的部件
								boolean include = true;
								if (includedParts.size() != 0) {
									include = false;
									for (int k = 0; k < includedParts.size(); k++) {
										if (j == ((Integer) includedParts.get(k))
												.intValue()) {
											include = true;
											break;
										}
									}
								}
								if (include) {
									bitmaps[bitmapIndex] = DrawUtil.cropBitmap(image, x, y, w, h);
								}
							}
							// The index advances for every part of this image even when nothing
							// was cropped, so each part keeps its own slot.
							parts[j][5] = bitmapIndex;
							bitmapIndex++;
						}
					}
				} else {
					images[i] = image;
				}
			}

		
			if (useBitmaps) {
				// Only the non-bitmap branch fills images, so here any entries are freed and the
				// array is dropped; drawing must then go through bitmaps.
				if (images == null) return;

				for (int i = 0; i < images.length; i++) {
					if (images[i] != null) {
						images[i].recycle();
						images[i] = null;
					}
				}
				images = null;
			}
		} catch (Exception e) {
			// Errors are only printed, and any bitmaps cropped so far stay in place.
			e.printStackTrace();
		}
	}

	/**
	 * A delta of 0 just reads the count; SpriteCache.releaseUnused releases sheets whose count is
	 * below 1.
	 */
	public final synchronized int addRef(int delta) {
		refCount += delta;
		return refCount;
	}

	public final void release() {
		// Drops one reference and then clears all data, so the sheet must not be drawn after this.
		addRef(-1);
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = null;
			}
			parts = null;
		}
		if (arcs != null) {
			for (int i = 0; i < arcs.length; i++) {
				arcs[i] = null;
			}
			arcs = null;
		}
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				lines[i] = null;
			}
			lines = null;
		}
		if (rects != null) {
			for (int i = 0; i < rects.length; i++) {
				rects[i] = null;
			}
			rects = null;
		}
		if (roundRects != null) {
			for (int i = 0; i < roundRects.length; i++) {
				roundRects[i] = null;
			}
			roundRects = null;
		}
		if (markerSizes != null) {
			for (int i = 0; i < markerSizes.length; i++) {
				markerSizes[i] = null;
			}
			markerSizes = null;
		}
		if (sequences != null) {
			for (int i = 0; i < sequences.length; i++) {
				sequences[i] = null;
			}
			sequences = null;
		}
		if (frameInfo != null) {
			for (int i = 0; i < frameInfo.length; i++) {
				frameInfo[i] = null;
			}
			frameInfo = null;
		}
		if (groups != null) {
			for (int i = 0; i < groups.length; i++) {
				if (groups[i] != null) {
					for (int j = 0; j < groups[i].length; j++) {
						groups[i][j] = null;
					}
					groups[i] = null;
				}
			}
			groups = null;
		}

		path = null;
		if (imageNames != null) { 
			for (int i = 0; i < imageNames.length; i++) {
				imageNames[i] = null;
			}
			imageNames = null;
		}
		
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				if (images[i] != null) {
					images[i].recycle();
					images[i] = null;
				}
			}
			images = null;
		}
		if (includedParts != null) {
			includedParts.clear();
			includedParts = null;
		}
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
			bitmaps = null;
		}
	}
}
