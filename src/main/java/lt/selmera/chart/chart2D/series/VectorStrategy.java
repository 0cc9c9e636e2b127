/*
 * Paints each data point as a line from (KEY, VALUE) to (EXTENT, EXTRA) with a polygon arrow head
 * at the EXTENT/EXTRA end. Points with any null coordinate are skipped. For each drawn point it
 * widens the key and value ranges, paints the line and head, and registers both shapes as chart
 * objects and hot spots. The arrow head geometry comes from arrowHeadLength, arrowAngle and
 * innerArrowHeadPosition.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/*
* Two point strategy - draws a line with an arrow using two points.
*/
public class VectorStrategy<ChartProjector extends Projector> extends
		AbstractVectorStrategy<ChartProjector> {

	private static final long serialVersionUID = -8210534345511731844L;

	public void draw(AbstractGraphics graphics, ChartProjector projector,
			PlaneMapper mapper, HotSpotMap hotSpotMap, Style style, Object baseValue, VectorSeries series) {

		// The map is fetched from the series' chart container; each drawn line and head is
		// registered in it.
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		
		// model, metaModel, xMapper, yMapper and minMaxValues used below are inherited fields; the
		// superclass draw runs before any of them are read.
		super.draw(graphics, projector, mapper, hotSpotMap, style, baseValue, series);

		// clip the screen to the projection area
		graphics.clip(projector.getProjectionAreaReference());

		Polygon2D poly = null;

		// KEY and EXTENT are both x coordinates, so both widen the key range; VALUE and EXTRA both
		// widen the value range.
		MinMaxValues keyMMV = minMaxValues.get(DataColumnType.KEY);
		MinMaxValues valueMMV = minMaxValues.get(DataColumnType.VALUE);
		int pointCound = model.getPointCount();
		for (int point = 0; point < pointCound; point++) {

			// A per-point style is resolved from the meta model, so each vector can have its own
			// colour.
			Style sst = SeriesHelper.getChartObjectStyle(metaModel, model,
					 style, point);
			graphics.setColor(sst.getForeground());

			Object key = model.getValueAt(DataColumnType.KEY, point);
			Object value = model.getValueAt(DataColumnType.VALUE, point);
			Object extent = model.getValueAt(DataColumnType.EXTENT, point);
			Object extra = model.getValueAt(DataColumnType.EXTRA, point);
			// A point missing any of the four values is neither counted in the ranges, drawn nor
			// mapped as a hot spot.
			if (!(key == null || value == null || extent == null || extra == null)) {
				keyMMV.setMinMax(key);
				keyMMV.setMinMax(extent);
				valueMMV.setMinMax(value);
				valueMMV.setMinMax(extra);

				// linePt1, linePt2 and np are reusable fields, overwritten for every point.
				projectPoint(projector, np, linePt1, xMapper.map(key), yMapper.map(value));
				projectPoint(projector, np, linePt2, xMapper.map(extent), yMapper.map(extra));

				// Opposite angle signs put the two side ends on either side of the line.
				Point2D arrowLeft = calculateArrowPosition(linePt1, linePt2, arrowAngle);
				Point2D arrowRight = calculateArrowPosition(linePt1, linePt2, -arrowAngle);

				// Drawing order is line outline, head fill, then head outline, so the head is
				// painted over the line end.
				Line2D line = new Line2D(linePt1, linePt2);
				ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, line, sst, point);
				poly = calculatePolygon(linePt2, arrowLeft, arrowRight);

				ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, series.getPaintMode(), poly, sst, point);
				ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, poly, sst, point);

				// insert hot spots
				chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, poly);
				chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, line);

				// Focused points are registered a second time under FOCUS.
				if (StyleUtils.isFocused(point, style)) {
					chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, poly);
					chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, line);
				}

				if (!(hotSpotMap instanceof NullHotSpotMap)) {
					hotSpotMap.mapEntity (new IndexedChartElementEntity (series, metaModel, model, point), poly);
					hotSpotMap.mapEntity(new IndexedChartElementEntity (series, metaModel, model, point), line);
				}
			}
		}
	}

	public double getArrowAngle() {
		return arrowAngle;
	}

	public double getInnerArrowHeadPosition() {
		return innerArrowHeadPosition;
	}

	/**
	 * Clamped to 5..45 degrees; for example, 60 is stored as 45.
	 */
	public void setArrowAngle(double arrowAngle) {
		if (arrowAngle < 5) {
			arrowAngle = 5;
		} else if (arrowAngle > 45) {
			arrowAngle = 45;
		}

		this.arrowAngle = arrowAngle;
	}

	/**
	 * Clamped to 0.2..1; for example, 0 is stored as 0.2.
	 */
	public void setInnerArrowHeadPosition(double innerArrowHeadPosition) {
		if (innerArrowHeadPosition < 0.2) {
			innerArrowHeadPosition = 0.2;
		} else if (innerArrowHeadPosition > 1) {
			innerArrowHeadPosition = 1;
		}

		this.innerArrowHeadPosition = innerArrowHeadPosition;
	}

	/**
	 * The angle, in degrees, between each side of the arrow head and the
	 * direction of the vector.
	 */
	private double arrowAngle = 15;

	/**
	 * Length of the arrow head sides.
	 */
	private int arrowHeadLength = 15;

	/*
	* When this is equal to 1 the arrowhead will be solid.
	* When it is equal to 0 the arrowhead will be empty.
	*/
	private double innerArrowHeadPosition = 0.5;

	/**
	 * Scratch points kept between draw calls and reused for every point.
	 */
	protected Point2D linePt1 = new Point2D(0, 0);
	protected Point2D linePt2 = new Point2D(0, 0);
	protected Point2D np = new Point2D(0, 0);


	/*
	* Calculates the position of the arrow according to the point of origin, point of destination and the arrow angle.
	*/
	private Point2D calculateArrowPosition(Point2D p1, Point2D p2, double arrowAngle) {

		// Moves back arrowHeadLength from p2 along the unit direction, rotated by arrowAngle. For
		// p1 (0,0), p2 (100,0) and 15 degrees, the result is (100 - 15 × 0.966, -15 × 0.259),
		// which is about (85.5, -3.9); -15 degrees gives y of +3.9.
		Point2D res = new Point2D();
		double len = Math.sqrt(StrictMath.pow(p2.x - p1.x, 2) + StrictMath.pow(p2.y - p1.y, 2));

		res.x = p2.x - arrowHeadLength *
				(StrictMath.cos(Math.toRadians(arrowAngle)) * (p2.x - p1.x) / len -
						StrictMath.sin(Math.toRadians(arrowAngle)) * (p2.y - p1.y) / len);
		res.y = p2.y - arrowHeadLength *
				(StrictMath.sin(Math.toRadians(arrowAngle)) * (p2.x - p1.x) / len +
						StrictMath.cos(Math.toRadians(arrowAngle)) * (p2.y - p1.y) / len);

		return res;
	}

	/*
	* Builds the arrow head polygon from the vector end point and the ends of both arrow sides.
	*/
	private Polygon2D calculatePolygon(Point2D ep, Point2D leftArrowEnd, Point2D rightArrowEnd) {

		// (cx, cy) is the midpoint of the two side ends. The fourth vertex lies between that
		// midpoint and the tip: at 1 it is the midpoint itself, giving a plain triangle, and at
		// 0.5 it is halfway to the tip, giving a notched head.
		double cx = (leftArrowEnd.x + rightArrowEnd.x) / 2;
		double cy = (leftArrowEnd.y + rightArrowEnd.y) / 2;

		Polygon2D res = new Polygon2D();

		res.addPoint(leftArrowEnd.x, leftArrowEnd.y);
		res.addPoint(ep.x, ep.y);
		res.addPoint(rightArrowEnd.x, rightArrowEnd.y);
		res.addPoint(cx * innerArrowHeadPosition + (1 - innerArrowHeadPosition) * ep.x,
				cy * innerArrowHeadPosition + (1 - innerArrowHeadPosition) * ep.y);

		res.close();

		return res;
	}
}
