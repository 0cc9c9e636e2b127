package lt.selmera.chart.util;

import java.util.Date;
import java.util.StringTokenizer;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.style.enums.PaintMode;

/**
 * This class helps to obtain values such as colors out of Strings.
 */

public final class ParseUtil {

    /**
     * This class cannot be instantiated.
     */

    private ParseUtil() {
    }

    /**
     * This method returns the html color string of the given color.
     *
     * @param color The object which is parsed in the html string.
     * @return A string representation.
     */

    public static String getColor(Color color) {
        // Each channel is padded to two hex digits, so (255, 8, 0) gives "#ff0800" rather than
        // "#ff80".
        if (color != null) {
            String red = Integer.toHexString(color.getRed());
            String green = Integer.toHexString(color.getGreen());
            String blue = Integer.toHexString(color.getBlue());
            red = red.length() == 1 ? "0" + red : red;
            green = green.length() == 1 ? "0" + green : green;
            blue = blue.length() == 1 ? "0" + blue : blue;
            return "#" + red + green + blue;
        }
        else {
            // A null color yields a color name, not a "#rrggbb" string.
            return "white";
        }
    }

    /**
     * This method converts the string to a color based object.
     *
     * @param color A string representation.
     * @return The initialized graphical object.
     */

    public static Color getColor(String color) {
        // Null is handled like the "random" keyword.
        if (color == null) {
            color = "random";
        }
        // Input is lowercased first, so names and hex digits match in any case.
        color = color.toLowerCase();
        if (color.equals("random")) {
            int r = (int) (Math.random() * 255);
            int g = (int) (Math.random() * 255);
            int b = (int) (Math.random() * 255);
            return new Color(r, g, b);
        }
        if (color.equals("transparent")) {
            // Alpha 0 makes this fully transparent black.
            return new Color(0, 0, 0, 0);
        }

        try {
            // Looks up a public static field of that name, such as "red". Any exception here,
            // including an unknown name, falls through to the branch below.
            return (Color) Color.class.getField(color).get(null);

        } catch (Exception e) {
            Color c;
            // Only the exact "#rrggbb" form is parsed. A "#" followed by non-hex digits falls
            // through to the random color below.
            if (color.length() > 0 && color.startsWith("#") && color.length() == 7
                    && color.substring(1).matches("[0-9a-f]{6}")) {
                int sr = Integer.parseInt(color.substring(1, 7), 16);
                c = new Color(sr);
            }
            else {
                // Any other unrecognised text gives a random color, so each call may differ.
                int r = (int) (Math.random() * 255);
                int g = (int) (Math.random() * 255);
                int b = (int) (Math.random() * 255);
                c = new Color(r, g, b);
            }
            
            return c;
        }
    }

    /**
     * This method creates a string representation for the given
     * paint-mode.
     *
     * @param paintMode The paint-mode which should be converted into an
     *                  string representation.
     * @return The string representation.
     */

    public static String getFillStyle(PaintMode paintMode) {
        // A null paint mode throws NullPointerException here. Modes other than gradient and hatch
        // map to "simple".
        switch (paintMode) {
            case GRADIENT_PAINT:
                return "gradient";
            case HATCH_PAINT:
                return "hatch";
            default:
                return "simple";
        }
    }

    /**
     * This method splits the given string into its interval parts separated by
     * ":".
     *
     * @param string The string which should split into its parts.
     * @return The object array containing the extracted left and right values
     *         as array entries 0 and 1 [left, right].
     */

    public static Object[] getInterval(String string) {
        // Delimiters are returned as tokens, so "1:5" yields "1", ":", "5" (total 3).
        StringTokenizer st = new StringTokenizer(string, ":", true);
        Object[] result = {"", ""};
        final int total = st.countTokens();
        // With total 3, the first half is one token, so left becomes "1".
        for (int i = 0; i < total / 2; i++) {
            String token = st.nextToken();
            result[0] = result[0] + token;
        }

        // Skips the middle token, which for a single-colon input is the ":". An empty string has
        // no tokens and throws NoSuchElementException here.
        st.nextToken();
        // With total 3, this covers i = 1 only, so right becomes "5".
        for (int i = total / 2; i < total - 1; i++) {
            String token = st.nextToken();
            result[1] = result[1] + token;
        }
        return result;
    }

