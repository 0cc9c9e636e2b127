package lt.selmera.chart.chart3D.engine;

import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.math.geom.Text3D;

public final class Entity3DText extends Entity3D {

    /**
     * Has no initializer because the superclass constructor assigns it, and an initializer would
     * reset it afterwards.
     */
    protected Font font;
    private static final Font DEFAULT_FONT = new Font("Courier", 0, 12);

    protected Text3D textPrimitive;

    public Entity3DText(Map<EntityStyle, Object> entityAttributes) {
        super(entityAttributes, PrimitiveRole.TEXT);
    }

    /**
     * {@inheritDoc}
     * It also extracts the font of the entity.
     */
    @Override
    protected void extractMapAttributes(Map<EntityStyle, Object> entityAttributes) {
        super.extractMapAttributes(entityAttributes);
        font = (Font) entityAttributes.get(EntityStyle.FONT);
    }

    /**
     * @return font of the entity.
     */
    public Font getFont() {
        // Courier, style 0, size 12 when the map had no FONT entry.
        if (font != null) {
            return font;
        } else {
            return DEFAULT_FONT;
        }
    }

    /**
     * @return text of the Text3D primitive in this entity.
     */
    public Text3D getText() {
        // Null until setText is called.
        return textPrimitive;
    }

    /**
     * Sets text of the Text3D primitive in this entity.
     *
     * @param text text to be set
     * @return the text that was set
     */
    public Text3D setText(Text3D text) {
        // Returns the same object it was given.
        textPrimitive = text;
        return textPrimitive;
    }

}
