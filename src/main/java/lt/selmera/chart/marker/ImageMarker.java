/*
 * Draws a 2D marker as a width-by-height box, default 6 by 6, centred on the projected location.
 * The box is filled with the style background, overlaid with an image when one is available, then
 * outlined. The image comes from a file path, a URL or a given Image. It is loaded on the first
 * visible draw and the cached copy is flushed when the source changes. Both the filled box and the
 * outline box are mapped as chart objects.
 */
package lt.selmera.chart.marker;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class ImageMarker extends AbstractMarker {

	private static final long serialVersionUID = 1830976099917233458L;

	private int width = 6, height = 6;
	private URL imageURL;
	private String imageStr;
	private Image image;

	public ImageMarker() {
	}

	/**
	 * The URL is tried before the path, though each setter clears the other; an IOException yields
	 * null, so draw falls back to the plain box.
	 */
	private Image loadImage() {
		if (imageStr == null && imageURL == null) {
			return null;
		}
		try {
			if (imageURL != null) {
				return ImageIO.read(imageURL);
			} else if (imageStr != null) {
				return ImageIO.read(new File(imageStr));
			}
		} catch (IOException e) {
		}

		return null;
	}

	public void draw(AbstractGraphics G, SeriesPaintTags tags, Style style) {
		if (!isVisible()) {
			return;
		}
		Rectangle2D area = getBounds();
		Rectangle2D clip = G.getClipBounds();
		// Markers outside the clip return before any image load or map registration.
		if (!clip.intersects(area)) {
			return;
		}
		if (image == null) {
			// A null result leaves image null, so loading is tried again on each later draw.
			image = loadImage();
		}
		double x = projectedLocation.x;
		double y = projectedLocation.y;

		Color oldColor = G.getColor();
		// Without a background the fill uses the graphics' current colour; the original colour is
		// restored afterwards.
		if (paintStyle.getBackground(tags) != null) {
			G.setColor(paintStyle.getBackground(tags));
		}
		// Integer division here: width 7 gives an offset of 3, while the image and getBounds use
		// 3.5.
		area = new Rectangle2D(x - width / 2, y - height / 2, width, height);
		G.fill(area);
		mapChartObject(tags, area); // map tooltip outline
		if (image != null) {
			G.drawImage(image, x - width / 2.0, y - height / 2.0, width, height, null);
		}
		G.setColor(oldColor);

		// One smaller in each dimension than the fill, e.g. 6 by 6 becomes 5 by 5.
		area = new Rectangle2D(x - width / 2.0, y - height / 2.0, width - 1, height - 1);
		ShapePainter.paintOutline(G, tags, area, style);
		mapChartObject(tags, area); // map 2nd tooltip outline
	}

	public Rectangle2D getBounds() {
		Point2D p = projectedLocation;
		return new Rectangle2D(p.x - width / 2.0, p.y - height / 2.0, width, height);
	}

	public Dimension getMarkerDimension() {
		return new Dimension(width, height);
	}

	/**
	 * The next draw reloads from the stored path or URL, if any.
	 */
	protected void resetImage() {
		if (image != null) {
			image.flush();
			image = null;
		}
	}

	public void setImage(String imageFile) {
		this.imageStr = imageFile;
		imageURL = null;
		resetImage();
	}

	public void setImage(URL imageURL) {
		this.imageURL = imageURL;
		imageStr = null;
		resetImage();
	}

	/**
	 * The old image is flushed before the new one is stored; path and URL are kept, so passing
	 * null makes the next draw load from them.
	 */
	public void setImage(Image image) {
		resetImage();
		this.image = image;
	}

	public void setMarkerSize(int w, int h) {
		this.width = w;
		this.height = h;
	}
}
