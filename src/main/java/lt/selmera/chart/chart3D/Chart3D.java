/*
 * Draws a multi-series 3D chart through a projector and an Engine3D that is created lazily. The
 * layout step first sizes bars and line widths from the countable X and Z axis mappers, which also
 * sets the projector's X and Z scaling. Only then does it give the projector its area and prepare
 * it. paintChart attaches the engine to Graphics3D targets and turns on its selection buffer only
 * when the container keeps real hot-spot or object maps. It then brackets the base painting
 * between startScene and endScene, and findObjectUnder answers -1 while no engine exists.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart3D.axis.Axis3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.chart3D.engine.core.Engine3D;
import lt.selmera.chart.chart3D.series.Bar3DSeries;
import lt.selmera.chart.chart3D.series.Line3DSeries;
import lt.selmera.chart.chart3D.series.Line3DStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Chart3D
        extends MultiSeriesChartBase<ChartPaintTags, Projector3D> {

    private static final long serialVersionUID = 7625946996094796694L;

    protected Axis3D axisX;
    protected Axis3D axisY;
    protected Axis3D axisZ;

    private Engine3D engine;
    /**
     * Lower bound that layoutBars applies to series gaps, Z bar spacing and the resulting width
     * and depth, so the projector's X and Z scaling never drop to zero.
     */
    private double tolerance = .025;
    private AntiAliasing antiAliasing = AntiAliasing.None;
    private double scaleLevel = 1;
    private boolean smoothLines = false;
    private boolean smoothFonts = false;

    /**
     * Set once in the constructor; each layout pass sets its projection area and its X and Z
     * scaling.
     */
    protected Projector3D projector;

    public Chart3D() {
        this(new SimpleProjector3D());
    }

    public Chart3D(Projector3D projector) {

        style.setTag("chart3D");
        this.projector = projector;

    }

    /**
     * Bars share one unit cell per label. The cell size is 1 over the larger of the X and Z label
     * counts, a bar takes spacing times that cell, and the axis extent is all bars plus the
     * floored series gaps. For example, 4 X labels, no Z axis, spacing .8 and series spacing .2
     * give size .25, barSize .2 and width .2*4 + .25*4*.2 = 1.0.
     */
    private void layoutBars() {
        ChartObject[] objects = getObjects();

        Projector3D projector = getProjector();
        if (axisX != null || axisZ != null) {
            CountableAxisMapper xMapper = null;
            CountableAxisMapper zMapper = null;
            AxisMapper axisXMapper = null;
            AxisMapper axisZMapper = null;

            // Only countable mappers have a label count, so any other mapper leaves that axis
            // untouched.
            if (axisX != null && axisX.getMapper() instanceof CountableAxisMapper) {
                xMapper = (CountableAxisMapper) axisX.getMapper();
                axisXMapper = axisX.getMapper();
            }

            if (axisZ != null && axisZ.getMapper() instanceof CountableAxisMapper) {
                zMapper = (CountableAxisMapper) axisZ.getMapper();
                axisZMapper = axisZ.getMapper();
            }

            if (xMapper != null || zMapper != null) {
                int xLabelCount = xMapper != null ? xMapper.getLabelCount() : 0;
                int zLabelCount = zMapper != null ? zMapper.getLabelCount() : 0;
                int labelCount = xLabelCount > 0 ? xLabelCount : 0;
                labelCount = labelCount < zLabelCount ? zLabelCount : labelCount;
                // With no labels on either axis the size is 0, so bars get zero size and the
                // scaling falls back to tolerance.
                double size = labelCount > 0 ? 1.0 / labelCount : 0;
                if (xMapper != null) {
                    double spacing = Bar3DSeries.getBarSpacing(axisXMapper);
                    double seriesSpacing = Bar3DSeries.getSeriesSpacing(axisXMapper);
                    double barSize = spacing * size;
                    // Here only the series gap is floored; the X bar spacing is used as returned.
                    double width = barSize * xLabelCount + size * xLabelCount * (seriesSpacing < tolerance ? tolerance : seriesSpacing);
                    projector.setChartXScaling(width < tolerance ? tolerance : width);
                    for (ChartObject object : objects) {
                        if (object instanceof Bar3DSeries) {
                            Bar3DSeries barSeries = (Bar3DSeries) object;
                            barSeries.setBarWidthInternal(barSize);
                        }
                    }
                }
                if (zMapper != null) {
                    double spacing = Bar3DSeries.getBarSpacing(axisZMapper);
                    double seriesSpacing = Bar3DSeries.getSeriesSpacing(axisZMapper);
                    double barSize = (spacing < tolerance ? tolerance : spacing) * size;
                    double depth = (barSize) * zLabelCount + size * zLabelCount * (seriesSpacing < tolerance ? tolerance : seriesSpacing);
                    projector.setChartZScaling(depth < tolerance ? tolerance : depth);
                    // The line width divides the bar depth by the projector's Z scale, read only
                    // after the new Z scaling has been set.
                    double lineWidth = barSize / projector.getChartScaleZ();

                    for (ChartObject object : objects) {
                        if (object instanceof Bar3DSeries) {
                            Bar3DSeries barSeries = (Bar3DSeries) object;
                            barSeries.setBarDepthInternal((barSize));
                        }
                        if (object instanceof Line3DSeries) {
                            Line3DSeries lineSeries = (Line3DSeries) object;
                            // Lines drawn with another strategy keep their own width.
                            if (lineSeries.getStrategy() instanceof Line3DStrategy) {
                                Line3DStrategy strategy = (Line3DStrategy) lineSeries.getStrategy();
                                strategy.setLineWidth(lineWidth);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addObject(ChartObject chartObject) {
        super.addObject(chartObject);
    }

    @Override
    public void deactivate() {
        // Dropping the engine makes findObjectUnder return -1 and makes paintChart build a fresh
        // engine.
        engine = null;

        super.deactivate();
    }

    public int findObjectUnder(Point2D point) {
        // The anti-aliasing factor, 1 or 2, is passed to the engine along with the point.
        return (engine != null) ? engine.findObjectUnder(point, antiAliasing.getScale()) : -1;
    }

    public AntiAliasing getAntiAliasing() {
        return antiAliasing;
    }

    @Override
    public GraphicsManager.GraphicsType getGraphicsType() {
        return GraphicsManager.GraphicsType.GRAPHICS3D;
    }

    public Projector3D getProjector() {
        return projector;
    }

    public double getScaleLevel() {
        return scaleLevel;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public boolean isSmoothFonts() {
        return smoothFonts;
    }

    public boolean isSmoothLines() {
        return smoothLines;
    }

    @Override
    protected void layout(AbstractGraphics g) {
        Rectangle2D bounds = getBounds();
        // Bar layout changes the projector's X and Z scaling, so it runs before the projection
        // area is set and prepare is called.
        layoutBars();
        getProjector().setProjectionArea(bounds);
        getProjector().prepare();
    }

    @Override
    protected void paintChart(AbstractGraphics g) {
        // Without an object array nothing is drawn and no scene is started.
        if (getObjects() == null)
            return;

        if (g instanceof Graphics3D) {
            Graphics3D g3d = (Graphics3D) g;
            g3d.setBounds(getBounds());

            // The engine is created on the first 3D paint and reused afterwards.
            if (engine == null) {
                engine = new Engine3D();
            }

            // A map counts only when it is present and is not one of the Null placeholder types.
            boolean hotspotMap = (getContainer().getHotSpotMap() != null && !(getContainer().getHotSpotMap() instanceof NullHotSpotMap));
            boolean chartObjectsMap = (getContainer().getChartObjectsMap() != null && !(getContainer().getChartObjectsMap() instanceof NullChartObjectsMap));

            // The selection buffer is filled only when a hot-spot or object map can use its
            // results.
            engine.setSelectionBufferEnabled(hotspotMap || chartObjectsMap);
            g3d.setEngine(engine);
        }

        // Non-3D graphics skip the engine setup but still get the scene calls around the base
        // painting.
        g.startScene(this);
        super.paintChart(g);
        g.endScene(this);

    }

    @Override
    @Deprecated
    public Projector3D projector() {
        return getProjector();
    }

    @Override
    public void removeObject(ChartObject chartObject) {
        super.removeObject(chartObject);
    }

    public void setAntiAliasing(AntiAliasing antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    /**
     * The axes are kept in fields, which layoutBars reads for their mappers, and are also added as
     * chart objects.
     */
    public void setAxis(final Axis3D axisX, final Axis3D axisY, final Axis3D axisZ) {
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;

        addObject(this.axisX);
        addObject(this.axisY);
        addObject(this.axisZ);
    }

    public void setScaleLevel(double scaleLevel) {
        this.scaleLevel = scaleLevel;
    }

    public void setSmoothFonts(boolean smoothFonts) {
        this.smoothFonts = smoothFonts;
    }

    public void setSmoothLines(boolean smoothLines) {
        this.smoothLines = smoothLines;
    }

}
