package lt.selmera.chart.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.android.stubs.java.awt.Cursor;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.HeadlessException;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.Toolkit;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.legend.LegendLayout;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.models.SortDirection;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.view.ExpandableDecoration;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Chart legend view.
 *
 *
 */
public abstract class AbstractLegend extends AbstractView<LegendPaintTags> implements ExpandableDecoration {

  private static final long serialVersionUID = -6484931772728699493L;

  /**
   * Listener for this class, if there are some changes in style, it invalidates
   * all objects that uses it
   */
  class StylesheetListenerImpl extends StylesheetListenerAdapter implements Serializable {
    /**
     * Changing the legend's or the entity's serialVersionUID breaks reading legends serialized
     * earlier.
     */
    private static final long serialVersionUID = 4618526351722794184L;

    @Override
    public void stylesheetChanged(Stylesheet stylesheet) {
      invalidate();
    }
  }

  /**
   * This class represents unique chart entity created for legend entry
   * 
   */
  public class LegendEntryEntity implements ChartEntity {
    private final ChartEntity parentEntity;
    private final LegendEntry legendEntry;

    public LegendEntryEntity(final ChartEntity parent, final LegendEntry entry) {
      this.parentEntity = parent;
      this.legendEntry = entry;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      final LegendEntryEntity other = (LegendEntryEntity) obj;
      // Equality and hashCode depend only on the parent entity, so wrappers of the same entity for
      // different legend entries are equal. parentEntity must be non-null.
      return parentEntity.equals(other.parentEntity);
    }

    @Override
    public void fillEntitySheet(final Properties properties) {
      properties.setProperty("legend", "true");
    }

    @Override
    public String getDescription() {
      return parentEntity.getDescription();
    }

    /**
     * Retrieves legend entity
     *
     * @return legend entity
     */
    public LegendEntry getLegendEntry() {
      return legendEntry;
    }

    /**
     * Gets parent chart entity
     *
     * @return chart entity
     */
    public ChartEntity getParentEntity() {
      return parentEntity;
    }

    @Override
    public String getShortDescription() {
      return null;
    }

    @Override
    public int hashCode() {
      return parentEntity.hashCode();
    }
  }

  public final Style style = new Style(getClass().getName());
  /**
   * Serialized with the legend, so after deserialization it is the same instance the style holds.
   * readObject rebuilds only the transient cursor.
   */
  private StylesheetListener stylesheetLlistener = new StylesheetListenerImpl();
  protected ArrayList<LegendEntry> entries = new ArrayList<LegendEntry>();
  protected LegendLayout layout = LegendLayout.COMPACT_LAYOUT;
  protected Alignment horizontalLabelAlignment = Alignment.CENTER;
  protected Alignment verticalLabelAlignment = Alignment.CENTER;
  protected Orientation orientation = Orientation.HORIZONTAL;
  protected int margin = 0;
  protected double scrollRange = 0.0;
  /**
   * Set when the mouse is pressed over the legend; lastPt is the previous drag point, used to
   * adjust scrollRange.
   */
  protected Point mouseClick = null;
  protected Point lastPt = null;
  protected boolean cursorChanged = false;
  protected transient Cursor moveCursor;
  protected transient Cursor tempCursor;
  protected AbstractTextPainter textPainter = new TextPainter();
  protected boolean wordWrappingEnabled = false;
  protected SortDirection labelSorting = SortDirection.UNSORTED;
  protected Dimension dimension = null;
  protected Rectangle2D drawBounds;
  protected TextStyle<LegendPaintTags> textStyle;
  protected LegendEntry currentSelection;
  protected Dimension actualSize;

  /**
   * Creates new legend.
   */
  public AbstractLegend() {
    style.setTag("legend");
    paintStyle = style.getPaintStyle();
    textStyle = style.getTextStyle();
    style.addListener(stylesheetLlistener);
  }

  private Cursor createCursor() {
    // The resource and cursor name follow the current orientation. Any orientation other than
    // HORIZONTAL uses "movesn.gif".
    String resource = orientation == Orientation.HORIZONTAL ? "movesr.gif" : "movesn.gif";
    Cursor cursor = null;
    InputStream s = AbstractLegend.class.getResourceAsStream(resource);
    if (s != null) {
      try {
        if (orientation == Orientation.VERTICAL) {
          cursor = Toolkit.getDefaultToolkit().createCustomCursor(ImageIO.read(s), new Point(1, 1), "moveSNCursor"); //$NON-NLS-1$
        } else {
          cursor = Toolkit.getDefaultToolkit().createCustomCursor(ImageIO.read(s), new Point(1, 1), "moveEWCursor"); //$NON-NLS-1$
        }
      } catch (IOException | HeadlessException e) {
        // Falls back to predefined cursor type 8 when the image cannot be read, the toolkit is
        // headless or the resource is missing.
        cursor = Cursor.getPredefinedCursor(8);
      } finally {
        try {
          s.close();
        } catch (IOException e) {
          // Nothing more to do when closing the resource fails.
        }
      }
    } else {
      cursor = Cursor.getPredefinedCursor(8);
    }
    return cursor;
  }

