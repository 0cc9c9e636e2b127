/*
 * Orders 3D faces for painting, either by a plain sort on maxZ or by a painter's algorithm that
 * resolves overlaps. The painter's path sorts by maxZ, then compares each face with later faces
 * whose depth ranges overlap. For each such pair it keeps the order, swaps the pair, merges
 * coincident faces, or splits the later face by the earlier face's plane through splitPolygon,
 * addFaces and createFace. Faces carry moved and marked flags between these steps.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

final class TriangleDepthSorter
{

  public TriangleDepthSorter()
  {
  }

  /**
   * Turns a clipped list of 3, 4 or 5 points into faces added to toList; other sizes add nothing.
   * When first is false the vertex order is reversed, so front and back pieces get opposite
   * orders.
   */
  private static void addFaces( List<FaceEx> toList,
                                FaceEx source,
                                Vector3d[] verticies,
                                int size,
                                boolean first )
  {
    FaceEx f;
    Vector3d[] verts;

    switch( size )
    {
      // Five points become the triangle 4,0,3 plus, by falling through to case 4, the quad
      // 0,1,2,3.
      case 5:
        verts = new Vector3d[3];

        if( first )
        {
          verts[0] = verticies[4];
          verts[1] = verticies[0];
          verts[2] = verticies[3];

          f = createFace( source, verts );
        }
        else
        {
          verts[0] = verticies[4];
          verts[1] = verticies[3];
          verts[2] = verticies[0];

          f = createFace( source, verts );
        }

        if( f != null )
        {
          toList.add( f );
        }
      case 4:
        verts = new Vector3d[4];

        if( first )
        {
          verts[0] = verticies[0];
          verts[1] = verticies[1];
          verts[2] = verticies[2];
          verts[3] = verticies[3];

          f = createFace( source, verts );
        }
        else
        {
          verts[0] = verticies[0];
          verts[1] = verticies[3];
          verts[2] = verticies[2];
          verts[3] = verticies[1];

          f = createFace( source, verts );
        }

        if( f != null )
        {
          toList.add( f );
        }
        break;

      case 3:
        verts = new Vector3d[3];

        if( first )
        {
          verts[0] = verticies[0];
          verts[1] = verticies[1];
          verts[2] = verticies[2];

          f = createFace( source, verts );
        }
        else
        {
          verts[0] = verticies[0];
          verts[1] = verticies[2];
          verts[2] = verticies[1];

          f = createFace( source, verts );
        }

        if( f != null )
        {
          toList.add( f );
        }
    }
  }

  /**
   * Copies the source's selection id and a copy of its material; returns null when v1 stays null
   * after setVertices, and addFaces skips such faces.
   */
  private static FaceEx createFace( FaceEx source,
                                    Vector3d... verticies )
  {
    FaceEx f = new FaceEx( verticies.length );

    f.selectionId = source.selectionId;

    f.setMaterial( source.material.getCopy() );

    if( verticies.length == 3 )
    {
      f.setVertices( new Vertex( verticies[0] ),
                     new Vertex( verticies[1] ),
                     new Vertex( verticies[2] ) );
    }
    else
    {
      f.setVertices( new Vertex( verticies[0] ),
                     new Vertex( verticies[1] ),
                     new Vertex( verticies[2] ),
                     new Vertex( verticies[3] ) );
    }

    if( f.v1 == null )
    {
      return null;
    }

    return f;
  }

  /**
   * With v = pp - pn the factor reduces to -D1 / dot(v, normal), so pp + v * length lies on ref's
   * plane; splitPolygon calls this only when the two ends lie beyond 1e-05 on opposite sides.
   */
  private static Vector3d intersect( Vector3d pp,
                                     Vector3d pn,
                                     Face ref )
  {
    double D1 = ref.getDistanceToPoint( pp );

    Vector3d v = Vector3d.sub( pp, pn );
    Vector3d normal = ref.normal;
    double distance = ref.distance;

    double length = -( distance + ( D1 - distance ) ) / Vector3d.dot( v, normal );

    return new Vector3d( v.x * length + pp.x,
                         v.y * length + pp.y,
                         v.z * length + pp.z );
  }

  /**
   * True when a can stay before b: all of a is on or behind b's plane, all of b is on or in front
   * of a's plane, or none of the four FaceEx overlap tests relate them.
   */
  private static boolean isInCorrectOrder( FaceEx a,
                                           FaceEx b )
  {
    if( onSide( b, a, false ) )
    {
      return true;
    }

    if( onSide( a, b, true ) )
    {
      return true;
    }

    if( !( a.areInSameXOrY( b ) || a.areEdgesIntersecting( b ) || a.hasVerticiesInside( b ) || b.hasVerticiesInside( a ) ) )
    {
      return true;
    }

    return false;
  }

  /**
   * Mirror of the plane tests in isInCorrectOrder; true means a swap alone fixes the pair, with no
   * split.
   */
  private static boolean isInReverseOrderBySide( FaceEx a,
                                                 FaceEx b )
  {
    if( onSide( a, b, false ) )
    {
      return true;
    }

    if( onSide( b, a, true ) )
    {
      return true;
    }

    return false;
  }

  /**
   * Keeps the lower of the two transparencies and mixes the colors on a copy of to's material.
   */
  private static void mergeMaterial( FaceEx from,
                                     FaceEx to )
  {
    Material combined = to.getMaterial().getCopy();

    Material otherMaterial = from.getMaterial();

    combined.transparency = combined.transparency < otherMaterial.transparency ? combined.transparency : otherMaterial.transparency;
    combined.color = PackedColor.mix( combined.color, otherMaterial.color );

    to.setMaterial( combined );
  }

  /**
   * True when every vertex of B is on the chosen side of A's plane, with points within 1e-05
   * counting for either side.
   */
  private static boolean onSide( FaceEx A,
                                 FaceEx B,
                                 boolean in_front )
  {
    boolean b4 = B.v4 != null;

    for( int k = 0; k < ( b4 ? 4 : 3 ); k++ )
    {
      Vertex v = B.getVertex( k );

      double position = A.normal.x * v.vec.x + A.normal.y * v.vec.y + A.normal.z * v.vec.z + A.distance;

      if( in_front )
      {
        if( position < -1e-05 )
        {
          return false;
        }
      }
      else
      {
        if( position > 1e-05 )
        {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Writes the result into out and reorders faces in place; faces must not be empty, since the
   * last face is read after the loop.
   */
  private static List<FaceEx> paintersSort( List<FaceEx> faces,
                                            List<FaceEx> out )
  {
    int size = faces.size();
    int count = 0;

    for( FaceEx f : faces )
    {
      f.setPainterSortProperties( count++ );
    }

    // Descending maxZ, the opposite direction to the depth-only mode.
    zSort( faces, false );

    boolean addFront;
    boolean advance;
    FaceEx frontFace;

    int i = 0;

    while( i < size - 1 )
    {
      frontFace = faces.get( i );

      addFront = true;
      advance = true;

      double minX = frontFace.minX;
      double maxX = frontFace.maxX;
      double minY = frontFace.minY;
      double maxY = frontFace.maxY;
      double minZ = frontFace.minZ;
      double maxZ = frontFace.maxZ;

      int j = i + 1;

      while( j < size )
      {
        FaceEx currentFace = faces.get( j );

        // Pairs are compared only when their z ranges overlap within 1e-05, unless a swap already
        // moved either face.
        if( ( frontFace.moved || currentFace.moved )      //
            || ( ( currentFace.minZ < maxZ + 1e-05 )         //
            && ( minZ < currentFace.maxZ + 1e-05 ) ) )
        {
          // Either overlapping x ranges or overlapping y ranges count as a collision.
          boolean projectionCollision = ( ( ( currentFace.minX < maxX + 1e-05 ) && ( minX < currentFace.maxX + 1e-05 ) )
                                          || ( ( currentFace.minY < maxY + 1e-05 ) && ( minY < currentFace.maxY + 1e-05 ) ) );

          // Merging is tried only for colliding faces; a successful merge jumps past this block.
          if( !projectionCollision || !tryMergeIfSameVerticies( frontFace, currentFace ) )
          {
            if( ( currentFace.marked ) || !projectionCollision || isInCorrectOrder( frontFace, currentFace ) )
            {
              j++;
              continue;
            }
            else if( isInReverseOrderBySide( frontFace, currentFace ) )
            {
              // After the swap position i is rechecked; marking the old front face keeps it from
              // being swapped back, and marks are cleared only when i advances.
              faces.set( i, currentFace );
              faces.set( j, frontFace );

              frontFace.moved = true;
              currentFace.moved = true;

              frontFace.marked = true;
            }
            else
            {
              // currentFace is replaced by its pieces inserted at j, with size kept in step; count
              // continues so pieces are numbered after every earlier face.
              faces.remove( currentFace );
              size--;

              List<FaceEx> newFaces = splitPolygon( frontFace, currentFace );

              for( FaceEx f : newFaces )
              {
                f.setPainterSortProperties( count++ );

                faces.add( j, f );
                size++;
              }
            }

            // the order changed, so the face at this position is checked again
            addFront = false;
            advance = false;
            break;
          }

          // the front face was merged into the current face and is dropped
          addFront = false;
          break;
        }

        j++;
      }

      if( addFront )
      {
        out.add( faces.get( i ) );
      }

      if( advance )
      {
        for( int w = 0; w < size; w++ )
        {
          faces.get( w ).marked = false;
        }

        i++;
      }
    }
    // The last face has nothing left to compare with and is always added.
    out.add( faces.get( i ) );

    return out;
  }

  /**
   * Clips poly against from's plane edge by edge: points beyond 1e-05 in front go to the front
   * list, beyond it behind to the back list, near the plane to both, and a strict crossing adds
   * the intersection to both. Example: A, B, C at distances 2, -2, 2 give front A, I1, I2, C and
   * back I1, B, I2.
   */
  private static List<FaceEx> splitPolygon( FaceEx from,
                                            FaceEx poly )
  {
    List<FaceEx> newPolys = new ArrayList<FaceEx>( 3 );

    int s;
    boolean b4 = poly.v4 != null;

    if( b4 )
    {
      s = 4;
    }
    else
    {
      s = 3;
    }

    Vector3d p1;
    double dist, dist1 = 0;
    // Four vertices and at most four crossings never give one side more than six points.
    Vector3d[] vfront = new Vector3d[6], vback = new Vector3d[6];
    int icurrfront = 0, icurrback = 0;

    // The last vertex starts as the previous one, so the closing edge is handled first.
    p1 = poly.getVertex( s - 1 ).vec;
    dist1 = from.getDistanceToPoint( p1 );

    for( int k = 0; k < s; k++ )
    {
      Vector3d p2 = poly.getVertex( k ).vec();
      dist = from.getDistanceToPoint( p2 );

      if( dist > 1e-05 )
      {
        if( dist1 < -1e-05 )
        {
          Vector3d p = intersect( p2, p1, from );
          vfront[icurrfront++] = p;
          vback[icurrback++] = p;
        }

        vfront[icurrfront++] = p2;
      }
      else if( dist < -1e-05 )
      {
        if( dist1 > 1e-05 )
        {
          Vector3d p = intersect( p2, p1, from );
          vfront[icurrfront++] = p;
          vback[icurrback++] = p;
        }

        vback[icurrback++] = p2;
      }
      else
      {
        vback[icurrback++] = p2;
        vfront[icurrfront++] = p2;
      }

      p1 = p2;
      dist1 = dist;
    }

    addFaces( newPolys, poly, vfront, icurrfront, true );
    addFaces( newPolys, poly, vback, icurrback, false );

    return newPolys;
  }

  /**
   * On matching vertices a's material is folded into b and the caller drops a.
   */
  private static boolean tryMergeIfSameVerticies( FaceEx a,
                                                  FaceEx b )
  {
    if( a.isSameVerticiesFace( b ) )
    {
      mergeMaterial( a, b );

      return true;
    }

    return false;
  }

  /**
   * Collections.sort is stable, so equal maxZ keeps input order; reverse gives ascending maxZ,
   * otherwise descending.
   */
  private static void zSort( List<FaceEx> faces,
                             final boolean reverse )
  {
    Collections.sort( faces, reverse ? new Comparator<FaceEx>()
        {
          @Override
          public int compare( FaceEx arg0,
                              FaceEx arg1 )
          {
            if( arg0.maxZ() > arg1.maxZ() )
            {
              return 1;
            }
            if( arg0.maxZ() < arg1.maxZ() )
            {
              return -1;
            }

            return 0;
          }
        }
        : new Comparator<FaceEx>()
        {
          @Override
          public int compare( FaceEx arg0,
                              FaceEx arg1 )
          {
            if( arg0.maxZ() < arg1.maxZ() )
            {
              return 1;
            }
            if( arg0.maxZ() > arg1.maxZ() )
            {
              return -1;
            }

            return 0;
          }
        } );
  }

  /**
   * Please note that sorted face list and the output list must be different.
   * 
   * @param faces
   *          to sort
   * @param out
   *          sorted output
   * @param zSort
   *          whether to sort by depth only
   * @return the output list
   */
  public List<FaceEx> mergeDepthSort( List<FaceEx> faces,
                                      List<FaceEx> out,
                                      boolean zSort )
  {
    if( faces.isEmpty() )
    {
      return out;
    }

    // Depth-only mode copies the ascending order to out with no splitting or merging.
    if( zSort )
    {
      zSort( faces, true );

      out.addAll( faces );

      return out;
    }

    // paintersSort returns out, so the caller gets back its own list.
    faces = paintersSort( faces, out );

    return faces;
  }
}
