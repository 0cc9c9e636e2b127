/*
 * Imitates the AWT font API on Android. It keeps a family name, BOLD/ITALIC style bits, an integer
 * point size and underline/strikethrough flags, plus an optional base Typeface loaded from the
 * app's assets. getTypeface turns these into an Android Typeface. String bounds and line metrics
 * come from copying a FontRenderContext's Paint and applying this font to it through
 * AndroidGraphicsUtils, with the last result cached per context. setContext must run before
 * createFont loads a TrueType file, and loaded fonts are shared through a static map keyed by file
 * name.
 */
package lt.selmera.chart.android.stubs.java.awt;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;
import lt.selmera.chart.android.stubs.java.awt.font.LineMetrics;
import lt.selmera.chart.android.stubs.java.awt.font.TextAttribute;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;

@SuppressWarnings({"unused", "ConstantConditions"})
public class Font {

    public static final int TRUETYPE_FONT = 0;
    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;

    public static final int LAYOUT_LEFT_TO_RIGHT = 0;
    public static final int LAYOUT_RIGHT_TO_LEFT = 1;
    public static final int LAYOUT_NO_START_CONTEXT = 2;
    public static final int LAYOUT_NO_LIMIT_CONTEXT = 4;

    public static final String DEFAULT_FONT_NAME = "Default";
    public static final int DEFAULT_FONT_SIZE = 12;

    // Keyed only by file name, so two files with the same name in different directories resolve to
    // one Font; entries are never removed.
    private static final Hashtable<String, Font> loadedFonts = new Hashtable<String, Font>();

    private String name = DEFAULT_FONT_NAME;
    private int style;
    private int size = DEFAULT_FONT_SIZE;
    private boolean underline;
    private boolean strikeThru;

    private Typeface baseTypeface;
    // Built lazily by getTypeface from baseTypeface or name plus the style bits; copies start with
    // it unset.
    private Typeface typeFace;

    private FontMetrics cachedFontMetrics;
    private FontRenderContext cachedFontMetricsFRC;
    // One scratch Paint reused by both metrics paths; each call resets it from the context's Paint
    // before applying this font.
    private android.graphics.Paint tempPaint;

    private LineMetrics cachedLineMetrics;
    private FontRenderContext cachedLineMetricsFRC;
    private static Context context;

    private Font(Typeface baseTypeface, int style, int size) {
        if (baseTypeface != null) {
            this.baseTypeface = baseTypeface;
        } else {
            name = DEFAULT_FONT_NAME;
        }
        // Any bit besides BOLD and ITALIC makes the whole style PLAIN, e.g. 5 & ~3 = 4, so 5
        // becomes PLAIN, while 3 stays BOLD|ITALIC.
        this.style = (style & ~(BOLD | ITALIC)) != 0 ? PLAIN : style;
        this.size = size;
    }

    // Needs setContext first; only the file's name is used, read from the assets folder "fonts/",
    // and style and size keep their PLAIN and 12 defaults.
    private Font(File inputFile) {
        baseTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + inputFile.getName());
        name = inputFile.getName();
    }

    public Font(String name, int style, int size) {
        this.name = name != null ? name : DEFAULT_FONT_NAME;
        this.style = (style & ~(BOLD | ITALIC)) != 0 ? PLAIN : style;
        this.size = size;
    }

    public Font(Map<TextAttribute, Object> attributes) {
        setAttributes(attributes);
    }

    private Font(Font src) {
        this.name = src.name;
        this.style = src.style;
        this.size = src.size;
        this.underline = src.underline;
        this.strikeThru = src.strikeThru;
        this.baseTypeface = src.baseTypeface;
    }

    // A second call with the same file name returns the cached instance; any format other than
    // TRUETYPE_FONT throws FontFormatException.
    public static Font createFont(int fontFormat, File fontFile) throws FontFormatException, IOException {
        if (fontFormat == TRUETYPE_FONT) {
            Font font = loadedFonts.get(fontFile.getName());
            if (font == null) {
                font = new Font(fontFile);
                loadedFonts.put(fontFile.getName(), font);
            }
            return font;
        }

        throw new FontFormatException("Not impelemented");
    }

    public static Font createFont(int fontFormat, InputStream fontIs) throws Exception, IOException {
        throw new Exception("Not impelemented");
    }

    // Maps the AWT bits to the matching Android style, preferring the loaded base typeface and
    // otherwise looking the family up by name.
    private Typeface createTypeface() {
        int androidStyle;
        if (isBold() && isItalic()) {
            androidStyle = Typeface.BOLD_ITALIC;
        } else if (isBold()) {
            androidStyle = Typeface.BOLD;
        } else if (isItalic()) {
            androidStyle = Typeface.ITALIC;
        } else {
            androidStyle = Typeface.NORMAL;
        }
        if (baseTypeface != null) {
            return Typeface.create(baseTypeface, androidStyle);
        } else {
            return Typeface.create(name, androidStyle);
        }
    }

    // Rebuilt only when frc differs from the last one by equals; otherwise the earlier FontMetrics
    // is returned.
    private FontMetrics getFontMetrics(FontRenderContext frc) {
        if (cachedFontMetricsFRC == null || !cachedFontMetricsFRC.equals(frc)) {
            if (tempPaint == null) {
                tempPaint = new android.graphics.Paint(frc.getPaint());
            } else {
                tempPaint.set(frc.getPaint());
            }
            AndroidGraphicsUtils.applyAWTFont(tempPaint, this);
            cachedFontMetrics = new FontMetrics(tempPaint);
            cachedFontMetricsFRC = frc;
        }
        return cachedFontMetrics;
    }

    // Builds new LineMetrics on every call; the public overload does the caching.
    private LineMetrics getLineMetrics(FontRenderContext frc) {
        if (tempPaint == null) {
            tempPaint = new android.graphics.Paint(frc.getPaint());
        } else {
            tempPaint.set(frc.getPaint());
        }
        AndroidGraphicsUtils.applyAWTFont(tempPaint, this);

        return new LineMetrics(tempPaint);
    }

    // Values are cast to String and Float, so other types throw ClassCastException. Style restarts
    // at 0, so a missing WEIGHT or POSTURE clears bold or italic, while a missing family, size or
    // decoration keeps its earlier value.
    private void setAttributes(Map<TextAttribute, Object> attributes) {
        Object value = attributes.get(TextAttribute.FAMILY);
        if (value != null) {
            this.name = (String) value;
        }

        value = attributes.get(TextAttribute.SIZE);
        if (value != null) {
            // Rounds half up, e.g. 11.6f + 0.5 = 12.1, giving 12.
            this.size = (int) (((Float) value) + 0.5);
        }

        this.style = 0;
        value = attributes.get(TextAttribute.WEIGHT);
        if (value != null && (Float) value >= 2.0F) {
            this.style |= BOLD;
        }

        value = attributes.get(TextAttribute.POSTURE);
        if (value != null && (Float) value >= 0.2F) {
            this.style |= ITALIC;
        }

        value = attributes.get(TextAttribute.UNDERLINE);
        if (value != null) {
            this.underline = value.equals(TextAttribute.UNDERLINE_ON);
        }

        value = attributes.get(TextAttribute.STRIKETHROUGH);
        if (value != null) {
            this.strikeThru = value.equals(TextAttribute.STRIKETHROUGH_ON);
        }
    }
