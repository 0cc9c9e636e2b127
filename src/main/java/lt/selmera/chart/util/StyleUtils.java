package lt.selmera.chart.util;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.style.Style;

/**
 * StyleUtils class contains helper methods for style management
 */
public final class StyleUtils {

    /**
     * Cached range is MIN_CACHE_VALUE inclusive to MAX_CACHE_VALUE exclusive, -10..99.
     */
    private static final int MIN_CACHE_VALUE = -10;

    private static final int MAX_CACHE_VALUE = 100;

    private static String[] integerStringCache = null;

    /**
     * A private constructor to disable instantiation.
     */
    private StyleUtils() {
    }

    /**
     * Method returns String representation of given integer
     *
     * @param i integer value
     * @return String represenation of given value
     */
    public static String getIntegerString(int i) {
        // The array is created lazily and without locking. A race can only store equal strings.
        if (i >= MIN_CACHE_VALUE && i < MAX_CACHE_VALUE) {
            if (integerStringCache == null) {
                // 110 slots is MAX_CACHE_VALUE - MIN_CACHE_VALUE, one per cached value.
                integerStringCache = new String[110];
            }

            // Shifts to a zero-based slot: -10 maps to 0 and 99 maps to 109.
            int ix = i - MIN_CACHE_VALUE;
            String value = integerStringCache[ix];
            if (value == null) {
                value = String.valueOf(i);
                integerStringCache[ix] = value;
            }

            return value;
        }
        return String.valueOf(i);
    }

    /**
     * Method that checks if given chart element with given index is "focused".
     *
     * @param index index of chart element
     * @param style        chart element style
     * @return true if given chart element is focused
     */
    public static boolean isFocused(int index, Style style) {
        // Focus is a per-element "selection" flag keyed by the index string. Only the value 1
        // counts as focused.
        return style.getFlag(getIntegerString(index), "selection") == 1;
    }

    /**
     * Method sets focused state to given chart element
     *
     * @param index   index of chart element
     * @param focused focused state
     * @param style   style instance
     */
    public static void setFocused(int index, Style style, boolean focused) {
        style.setFlag(getIntegerString(index), "selection", focused ? 1 : 0);
    }

    /**
     * Sets focused state to some chart entity
     *
     * @param entity  chart entity
     * @param focused focused state
     * @return true if chart entity is focusable
     */
    public static boolean setFocused(ChartEntity entity, boolean focused) {
        // An indexed element stores its focus in its parent's style under its index. It reports
        // true even when the parent is neither type.
        if (entity instanceof IndexedChartElementEntity) {
            IndexedChartElementEntity element = (IndexedChartElementEntity) entity;
            ChartEntity parent = element.getParentEntity();
            if (parent instanceof AbstractChartObject) {
                setFocused(element.getIndex(), ((AbstractChartObject) parent).style, focused);
            }

            // Not an else branch: a parent that is both types is written twice.
            if (parent instanceof AbstractView) {
                setFocused(element.getIndex(), ((AbstractView) parent).style, focused);
            }
            return true;
        } else if (entity instanceof AbstractChartObject) {
            ((AbstractChartObject) entity).style.setFlag("selection", focused ? 1 : 0);
            return true;
        }
        return false;
    }

}
