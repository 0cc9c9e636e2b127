/*
 * Adapts AWT-style drawing calls onto an Android Canvas and Paint. It keeps the AWT-side state
 * (paint, stroke, font, composite, hints, clip) next to them and pushes each change into the
 * Android Paint through AndroidGraphicsUtils. Every draw or fill call sets the Paint style first,
 * then drawShapeImpl picks a native Canvas call for the shape type and briefly turns anti-aliasing
 * off for axis-aligned edges. create() saves the canvas and returns a child that shares the canvas
 * but owns a copied Paint; the child's dispose() restores the canvas, so children must be disposed
 * in reverse order of creation. Most transform changes drop the cached font metrics and render
 * context so they are rebuilt on the next request.
 */
package lt.selmera.chart.android.stubs.java.awt;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.HashMap;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.java.awt.image.ImageObserver;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundRectangle2D;

public class Graphics2D extends Graphics {

    /**
     * Canvas rotations take degrees while AWT angles are radians, so theta is multiplied by this;
     * for example Math.PI / 2 becomes 90.
     */
    private static final double RADS_TO_DEGREES = (180.0d / Math.PI);

    /**
     * Colour used only by clearRect to fill the cleared area.
     */
    private Color backgroundColor = Color.WHITE;

    /**
     * Last stroke given to setStroke; setStroke compares against it so an equal stroke is not
     * applied to androidPaint again.
     */
    private Stroke stroke = new BasicStroke(0f);

    /**
     * Last non-null paint given to setPaint; setPaint skips equal values and setComposite passes
     * this paint along when it updates androidPaint.
     */
    private Paint paint = Color.BLACK;

    private RenderingHints renderingHints = new RenderingHints(new HashMap<RenderingHints.Key, Object>());

    private Font font;

    /**
     * Set only when setPaint receives a Color; while it is null, getColor reads the colour back
     * from androidPaint.
     */
    private Color color;

    private Composite composite = AlphaComposite.SrcOver;

    /**
     * Last shape passed to setClip; getClipBounds asks the canvas instead of reading this field.
     */
    private Primitive clipShape;

    private android.graphics.Paint androidPaint;

    private Canvas androidCanvas;

    /**
     * True only for instances made by create(); dispose uses it to restore only a canvas save that
     * this instance caused.
     */
    private boolean hasParent;

    private android.graphics.Paint clearPaint;

    private AffineTransform tempTransform;

    /**
     * Derived from the hints by processAWTHintChanges; draftMode overrides these flags to off for
     * shapes, text and image smoothing.
     */
    private boolean antialiasOn;

    private boolean antialiasTextOn;

    private boolean bilinearOn;

    private boolean draftMode;

    /**
     * Scratch objects reused between calls to avoid allocation; each getTempRectF call overwrites
     * tempRectF.
     */
    private Rect tempRect;

    private RectF tempRectF;

    private android.graphics.Paint tempPaint;

    /**
     * Built lazily from androidPaint; cleared on a font change, on most transform changes and on
     * dispose.
     */
    private FontMetrics cachedFontMetrics;

    private FontRenderContext cachedFontRenderContext;

    public Graphics2D(Canvas cnv, android.graphics.Paint paint) {
        this.setAndroidCanvas(cnv);
        this.setAndroidPaint(paint);
    }
    
    /**
     * Copy used by create(): the canvas and the scratch and cache objects are shared references,
     * while the hints and the Android Paint are copied, so style, colour and anti-alias changes
     * made in the child do not reach the parent's Paint.
     */
    private Graphics2D(Graphics2D g) {
        this.hasParent = true;
        
        this.backgroundColor = g.backgroundColor;
        this.stroke = g.stroke;
        this.paint = g.paint;
        this.renderingHints = new RenderingHints(g.renderingHints);
        this.font = g.font;
        this.color = g.color;
        this.composite = g.composite;
        this.clipShape = g.clipShape;
        this.androidPaint = new android.graphics.Paint(g.androidPaint);
        this.androidCanvas = g.androidCanvas;
        this.clearPaint = g.clearPaint;
        this.tempTransform = g.tempTransform;
        this.antialiasOn = g.antialiasOn;
        this.antialiasTextOn = g.antialiasTextOn;
        this.bilinearOn = g.bilinearOn;
        this.draftMode = g.draftMode;
        this.tempPaint = g.tempPaint;
        this.cachedFontMetrics = g.cachedFontMetrics;
        this.cachedFontRenderContext = g.cachedFontRenderContext;
    }

