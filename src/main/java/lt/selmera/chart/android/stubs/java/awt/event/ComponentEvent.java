/*
 * Event with a source and an id such as COMPONENT_RESIZED; getComponent returns the source as a
 * Component, or null when the source is some other kind of object.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import lt.selmera.chart.android.stubs.java.awt.AWTEvent;
import lt.selmera.chart.android.stubs.java.awt.Component;

public class ComponentEvent extends AWTEvent {
	private static final long serialVersionUID = -700819605074183732L;

	public static final int COMPONENT_RESIZED = 101;

	public ComponentEvent(final Component source, final int id) {
		super(source, id);
	}
	
	public Component getComponent() {
		return source instanceof Component ? (Component) source : null;
	}
}