    /**
     * This method returns the style by name.
     *
     * @param style plain, italic, bold, bolditalic
     * @return style code (0 plain, 1 bold, 2 italic, 3 bold italic)
     */

    public static int getStyle(String style) {
        // Null and unknown names fall back to plain (0). Bold and italic are 1 and 2, and 3
        // combines them.
        if(style == null) {
            return 0;
        }
        if (style.toLowerCase().equals("plain")) {
            return 0;
        }
        if (style.toLowerCase().equals("italic")) {
            return 2;
        }
        if (style.toLowerCase().equals("bold")) {
            return 1;
        }
        if (style.toLowerCase().equals("bolditalic")) {
            return 3;
        }
        return 0;
    }

    /**
     * This method returns the style by string.
     *
     * @param style the font style
     * @return plain, italic, bold, bolditalic
     */

    public static String getStyle(int style) {
        // Inverse of getStyle(String). Values outside 0..3 map to "plain".
        switch (style) {
            case 0:
                return "plain";
            case 1:
                return "bold";
            case 2:
                return "italic";
            case 3:
                return "bolditalic";
        }

        return "plain";
    }

    /**
     * Compares the given objects. Dates and numbers are compared by value.
     * Objects of different classes are always treated as obj0 being smaller.
     *
     * @param obj0 first objects.
     * @param obj1 second object.
     * @return true if obj0 is smaller than obj1
     */

    public static boolean isSmaller(Object obj0, Object obj1) {
        try {
            if (obj0 instanceof Date && obj1 instanceof Date) {
                return ((Date) obj0).getTime() < ((Date) obj1).getTime();
            }

            // Numbers of different types are compared as doubles. Values DoubleComparator treats
            // as equal never count as smaller.
            if (obj0 instanceof Number && obj1 instanceof Number) {
                double new_value = ((Number) obj0).doubleValue();
                double old_value = ((Number) obj1).doubleValue();
                return new_value < old_value && !DoubleComparator.equals(new_value, old_value);
            }

            // Any two non-null objects of different classes give true in both argument orders,
            // including a Date against a Number. Nulls, and equal classes other than Date or
            // Number, give false.
            if (obj0 != null && obj1 != null) {
                if (!obj0.getClass().getName().equals(obj1.getClass().getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * This method parses the given string and check for "true" value. The value
     * is case-insensitive. "true" will return the true boolean result, all
     * other non-null values will return false.
     *
     * @param value The string holding the value.
     * @return The boolean .
     */

    public static boolean parseBoolean(String value) {
        // A null value throws NullPointerException.
        return value.toLowerCase().equals("true");
    }

    /**
     * This method parses the given string value and returns the double
     * result.
     *
     * @param value The string holding the value.
     * @return The double value.
     */

    public static double parseDouble(String value) {
        try {
            // Malformed text gives 0, but null throws NullPointerException, which is not caught.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * This method parses the given string value and returns the float
     * result.
     *
     * @param value The string holding the value.
     * @return The float value.
     */

    public static float parseFloat(String value) {
        try {
            // Same as parseDouble: malformed text gives 0, and null throws NullPointerException.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * This method parses the given string value and returns the int
     * result.
     *
     * @param value The string holding the value.
     * @return The int value.
     */

    public static int parseInteger(String value) {
        return parseInteger(value, 0);
    }

    /**
     * This method parses the given string value and returns the int
     * result.
     *
     * @param value The string holding the value.
     * @param defaultValue The value to be returned as a default value
     *
     * @return The int value.
     */

    public static int parseInteger(String value, int defaultValue) {
        try {
            // Integer.parseInt reports null as NumberFormatException, so null also yields the
            // default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
