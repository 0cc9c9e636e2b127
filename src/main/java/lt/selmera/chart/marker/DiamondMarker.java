/*
 * Draws a diamond whose corners lie half of markerSize above, right of, below and left of the
 * projected location. It either paints the polygon directly or copies a cached image drawn once,
 * and in both cases it registers the polygon at the real location for hit mapping.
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

/** 
 * Draw a diamond-shaped marker
 */
public class DiamondMarker extends SimpleCachableMarker
{
    private static final long serialVersionUID = 502318466970836234L;

    public DiamondMarker()
    {
        // Default size; the cache image and bounds are one pixel larger, 10 by 10.
        markerSize = 9.0;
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
            Polygon2D p = new Polygon2D();
            p.addPoint(x, y - markerSize / 2.0);
            p.addPoint(x + markerSize / 2.0, y);
            p.addPoint(x, y + markerSize / 2.0);
            p.addPoint(x - markerSize / 2.0, y);
            p.close();
            ShapePainter.paint(g, tags, PaintMode.FILL_PAINT, p, style);
            mapChartObject(tags, p);
            return;
        }

        // Caching code
        if (cacheImage == null)
        {
            // (int)(9 + 1) gives a 10-pixel square for the default size.
            cacheImage = imageFactory.createImage((int) (2.0 * (markerSize / 2.0) + 1.0), (int) (2.0 * (markerSize / 2.0) + 1.0));
            Graphics2D img = cacheImage.getGraphics();
            Polygon2D p = new Polygon2D();
            // The same diamond shifted by half the size, so its centre is at (4.5, 4.5) in the
            // image for size 9.
            p.addPoint(markerSize / 2.0, 0);
            p.addPoint(markerSize / 2.0 * 2.0, (markerSize / 2.0));
            p.addPoint(markerSize / 2.0, (markerSize / 2.0) * 2.0);
            p.addPoint(0, (markerSize / 2.0));
            p.close();
            ShapePainter.paint(new JavaGraphics(img), tags, PaintMode.FILL_PAINT, p, style);
            img.dispose();
        }
         // The image's top-left goes at the point minus half the size, truncated to whole pixels.
         g.drawImage(cacheImage, (int) (x - (markerSize / 2.0)), (int) (y - (markerSize / 2.0)), null);
         // The hit area is rebuilt at the real location, since the cached polygon is in image
         // coordinates.
         Polygon2D mp = new Polygon2D();
         mp.addPoint(x, y - markerSize / 2.0);
         mp.addPoint(x + markerSize / 2.0, y);
         mp.addPoint(x, y + markerSize / 2.0);
         mp.addPoint(x - markerSize / 2.0, y);
         mp.close();
         mapChartObject(tags, mp);
        
    }


    public Rectangle2D getBounds()
    {
        Point2D pl = projectedLocation;
        return new Rectangle2D(pl.x - markerSize / 2.0, pl.y - markerSize / 2.0, markerSize + 1.0, markerSize + 1.0);
    }

}
