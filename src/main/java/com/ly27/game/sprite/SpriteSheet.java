package com.ly27.game.sprite;

import android.graphics.Bitmap;

import com.ly27.a11.drawing.DeviceServices;
import com.ly27.a11.drawing.DrawUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds the animation data read from a binary .anu file, plus the images for its parts. refCount
 * tracks how many animators use it; SpriteCache releases it when the count drops below 1.
 */
public final class SpriteSheet {
	private int refCount;
	private boolean failed = false;
	private Vector excluded = new Vector();
	public int[][] sequences;
	public int[][] frameInfo;
	public int[][][] groups;
	public int[][] parts;
	public int[][] regions;
	public int[][] anchors;
	public int[][] pivots;
	public int[][] boxes;
	public int[][] points;
	public boolean useBitmaps = false;
	public Bitmap[] bitmaps;
	public int bitmapIndex;
	public Bitmap[] images;
	public String path;
	private String[] imageNames;

	public SpriteSheet(String infoName, String[] imageFiles, boolean useBitmaps) {
		SpriteCache.register(this);
		path = infoName;
		imageNames = imageFiles;
		failed = false;                        
		this.useBitmaps = useBitmaps;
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

	/**
	 * Fields are read in a fixed order with big-endian sizes, and every section depends on the one
	 * before it, so the file layout and this order must match exactly.
	 */
	private void readData(String infoName) throws IOException {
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
			sequences[i][0] = (int) dis.readShort();
			sequences[i][1] = (int) dis.readShort();
		}
	
		// 4.读取frameInfo[]
		short frameCount = dis.readShort();
		frameInfo = new int[frameCount][];
		for (int i = 0; i < frameCount; i++) {
			// Each frame holds its group index, its duration in ticks (one byte), and two further
			// values.
			frameInfo[i] = new int[4];
			frameInfo[i][0] = (int) dis.readShort();
			frameInfo[i][1] = (int) dis.readByte();
			frameInfo[i][2] = (int) dis.readShort();
			frameInfo[i][3] = (int) dis.readShort();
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
				groups[i][j][0] = (int) dis.readShort();
				groups[i][j][1] = (int) dis.readShort();
				groups[i][j][2] = (int) dis.readShort();
				groups[i][j][3] = (int) dis.readByte();
			}
		}

		// 6.读取组合元素parts[]
		dis.readShort();
		// Each part stores the index of its source image in slot 0, then x, y, w, h. Slot 5 is
		// filled with its bitmap index in buildBitmaps.
		byte partGroupCount = dis.readByte();
		Vector parts = new Vector();
		for (int i = 0; i < partGroupCount; i++) {
			int elmentCount = dis.readShort();
			for (int j = 0; j < elmentCount; j++) {
				int[] pp = new int[6];
				pp[0] = i;
				pp[1] = dis.readShort();
				pp[2] = dis.readShort();
				pp[3] = dis.readShort();
				pp[4] = dis.readShort();
				parts.addElement(pp);
			}
		}
		// Parts from all images are flattened in file order, so a part's index is its position
		// across all the images.
		this.parts = new int[parts.size()][];
		for (int i = 0; i < this.parts.length; i++) {
			this.parts[i] = (int[]) parts.get(i);
		}
		
		// 7.读取regions[]
		short regionCount = dis.readShort();
		regions = new int[regionCount][];
		for (int i = 0; i < regionCount; i++) {
			regions[i] = new int[5];
			regions[i][0] = (int) dis.readShort();
			regions[i][1] = (int) dis.readShort();
			regions[i][2] = (int) dis.readShort();
			regions[i][3] = (int) dis.readShort();
			regions[i][4] = dis.readInt();
		}

		// 8.读取anchors[]
		short anchorCount = dis.readShort();
		anchors = new int[anchorCount][];
		for (int i = 0; i < anchorCount; i++) {
			anchors[i] = new int[3];
			anchors[i][0] = (int) dis.readShort();
			anchors[i][1] = (int) dis.readShort();
			anchors[i][2] = dis.readInt();
		}

