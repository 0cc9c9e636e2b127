/*
 * Collects 3D drawing calls made between startScene and endScene as entities in a rendering list
 * instead of painting them at once, then hands the whole list to the Engine3D when endScene is
 * called. 3D primitives become Entity3DNormal, Entity3DComplex or Entity3DNormalSet objects, while
 * 2D primitives go straight to the parent JavaGraphics. Each style setter also records its value
 * in a shared EnumMap, and every entity created afterwards receives that map. Outside a scene,
 * rotate and the three-argument drawString act on the wrapped Graphics2D. Inside a scene they only
 * change the rotation state given to text entities. An engine must be set with setEngine before
 * endScene, since renderScene calls it directly.
 */
package lt.selmera.chart.engine;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.Entity3D;
import lt.selmera.chart.chart3D.engine.Entity3D.EntityStyle;
import lt.selmera.chart.chart3D.engine.Entity3D.PrimitiveRole;
import lt.selmera.chart.chart3D.engine.Entity3DComplex;
import lt.selmera.chart.chart3D.engine.Entity3DNormal;
import lt.selmera.chart.chart3D.engine.Entity3DNormalSet;
import lt.selmera.chart.chart3D.engine.Entity3DText;
import lt.selmera.chart.chart3D.engine.core.Engine3D;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.GridPolygon3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive2D;
import lt.selmera.math.geom.Primitive3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Text3D;

public class Graphics3D extends JavaGraphics {

	/**
	 * Bounding box for 3D chart
	 */
	private Rectangle2D bounds;
    /**
     * Current style values keyed by EntityStyle; the setters fill it and each new entity is built
     * with it.
     */
    private Map<EntityStyle, Object> entityStyle;
    /**
     * Entities collected since startScene in call order; emptied by startScene and again after
     * every render.
     */
    private ArrayList<Entity3D> renderingList;
	private Engine3D engine;
	/**
	 * True between startScene and endScene; decides whether rotate and the three-argument
	 * drawString feed the scene or the wrapped Graphics2D.
	 */
	private boolean drawingScene;
	/**
	 * Anchor set by rotate(rot, x, y) during a scene and given to text from the five-argument
	 * drawString.
	 */
	private Point2D rotationAnchor;
	/**
	 * Rotation added to scene text; rotate adds to it rather than replacing it, so two calls of
	 * 0.5 give 1.0.
	 */
	private double rotationAngle;
	/**
	 * Clip planes passed to the engine on render; callers add to it through getClipPlanes and
	 * startScene empties it.
	 */
	private List<Plane> clipPlanes;

	public Graphics3D(Graphics2D g) {
	    super(g);
	    // Unit rectangle until setBounds supplies the real chart area.
	    this.bounds = new Rectangle2D(0,0,1,1);
	    
	    this.entityStyle = new EnumMap<EntityStyle, Object>(EntityStyle.class);
	    renderingList = new ArrayList<Entity3D>();
	    
	    rotationAnchor = new Point2D();
	    clipPlanes = new ArrayList<Plane>();
	}

    /**
     * Limits drawing to the overlap of the chart bounds and the current clip while the engine
     * renders, then restores the caller's clip. Finally it empties the list so a later render does
     * not draw the same entities again.
     */
    private void renderScene(Chart3D chart) {
        Rectangle2D clip = getClipBounds();
        Rectangle2D    sceneClip = bounds.createIntersection(clip);
        
        setClip(sceneClip);
        
        // Anti-aliasing scale, scale level and smoothing flags come from the chart, so the same
        // list renders differently per chart settings.
        engine.renderScene(g, renderingList, bounds, clipPlanes, chart.getAntiAliasing().getScale(),chart.getScaleLevel(),chart.isSmoothLines(),chart.isSmoothFonts());
        
        setClip(clip);

        // we clear the list for new items
        renderingList.clear();
    }

	/**
	 * Returns the same object, so a create/dispose pair shares one rendering list and style map;
	 * dispose accordingly does nothing.
	 */
	@Override
	public AbstractGraphics create() {
		return this;
	}

	/**
	 * Do nothing
	 */
	@Override
	public void dispose() {
	}

