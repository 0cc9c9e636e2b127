/*
 * Gives AWT-style integer text metrics for one Android Paint. Widths are measured on each call,
 * while the vertical metrics are read once from the Paint and kept.
 */
package lt.selmera.chart.android.stubs.java.awt;

@SuppressWarnings("unused")
public class FontMetrics {

    protected android.graphics.Paint paint;
    protected android.graphics.Paint.FontMetricsInt tempAndroidMetricsInt;
    private char[] tempCharArray;

    public FontMetrics(android.graphics.Paint paint) {
        this.paint = paint;
    }

    public int charWidth(char ch) {
        // spaces are measured as 'n'
        if (ch == ' ')
            ch = 'n';

        // The one-character buffer is reused across calls.
        if (tempCharArray == null)
            tempCharArray = new char[1];

        tempCharArray[0] = ch;
        return Math.round(paint.measureText(tempCharArray, 0, 1));
    }

    public int getAscent() {
        if (tempAndroidMetricsInt == null)
            tempAndroidMetricsInt = paint.getFontMetricsInt();
        // Android's top lies above the baseline and is negative, so it is negated; e.g. top -14
        // gives ascent 14.
        return -tempAndroidMetricsInt.top;
    }

    public int getDescent() {
        if (tempAndroidMetricsInt == null)
            tempAndroidMetricsInt = paint.getFontMetricsInt();
        return tempAndroidMetricsInt.bottom;
    }

    /**
     * E.g. top -14, bottom 4, leading 0 gives 18.
     */
    public int getHeight() {
        return getAscent() + getDescent() + getLeading();
    }

    public int getLeading() {
        if (tempAndroidMetricsInt == null)
            tempAndroidMetricsInt = paint.getFontMetricsInt();
        return tempAndroidMetricsInt.leading;
    }

    public Dimension getStringBounds(String str) {
        return new Dimension(stringWidth(str), getHeight());
    }

    public int[] getWidths() {
        // Covers codes 0 to 255, and slot 32 holds the width of 'n'.
        int[] result = new int[256];
        for (char c = 0; c < result.length; c++) {
            result[c] = charWidth((char) c);
        }
        return result;
    }

    public int stringWidth(String s) {
        return Math.round(paint.measureText(s));
    }

}
