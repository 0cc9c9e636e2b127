/*
 * Draws every data row as an arrow: a pole with a cone head, built once in a unit frame along +y
 * and placed per row by a 4x4 matrix. draw fills in missing style backgrounds and sets the shared
 * pole and cone bounds, then calls drawPrimitive for each row. drawPrimitive maps the start point
 * from the KEY, VALUE and EXTENT columns and the end point from the EXTRA, EXTRA2 and EXTRA3
 * columns. It then builds the matrix, draws both parts and registers their screen area. The axis
 * range holders are fetched in draw and widened in drawPrimitive, so drawPrimitive depends on draw
 * having run first.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.engine.Cone3D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Pole3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.chart3D.engine.vecmath.Matrix4x4;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.VectorPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;

public class Vector3DStrategy extends AbstractVector3DStrategy<Projector> {
  private static final long serialVersionUID = -3471296508710720853L;

  /**
   * Axis range holders taken from minMaxValues at the start of draw; they receive the mapped start
   * and end coordinates of every arrow.
   */
  private MinMaxValues keyMinMaxValues, valueMinMaxValues, extentMinMaxValues;
  /**
   * Sizes in the unit frame where the arrow runs from y 0 to y 1; x and z are later doubled by the
   * scale in createTransformationMatrix, and y is stretched to the arrow length.
   */
  private double poleRadius = 0.01;

  private double coneLength = 0.3;
  private double coneRadius = 0.014;
  private boolean isFillConeBottom = true;

  /**
   * Outline point count passed to both the pole and the cone.
   */
  private int pointCount = 3;

  /**
   * Axis-angle rotation by theta around p, which must be a unit vector because the diagonal terms
   * assume u²+v²+w² = 1. The last row and column stay those of a homogeneous matrix with no
   * translation.
   */
  private Matrix4x4 createRotationMatrix(Point3D p, double theta) {
    Matrix4x4 m = new Matrix4x4();

    double u = p.x;
    double v = p.y;
    double w = p.z;

    double si = StrictMath.sin(theta);
    double co = StrictMath.cos(theta);
    double u2 = u * u;
    double v2 = v * v;
    double w2 = w * w;
    double uv = u * v;
    double uw = u * w;
    double vw = v * w;

    double[][] m4 = m.get();

    m4[0][0] = u2 + (1 - u2) * co;
    m4[0][1] = uv - co * uv - w * si;
    m4[0][2] = uw - co * uw + v * si;
    m4[0][3] = 0.0;
    m4[1][0] = uv - co * uv + w * si;
    m4[1][1] = v2 + (1 - v2) * co;
    m4[1][2] = vw - co * vw - u * si;
    m4[1][3] = 0.0;
    m4[2][0] = uw - co * uw - v * si;
    m4[2][1] = vw - co * vw + u * si;
    m4[2][2] = w2 + co * (1 - w2);
    m4[2][3] = 0.0;
    m4[3][0] = 0.0;
    m4[3][1] = 0.0;
    m4[3][2] = 0.0;
    m4[3][3] = 1.0;

    return m;
  }

  /**
   * Rotates +y onto the direction of (x, y, z), using the cross product as the axis and the dot
   * product for the angle. It then scales by the vector length along y and by 2 along x and z.
   */
  private Matrix4x4 createTransformationMatrix(double x, double y, double z) {
    // Create Rotation matrix
    Vector3d initPole = new Vector3d(0.0, 1.0, 0.0);
    Vector3d expectedPole = new Vector3d(x, y, z);
    Vector3d pole = new Vector3d(expectedPole.x, expectedPole.y, expectedPole.z);

    pole.normalize();
    double theta = StrictMath.acos(Vector3d.dot(initPole, pole));
    Vector3d axis = Vector3d.crossProduct(initPole, pole);
    // A zero cross product means the vector lies on the y axis. Rotating about x then gives the
    // identity for theta 0 and flips +y to -y for theta π, as for (0, -2, 0).
    if (axis.length() == 0) {
      axis = new Vector3d(1.0, 0.0, 0.0);
    }
    axis.normalize();

    Matrix4x4 rotationMatrix = createRotationMatrix(new Point3D(axis.x, axis.y, axis.z), theta);

    // Create scale matrix

    double sY = expectedPole.length() / initPole.length();

    // drawPrimitive puts the translation in column 3, so the matrix acts on column vectors and the
    // scale is applied before the rotation.
    return Matrix4x4.mul(rotationMatrix, Matrix4x4.scaleMatrix(new Point3D(2, sY, 2)));
  }

  /**
   * Clears references only while dirty is set, then resets the flag, so a second call does
   * nothing.
   */
  public void dispose() {
    if (dirty) {
      xMapper = null;
      yMapper = null;
      zMapper = null;
      mapper = null;
      metaModel = null;
      model = null;
      style = null;
      dirty = false;
    }
  }

  public void draw(AbstractGraphics g, Projector projector, PlaneMapper3D m, HotSpotMap hotSpotMap, boolean showNullValues, Style style,
      Object baseValue, Vector3DSeries series) {

    super.draw(g, projector, m, hotSpotMap, showNullValues, style, baseValue, series);

    keyMinMaxValues = minMaxValues.get(DataColumnType.KEY);
    valueMinMaxValues = minMaxValues.get(DataColumnType.VALUE);
    extentMinMaxValues = minMaxValues.get(DataColumnType.EXTENT);
    fixStyles();

    // One pole and one cone serve all rows; only their transformation and selection id change per
    // row.
    Pole3D pole = new Pole3D();
    Cone3D cone = new Cone3D();

    pole.setPointsCount(pointCount);
    cone.setPointsCount(pointCount);

    cone.setDrawBottom(isFillConeBottom);
    
    double dx1, dy1, dz1, dx2, dy2, dz2;
    // With a filled cone base the pole stops where the cone starts, at 1 - coneLength.
    if (isFillConeBottom) {
      dx1 = -poleRadius / 2.0;
      dy1 = 0;
      dz1 = -poleRadius / 2.0;
      dx2 = poleRadius / 2.0;
      dy2 = 1 - coneLength;
      dz2 = poleRadius / 2.0;
    } else {
      // With an open base, the pole reaches into the cone up to where the cone narrows to the
      // pole's width, so no gap shows. Example: coneLength 0.3, poleRadius 0.01 and coneRadius
      // 0.014 give dy2 = 1 - 0.3·0.01/0.014 ≈ 0.786 instead of 0.7. A zero cone radius is replaced
      // by the pole radius, avoiding division by zero.
      double cR = (coneRadius == 0) ? poleRadius : coneRadius;

      dx1 = -poleRadius / 2.0;
      dy1 = 0;
      dz1 = -poleRadius / 2.0;
      dx2 = poleRadius / 2.0;
      dy2 = 1 - coneLength * poleRadius / cR;
      dz2 = poleRadius / 2.0;
    } 
    pole.setBounds(dx1, dy1, dz1, dx2, dy2, dz2);
    cone.setBounds(-coneRadius / 2.0, 1 - coneLength, -coneRadius / 2.0,
                coneRadius / 2.0, 1, coneRadius / 2.0);
    
    
    for (int i = 0; i < model.getPointCount(); i++) {
      drawPrimitive(g, i, (Projector3D)projector, hotSpotMap, showNullValues, baseValue, series, pole, cone);
    }
  }

  public void drawPrimitive(AbstractGraphics g, int i, Projector3D projector, HotSpotMap hotSpotMap, 
      boolean showNullValues, Object baseValue, Vector3DSeries series, Pole3D pole, Cone3D cone) {

    ChartObjectsMap objectsMap = series.getChart().container().getChartObjectsMap();
    // Shapes are registered when either the hot spot map or the chart objects map is not its null
    // variant.
    boolean enableRegistration = !(hotSpotMap instanceof NullHotSpotMap) || !(objectsMap instanceof NullChartObjectsMap);

    // One id tags both parts of this arrow and its registered area.
    int id = objectsMap.generateNextId();

    double x1 = xMapper.map(model.getValueAt(DataColumnType.KEY, i));
    double y1 = yMapper.map(model.getValueAt(DataColumnType.VALUE, i));
    double z1 = zMapper.map(model.getValueAt(DataColumnType.EXTENT, i));

    // The EXTRA columns hold the end point itself, so the direction is the mapped end minus the
    // mapped start.
    double dx = xMapper.map(model.getValueAt(DataColumnType.EXTRA, i));
    double dy = yMapper.map(model.getValueAt(DataColumnType.EXTRA2, i));
    double dz = zMapper.map(model.getValueAt(DataColumnType.EXTRA3, i));

    keyMinMaxValues.setMinMax(x1);
    valueMinMaxValues.setMinMax(y1);
    extentMinMaxValues.setMinMax(z1);
    keyMinMaxValues.setMinMax(dx);
    valueMinMaxValues.setMinMax(dy);
    extentMinMaxValues.setMinMax(dz);

    Matrix4x4 mat = createTransformationMatrix(dx - x1, dy - y1, dz - z1);

    // Column 3 holds the translation that moves the arrow base from the origin to the start point.
    mat.setValue(0, 3, x1);
    mat.setValue(1, 3, y1);
    mat.setValue(2, 3, z1);

    Transformation3D t = new Transformation3D(mat.get());
    double x = 0, y = 0, z = 0;
    pole.setDrawTransformation(t, x, y, z);
    pole.setSelectionId(id);

    cone.setDrawTransformation(t, x, y, z);
    cone.setSelectionId(id);

    Object data = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
    // A row style from the STYLE metadata column overrides the strategy style.
    Style style = data != null ? ((AbstractStyles)data).getStyle() : this.style;
    Area area = enableRegistration ? new Area() : null;
    List<Primitive> poleList = null, coneList = null;

    // The pole is skipped when the pole radius is 0 (z2 of 0) or the cone spans the whole arrow
    // (coneLength 1).
    if (!DoubleComparator.equals(pole.getBounds().z2, 0)
        && !DoubleComparator.equals(cone.getBounds().y2 - cone.getBounds().y, 1)) {
      poleList = pole.draw(i, g, projector, mapper, VectorPaintTags.POLE, style, series.getPaintMode(), enableRegistration);
      if (enableRegistration && poleList != null && poleList.size() > 0) {
        List<Polygon2D> list = new ArrayList<Polygon2D>();
        // Each drawn polygon is split into 2D triangles relative to the chart position and added
        // to one area for hit testing.
        for (int j = 0, length = poleList.size(); j < length; j++) {
          ((Polygon3D)poleList.get(j)).transformTo2DTriangles(series.getChart().getX(), series.getChart().getY(), list);
          for (int k = 0, length2 = list.size(); k < length2; k++) {
            area.add(new Area(list.get(k)));
          }
        }
      }
    }
    // The cone is skipped when the cone radius is 0 or coneLength is 0.
    if(!DoubleComparator.equals(cone.getBounds().z2, 0)
            && !DoubleComparator.equals(cone.getBounds().y2 - cone.getBounds().y, 0)){
      coneList = cone.draw(i, g, projector, mapper, VectorPaintTags.CONE, style, series.getPaintMode(), enableRegistration);
      if (enableRegistration && coneList != null && coneList.size() > 0) {
        List<Polygon2D> list = new ArrayList<Polygon2D>();
        for (int j = 0, length = coneList.size(); j < length; j++) {
          ((Polygon3D)coneList.get(j)).transformTo2DTriangles(series.getChart().getX(), series.getChart().getY(), list);
          for (int k = 0, length2 = list.size(); k < length2; k++) {
            area.add(new Area(list.get(k)));
          }
        }
      }
    }

    // Nothing is registered when no part was drawn or the drawn parts cover no area.
    if (enableRegistration && !area.isEmpty()) {
      objectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, area, id);
      if (!(hotSpotMap instanceof NullHotSpotMap)) {
        hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), area, id);
      }
    }
  }

  /**
   * Gives the strategy style and every row style a background. Where one is missing, the default
   * background becomes white and the matching tag gets a composite with alpha 0.
   */
  protected void fixStyles() {
    if (style.getBackground(".") == null && style.getBackground("cone") == null
        && style.getBackground("pole") == null) {
      style.setBackground(Color.WHITE);
      style.setComposite(VectorPaintTags.DEFAULT.getTag(), AlphaComposite.getInstance(3, (float)0.0));
    }

    if (style.getBackground("cone") == null) {
      style.setBackground(Color.WHITE);
      style.setComposite(VectorPaintTags.CONE.getTag(), AlphaComposite.getInstance(3, (float)0.0));
    }

    if (style.getBackground("pole") == null) {
      style.setBackground(Color.WHITE);
      style.setComposite(VectorPaintTags.POLE.getTag(), AlphaComposite.getInstance(3, (float)0.0));
    }

    // Row styles come from the STYLE metadata column; rows without one use the strategy style
    // handled above.
    for (int i = 0; i < model.castToArray().getPointCount(); i++) {
      Object data = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
      if (data != null) {
        Style style = ((AbstractStyles)data).getStyle();

        if (style.getBackground(".") == null && style.getBackground("cone") == null
            && style.getBackground("pole") == null) {
          style.setBackground(Color.WHITE);
          style.setComposite(VectorPaintTags.DEFAULT.getTag(), AlphaComposite.getInstance(3, (float)0.0));
        }

        if (style.getBackground("cone") == null) {
          style.setBackground(Color.WHITE);
          style.setComposite(VectorPaintTags.CONE.getTag(), AlphaComposite.getInstance(3, (float)0.0));
        }

        if (style.getBackground("pole") == null) {
          style.setBackground(Color.WHITE);
          style.setComposite(VectorPaintTags.POLE.getTag(), AlphaComposite.getInstance(3, (float)0.0));
        }
      }
    }

  }

  public double getConeLength() {
    return coneLength;
  }

  public double getConeRadius() {
    return coneRadius;
  }


  public int getPointCount() {
    return pointCount;
  }

  public double getPoleRadius() {
    return poleRadius;
  }

  public boolean isFillConeBottom() {
    return isFillConeBottom;
  }

  /**
   * 
   * @param length
   *          must be in range [0, 1]
   */
  public void setConeLength(double length) {
    if (Double.isNaN(length) || Double.isInfinite(length)) {
      throw new IllegalArgumentException("The value can't be NaN or Infinite.");
    }

    // coneLength is a fraction of the unit arrow: 0 makes drawPrimitive skip the cone and 1 makes
    // it skip the pole.
    if (length < 0 || length > 1) {
      throw new IllegalArgumentException("The value must be in range [0, 1].");
    }

    this.coneLength = length;
  }

  /**
   * 
   * @param radius
   *          must be >=0
   */
  public void setConeRadius(double radius) {
    // A radius of 0 passes and makes drawPrimitive skip the cone.
    if (Double.isNaN(radius) || Double.isInfinite(radius) || radius < 0) {
      throw new IllegalArgumentException("The value can't be NaN, Infinite or Negative");
    }
    this.coneRadius = radius;
  }

  public void setFillConeBottom(boolean isFillConeBottom) {
    this.isFillConeBottom = isFillConeBottom;
  }

  public void setPointCount(int pointCount) {
    if (pointCount < 1) {
      throw new IllegalArgumentException("The value must be > 0");
    }
    this.pointCount = pointCount;
  }

  public void setPoleRadius(double poleRadius) {
    // A radius of 0 passes and makes drawPrimitive skip the pole.
    if (Double.isNaN(poleRadius) || Double.isInfinite(poleRadius) || poleRadius < 0) {
      throw new IllegalArgumentException("The value can't be NaN, Infinite or Negative");
    }

    this.poleRadius = poleRadius;
  }
}
