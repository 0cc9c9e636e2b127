/*
 * Fills a rectangle on a 2D chart between two data-space corners. Each corner value goes through
 * its axis mapper, and the resulting box is projected through a copy of the chart projector whose
 * area is narrowed to the axes' projection ranges. setBounds stores the corners, and draw does
 * nothing until all four are set.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This class implements a rectangular marker on a chart.
 */
public class BoxMarker extends AbstractChartObject<MarkerTextPaintTags> {
	private static final long serialVersionUID = -5298335413778882442L;
	
	protected final AxisMapper xMapper;
	protected final AxisMapper yMapper;
	protected final PlaneMapper mapper;

	protected Object xPos1;
	protected Object xPos2;
	protected Object yPos1;
	protected Object yPos2;
	/**
	 * Tagged "marker"; its paint style becomes this object's paintStyle, and the whole style is
	 * handed to ShapePainter when drawing.
	 */
	public final Style style = new Style(getClass().getName());

	public BoxMarker(Axis xAxis, Axis yAxis) {
		// A null axis gives a null mapper, which leaves that coordinate at 0 in draw.
		this(new PlaneMapper2D(), xAxis == null ? null : xAxis.getMapper(), yAxis == null ? null : yAxis.getMapper());
	}

	public BoxMarker(PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		style.setTag("marker");
		paintStyle = style.getPaintStyle();

		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
        this.getPaintStyle().setTransparencyValue(0xA0);
    }

	public void draw(AbstractGraphics graph2d) {
		Projector2D projector = (Projector2D) getProjector();
		Rectangle2D proj = projector.getProjectionAreaReference();

		// Skipped when any corner is unset, there is no projection area, or the clip does not
		// touch that area.
		if (xPos1 == null || xPos2 == null || yPos1 == null || yPos2 == null || proj == null || !graph2d.getClipBounds().intersects(proj))
			return;

		// A coordinate without a mapper stays 0.
		double x1 = 0;
		double y1 = 0;
		if (xPos1 != null && xMapper != null)
			x1 = xMapper.map(xPos1);
		if (yPos1 != null && yMapper != null)
			y1 = yMapper.map(yPos1);

		double x2 = 0;
		double y2 = 0;
		if (xPos2 != null && xMapper != null)
			x2 = xMapper.map(xPos2);
		if (yPos2 != null && yMapper != null)
			y2 = yMapper.map(yPos2);

		// Width and height are taken as x2 - x1 and y2 - y1 without reordering, so they are
		// negative when the second corner maps below the first.
		Rectangle2D boundingBox = new Rectangle2D(x1, y1, x2 - x1, y2 - y1);
		ShapePainter.paint(graph2d, SeriesPaintTags.DEFAULT, PaintMode.FILL_PAINT, projector.project(boundingBox), style);
	}

	/**
	 * Return the current paint style object applied to this chart object.
	 * Paintstyle objects are used to set colors, images and composites for a
	 * chart object
	 **/
	public PaintStyle<MarkerTextPaintTags> getPaintStyle() {
		return paintStyle;
	}

	public Projector getProjector() {
		// Only the clone's projection area is narrowed below; the clone is modified and returned.
		Projector projector = (Projector) getChart().projector().clone();
		Rectangle2D projectionArea = projector.getProjectionAreaReference();

		if (yMapper != null) {
			// The y range is measured up from the bottom of the area; with y 0, height 400 and
			// range 0.5 to 1.0, y stays 0 and height becomes 200, the top half.
			projectionArea.y = (int) (projectionArea.y + projectionArea.height - projectionArea.height
					* yMapper.getProjectionRange().getMaximum().doubleValue());
			projectionArea.height = (int) (projectionArea.height * (yMapper.getProjectionRange().getMaximum()
					.doubleValue() - yMapper.getProjectionRange().getMinimum().doubleValue()));
		}

		if (xMapper != null) {
			// With x 0, width 400 and range 0.25 to 0.75, x becomes 100 and width 200; the int
			// casts truncate fractions.
			projectionArea.x = (int) (projectionArea.x + projectionArea.width
					* xMapper.getProjectionRange().getMinimum().doubleValue());
			projectionArea.width = (int) (projectionArea.width * (xMapper.getProjectionRange().getMaximum()
					.doubleValue() - xMapper.getProjectionRange().getMinimum().doubleValue()));
		}

		projector.setProjectionArea(projectionArea);
		return projector;
	}

	public int getSortPosition() {
		return 4;
	}

	public void setBounds(Object x1, Object y1, Object x2, Object y2) {
		// All four values are required, but the first corner does not have to be smaller than the
		// second.
		if (x1 == null || x2 == null || y1 == null || y2 == null)
			throw new IllegalArgumentException("Argument object cannot be null");

		xPos1 = x1;
		yPos1 = y1;

		xPos2 = x2;
		yPos2 = y2;
	}
}
