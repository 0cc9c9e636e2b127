/*
 * Singleton factory that picks a graphics wrapper for a Graphics2D from the view's graphics type,
 * creating a new wrapper on each call.
 */
package lt.selmera.chart.engine;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;

public final class GraphicsManager {
	private final static GraphicsManager manager = new GraphicsManager();
	
	private GraphicsManager() {
		
	}
	
	public static GraphicsManager getInstance() {
		return manager;
	}
	
	/**
	 * A null view or null type falls back to JAVA. SVG and JAVA both yield JavaGraphics, and only
	 * GRAPHICS3D yields Graphics3D.
	 */
	public AbstractGraphics getGraphics(Graphics2D g, View view) {
		//Here we decide on which type of graphics system to fetch
		GraphicsType type = GraphicsType.JAVA;
		if (view != null && view.getGraphicsType() != null)
			type = view.getGraphicsType();
		
		switch (type) {
			case SVG:
				return new JavaGraphics(g);
			case GRAPHICS3D:
				return new Graphics3D(g);
			case JAVA:
				//No break on purpose
			default:
				return new JavaGraphics(g);
		}
		
	}
	
	public enum GraphicsType {
		JAVA, GRAPHICS3D, SVG
	}
}
