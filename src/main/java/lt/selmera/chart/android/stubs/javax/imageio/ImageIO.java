/*
 * Reads images into BufferedImage wrappers around Android Bitmaps decoded by BitmapFactory, and
 * writes them out as JPEG or PNG. Reading by name or by File opens an app asset through a static
 * Context, so setContext must be called first. Stream reads throw IOException when decoding
 * produces no bitmap. The URL read instead swallows failures and returns null.
 */
package lt.selmera.chart.android.stubs.javax.imageio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.stream.MemoryCacheImageInputStream;
import lt.selmera.chart.android.stubs.javax.imageio.stream.MemoryCacheImageOutputStream;

public class ImageIO {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	/**
	 * Case-insensitive, so "jpeg" and "Jpg" match; null never does.
	 */
	private static boolean isJPGName(final String formatName) {
		if (formatName == null)
			return false;
		final String upperCaseName = formatName.toUpperCase();
		return upperCaseName.equals("JPG") || upperCaseName.equals("JPEG");
	}

	public static BufferedImage read(final File file) throws IOException {
		// Only the file's name is used, and it is looked up among the assets, not on the file
		// system.
		return ImageIO.read(file.getName());
	}

	public static BufferedImage read(final InputStream stream)
			throws IOException {
		final Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null)
			throw new IOException();
		return new BufferedImage(bitmap);
	}

	public static BufferedImage read(final String fileName) throws IOException {
		if (context == null)
			throw new IllegalArgumentException(
					"Current activity is not set.");
		// try-with-resources closes the asset stream even when decoding throws.
		try (final InputStream in = context.getAssets().open(fileName)) {
			return ImageIO.read(in);
		}
	}

	public static BufferedImage read(final URL url) throws IOException {
		try {
			final URLConnection connection = url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			try (final InputStream in = connection.getInputStream()) {
				return ImageIO.read(in);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static BufferedImage read(final MemoryCacheImageInputStream stream)
			throws IOException {
		final Bitmap bitmap = BitmapFactory.decodeStream(stream.getStream());
		if (bitmap == null)
			throw new IOException();
		return new BufferedImage(bitmap);
	}

	public static void setContext(final Context context) {
		ImageIO.context = context;
	}

	public static void write(final BufferedImage img, final String formatName,
			final MemoryCacheImageOutputStream stream) throws IOException {
		// Any format name other than JPG or JPEG writes PNG, at quality 90. A false result from
		// compress becomes an IOException.
		if (!img.getBitmap().compress(
				ImageIO.isJPGName(formatName) ? Bitmap.CompressFormat.JPEG
						: Bitmap.CompressFormat.PNG, 90, stream.getStream()))
			throw new IOException();
	}
}
