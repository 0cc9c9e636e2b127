/*
 * Wraps another mapper and mirrors its positions: map returns 1 minus the wrapped mapping, and
 * mapBack mirrors its input before delegating. Example: a value the wrapped mapper puts at 0.25
 * maps to 0.75. The view range and the scale are handed out as mirroring wrappers. Listeners,
 * projection range, key formatting and preferred sizes go straight to the wrapped mapper, so the
 * listener list and projection range inherited by the inverter are left unused.
 */
package lt.selmera.chart.mapper;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * AxisModelio apverciamas kitas AxisModelis.
 */
public class AxisMapperInverter extends AbstractAxisMapper {
    private static final long serialVersionUID = 2636637848632428268L;

    protected AxisMapper mapper;
    protected InvertedAxisMapperRange invertedRange;

    /**
     * AxisMapperInverter constructor.
     */
    public AxisMapperInverter(AxisMapper axisMapper) {
        this.mapper = axisMapper;
        // Built once around the wrapped view range object and reads it on every call, so later
        // changes to that range show through.
        this.invertedRange = new InvertedAxisMapperRange(mapper.getViewRange());
    }

	public void addListener(AxisMapperListener listener) {
		mapper.addListener(listener);
	}

	/**
	 * Empty because listeners are registered on the wrapped mapper, which sends its own events.
	 */
	protected void fireMappingChanged() {
		// neismetoju cia su listeneriais.
	}

	public String formatKey(Object value) {
		return mapper.formatKey(value);
	}

	/**
	 * Grazina modeli, kuris apverciamas sioje klaseje.
	 * 
	 * @return apverciamas modelis.
	 */
	public AxisMapper getMapper() {
		return mapper;
	}

	public double getPreferredHeight(AbstractGraphics graphics, AbstractTextPainter pen) {
		return mapper.getPreferredHeight(graphics, pen);
	}

	public double getPreferredWidth(AbstractGraphics graphics, AbstractTextPainter pen) {
		return mapper.getPreferredWidth(graphics, pen);
	}

	@Override
	public AxisMapperRange getProjectionRange() {
		return mapper.getProjectionRange();
	}

	public AxisScale getScale() {
		// A new mirroring wrapper is built on each call.
		return new AxisScaleInverter(mapper.getScale());
	}

	public AxisMapperRange getViewRange() {
		return invertedRange;
	}

	public double map(Object value) {
		return 1 - mapper.map(value);
	}

	public Object mapBack(double perc) {
		return mapper.mapBack(1 - perc);
	}

	public void removeListener(AxisMapperListener listener) {
		mapper.removeListener(listener);
	}
	
	

	@Override
	public void setProjectionRange(double min, double max) {
		mapper.setProjectionRange(min, max);
	}

	/**
	 * Mirrored view of a range within [0, 1]. Its minimum is 1 minus the wrapped maximum. Example:
	 * wrapped [0.2, 0.5] reads as [0.5, 0.8].
	 */
	protected static class InvertedAxisMapperRange implements AxisMapperRange {
		private AxisMapperRange range;

		public InvertedAxisMapperRange(AxisMapperRange range) {
			this.range = range;
		}

		public void addListener(AxisMapperRangeListener listener) {
			range.addListener(listener);
		}

		public Double getMaximum() {
			return 1 - range.getMinimum().doubleValue();
		}

		public Double getMinimum() {
			return 1 - range.getMaximum().doubleValue();
		}

		public boolean isAdjusting() {
			return range.isAdjusting();
		}

		public boolean isMoreZoomAvailable() {
			return range.isMoreZoomAvailable();
		}

		public void removeListener(AxisMapperRangeListener listener) {
			range.removeListener(listener);
		}

		/**
		 * The extent is a length, so it passes through unmirrored.
		 */
		public void setExtent(double extent) {
			range.setExtent(extent);
		}

		public void setIsAdjusting(boolean isAdjusting) {
			range.setIsAdjusting(isAdjusting);
		}

		public void setMinimum(double minimum) {
			// Keeps the current width s and sets the wrapped minimum so that its far end mirrors
			// to the requested minimum. Example: wrapped [0.2, 0.5] gives s 0.3, and a request of
			// 0.4 sets the wrapped minimum to 1 - 0.7 = 0.3.
			final double scale = range.getMaximum().doubleValue() - range.getMinimum().doubleValue();
			range.setMinimum(1 - (minimum + scale));
		}

		public void setRange(double start, double stop) {
			// The ends swap when mirrored: setRange(0.1, 0.4) sets the wrapped range to 0.6
			// through 0.9.
			range.setRange(1 - stop, 1 - start);
		}
	}
}
