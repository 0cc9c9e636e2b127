/*
 * Draws a plus-shaped twelve-point polygon centred on the projected location and rotated by
 * rotationAngle, either painting it directly or through a cached image. The cached image is drawn
 * once with the shape centred in it and then copied at each location, while hit mapping always
 * uses the polygon at the real location.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class CrossMarker extends SimpleCachableMarker 
{
	private static final long serialVersionUID = -6476614805402226502L;

	/**
	 * In radians; 0 gives an upright cross.
	 */
	private double rotationAngle = Math.toRadians(0.0);

	public CrossMarker() 
	{
		markerSize = 8.0;
	}

	public void draw(AbstractGraphics g, SeriesPaintTags tags, Style style) 
	{
		if (!isVisible()) 
			return;

		Rectangle2D bnds = getBounds();
		if (!g.getClipBounds().intersects(bnds)) 
			return;

		double x = projectedLocation.x;
		double y = projectedLocation.y;

		if (!cachingEnabled) 
		{
			Polygon2D p = getMarkerPolygon(x, y);
			ShapePainter.paint(g, tags, PaintMode.FILL_PAINT, p, style);
			mapChartObject(tags, p);
			return;
		}

		// Caching code
		if (cacheImage == null) {
			// The image is markerSize + 1 pixels square after truncation, so 8 gives 9 by 9,
			// matching getBounds.
			cacheImage = imageFactory.createImage((int) (2.0 * (markerSize / 2.0) + 1.0), (int) (2.0 * (markerSize / 2.0) + 1.0));
			Graphics2D img = cacheImage.getGraphics();
			// Centred at half the size so the whole shape lands inside the image.
			Polygon2D p = getMarkerPolygon(markerSize / 2.0, markerSize / 2.0);
			ShapePainter.paint(new JavaGraphics(img), tags, PaintMode.FILL_PAINT, p, style);
			img.dispose();
		}
		mapChartObject(tags, getMarkerPolygon(x, y));
		
		// Offsetting by half the size puts the image centre on the point; the int casts truncate.
		g.drawImage(cacheImage, (int) (x - (markerSize / 2.0)), (int) (y - (markerSize / 2.0)), null);

	}

	public Rectangle2D getBounds() 
	{
		Point2D pl = projectedLocation;
		return new Rectangle2D(pl.x - markerSize / 2.0, pl.y - markerSize / 2.0, markerSize + 1.0, markerSize + 1.0);
	}

	/**
	 * Generate the outline of the star-like polygon as it is being rotated
	 */
	protected Polygon2D getMarkerPolygon(double x, double y) 
	{
		// X is the arm reach and Y half the arm thickness; markerSize 8 gives arms 4 wide reaching
		// 4 from the centre.
		double X = markerSize / 2.0;
		double Y = X / 2.0;
		Polygon2D p = new Polygon2D();

		// The points walk around the outline starting with the top edge of the upper arm and
		// ending at the inner corner before it.
		p.addPoint(x + getRotatedX(-Y, -X), 0 + y + getRotatedY(-Y, -X));
		p.addPoint(x + getRotatedX(+Y, -X), 0 + y + getRotatedY(+Y, -X));
		p.addPoint(x + getRotatedX(+Y, -Y), 0 + y + getRotatedY(+Y, -Y));
		p.addPoint(x + getRotatedX(+X, -Y), 0 + y + getRotatedY(+X, -Y));
		p.addPoint(x + getRotatedX(+X, +Y), 0 + y + getRotatedY(+X, +Y));
		p.addPoint(x + getRotatedX(+Y, +Y), 0 + y + getRotatedY(+Y, +Y));
		p.addPoint(x + getRotatedX(+Y, +X), 0 + y + getRotatedY(+Y, +X));
		p.addPoint(x + getRotatedX(-Y, +X), 0 + y + getRotatedY(-Y, +X));
		p.addPoint(x + getRotatedX(-Y, +Y), 0 + y + getRotatedY(-Y, +Y));
		p.addPoint(x + getRotatedX(-X, +Y), 0 + y + getRotatedY(-X, +Y));
		p.addPoint(x + getRotatedX(-X, -Y), 0 + y + getRotatedY(-X, -Y));
		p.addPoint(x + getRotatedX(-Y, -Y), 0 + y + getRotatedY(-Y, -Y));

		p.close();
		return p;
	}

	/* Calculate the horizontal component of the rotated point */
	protected double getRotatedX(double x, double y) 
	{
		// With an angle of 0 this returns x unchanged; getRotatedY then returns y unchanged.
		return x * StrictMath.cos(rotationAngle) + y * StrictMath.sin(rotationAngle);
	}

	/* Calculate the vertical component of the rotated point */
	protected double getRotatedY(double x, double y) 
	{
		return -x * StrictMath.sin(rotationAngle) + y * StrictMath.cos(rotationAngle);
	}

	/**
	 * The angle of rotation for the star. Set this to 0 and the marker will be
	 * drawn as a cross.
	 */
	public double getRotationAngle()
	{
		return rotationAngle;
	}

	/**
	 * Set the rotation angle of the star (in radians)
	 */
	public void setRotationAngle(double rotationAngle)
	{
		this.rotationAngle = rotationAngle;
	}
}
