/*
 * Stores an image as one packed int per pixel in a row-major array, with pixel (x, y) at offset y
 * * width + x and alpha, red, green and blue in bits 24-31, 16-23, 8-15 and 0-7. Each channel
 * accessor comes in an offset form and an (x, y) form that computes that same offset. The float
 * getters blend four neighbouring pixels, and the mask methods move one channel to or from a
 * MaskBitmap.
 */
package lt.selmera.image;

import lt.selmera.chart.android.stubs.java.awt.image.ColorModel;
import lt.selmera.util.ColorUtil;

public final class RGBBitmap {
	final int width;
	final int height;
	/**
	 * Length is width * height, and no access checks bounds, so an x past the row end lands in the
	 * next row and anything past the array end throws.
	 */
	final int[] pixels;
	
	public RGBBitmap (int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}
	
	public RGBBitmap (RGBBitmap bitmap) {
		// The array is sized from the source's dimensions before BitmapOperations.copy is given
		// this bitmap first and the source second.
		this (bitmap.width(), bitmap.height());

		BitmapOperations.copy (this, bitmap);
	}
	
	public int alpha (int contextOffset) {
		// The mask is needed because >> sign-extends, so an alpha of 0x80 or more would otherwise
		// come back negative.
		return (pixels[contextOffset] >> 24) & 0x000000FF;
	}
	
	public int alpha (int x, int y) {
		return (pixels[y * width + x] >> 24) & 0x000000FF;
	}
	
	public int blue (int contextOffset) {
		return pixels[contextOffset] & 0x000000FF;
	}
	
	public int blue (int x, int y) {
		return pixels[y * width + x] & 0x000000FF;
	}
	
	/**
	 * Bilinear sample of the pixel at the truncated (x, y) and its right, lower and lower-right
	 * neighbours, so x must stay below width - 1 and y below height - 1. Example: at (2.25, 3.5)
	 * the weights are 0.375 for (2,3), 0.125 for (3,3), 0.375 for (2,4) and 0.125 for (3,4). The
	 * samples' alpha bytes are not read.
	 */
	public int get (float x, float y) {
		float xf = x - (int)x;
		float yf = y - (int)y;
		
		float xfi = 1 - xf;
		float yfi = 1 - yf;

		int xp = (int)x;
		int yp = (int)y;
		
		float w1 = xfi * yfi;
		float w2 = xfi * yf;
		float w3 = xf  * yfi;
		float w4 = xf  * yf;
		
		int base = yp * width + xp;

		int pic1 = pixels[base];
		int pic2 = pixels[base + 1];
		int pic3 = pixels[base + width];
		int pic4 = pixels[base + width + 1];
		
		// w2 weights the lower pixel and w3 the right one, and each channel sum is truncated
		// before packing.
		int result = ColorUtil.rgb (
				(int)(ColorUtil.red (pic1) * w1 + ColorUtil.red (pic2) * w3 + ColorUtil.red (pic3) * w2 + ColorUtil.red (pic4) * w4),
				(int)(ColorUtil.green (pic1) * w1 + ColorUtil.green (pic2) * w3 + ColorUtil.green (pic3) * w2 + ColorUtil.green (pic4) * w4),
				(int)(ColorUtil.blue (pic1) * w1 + ColorUtil.blue (pic2) * w3 + ColorUtil.blue (pic3) * w2 + ColorUtil.blue (pic4) * w4));
		
		return result;
	}
	
	public int get (int contextOffset) {
		return pixels[contextOffset];
	}
	
	public int get (int x, int y) {
		return pixels[y * width + x];
	}
	
	public void get (int contextOffset, int[] targetSink) {
		System.arraycopy (pixels, contextOffset, targetSink, 0, targetSink.length);
	}
	
	/**
	 * Same bilinear weights and bounds as get(float, float), with alpha blended as a fourth
	 * channel.
	 */
	public int getA (float x, float y) {
		float xf = x - (int)x;
		float yf = y - (int)y;
		
		float xfi = 1 - xf;
		float yfi = 1 - yf;

		int xp = (int)x;
		int yp = (int)y;
		
		float w1 = xfi * yfi;
		float w2 = xfi * yf;
		float w3 = xf  * yfi;
		float w4 = xf  * yf;
		
		int base = yp * width + xp;

		int pic1 = pixels[base];
		int pic2 = pixels[base + 1];
		int pic3 = pixels[base + width];
		int pic4 = pixels[base + width + 1];
		
		float r = ColorUtil.red (pic1) * w1 + ColorUtil.red (pic2) * w3 + ColorUtil.red (pic3) * w2 + ColorUtil.red (pic4) * w4; 
		float g = ColorUtil.green (pic1) * w1 + ColorUtil.green (pic2) * w3 + ColorUtil.green (pic3) * w2 + ColorUtil.green (pic4) * w4; 
		float b = ColorUtil.blue (pic1) * w1 + ColorUtil.blue (pic2) * w3 + ColorUtil.blue (pic3) * w2 + ColorUtil.blue (pic4) * w4; 
		float a = ColorUtil.alpha (pic1) * w1 + ColorUtil.alpha (pic2) * w3 + ColorUtil.alpha (pic3) * w2 + ColorUtil.alpha (pic4) * w4;
		
		int result = ColorUtil.argb (
				(int)a,
				(int)r,
				(int)g,
				(int)b);
		
		return result;
	}
	