    /**
     * The caller must set the Paint style first (STROKE from draw, FILL from fill). Rectangles
     * always draw without anti-aliasing. Lines do so only when horizontal or vertical. Areas do so
     * when their path has only straight segments, or when they have no path and their region
     * boundary is drawn. The previous setting is restored after each. Other shapes are converted
     * to a Path.
     */
    private void drawShapeImpl(Primitive shape) {
        if (shape instanceof Line2D) {

            Line2D line = (Line2D)shape;
            
            // Disable anti-aliasing to get crisp horizontal/vertical lines
            final float x1 = (float)line.x1;
            final float y1 = (float)line.y1;
            final float x2 = (float)line.x2;
            final float y2 = (float)line.y2;

            // aa is true only when anti-aliasing was on and has to be switched off, so the restore
            // below never turns it on for a paint that had it off.
            final boolean aa = (x1 == x2 || y1 == y2) && androidPaint.isAntiAlias();
            if (aa) {
                androidPaint.setAntiAlias(false);
            }
            androidCanvas.drawLine(x1, y1, x2, y2, androidPaint);
            if (aa) {
                androidPaint.setAntiAlias(true);
            }

        } else if (shape instanceof Rectangle2D) {

            final boolean aa = androidPaint.isAntiAlias();
            if (aa) {
                androidPaint.setAntiAlias(false);
            }
            final Rectangle2D r = (Rectangle2D) shape;
            androidCanvas.drawRect((float)r.x, (float)r.y, (float)(r.x + r.width), (float)(r.y + r.height), androidPaint);
            if (aa) {
                androidPaint.setAntiAlias(true);
            }

        } else if (shape instanceof RoundRectangle2D) {

            final RoundRectangle2D r = (RoundRectangle2D) shape;
            // Android takes corner radii while the shape stores arc sizes, hence the halving; an
            // arcwidth of 10 gives a radius of 5.
            androidCanvas.drawRoundRect(getTempRectF((float)r.x, (float)r.y, (float)(r.x + r.width), (float)(r.y + r.height)), (float)r.arcwidth / 2f, (float)r.archeight / 2f, androidPaint);

        } else if (shape instanceof Ellipse2D) {

            final Ellipse2D r = (Ellipse2D) shape;
            androidCanvas.drawOval(getTempRectF((float)r.x, (float)r.y, (float)(r.x + r.width), (float)(r.y + r.height)), androidPaint);

        } else if (shape instanceof Area) {

            final Area area = (Area)shape;
            final GeneralPath p = area.getPath();
            // A non-null path is drawn directly; otherwise the outline of the Area's region is
            // drawn.
            final boolean isPolygon = p != null;
            final boolean aa = androidPaint.isAntiAlias() && (!isPolygon || p.isOnlyStraight());
            if (aa) {
                androidPaint.setAntiAlias(false);
            }
            if (isPolygon) {
                androidCanvas.drawPath(p, androidPaint);
            } else {
                androidCanvas.drawPath(area.getRegion().getBoundaryPath(), androidPaint);
            }
            if (aa) {
                androidPaint.setAntiAlias(true);
            }

        } else {
            androidCanvas.drawPath(AndroidGraphicsUtils.createShapePath(shape), androidPaint);
        }
    }

    private Rect getTempRect() {
        if (tempRect == null) {
            tempRect = new Rect();
        }
        return tempRect;
    }
    
    /**
     * Returns the single shared RectF set to the given corners, so the result stays valid only
     * until the next call.
     */
    private RectF getTempRectF(float x1, float y1, float x2, float y2) {
        if (tempRectF == null) {
            tempRectF = new RectF(x1, y1, x2, y2);
        } else {
            tempRectF.set(x1, y1, x2, y2);
        }
        return tempRectF;
    }

