/*
 * Fills the whole bounds with one ellipse part, reusing that part and copying the new bounds into
 * it on each rebuild.
 */
package lt.selmera.chart.chart2D.engine;

public class Ellipse extends Shape2D {

	private static final long serialVersionUID = -107848197481876378L;

	private Elipse elipse = null;

	public Ellipse() {
		super();
	}

	protected void initShape() {
		if (elipse == null) {
			elipse = new Elipse(bounds);
		} else {
			elipse.setElipse(bounds);
		}
		shapeList.add(elipse);
	}

}