	public MaskBitmap getAlphaMask () {
		MaskBitmap mb = new MaskBitmap (width, height);
		
		for (int i = pixels.length - 1; i >= 0; i--) {
			mb.set (i, ColorUtil.alpha (pixels[i]) & 0xFF);
		}
		
		return mb;
	}
	
	public MaskBitmap getGrayMask () {
		MaskBitmap mb = new MaskBitmap (width, height);
		
		for (int i = pixels.length - 1; i >= 0; i--) {
			mb.set (i, ColorUtil.gray (pixels[i]) & 0xFF);
		}
		
		return mb;
	}
	
	public int getI (int x, int y) {
		return y * width + x;
	}
	
	public int green (int contextOffset) {
		return (pixels[contextOffset] >> 8) & 0x000000FF;
	}
	
	public int green (int x, int y) {
		return (pixels[y * width + x] >> 8) & 0x000000FF;
	}
	
	public int height () {
		return height;
	}
	
	public int[] pixels () {
		// Returns the backing array itself, so writes through it change this bitmap.
		return pixels;
	}
	
	public int red (int contextOffset) {
		return (pixels[contextOffset] >> 16) & 0x000000FF;
	}
	
	public int red (int x, int y) {
		return (pixels[y * width + x] >> 16) & 0x000000FF;
	}
	
	public void set (int contextOffset, int value) {
		pixels[contextOffset] = value;
	}
	
	public void set (int x, int y, int value) {
		pixels[y * width + x] = value;
	}
	
	public void set (int contextOffset, int[] src) {
		System.arraycopy (src, 0, pixels, contextOffset, src.length);
	}
	
	public void setARGB (int contextOffset, int a, int r, int g, int b) {
		pixels[contextOffset] = ColorUtil.argb (a, r, g, b);
	}
	
	public void setARGB (int x, int y, int a, int r, int g, int b) {
		pixels[y * width + x] = ColorUtil.argb (a, r, g, b);
	}
	
	public void setAlphaMask (MaskBitmap srcMask) {
		for (int i = 0; i < pixels.length; i++) {
			// Keeps the low 24 colour bits and replaces the top byte with the mask value, and
			// srcMask must have an entry for every pixel offset.
			pixels[i] = pixels[i] & 0xFFFFFF | (srcMask.get (i) << 24);
		}
	}
	
	/**
	 * Copies a w by h rectangle of indices to (dstX, dstY), masking each byte to 0..255 before the
	 * ColorModel lookup. After each row the destination skips width - w and the source skips
	 * scansize - w. Example: width 10, dstX 2, dstY 1, w 3 writes offsets 12 to 14, then 15 + 7 =
	 * 22 starts row 2.
	 */
	public void setPixels (int dstX, int dstY, int w, int h, ColorModel model,
	                       byte[] pix, int offset, int scansize) {
		int dstContextOffset = dstY * width + dstX;
		
		for (int y = 0; y < h; y++) {
		    for (int x = 0; x < w; x++) {
		    	pixels[dstContextOffset++] = model.getRGB (pix[offset++] & 0xFF);
		    }
		    
		    dstContextOffset += width - w;
		    offset += scansize  - w;
		}
	}
	
	public void setPixels (int dstX, int dstY, int w, int h, ColorModel model,
	                       int[] pix, int offset, int scansize) {
		int dstContextOffset = dstY * width + dstX;
		
		for (int y = 0; y < h; y++) {
		    for (int x = 0; x < w; x++) {
		    	pixels[dstContextOffset++] = model.getRGB (pix[offset++]);
		    }
		    
		    dstContextOffset += width - w;
		    offset += scansize  - w;
		}
	}
	
	public void setRGB (int contextOffset, int r, int g, int b) {
		pixels[contextOffset] = ColorUtil.rgb (r, g, b);
	}
	
	public void setRGB (int x, int y, int r, int g, int b) {
		pixels[y * width + x] = ColorUtil.rgb (r, g, b);
	}
	
	/**
	 * Clamps into 0..width inclusive, so width itself can come back, one past the last column
	 * index.
	 */
	public int validateX (int x) {		
		if (x < 0) {
			x = 0;
		}
		
		if (x > width ()) {
			x = width ();
		}
		
		return x;
	}
	
	public int validateY (int y) {	
		if (y < 0) {
			y = 0;
		}
		
		if (y > height ()) {
			y = height ();
		}
		
		return y;
	}
	
	public int width () {
		return width;
	}
}