	/**
	 * Draws the first length elements, packing every 3D primitive except axis lines into one
	 * unfilled Entity3DNormalSet. Axis lines and 2D primitives go through draw(Primitive) one at a
	 * time, so they enter the list before the set, which is added only after the loop. For
	 * example, with [polygon, axis, polygon] and length 3, the axis entity is added first and the
	 * set holds slots 0 and 1. Slot 2 of its three slots is left as created.
	 */
	public void draw(List<? extends Primitive> list, int length) {
		int loop = length;

		Entity3DNormalSet entitySet = null;
		// index into the set, counts only the 3D primitives collected so far
		int setIndex = 0;

        for (int i = 0; i < loop; i++) {
            Primitive primitive = list.get(i);
			if (primitive instanceof AxisLine3D) {
				draw(primitive);
			} else if (primitive instanceof Primitive3D) {
				Primitive3D prim = (Primitive3D)primitive;
				if (entitySet == null) {
					// The set is created lazily and sized to length, the most 3D primitives it
					// could hold. Its selection id is taken from the first 3D primitive only.
					entitySet = new Entity3DNormalSet(entityStyle, false, length);
					entitySet.setSelectionId(prim.getSelectionId());
				}
				entitySet.getPointList()[setIndex] = prim.get3DPointsArray();
                // Only Polygon3D carries per-vertex colors; other 3D primitives store null in
                // their slot.
                entitySet.getVertexColors()[setIndex] = primitive instanceof Polygon3D ? ((Polygon3D) prim).colors : null;
				setIndex++;
			} else
                draw(primitive);
		}
		if (entitySet != null)
		    renderingList.add(entitySet);
	}

    /**
     * An AxisLine3D becomes a complex entity carrying its ticks and text, another Primitive3D
     * becomes an unfilled normal entity, and a Primitive2D is drawn by the parent. Any other
     * primitive is ignored.
     */
    @Override
	public void draw(Primitive primitive) {
		if (primitive instanceof AxisLine3D) {
			AxisLine3D axis = (AxisLine3D)primitive;
            Entity3DComplex entity = new Entity3DComplex(entityStyle, PrimitiveRole.AXIS_LINE);
			entity.setPointList(axis.get3DPointsArray());
			entity.setChildLines(axis.getTicks());
			if (axis.getTitle() != null) {
				// Copies the labels before appending the title, so the axis's own label list is
				// left unchanged.
				List text = new ArrayList<>(axis.getLabels());
				text.add(axis.getTitle());
				entity.setChildText(text);		
			} else {
				entity.setChildText(axis.getLabels());
			}
			renderingList.add(entity);
		} else if (primitive instanceof Primitive3D) {
			Primitive3D prim = (Primitive3D)primitive;
			Entity3DNormal entity = new Entity3DNormal(entityStyle, PrimitiveRole.NORMAL, false);
			entity.setPointList(prim.get3DPointsArray());
			entity.setSelectionId(prim.getSelectionId());
			if (primitive instanceof Polygon3D)
				entity.setVertexColors(((Polygon3D)primitive).colors);
			renderingList.add(entity);
		} else if (primitive instanceof Primitive2D) {
			super.draw(primitive);
		}
	}

	/**
	 * Inside a scene the text becomes a 3D text entity at z = 0 with selection id -1; outside it
	 * is painted directly at float precision.
	 */
	@Override
	public void drawString(String str, double x, double y) {
		if (drawingScene)
			drawString(str, x, y, 0);
		else
			g.drawString(str, (float)x, (float)y);
	}

	public void drawString(String str, double x, double y, double z) {
        drawString(str, x, y, z, -1);
	}

	public void drawString(String str, double x, double y, double z, double width, double height, double rot) {
		drawString(str, x, y, z, width, height, rot, -1);
	}

	/**
	 * Moves the start point back half the width along the direction given by rot and half the
	 * height across it, and keeps (x, y) as the rotation anchor. For example, with rot 0, width 40
	 * and height 10 at (100, 50), the text starts at (80, 55). The final rotation is the scene
	 * angle plus rot.
	 */
	public void drawString(String str, double x, double y, double z, double width, double height, double rot, int selectionId) {
		double sinT = Math.sin(rot);
		double cosT = Math.cos(rot);
		double textX = x - width/2.0  * cosT - height/2.0 * sinT;
		double textY = y - width/2.0  * sinT + height/2.0 * cosT;
        Text3D text = new Text3D(str, new Point3D(textX, textY, z));
        text.setAnchorPoint(new Point3D(x,y,z));
		text.setRotation(rotationAngle + rot);
		Entity3DText entity = new Entity3DText(entityStyle);
		entity.setText(text);
		entity.setSelectionId(selectionId);
		renderingList.add(entity);
	}

	/**
	 * Unlike the box variant, the anchor here is the shared rotationAnchor set by rotate(rot, x,
	 * y), not the text's own point.
	 */
	public void drawString(String str, double x, double y, double z, int selectionId) {
		Text3D text = new Text3D(str, new Point3D(x, y, z));
		text.setAnchorPoint(rotationAnchor);
		text.setRotation(rotationAngle);
		Entity3DText entity = new Entity3DText(entityStyle);
		entity.setText(text);
		entity.setSelectionId(selectionId);
		renderingList.add(entity);
	}

