/*
 * Draws a bar as one rectangle part with corner arcs of 10 by 10; later rebuilds only move its
 * corners and keep the arcs.
 */
package lt.selmera.chart.chart2D.engine;

public class RoundedBar2D extends Shape2D {

	private static final long serialVersionUID = 5400227978568764729L;
	private Rectangle rectangle = null;

	public RoundedBar2D() {
		super();
	}

	protected void initShape() {
		if (rectangle == null) {
			rectangle = new Rectangle(bounds, 10, 10);
		} else {
			rectangle.setRectangle(bounds);
		}
		shapeList.add(rectangle);
	}

}
