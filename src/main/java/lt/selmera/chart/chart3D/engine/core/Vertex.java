/*
 * Holds a mutable 3D point with a color and a position id; vertices compare equal when closer than
 * 0.001, and the position id packs the coordinates into one int.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Point3D;

class Vertex
{
  /**
   * Square of the 0.001 threshold, so equality needs no square root.
   */
  private final static double MODEL_MIN_VERTEXES_DISTANCE_SQR = 1e-06;
  private final static double MODEL_MIN_VERTEXES_DISTANCE = 0.001;


  public static boolean equals( Vertex a,
                                Vertex b )
  {
    return Vertex.getDistanceSqr( a, b ) < MODEL_MIN_VERTEXES_DISTANCE_SQR;
  }

  public static double getDistance( Vertex a,
                                    Vertex b )
  {
    return Math.sqrt( getDistanceSqr( a, b ) );
  }

  public static double getDistanceSqr( Vertex a,
                                       Vertex b )
  {
    double dx = a.vec.x - b.vec.x;
    double dy = a.vec.y - b.vec.y;
    double dz = a.vec.z - b.vec.z;

    return dx * dx + dy * dy + dz * dz;
  }

  protected int color;

  protected int positionId;

  protected Vector3d vec = new Vector3d();

  public Vertex()
  {
  }

  public Vertex( double x,
                 double y,
                 double z )
  {
    setPosition( x, y, z );
  }

  /**
   * Copies only the position; color and positionId stay 0, unlike getCopy.
   */
  public Vertex( Vertex pkt )
  {
    setPosition( pkt.vec );
  }

  public Vertex( Vector3d pkt )
  {
    setPosition( pkt );
  }

  public Vertex( Point3D pkt )
  {
    setPosition( pkt );
  }

  public boolean equals( Vertex p )
  {
    return equals( this, p );
  }

  public Vertex getCopy()
  {
    Vertex vertex = new Vertex();

    vertex.setPosition( vec );
    vertex.color = color;
    vertex.positionId = positionId;

    return vertex;
  }

  public double getDistance( Vertex p )
  {
    return getDistance( this, p );
  }

  public double getDistanceSqr( Vertex p )
  {
    return getDistanceSqr( this, p );
  }

  public int getPositionId()
  {
    return positionId;
  }

  /**
   * Scales each coordinate by 1023 / vertexPositionDistance, truncates it and packs the three at
   * bits 20, 10 and 0. Example with 1.2: (1.2, 0.6, 0) gives 1023, 511, 0, packed as 1073216512.
   */
  private int packToInt( double x,
                         double y,
                         double z,
                         double vertexPositionDistance )
  {
    double k = 1d / vertexPositionDistance;

    int ix = ( int )( k * x * 1023 );
    int iy = ( int )( k * y * 1023 );
    int iz = ( int )( k * z * 1023 );

    return ( ix << 20 | iy << 10 | iz );
  }

  public void setPosition( double x,
                           double y,
                           double z )
  {
    vec.x = x;
    vec.y = y;
    vec.z = z;
  }

  public void setPosition( Vector3d vec )
  {
    this.vec.x = vec.x;
    this.vec.y = vec.y;
    this.vec.z = vec.z;
  }

  public void setPosition( Point3D vec )
  {
    this.vec.x = vec.x;
    this.vec.y = vec.y;
    this.vec.z = vec.z;
  }

  @Override
  public String toString()
  {
    return vec.toString();
  }

  public void updatePositionId()
  {
    positionId = packToInt( vec.x, vec.y, vec.z, 1.2 );
  }

  /**
   * Returns the vertex's own vector, so changes through it move the vertex.
   */
  public Vector3d vec()
  {
    return vec;
  }
}
