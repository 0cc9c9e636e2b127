/*
 * Pairs a vertical and a horizontal alignment into a key with value equality and a hash packed
 * from both enum ordinals, so it can serve as a key in hash-based collections.
 */
package lt.selmera.chart.engine;

import lt.selmera.chart.style.enums.Alignment;

/**
 * Key combining vertical and horizontal alignment
 * 
 *
 */
public class AlignmentEntry {
  private Alignment verticalAlignment;
  private Alignment horizontalAlignment;
  private int hash;

  public AlignmentEntry(final Alignment verticalAlignment, final Alignment horizontalAlignment) {
    this.verticalAlignment = verticalAlignment;
    this.horizontalAlignment = horizontalAlignment;
  }

  /**
   * Each ordinal is shifted up by one so null maps to 0; for example vertical ordinal 1 and
   * horizontal ordinal 0 give (2 << 8) + 1 = 513.
   */
  private int computeHash() {
    int x = verticalAlignment != null ? verticalAlignment.ordinal() + 1 : 0;
    x = x << 8;
    x += horizontalAlignment != null ? horizontalAlignment.ordinal() + 1 : 0;
    return x;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof AlignmentEntry) {
      final AlignmentEntry entry1 = (AlignmentEntry) obj;
      return (entry1.horizontalAlignment == null ? horizontalAlignment == null : entry1.horizontalAlignment.equals(horizontalAlignment))
          && (entry1.verticalAlignment == null ? verticalAlignment == null : entry1.verticalAlignment.equals(verticalAlignment));
    }
    return false;
  }

  public Alignment getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public Alignment getVerticalAlignment() {
    return verticalAlignment;
  }

  @Override
  public int hashCode() {
    // Zero marks the hash as not yet computed, so with both alignments null the value 0 is
    // recomputed on every call.
    if (hash == 0) {
      hash = computeHash();
    }
    return hash;
  }

}
