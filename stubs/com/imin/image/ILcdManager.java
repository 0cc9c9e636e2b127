// Stand-in for the iMin customer display SDK (com.imin.image, a vendor SDK no registry serves).
// There is no display: every call is appended, in order, to an in-memory log a test can read with
// log(), and the last bitmap sent is kept for lastBitmap(); clear() empties both.
package com.imin.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ILcdManager {
	private static ILcdManager instance;
	private static final List<String> log = new ArrayList<>();
	private static Bitmap lastBitmap;

	private ILcdManager() {
	}

	public static synchronized ILcdManager getInstance(Context context) {
		if (instance == null) {
			instance = new ILcdManager();
		}
		return instance;
	}

	public void sendLCDCommand(int command) {
		record("command " + command);
	}

	public void sendLCDBitmap(Bitmap bitmap) {
		synchronized (log) {
			lastBitmap = bitmap;
			log.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}

	public void setTextSize(int size) {
		record("textSize " + size);
	}

	public void sendLCDString(String text) {
		record("string " + text);
	}

	/** Several lines at once; the second array holds one number per line. */
	public void sendLCDMultiString(String[] lines, int[] positions) {
		record("multiString " + Arrays.toString(lines) + " " + Arrays.toString(positions));
	}

	public void sendLCDDoubleString(String top, String bottom) {
		record("doubleString " + top + " | " + bottom);
	}

	/** A copy of the calls so far, e.g. "command 1", "textSize 18", "string Welcome", "bitmap 300x300". */
	public static List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	public static Bitmap lastBitmap() {
		synchronized (log) {
			return lastBitmap;
		}
	}

	public static void clear() {
		synchronized (log) {
			log.clear();
			lastBitmap = null;
		}
	}

	private static void record(String entry) {
		synchronized (log) {
			log.add(entry);
		}
	}
}
