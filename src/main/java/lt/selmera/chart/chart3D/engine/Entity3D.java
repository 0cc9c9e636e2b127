package lt.selmera.chart.chart3D.engine;

import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;

public abstract class Entity3D {
    protected PrimitiveRole role;
    protected float alpha;
    protected Color color;

    /**
     * Stays -1 until setSelectionId is called.
     */
    protected int selectionId = -1;
    private static final Color DEFAULT_COLOR = Color.BLACK;

    /**
     * extractMapAttributes runs from this constructor, before subclass field initializers. An
     * override must not rely on them. A field it assigns must have no initializer, or that
     * initializer overwrites the value.
     */
    public Entity3D(Map<EntityStyle, Object> entityAttributes, PrimitiveRole role) {
        this.role = role;
        extractMapAttributes(entityAttributes);
    }

    /**
     * Method to extract the entity styles information from the hash map.
     *
     * @param entityAttributes the set of styles
     */
    protected void extractMapAttributes(Map<EntityStyle, Object> entityAttributes) {
        // COMPOSITE must map to an AlphaComposite, and a missing entry throws
        // NullPointerException. COLOR may be absent.
        alpha = ((AlphaComposite) entityAttributes.
                get(EntityStyle.COMPOSITE)).getAlpha();
        color = (Color) entityAttributes.get(EntityStyle.COLOR);
    }

    /**
     * @return alpha transparency value of the entity.
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * @return color of the entity.
     */
    public Color getColor() {
        // Falls back to black when the map held no color.
        if (color != null) {
            return color;
        } else {
            return DEFAULT_COLOR;
        }
    }

    /**
     * @return the role of the entity.
     */
    public PrimitiveRole getRole() {
        return role;
    }

    /**
     * @return the selectionId of the entity.
     */
    public int getSelectionId() {
        return selectionId;
    }

    /**
     * @param selectionId the selectionId of the entity.
     */
    public void setSelectionId(int selectionId) {
        this.selectionId = selectionId;
    }

    public enum EntityStyle {
        STROKE,
        FONT,
        COMPOSITE,
        PAINT,
        RENDERINGHINTS,
        COLOR;
    }

    public enum PrimitiveRole {
        GRID_PLANE,
        AXIS_LINE,
        TEXT,
        NORMAL,
        NORMAL_SET
    }

}
