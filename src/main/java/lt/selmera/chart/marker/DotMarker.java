/*
 * Draws a filled circle of diameter markerSize centred on the projected location, either directly
 * or by copying a cached image drawn once at the image origin. Hit mapping always uses an ellipse
 * at the real location.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class DotMarker extends SimpleCachableMarker
{
    private static final long serialVersionUID = 2173483669240453724L;

    public DotMarker()
    {
        // Default diameter in pixels.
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
            Ellipse2D p = new Ellipse2D(x - markerSize / 2.0, y - markerSize / 2.0, markerSize, markerSize);
            ShapePainter.paint(g, tags, PaintMode.FILL_PAINT, p, style);
            mapChartObject(tags, p);
            return;
        }

        // Caching code
        if (cacheImage == null)
        {
            // Unlike the other markers, the image is exactly markerSize square, with no extra
            // pixel; 8 gives 8 by 8.
            cacheImage = imageFactory.createImage((int) markerSize, (int) markerSize);
            Graphics2D img = cacheImage.getGraphics();
            Ellipse2D p = new Ellipse2D(0, 0, markerSize, markerSize);
            ShapePainter.paint(new JavaGraphics(img), tags, PaintMode.FILL_PAINT, p, style);
            img.dispose();
        }
        // Half the size is subtracted so the image centre falls on the point; the int casts
        // truncate.
        g.drawImage(cacheImage, (int) (x - (markerSize / 2.0)), (int) (y - (markerSize / 2.0)), null);
        mapChartObject(tags, new Ellipse2D(x - markerSize / 2.0, y - markerSize / 2.0, markerSize, markerSize));
    }

    public Rectangle2D getBounds()
    {
        Point2D pl = projectedLocation;
        // Bounds match the circle's own square exactly, with no extra pixel.
        return new Rectangle2D(pl.x - markerSize / 2.0, pl.y - markerSize / 2.0, markerSize, markerSize);
    }
}
