/*
 * Lets the user select one legend entry at a time by pressing on it, which sets the legend's
 * current selection and focuses the entry's parent entity. mousePressed finds the entity under the
 * point through the container's hot spot map. It first clears any previous selection through
 * deselect, then either stops, when the same entry was pressed again, or selects the newly hit
 * entry. selectedEntity, the legend's current selection and the focus flag are set and cleared
 * together.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Point2D;

public class LegendSelector extends AbstractChartPlugin<AbstractChart<?, ?>>
		implements MouseListener {

	private static final long serialVersionUID = 5606777636026503340L;

	private ActionListener actionListener;
	/**
	 * Null when nothing is selected; deselect must only run while it is non-null.
	 */
	private AbstractLegend.LegendEntryEntity selectedEntity;

	/**
	 * Must be non-null before the first press, since both selecting and deselecting call it.
	 */
	AbstractLegend legend;

	/**
	 * @deprecated the given series are ignored and no legend is set; use
	 *             {@link #LegendSelector(AbstractLegend)}
	 */
	@Deprecated
	public LegendSelector(final AbstractChartSeries<?, ?>[] selectibleSeries) {

	}

	public LegendSelector(final AbstractLegend legend) {
		this.legend = legend;
	}

	private void deselect() {
		// Undoes each change made when the entry was selected: the focus, the stored entity and
		// the legend's selection.
		StyleUtils.setFocused(selectedEntity.getParentEntity(), false);
		selectedEntity = null;
		legend.setCurrentSelection(null);
	}

	@Override
	public void activate() {
		getChart().getContainer().addMouseListener(this);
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
	}

	protected void fireActionPerformed(final String command) {
		if (actionListener != null) {
			ActionEvent e = new ActionEvent(this, 1001, command);
			actionListener.actionPerformed(e);
		}
	}

	public ChartEntity getSelectedEntity() {
		return selectedEntity;
	}

	@Override
	public void mouseClicked(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseEntered(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseExited(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		HotSpotMap map = getChart().getContainer().getHotSpotMap();
		Point spot = e.getPoint();
		ChartEntity selectedSpot = map
				.findEntityAt(new Point2D(spot.x, spot.y));
		// Pressing the selected entry again toggles it off: the old selection is cleared and the
		// method returns without selecting anything.
		boolean isReselect = false;
		if (selectedEntity != null) {
			isReselect = selectedEntity.equals(selectedSpot);
			deselect();
			if (isReselect) {
				if (getChart() != null)
					getChart().repaint();
				return;
			}
		}
		// A hit that is not a legend entry, including empty space, only leaves the earlier
		// selection cleared.
		if (selectedSpot instanceof AbstractLegend.LegendEntryEntity) {
			legend.setCurrentSelection(((AbstractLegend.LegendEntryEntity) selectedSpot)
					.getLegendEntry());
			StyleUtils.setFocused(selectedSpot.getParentEntity(), true);
			selectedEntity = (AbstractLegend.LegendEntryEntity) selectedSpot;
		}

		if (getChart() == null)
			return;
		getChart().repaint();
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
}
