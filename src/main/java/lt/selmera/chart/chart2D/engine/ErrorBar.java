/*
 * Draws an error bar as three line parts built from the bounds: one horizontal line at y, one at y
 * plus height, and a vertical line joining them at the horizontal centre. The lines are created
 * once and moved with setLine on later rebuilds.
 */
package lt.selmera.chart.chart2D.engine;

public class ErrorBar extends Shape2D {

	private static final long serialVersionUID = -4395053478573568518L;

	private Line line1 = null;
	private Line line2 = null;
	private Line line3 = null;

	public ErrorBar() {
		super();
	}

	protected void initShape() {
		if (this.line1 == null) {
			this.line1 = new Line(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
		} else {
			this.line1.setLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
		}

		if (this.line2 == null) {
			this.line2 = new Line(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
		} else {
			this.line2.setLine(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
		}

		// Bounds (0,0,10,20) give a centre line from (5,0) to (5,20).
		if (this.line3 == null) {
			this.line3 = new Line(bounds.x + bounds.width / 2.0, bounds.y, bounds.x + bounds.width / 2.0, bounds.y + bounds.height);
		} else {
			this.line3.setLine(bounds.x + bounds.width / 2.0, bounds.y, bounds.x + bounds.width / 2.0, bounds.y + bounds.height);
		}
		shapeList.add(this.line1);
		shapeList.add(this.line2);
		shapeList.add(this.line3);
	}

}