		// 9.读取pivots[]
		short pivotCount = dis.readShort();
		pivots = new int[pivotCount][];
		for (int i = 0; i < pivotCount; i++) {
			pivots[i] = new int[3];
			pivots[i][0] = (int) dis.readShort();
			pivots[i][1] = (int) dis.readShort();
			pivots[i][2] = dis.readInt();
		}

		// 10.读取boxes[]
		short pointer = dis.readShort();
		boxes = new int[pointer][];
		for (int i = 0; i < pointer; i++) {
			boxes[i] = new int[5];
			boxes[i][0] = (int) dis.readShort();
			boxes[i][1] = (int) dis.readShort();
			boxes[i][2] = (int) dis.readShort();
			boxes[i][3] = (int) dis.readShort();
			boxes[i][4] = dis.readInt();
		}

		// 11.读取points[]
		pointer = dis.readShort();
		points = new int[pointer][];
		for (int i = 0; i < pointer; i++) {
			points[i] = new int[2];
			points[i][0] = (int) dis.readShort();
			points[i][1] = (int) dis.readShort();
		}

		dis.close();	
	}

	/**
	 * With useBitmaps, each part is cropped into its own bitmap and the full images are then
	 * recycled. Without it, the full images are kept and parts are drawn by their source
	 * rectangles.
	 */
	private void buildBitmaps() {
		try {
			if (useBitmaps) {
				bitmaps = new Bitmap[parts.length];
			}
			
			for (int i = 0; i < imageNames.length; i++) {
				Bitmap image = DrawUtil.loadAsset(imageNames[i]);

				if (useBitmaps) {
					for (int j = 0; j < parts.length; j++) {
						// The bitmap index goes up for each part of image i, even when the image
						// failed to load or the part is skipped, so slot 5 always matches the
						// part's position in bitmaps.
						if (parts[j][0] == i) {
							int x = parts[j][1];
							int y = parts[j][2];
							int w = parts[j][3];
							int h = parts[j][4];

							if (image != null) {
								// 列表为空时裁剪全部, 否则只裁剪列表中的部件
								boolean include = true;
								// When the list is empty, every part is cropped. Otherwise only
								// parts whose index is in the list get a bitmap, and the rest stay
								// null.
								if (excluded.size() != 0) {
									include = false;
									for (int k = 0; k < excluded.size(); k++) {
										if (j == ((Integer) excluded.get(k))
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
							parts[j][5] = bitmapIndex;
							bitmapIndex++;
						}
					}
				} else {
					images[i] = image;
				}
			}

		
			if (useBitmaps) {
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
			e.printStackTrace();
		}
	}

	/**
	 * Passing 0 reads the current count. The method is synchronized so that changes from several
	 * threads are not lost.
	 */
	public final synchronized int addRef(int delta) {
		refCount += delta;
		return refCount;
	}

	/**
	 * This also drops one reference, then clears every table and recycles all bitmaps. Animators
	 * that still point at this sheet must not draw afterwards.
	 */
	public final void release() {
		addRef(-1);
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = null;
			}
			parts = null;
		}
		if (regions != null) {
			for (int i = 0; i < regions.length; i++) {
				regions[i] = null;
			}
			regions = null;
		}
		if (anchors != null) {
			for (int i = 0; i < anchors.length; i++) {
				anchors[i] = null;
			}
			anchors = null;
		}
		if (pivots != null) {
			for (int i = 0; i < pivots.length; i++) {
				pivots[i] = null;
			}
			pivots = null;
		}
		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) {
				boxes[i] = null;
			}
			boxes = null;
		}
		if (points != null) {
			for (int i = 0; i < points.length; i++) {
				points[i] = null;
			}
			points = null;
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
		if (excluded != null) {
			excluded.clear();
			excluded = null;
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
