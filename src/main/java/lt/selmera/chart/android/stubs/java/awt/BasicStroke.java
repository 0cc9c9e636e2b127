/*
 * Holds the width, end cap, line join, miter limit and dash pattern of a stroke. Every argument is
 * checked in the full constructor, and the shorter constructors delegate to it. The dash array is
 * copied on the way in and on the way out, so callers cannot change a stroke after building it.
 */
package lt.selmera.chart.android.stubs.java.awt;

public class BasicStroke implements Stroke
{
    public static final int CAP_BUTT = 0;
    public static final int CAP_ROUND = 1;
    public static final int CAP_SQUARE = 2;

    public static final int JOIN_MITER = 0;
    public static final int JOIN_ROUND = 1;
    public static final int JOIN_BEVEL = 2;

    private float width;
    private int cap;
    private int join;
    private float miterlimit;
    private float dashPhase;
    private float[] dash;

    /**
     * The defaults are width 1, square caps, miter joins, a miter limit of 10 and a solid line.
     */
    public BasicStroke()
    {
        this(1.0f, CAP_SQUARE, JOIN_MITER, 10.0f, null, 0.0f);
    }

    public BasicStroke(float width)
    {
        this(width, CAP_SQUARE, JOIN_MITER, 10.0f, null, 0.0f);
    }

    public BasicStroke(float width, int cap, int join)
    {
        this(width, cap, join, 10.0f, null, 0.0f);
    }

    public BasicStroke(float width, int cap, int join, float miterlimit, float[] dashArray,
                       float dashPhase)
    {
        // A width of zero is accepted, and only negative widths are rejected.
        if (width < 0.0f)
            throw new IllegalArgumentException("width shoud be positive");
        if (!(cap == CAP_BUTT || cap == CAP_ROUND || cap == CAP_SQUARE))
            throw new IllegalArgumentException("cap is not either CAP_BUTT, CAP_ROUND or CAP_SQUARE");
        // The miter limit is checked only for JOIN_MITER. The empty else keeps the following
        // else-if paired with this join test rather than with the inner miter test.
        if (join == JOIN_MITER)
            if (miterlimit < 1.0f)
                throw new IllegalArgumentException("miterlimit is less than 1 and join is JOIN_MITER");
            else
                ;
        else if (!(join == JOIN_ROUND || join == JOIN_BEVEL))
            throw new IllegalArgumentException("join is not either JOIN_ROUND, JOIN_BEVEL, or JOIN_MITER");
        // A null dash array means a solid line, and it skips all dash checks, including the phase
        // check.
        if (dashArray != null)
        {
            if (dashPhase < 0.0f)
                throw new IllegalArgumentException("negative dash phase");
            // This flag stays true unless some length is positive. So an empty array or {0, 0} is
            // rejected, while {0, 4} is accepted.
            boolean dashLength0 = true;
            for (float dashLength : dashArray)
            {
                if (dashLength > 0.0)
                    dashLength0 = false;
                else if (dashLength < 0.0)
                    throw new IllegalArgumentException("the length of dash is negative");
            }
            if (dashLength0)
                throw new IllegalArgumentException("dash lengths are all zero");
        }
        this.width = width;
        this.cap = cap;
        this.join = join;
        this.miterlimit = miterlimit;
        this.dashPhase = dashPhase;
        if (dashArray != null)
            this.dash = dashArray.clone();
    }

    public float[] getDashArray()
    {
        if (dash == null)
            return null;
        return dash.clone();
    }

    public float getDashPhase()
    {
        return dashPhase;
    }

    public int getEndCap()
    {
        return cap;
    }

    public int getLineJoin()
    {
        return join;
    }

    public float getLineWidth()
    {
        return width;
    }

    public float getMiterLimit()
    {
        return miterlimit;
    }

}
