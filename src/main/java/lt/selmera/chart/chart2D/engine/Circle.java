/*
 * Fits one ellipse part into the bounds after trimming them in place to a centred square.
 */
package lt.selmera.chart.chart2D.engine;

public class Circle extends Shape2D {

	private static final long serialVersionUID = 2963593103421881951L;

	private Elipse elipse = null;

	public Circle() {
		super();
	}

	protected void initShape() {
		// For example, width 10 and height 20 give dif 10, so y shifts down by 5 and height
		// becomes 10.
		double dif = bounds.height - bounds.width;
		if (dif > 0) {
			bounds.y = bounds.y + (dif / 2.0);
			bounds.height = bounds.width;
		}
		if (dif < 0) {
			bounds.x = bounds.x - (dif / 2.0);
			bounds.width = bounds.height;
		}

		if (elipse == null) {
			elipse = new Elipse(bounds);
		} else {
			elipse.setElipse(bounds);
		}
		shapeList.add(elipse);
	}

}
