/*
 * Tracks which chart entities the user has selected with mouse presses and reports each change to
 * registered action listeners. mousePressed filters presses by modifier keys and chart bounds.
 * handleSelect then finds the entity under the point through the container's hot spot map and
 * updates selectedEntities through selectOne, deselectOne and deselectAll, each of which fires a
 * command string. When no selectable entity is hit and label reporting is on, it looks for an axis
 * label under the point instead. addActionListener combines listeners into one multicaster that
 * fireActionPerformed calls.
 */
package lt.selmera.chart.plugins;

import java.util.ArrayList;
import java.util.Arrays;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.events.GestureEvent;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Point2D;

public class DrillDown extends AbstractChartPlugin<AbstractChart<?, ?>>
		implements MouseListener, MouseMotionListener, GestureListener {

	private static final long serialVersionUID = 589170636106397320L;

	private ActionListener actionListener;
	private boolean isReportingLabels;
	private AxisLabel lastSelectedLabel;
	/**
	 * Kept in selection order, so the last element is the most recent selection.
	 */
	private ArrayList<ChartEntity> selectedEntities = new ArrayList<ChartEntity>();
	/**
	 * When empty, every indexed element entity or chart object may be selected.
	 */
	private ArrayList<AbstractChartSeries<?, ?>> selectibleSeries = new ArrayList<AbstractChartSeries<?, ?>>();

	public DrillDown() {
		/* default implementation */
	}

	public DrillDown(final AbstractChartSeries<?, ?>[] selectibleSeries) {
		this.selectibleSeries.addAll(Arrays.asList(selectibleSeries));
	}

	private void deselectAll() {
		int size = selectedEntities.size();
		// Clears focus on each entity before emptying the list, and fires "DESELECT ALL" on every
		// call, even when nothing was selected.
		for (int i = 0; i < size; i++)
			StyleUtils.setFocused(selectedEntities.get(i), false);
		selectedEntities.clear();
		fireActionPerformed("DESELECT ALL");
	}

	private void deselectOne(final ChartEntity selection) {
		// When setFocused reports no change, the entity stays in the list and no event fires.
		if (!StyleUtils.setFocused(selection, false)) {
			return;
		}
		selectedEntities.remove(selection);
		fireActionPerformed("DESELECT ONE");
	}

	private void handleSelect(final MouseEvent e) {

		Point p = e.getPoint();
		Point2D point = new Point2D(p.x, p.y);

		ChartEntity selection = getChart().getContainer().getHotSpotMap()
				.findEntityAt(point);

		if (selection != null) {
			boolean isIndexedEntity = selection instanceof IndexedChartElementEntity;
			// An entity qualifies if it is an indexed element or a chart object. With a non-empty
			// filter, an indexed element's parent must be listed, and a chart object must be
			// listed itself; anything else is treated as a miss.
			boolean isChartObject = selection instanceof AbstractChartObject;
			/* check if this entity can be selected */
			if ((isIndexedEntity || isChartObject)
					&& (selectibleSeries.isEmpty()
							|| (!isIndexedEntity || selectibleSeries
									.contains(selection.getParentEntity())) && (!isChartObject || selectibleSeries
									.contains(selection)))) {
			} else {
				selection = null;
			}
		}

		if (selection == null) {
			if (!selectedEntities.isEmpty()) {
				deselectAll();
			}
			if (isReportingLabels) {
				ChartObjectsMap com = getChart().getContainer()
						.getChartObjectsMap();
				// Cleared first, so a press that hits no label leaves it null.
				lastSelectedLabel = null;
				com_selection: {
					Object parent = com.findChartObjectAt(point)
							.getChartObject().getParent();
					if (parent instanceof Axis2D) {
						Axis2D a2d = (Axis2D) parent;
						// The first visible label whose area contains the point wins, and the
						// labeled block is left at once.
						for (AbstractAxisLabel label : a2d.getVisibleLabels()) {
							if (label.getLabelArea().contains(point)) {
								lastSelectedLabel = (AxisLabel) label;
								fireActionPerformed("SELECT");
								break com_selection;
							}
						}
					}
				}
			}
		} else {
			/* CTRL and first button pressed? */
			if ((e.getModifiersEx() & 0x480) == 0x480) {
				// Multi-select toggles only the pressed entity and keeps all other selections.
				if (selectedEntities.contains(selection)) {
					deselectOne(selection);
				} else
					selectOne(selection);
			} else {
				// Read before deselectAll empties the list. If only A is selected, pressing A
				// leaves nothing selected, while pressing C clears A and selects C.
				boolean isSameEntity = selectedEntities.contains(selection);
				deselectAll();
				if (isSameEntity) {
					/* allow deselect */
				} else
					selectOne(selection);
			}
		}
		if (getChart() != null)
			getChart().repaint();
	}

	private void selectOne(final ChartEntity selection) {
		if (!StyleUtils.setFocused(selection, true)) {
			return;
		}
		selectedEntities.add(selection);
		fireActionPerformed("SELECT");
	}

	@Override
	public void activate() {
		getChart().getContainer().addMouseListener(this);
		getChart().getContainer().addMouseMotionListener(this);
		getChart().getContainer().addGestureListener(this);
		// The chart object map is needed by the axis label lookup in handleSelect.
		getChart().getContainer().setChartObjectMapEnabled(true);
	}

	public synchronized void addActionListener(final ActionListener l) {
		if (l == null) {
			return;
		}
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	@Override
	public void deactivate() {
		getChart().getContainer().removeMouseListener(this);
		getChart().getContainer().removeMouseMotionListener(this);
		getChart().getContainer().removeGestureListener(this);
	}

	protected void fireActionPerformed(final String command) {
		if (actionListener != null) {
			ActionEvent e = new ActionEvent(this, 1001, command);
			actionListener.actionPerformed(e);
		}
	}

	@Override
	public void gesture(final GestureEvent event) { /* default implementation */
	}

	public boolean getIsReportingLabels() {
		return isReportingLabels;
	}

	public ChartEntity getLastSelectedEntity() {
		if (selectedEntities.isEmpty()) {
			return null;
		}
		// The entity most recently added by selectOne.
		return selectedEntities.get(selectedEntities.size() - 1);
	}

	public AxisLabel getLastSelectedLabel() {
		return lastSelectedLabel;
	}

	public ChartEntity[] getSelectedEntities() {
		if (selectedEntities.isEmpty()) {
			return null;
		}
		// Builds a new array on each call, and returns null rather than an empty array when
		// nothing is selected.
		ChartEntity[] selectedEntitiesArray = new ChartEntity[selectedEntities
				.size()];
		for (int i = 0; i < selectedEntities.size(); i++) {
			selectedEntitiesArray[i] = selectedEntities.get(i);
		}
		return selectedEntitiesArray;
	}

	@Override
	public void mouseClicked(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseDragged(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseEntered(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseExited(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseMoved(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		Point p = e.getPoint();
		// Only presses with one of the two modifier sets, and inside the chart bounds, reach
		// handleSelect.
		if (((e.getModifiersEx() & 0x480) == 0x480
				|| (e.getModifiersEx() & 0x400) == 0x400)
				&& getChart().getBounds().contains(new Point2D(p.x, p.y))) {
			handleSelect(e);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void paint(final AbstractGraphics g) { /* default implementation */
	}

	public synchronized void removeActionListener(final ActionListener l) {
		if (l == null) {
			return;
		}
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	public void setIsReportLabels(final boolean isReportingLabels) {
		this.isReportingLabels = isReportingLabels;
	}
}
