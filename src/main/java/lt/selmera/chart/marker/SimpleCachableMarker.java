package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;

/**
 * Bazowy marker symetryczny, ktory moze zapamietywac swoj wyglad jako obraz.
 * Obraz jest kasowany przy zmianie wielkosci markera lub arkusza stylow.
 * 
 */
public abstract class SimpleCachableMarker extends AbstractMarker implements
		SymetricMarker, StylesheetListener {

	private static final long serialVersionUID = 8943066959700664088L;

	/**
	 * Shared by all cachable markers, so it must hold no per-marker state.
	 */
	protected static final ImageFactory imageFactory = new BufferedImageFactory();

	protected Image cacheImage;

	protected double markerSize = 0;

	protected boolean cachingEnabled = false;

	public SimpleCachableMarker() {
		// Registered here so any stylesheet change drops the cached image. dispose removes the
		// listener again.
		style.addListener(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		style.removeListener(this);
		cacheImage = null;
	}

	public double getMarkerSize() {
		return markerSize;
	}

	/**
	 * Zwraca informację, czy marker zapamiętuje się jako awatar graficzny
	 */
	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	/**
	 * Flushes the image before dropping it. The next draw with caching on builds a new one.
	 */
	protected void resetCache() {
		if (cacheImage != null) {
			cacheImage.flush();
			cacheImage = null;
		}
	}

	/**
	 * Definiuje, czy marker ma zapamiętywać się jako awatar graficzny.
	 * Domyślnie ta opcja jest wyłączona. Po jej wyłączeniu marker przestaje
	 * wrysowywać z awatara graficznego.
	 */
	public void setCachingEnabled(boolean cachingEnabled) {
		if (this.cachingEnabled != cachingEnabled)
			resetCache();
		this.cachingEnabled = cachingEnabled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMarkerSize(double markerSize) {
		// The size is always stored, but the image is only dropped while caching is on.
		this.markerSize = markerSize;
		if (cachingEnabled)
			resetCache();
	}

	/**
	 * {@inheritDoc}
	 */
	public void stylesheetChanged(Stylesheet source) {
		if (cachingEnabled)
			resetCache();
	}

	/**
	 * {@inheritDoc}
	 */
	public void stylesheetKeyChanged(Stylesheet source, Key<?> key) {
		if (cachingEnabled)
			resetCache();
	}

	public interface ImageFactory {

		public Image createImage(int width, int height);

	}

	protected static final class BufferedImageFactory implements ImageFactory {

		public Image createImage(int width, int height) {
			// 6 = typ obrazu 4BYTE_ABGR
			return new BufferedImage(width, height, 6);
		}

	}

}