  private void readObject(ObjectInputStream in) throws IOException {
    try {
      // Restores the non-transient fields first, then rebuilds the transient move cursor. A
      // ClassNotFoundException is printed and not propagated.
      in.defaultReadObject();
      initCursor();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds entries with given texts to the legend using current default symbol
   * 
   * @param entries
   *          array of text entries
   */
  public abstract void addEntries(LegendEntry[] entries);

  /**
   * Adds new entry in legend
   * 
   * @param label
   *          legend label
   * @param symbol
   *          symbol for this legend entry
   */
  public abstract void addEntry(String label, LegendSymbol symbol);

  /**
   * Adds new entry in legend
   * 
   * @param entry
   *          legend entry
   */
  public abstract void addEntry(LegendEntry entry);

  /**
   * Adds separator between different groups of legend
   */
  public abstract void addSeparator();

  /**
   * Adds labelled separator to the legend
   * 
   * @param label
   *          separator label
   */
  public abstract void addSeparator(String label);

  @Override
  public void dispose() {
    style.removeListener(stylesheetLlistener);
    style.dispose();
    // Clears the entries before the superclass disposes the view.
    removeAllEntries();
    super.dispose();
  }

  @Override
  public List<LegendEntry> getContainingObjects() {
    // Returns the live entry list, so changes made through it change the legend.
    return entries;
  }

  /**
   * Returns enumeration of legend entries
   *
   * @return enumeration of legend entries
   */
  public Enumeration<LegendEntry> getEntries() {
    // Enumerates the live list. Modifying entries while enumerating throws
    // ConcurrentModificationException.
    return Collections.enumeration(entries);
  }

  /**
   * Gets entry at given index
   *
   * @param index
   *          entry index
   * @return legend entry
   */
  public LegendEntry getEntry(int index) {
    // Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
    return entries.get(index);
  }

  /**
   * Returns label horizontal alignment
   * 
   * @return horizontal alignment
   */
  public Alignment getLabelHAlignment() {
    return horizontalLabelAlignment;
  }

  /**
   * Returns labels sorting direction
   * 
   * @return labels sorting direction
   */
  public SortDirection getLabelSorting() {
    return labelSorting;
  }

  /**
   * Returns label vertical alignment
   * 
   * @return vertical alignment
   */
  public Alignment getLabelVAlignment() {
    return verticalLabelAlignment;
  }

  /**
   * Returns current layout of legend
   * 
   * @return current layout
   */
  public LegendLayout getLayout() {
    return layout;
  }

  /**
   * Returns orientation of legend
   * 
   * @return orientation
   */
  public Orientation getOrientation() {
    return orientation;
  }

  /**
   * Returns preferred size of the legend
   * 
   * @return preferred size
   */
  @Override
  public abstract Dimension getPreferredSize(final AbstractGraphics g);

  @Override
  public AbstractStyle getStyle(StyleType type) {
    if (type == StyleType.TEXT) {
      return textStyle;
    } else {
      // Every style type other than TEXT is resolved by the superclass.
      return super.getStyle(type);
    }
  }

  /**
   * Returns label text style
   * 
   * @return label text style
   */
  public TextStyle<LegendPaintTags> getTextStyle() {
    return textStyle;
  }

  /**
   * Returns word wrapping flag
   * 
   * @return true if word wrapping is enabled
   */
  public boolean getWordWrappingEnabled() {
    return wordWrappingEnabled;
  }

  /**
   * Inits custom cursor for expanded layout
   */
  public void initCursor() {
    try {
      moveCursor = createCursor();
    } catch (HeadlessException e) {
      // A headless environment leaves the legend without a move cursor.
      moveCursor = null;
    }
  }

  @Override
  public boolean isHorizontallyExpandable() {
    // The legend expands in both directions only in the expanded layout.
    return getLayout() == LegendLayout.EXPANDED_LAYOUT;
  }

  @Override
  public boolean isVerticallyExpandable() {
    return getLayout() == LegendLayout.EXPANDED_LAYOUT;
  }

  /**
   * Removes all entries from legend
   */
  public void removeAllEntries() {
    entries.clear();
  }

  /**
   * Removes specified entry from legend
   * 
   * @param entry
   *          entry to remove
   */
  public void removeEntry(final LegendEntry entry) {
    entries.remove(entry);
  }

  /**
   * Sets current legend entry selection
   * 
   * @param entry
   */
  public void setCurrentSelection(final LegendEntry entry) {
    // Compares by identity and invalidates only when the selection actually changes.
    if (currentSelection != entry) {
      currentSelection = entry;
      invalidate();
    }
  }

  /**
   * Sets the horizontal alignment of label
   * 
   * @param alignment
   *          horizontal alignment
   */
  public void setHorizontalAlignment(final Alignment alignment) {
    // Affects only the text painter. getLabelHAlignment() returns the field set by
    // setLabelAlignment.
    textPainter.setHorizontalAlignment(alignment);
  }

  /**
   * Sets labels alignment
   * 
   * @param horizontal
   * @param vertical
   */
  public void setLabelAlignment(final Alignment horizontal, final Alignment vertical) {
    // Stores the alignments only; the text painter and the chart are not touched.
    horizontalLabelAlignment = horizontal;
    verticalLabelAlignment = vertical;
  }

  /**
   * Sets labels sorting direction
   * 
   * @param sort
   *          labels sorting direction
   */
  public void setLabelSorting(final SortDirection sort) {
    labelSorting = sort;
    // Sorts the entries present at the time of the call.
    sortLabels();
  }

  /**
   * Sets legend layout
   * 
   * @param layout
   *          layout to set
   */
  public void setLayout(final LegendLayout layout) {
    this.layout = layout;
    // The cursor image depends on orientation and layout, so it is rebuilt using the current
    // orientation.
    initCursor();
  }

  /**
   * Sets orientation of this legend
   * 
   * @param orientation
   *          orientation to set
   */
  public void setOrientation(final Orientation orientation) {
    this.orientation = orientation;
  }

  @Override
  public void setPreferredSize(int width, int height) {
    this.dimension = new Dimension(width, height);
  }

  /**
   * Sets preferred dimension for the legend view. To use automatically
   * calculated size, pass null for dim argument.
   * 
   * @param dim
   *          a preferred size, or null if auto-size dimension is preferred
   */
  public void setPreferredSize(final Dimension dim) {
    // A null dimension requests automatic sizing.
    dimension = dim;
  }

  /**
   * Sets the vertical alignment of label
   * 
   * @param alignment
   *          vertical alignment
   */
  public void setVerticalAlignment(final Alignment alignment) {
    textPainter.setVerticalAlignment(alignment);
  }

  /**
   * Sets word wrapping property for labels. In order this to work you should
   * provide preferred size for legend. See {@link #setPreferredSize(int, int)}
   * for more information about preferred size of legend
   * 
   * @param wrapping
   *          word wrapping flag
   */
  public void setWordWrappingEnabled(final boolean wrapping) {
    wordWrappingEnabled = wrapping;
    textPainter.setWrappingEnabled(wrapping);
  }

  /**
   * Sorts entries by label, numerically when both labels are numbers
   */
  protected void sortLabels() {
    // UNSORTED keeps insertion order. Collections.sort is stable, so entries comparing as 0 keep
    // their relative order.
    if (labelSorting != SortDirection.UNSORTED) {
      Comparator<LegendEntry> comparator = new Comparator<LegendEntry>() {

        // Labels compare numerically when both parse as doubles, otherwise as strings. For
        // example, "9" sorts before "10" numerically, but "10" vs "abc" falls back to
        // String.compareTo.
        public int compare(String s1, String s2) {
          double d1;

          double d2;

          try {
            d1 = Double.parseDouble(s1);
            d2 = Double.parseDouble(s2);

            // Values that DoubleComparator.equals treats as equal compare as 0 rather than by raw
            // value.
            if (DoubleComparator.equals(d1, d2)) {
              return 0;
            }
            return d1 > d2 ? 1 : -1;
          } catch (Exception e) {
            if (s1.equals(s2)) {
              return 0;
            }
            return s1.compareTo(s2) > 0 ? 1 : -1;
          }
        }

        public int compare(LegendEntry o1, LegendEntry o2) {
          // An entry with no symbol or a NullLegendSymbol compares equal to every other entry.
          if (o1.getSymbol() == null || o1.getSymbol() instanceof NullLegendSymbol || o2.getSymbol() == null || o2.getSymbol() instanceof NullLegendSymbol) {
            return 0;
          } else {

            switch (labelSorting) {
              case ASCENDING:
                return compare(o1.getLabel(), o2.getLabel());
              case DESCENDING:
                // Descending order is the negated ascending comparison.
                return -compare(o1.getLabel(), o2.getLabel());
              default:
            }
          }
          return 0;
        }

      };
      // Entries without a symbol stay in place; the runs of entries between them are sorted.
      int start = 0;
      for (int i = 0; i <= entries.size(); i++) {
        if (i == entries.size() || entries.get(i).getSymbol() == null || entries.get(i).getSymbol() instanceof NullLegendSymbol) {
          Collections.sort(entries.subList(start, i), comparator);
          start = i + 1;
        }
      }
    }
  }

}
