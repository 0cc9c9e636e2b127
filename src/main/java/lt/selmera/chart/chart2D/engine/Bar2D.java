/*
 * Builds a bar as one rectangle part matching the current bounds, reusing the same part object on
 * each rebuild.
 */
package lt.selmera.chart.chart2D.engine;

public class Bar2D extends Shape2D {

	private static final long serialVersionUID = -2658216594463820681L;

	private Rectangle rectangle = null;

	public Bar2D() {
		super();
	}

	protected void initShape() {
		if (rectangle == null) {
			rectangle = new Rectangle(bounds);
		} else {
			rectangle.setRectangle(bounds);
		}
		shapeList.add(rectangle);
	}

}