	/**
	 * Clears the scene flag before rendering; the chart must be a Chart3D or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void endScene(Chart<?> chart) {
		drawingScene = false;
		renderScene((Chart3D)chart);
	}

	/**
	 * Same grouping as draw(List, int), but the set is filled and GridPolygon3D, not AxisLine3D,
	 * is the type handled one at a time.
	 */
	public void fill(List<? extends Primitive> list, int length) {
		Entity3DNormalSet entitySet = null;
		// index into the set, counts only the 3D primitives collected so far
		int setIndex = 0;
		for (int i = 0; i < length; i++) {
			Primitive primitive = list.get(i);
			if (primitive instanceof GridPolygon3D) {
				fill(primitive);
			} else if (primitive instanceof Primitive3D) {
				Primitive3D prim = (Primitive3D)primitive;
				if (entitySet == null) {
					entitySet = new Entity3DNormalSet(entityStyle, true, length);
					entitySet.setSelectionId(prim.getSelectionId());
				}
				entitySet.getPointList()[setIndex] = prim.get3DPointsArray();
                entitySet.getVertexColors()[setIndex] = primitive instanceof Polygon3D ? ((Polygon3D) prim).colors : null;
				setIndex++;
			} else
				fill(primitive);
		}
		if (entitySet != null)
		    renderingList.add(entitySet);
	}

	/**
	 * A GridPolygon3D becomes a complex grid-plane entity with its lines and chart center, and
	 * another Primitive3D becomes a filled normal entity. A Primitive2D is filled by the parent
	 * and leaves entity null, so nothing is added to the list.
	 */
	@Override
	public void fill(Primitive primitive) {
		Entity3D entity = null;
		if (primitive instanceof GridPolygon3D) {
			GridPolygon3D gridPolygon = (GridPolygon3D)primitive;
            entity = new Entity3DComplex(entityStyle, PrimitiveRole.GRID_PLANE);
			((Entity3DComplex)entity).setPointList(((Primitive3D)primitive).get3DPointsArray());
			((Entity3DComplex)entity).setChildLines(gridPolygon.getLines());
            ((Entity3DComplex)entity).setChartCenter(gridPolygon.getChartCenter());
		} else if (primitive instanceof Primitive3D) {
			Primitive3D prim = (Primitive3D)primitive;
			entity = new Entity3DNormal(entityStyle, PrimitiveRole.NORMAL, true);
			((Entity3DNormal)entity).setPointList(prim.get3DPointsArray());
			((Entity3DNormal)entity).setSelectionId(prim.getSelectionId());
			if (primitive instanceof Polygon3D)
				((Entity3DNormal)entity).setVertexColors(((Polygon3D)primitive).colors);
		} else if (primitive instanceof Primitive2D) {
			super.fill(primitive);
		}
		if (entity != null)
		    renderingList.add(entity);
	}

	/**
	 * Returns the live list, so planes added to it take effect at the next endScene until
	 * startScene clears them.
	 */
	public List<Plane> getClipPlanes() {
	    return clipPlanes;
	}

	public void repaint() {
	}
	/**
	 * During a scene only later text is turned, through the accumulated angle; 3D primitives are
	 * not rotated.
	 */
	@Override
    public void rotate(double rot) {
        if(drawingScene) {
            rotationAngle+=rot;
        }
        else {
            g.rotate(rot);
        }
    }

	/**
	 * During a scene this also moves the anchor used by the five-argument drawString.
	 */
	@Override
	public void rotate(double rot, double x, double y) {
        if(drawingScene) {
            rotationAnchor.set(x, y);
            rotationAngle+=rot;
        }
        else {
            g.rotate(rot, x, y);
        }
	}

    /**
     * Stored as given; it is both intersected with the clip and passed to the engine when
     * rendering.
     */
    public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Like the other style setters, this updates the wrapped graphics through super and records
	 * the value for entities created afterwards.
	 */
	@Override
	public void setColor(Color color) {
		super.setColor(color);
		entityStyle.put(EntityStyle.COLOR, color);
	}

	@Override
	public void setComposite(Composite composite) {
		super.setComposite(composite);
		entityStyle.put(EntityStyle.COMPOSITE, composite);
	}

	/**
	 * Must be set before endScene, since renderScene calls the engine without a null check.
	 */
	public void setEngine(Engine3D engine) {
		this.engine = engine;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		entityStyle.put(EntityStyle.FONT, font);
	}

	@Override
	public void setPaint(Paint paint) {
		super.setPaint(paint);
		entityStyle.put(EntityStyle.PAINT, paint);
	}

	@Override
	public void setRenderingHints(RenderingHints hints) {
		super.setRenderingHints(hints);
		entityStyle.put(EntityStyle.RENDERINGHINTS, hints);
	}

	@Override
	public void setStroke(Stroke stroke) {
		super.setStroke(stroke);
		entityStyle.put(EntityStyle.STROKE, stroke);
	}

	/**
	 * Discards entities and clip planes from any earlier scene; the rotation angle and anchor are
	 * kept.
	 */
	@Override
	public void startScene(Chart<?> chart) {
		drawingScene = true;
		renderingList.clear();
		clipPlanes.clear();
	}
}