    /**
     * Shape and text anti-aliasing both follow the one doAntialias hint, and the result is applied
     * to androidPaint at once.
     */
    private void processAWTHintChanges() {
        antialiasOn = renderingHints.doAntialias;
        antialiasTextOn = renderingHints.doAntialias;
        bilinearOn = renderingHints.doBilinearSampling;
        updateQualityChange();
    }
    
    private void updateQualityChange() {
        // Draft mode wins over the hints: anti-aliasing is on only when the hints ask for it and
        // draft mode is off.
        androidPaint.setAntiAlias(antialiasOn && !draftMode);        
    }

    public void addRenderingHints(Map<RenderingHints.Key, Object> hints) {
        renderingHints.putAll(hints);
        processAWTHintChanges();
    }

    /**
     * Fills with backgroundColor through a separate fill Paint, so the current paint, style and
     * composite are left untouched.
     */
    public void clearRect(int x, int y, int width, int height) {
        if (clearPaint == null) {
            clearPaint = new android.graphics.Paint();
            clearPaint.setStyle(android.graphics.Paint.Style.FILL);
        }
        clearPaint.setColor(backgroundColor.getValue());
        androidCanvas.drawRect(x, y, x + width, y + height, clearPaint);
    }

    /**
     * Intersects the shape with the canvas's current clip bounds and installs the result through
     * setClip, which replaces the canvas clip. Two rectangles intersect as a rectangle; other
     * shapes go through Area. When the canvas reports no clip bounds, the shape becomes the clip
     * unchanged, and a null shape is ignored.
     */
    public void clip(Primitive shape) {
        if (shape == null) {
            return;
        }
        final Rectangle2D currentClip = getClipBounds();
        if (currentClip == null) {
            setClip(shape);
        } else if (shape instanceof Rectangle2D) {
            setClip(currentClip.createIntersection((Rectangle2D)shape));
        } else {
            final Area clipArea = new Area(currentClip);
            final Area shapeArea = (shape instanceof Area) ? (Area)shape : new Area(shape);
            clipArea.intersect(shapeArea);
            setClip(clipArea);
        }
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle2D(x, y, width, height));
    }

    @Override
    public Graphics create() {
        // This save pairs with restore in the child's dispose(); the child draws on this same
        // canvas.
        androidCanvas.save();
        return new Graphics2D(this);
    }

    @Override
    public void dispose() {
        // A root instance never saved, so only children restore.
        if (hasParent) {
            androidCanvas.restore();
        }
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void draw(Primitive shape) {
        if (shape == null) {
            return;
        }
        androidPaint.setStyle(android.graphics.Paint.Style.STROKE);
        drawShapeImpl(shape);
    }

    /**
     * Draws with whatever anti-alias setting the paint already has, unlike drawString.
     */
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        androidCanvas.drawText(data, offset, length, x, y, androidPaint);
    }
    
    @Override
    public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver obs) {
        // Scales into a new bitmap on every call; smoothing is requested only when the bilinear
        // hint is on and draft mode is off, otherwise hint 0 asks for no smoothing.
        img = img.getScaledInstance(w, h, (bilinearOn && !draftMode) ? Image.SCALE_SMOOTH : 0);
        androidCanvas.drawBitmap(img.getBitmap(), x, y, androidPaint);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver obs) {
        androidCanvas.drawBitmap(img.getBitmap(), x, y, androidPaint);
        return true;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Same rule as for lines in drawShapeImpl: only horizontal or vertical lines drop
        // anti-aliasing.
        final boolean aa = (x1 == x2 || y1 == y2) && androidPaint.isAntiAlias();
        if (aa) {
            androidPaint.setAntiAlias(false);
        }
        
        // Extend the larger coordinate by one pixel so both end points are drawn
        if (x2 >= x1) {
            x2++;
        } else if (x2 < x1) {
            x1++;
        }
        // The same adjustment applies per axis to whichever coordinate is larger or equal, so a
        // single point (3,3)-(3,3) is drawn as (3,3)-(4,4).
        if (y2 >= y1) {
            y2++;
        } else if (y2 < y1) {
            y1++;
        }
        
        androidCanvas.drawLine(x1, y1, x2, y2, androidPaint);
        if (aa) {
            androidPaint.setAntiAlias(true);
        }
    }

    public void drawRenderedImage(BufferedImage img, AffineTransform xform) {
        // xform is the matrix that places the bitmap, applied on top of the canvas's own matrix.
        androidCanvas.drawBitmap(img.getBitmap(), xform, androidPaint);
    }

    public void drawString(String text, float x, float y) {
        // Saves the current anti-alias setting so the text setting (antialiasTextOn, off in draft
        // mode) does not leak into later shape drawing.
        final boolean aa = androidPaint.isAntiAlias();
        androidPaint.setAntiAlias(antialiasTextOn && !draftMode);
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        androidCanvas.drawText(text, x, y, androidPaint);
        androidPaint.setAntiAlias(aa);
    }

    @Override
    public void drawString(String str, int x, int y) {
        drawString(str, (float)x, (float)y);
    }

    public void fill(Primitive shape) {
        if (shape == null) {
            return;
        }
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        drawShapeImpl(shape);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // Filled rectangles always draw without anti-aliasing, with the previous setting restored
        // afterwards.
        final boolean aa = androidPaint.isAntiAlias();
        if (aa) {
            androidPaint.setAntiAlias(false);
        }
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        androidCanvas.drawRect(x, y, x + width, y + height, androidPaint);
        if (aa) {
            androidPaint.setAntiAlias(true);
        }
    }

    public Canvas getAndroidCanvas() {
        return androidCanvas;
    }

    public android.graphics.Paint getAndroidPaint() {
        return androidPaint;
    }

    @Override
    public Rectangle2D getClipBounds() {
        final Rect r = getTempRect();
        // Canvas.getClipBounds returns false for an empty clip, which gives null here; otherwise a
        // new Rectangle2D is built from the reused Rect.
        return androidCanvas.getClipBounds(r) ? new Rectangle2D(r.left, r.top, r.width(), r.height()) : null;
    }

    @Override
    public Color getColor() {
        if (color != null) {
            return color;
        }
        // Returns the last Color given to setPaint or setColor, even if a non-Color paint was set
        // later; before any Color, wraps androidPaint's current colour.
        return new Color(androidPaint.getColor());
    }

    public Composite getComposite() {
        return composite;
    }

    @Override
    public Font getFont() {
        if (font != null) {
            return font;
        }
        // Before any setFont call, the font is rebuilt from androidPaint.
        return AndroidGraphicsUtils.getAWTFont(androidPaint);
    }

    @Override
    public FontMetrics getFontMetrics() {
        if (cachedFontMetrics == null) {
            cachedFontMetrics = new FontMetrics(androidPaint);
        }
        return cachedFontMetrics;
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        // The cached metrics are reused only when f equals the font set by setFont. Otherwise a
        // copy of androidPaint with f applied measures it, which leaves androidPaint unchanged,
        // and the result is not cached.
        if (cachedFontMetrics != null && f.equals(font)) {
            return cachedFontMetrics;
        }
        if (tempPaint == null) {
            tempPaint = new android.graphics.Paint(androidPaint);
        } else {
            tempPaint.set(androidPaint);
        }
        AndroidGraphicsUtils.applyAWTFont(tempPaint, f);
        return new FontMetrics(tempPaint);
    }

    public FontRenderContext getFontRenderContext() {
        if (cachedFontRenderContext == null) {
            cachedFontRenderContext = new FontRenderContext(androidPaint);
        }
        return cachedFontRenderContext;
    }

    public Paint getPaint() {
        return paint;
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return renderingHints.get(key);
    }

    public RenderingHints getRenderingHints() {
        return renderingHints;
    }

    public Stroke getStroke() {
        return stroke;
    }

    /**
     * Fills and returns one shared AffineTransform, so the returned object changes on the next
     * call.
     */
    public AffineTransform getTransform() {
        if (tempTransform == null) {
            tempTransform = new AffineTransform();
        }
        androidCanvas.getMatrix(tempTransform);
        return tempTransform;
    }

    public boolean isDraftMode() {
        return draftMode;
    }

    public void rotate(double theta) {
        androidCanvas.rotate((float)(theta * RADS_TO_DEGREES));
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void rotate(double theta, double x, double y) {
        androidCanvas.rotate((float)(theta * RADS_TO_DEGREES), (float)x, (float)y);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void scale(double sx, double sy) {
        androidCanvas.scale((float)sx, (float)sy);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void setAndroidCanvas(Canvas androidCanvas) {
        this.androidCanvas = androidCanvas;
    }

    public void setAndroidPaint(android.graphics.Paint paint) {
        this.androidPaint = paint;
    }

    public void setBackground(Color color) {
        backgroundColor = color;
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle2D(x, y, width, height));
    }

    /**
     * Every branch uses REPLACE, so the new clip discards the previous one instead of intersecting
     * with it, and null resets the clip to the full canvas size. Intersection is done by clip()
     * before it calls this.
     */
    public void setClip(Primitive shape) {
        clipShape = shape;
        if (clipShape == null) {
            androidCanvas.clipRect(getTempRectF(0, 0, androidCanvas.getWidth(), androidCanvas.getHeight()), Region.Op.REPLACE);
        } else if (shape instanceof Rectangle2D) {
            final Rectangle2D r = (Rectangle2D)shape;
            androidCanvas.clipRect(getTempRectF((float)r.x, (float)r.y, (float)(r.x + r.width), (float)(r.y + r.height)), Region.Op.REPLACE);
        } else if (shape instanceof Area) {
            androidCanvas.clipRegion(((Area)shape).getRegion(), Region.Op.REPLACE);
        } else {
            androidCanvas.clipPath(AndroidGraphicsUtils.createShapePath(shape), Region.Op.REPLACE);
        }
    }

    @Override
    public void setColor(Color color) {
        setPaint(color);
    }

    public void setComposite(Composite composite) {
        // Only a changed composite is stored and applied, together with the current paint.
        if (!composite.equals(this.composite)) {
            this.composite = composite;
            AndroidGraphicsUtils.applyAWTComposite(androidPaint, paint, composite);
        }
    }

    public void setDraftMode(boolean draftMode) {
        this.draftMode = draftMode;
        updateQualityChange();
    }

    public void setFont(Font font) {
        // A changed font is applied to androidPaint, and the font caches are dropped because they
        // are built from that Paint.
        if (!font.equals(this.font)) {
            this.font = font;
            AndroidGraphicsUtils.applyAWTFont(androidPaint, font);
            cachedFontMetrics = null;
            cachedFontRenderContext = null;
        }
    }

    public void setPaint(Paint paint) {
        // Null or equal paints are ignored. A Color is also recorded for getColor, and every paint
        // is applied together with the current composite.
        if (paint != null && !paint.equals(this.paint)) {
            if (paint instanceof Color) {
                color = (Color)paint;
            }
            this.paint = paint;
            AndroidGraphicsUtils.applyAWTPaint(androidPaint, paint, composite);
        }
    }

    public void setPaintMode() {
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        // Each hint change is turned into the anti-alias and bilinear flags at once.
        renderingHints.put(key, value);
        processAWTHintChanges();
    }

    public void setRenderingHints(RenderingHints hints) {
        renderingHints.add(hints);
        processAWTHintChanges();
    }

    public void setStroke(Stroke stroke) {
        if (!stroke.equals(this.stroke)) {
            this.stroke = stroke;
            AndroidGraphicsUtils.applyAWTStroke(androidPaint, stroke);
        }
    }

    public void setTransform(AffineTransform transform) {
        // Replaces the canvas matrix outright, while transform() concatenates onto it.
        androidCanvas.setMatrix(transform);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void setXORMode(Color color) {
    }

    public void transform(AffineTransform xform) {
        androidCanvas.concat(xform);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void translate(double tx, double ty) {
        androidCanvas.translate((float)tx, (float)ty);
    }

    @Override
    public void translate(int x, int y) {
        androidCanvas.translate(x, y);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

}