/**    set the context used to load font assets */
    public static void setContext(Context context){
        Font.context = context;
    }

    public boolean canDisplay(char c) {
        // every character is reported as displayable
        return true;
    }

    // Truncates, so 11.9f gives 11; the copy drops the cached typeface and metrics, which are
    // rebuilt for the new size.
    public Font deriveFont(float size) {
        Font result = new Font(this);
        result.size = (int) size;
        return result;
    }

    public Font deriveFont(int style, int size) {
        if (baseTypeface != null) {
            // Only the base typeface and name carry over; underline and strikethrough start off.
            Font result = new Font(baseTypeface, style, size);
            result.name = name;
            return result;
        } else {
            return new Font(name, style, size);
        }
    }

    // A null map returns this same instance rather than a copy.
    public Font deriveFont(Map<TextAttribute, Object> attributes) {
        if (attributes == null) {
            return this;
        }
        Font result = new Font(this);
        result.setAttributes(attributes);
        return result;
    }

    // Compares the base typeface only when this font has no name; underline and strikethrough are
    // not compared.
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Font) {
            Font otherFont = (Font) obj;
            if (style != otherFont.style) return false;
            if (size != otherFont.size) return false;
            if (name != null) {
                if (!name.equals(otherFont.name)) return false;
            } else if (baseTypeface != null) {
                if (!baseTypeface.equals(otherFont.baseTypeface)) return false;
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Only the fields that equals always compares: it skips the name when this one has none.
        return 31 * style + size;
    }

    // Size goes in as a Float and the flags as the constants setAttributes checks, so the map
    // feeds back through the Map constructor or deriveFont; "off" is Integer 0 for underline and
    // FALSE for strikethrough.
    public Hashtable<TextAttribute, Object> getAttributes() {
        Hashtable<TextAttribute, Object> result = new Hashtable<TextAttribute, Object>();
        result.put(TextAttribute.FAMILY, name);
        result.put(TextAttribute.SIZE, new Float(size));

        Object value = ((style & BOLD) != 0) ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR;
        result.put(TextAttribute.WEIGHT, value);

        value = ((style & ITALIC) != 0) ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR;
        result.put(TextAttribute.POSTURE, value);

        value = underline ? TextAttribute.UNDERLINE_ON : Integer.valueOf(0);
        result.put(TextAttribute.UNDERLINE, value);

        value = strikeThru ? TextAttribute.STRIKETHROUGH_ON : Boolean.FALSE;
        result.put(TextAttribute.STRIKETHROUGH, value);

        return result;
    }

    public String getFontName() {
        return name;
    }

    // str is not used; the result depends only on frc.
    public LineMetrics getLineMetrics(String str, FontRenderContext frc) {
        if (cachedLineMetricsFRC == null || !cachedLineMetricsFRC.equals(frc)) {
            cachedLineMetrics = getLineMetrics(frc);
            cachedLineMetricsFRC = frc;
        }
        return cachedLineMetrics;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    // Width comes from measuring str, height from ascent plus descent plus leading.
    public Dimension getStringBounds(String str, FontRenderContext frc) {
        return getFontMetrics(frc).getStringBounds(str);
    }

    public int getStyle() {
        return style;
    }

    // Computed once per instance, since name, base typeface and style do not change after
    // construction.
    public Typeface getTypeface() {
        if (typeFace == null) {
            typeFace = createTypeface();
        }
        return typeFace;
    }


    public boolean isBold() {
        return (style & BOLD) != 0;
    }

    public boolean isItalic() {
        return (style & ITALIC) != 0;
    }

    public boolean isStrikeThru() {
        return strikeThru;
    }

    public boolean isUnderline() {
        return underline;
    }

}
