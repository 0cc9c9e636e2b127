/*
 * Builds a sphere marker as polygons fitted to the box held in bounds, either from latitude rings
 * and longitude segments or from a subdivided icosahedron. initShape picks the builder from
 * sphereType. The UV builder clears and refills shapeList on every call. The ico builder caches a
 * unit-radius triangle list per iteration count and, when the polygon count already matches, only
 * moves the corner points of the polygons it holds. The setters only store counts, and the next
 * initShape call reads them.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.ArrayList;

import lt.selmera.math.geom.Point3D;

public class Sphere3D extends Marker3DShape {
	
	private static final long serialVersionUID = -6691864360365870218L;
	
	public static enum SphereType {
		UV_SPHERE, ICO_SPHERE,
	}
	
	/**
	 * Latitude steps for the UV sphere; buildUVSphere leaves shapeList empty when this is below 3.
	 */
	private int ringCount = 7;
	/**
	 * Points per ring for the UV sphere; below 4 also leaves shapeList empty.
	 */
	private int segmentCount = 7;
	/**
	 * The ico builder runs iterationCount-1 subdivision passes, so the default 2 splits each base
	 * triangle once into four.
	 */
	private int iterationCount = 2;
	
	/**
	 * Unit-radius triangles from the last ico build, paired with the iteration count they were
	 * made for; the initial -1 makes the first call build.
	 */
	private TriangleList icoTriangleListCache = null;
	private int icoTriangleListCachedForItteration = -1;
	private SphereType sphereType = SphereType.UV_SPHERE;
	
	public Sphere3D(SphereType sphereType) {
		this.sphereType = sphereType;
	}
		
	/**
	 * Reuses the cached unit triangles when ittr is unchanged and maps each one into bounds by
	 * scaling and offsetting per axis.
	 */
	private void buildICOSphere(int ittr) {
		if(icoTriangleListCachedForItteration!= ittr) {
			icoTriangleListCache = buildICOSphereTriangleList(ittr);
			icoTriangleListCachedForItteration = ittr;
		}
		TriangleList triangleList = icoTriangleListCache;
		
		// Half extents and box center map unit coordinates in [-1,1] onto bounds; with bounds.x=0
		// and x2=10, scaleX=5 and offsetX=5, so x=-1 lands on 0 and x=1 on 10.
		final double scaleX = (bounds.x2 - bounds.x) * 0.5;
		final double scaleY = (bounds.y2 - bounds.y) * 0.5;
		final double scaleZ = (bounds.z2 - bounds.z) * 0.5;
		
		final double offsetX = bounds.x + scaleX;
		final double offsetY = bounds.y + scaleY;
		final double offsetZ = bounds.z + scaleZ;
		
		int size = triangleList.list.size();
		// Polygons are reallocated only when the triangle count changes; otherwise the existing
		// three-point polygons are repositioned in place by the loop below.
		if(shapeList.size() != size) {
			shapeList.clear();
			for(int i=0; i<size; i++) {
				Polygon poly = new Polygon();
				
				poly.addPoint(new Point3D());
				poly.addPoint(new Point3D());
				poly.addPoint(new Point3D());
								
				shapeList.add(poly);
			}
		}
		for(int i=0; i<size; i++) {
			Triangle triangle = triangleList.list.get(i);
			Polygon poly = (Polygon)shapeList.get(i);
			
			Point3D [] p = triangle.pts;
			
			poly.list.get(0).set(p[0].x*scaleX+offsetX, p[0].y*scaleY+offsetY, p[0].z*scaleZ+offsetZ);
			poly.list.get(1).set(p[1].x*scaleX+offsetX, p[1].y*scaleY+offsetY, p[1].z*scaleZ+offsetZ);
			poly.list.get(2).set(p[2].x*scaleX+offsetX, p[2].y*scaleY+offsetY, p[2].z*scaleZ+offsetZ);
		}
	}	
	
	/**
	 * Starts from a fixed set of base triangles and subdivides them ittr-1 times, keeping every
	 * vertex on the unit sphere; the result is in unit coordinates and is scaled later.
	 */
	private TriangleList buildICOSphereTriangleList(int ittr) {
		TriangleList [] triangleList = new TriangleList[]{new TriangleList(), new TriangleList()};
	
		// h is the golden ratio and w is picked so that w²+d² = w²(1+h²) = 1, which puts every
		// base vertex (±w,±d,0), (±d,0,±w), (0,±w,±d) at distance 1 from the origin.
		final double h = (1.0+Math.sqrt(5.0))*0.5;
		final double w = (2.0/Math.sqrt(2.0*Math.sqrt(5.0)+10.0));
		
		final double d = h*w;
		
		triangleList[0].list.add(new Triangle(new Point3D(w,d,0.0),new Point3D(d,0.0,w), new Point3D(d, 0.0, -w)));
		triangleList[0].list.add(new Triangle(new Point3D(-w,d,0.0),new Point3D(-d,0.0,w), new Point3D(-d, 0.0, -w)));
		triangleList[0].list.add(new Triangle(new Point3D(-w,-d,0.0),new Point3D(-d,0.0,w), new Point3D(-d, 0.0, -w)));
		triangleList[0].list.add(new Triangle(new Point3D(w,-d,0.0),new Point3D(d,0.0,w), new Point3D(d, 0.0, -w)));
	
		triangleList[0].list.add(new Triangle(new Point3D(0.0,w,d),new Point3D(w,d,0.0), new Point3D(d, 0.0, w)));
		triangleList[0].list.add(new Triangle(new Point3D(w,d,0.0),new Point3D(-w,d,0.0), new Point3D(0.0, w, d)));
		triangleList[0].list.add(new Triangle(new Point3D(-d,0.0,w),new Point3D(-w,d,0.0), new Point3D(0.0, w, d)));
	
		triangleList[0].list.add(new Triangle(new Point3D(-d,0.0,-w),new Point3D(0.0,w,-d), new Point3D(0.0, -w, -d)));
		triangleList[0].list.add(new Triangle(new Point3D(d,0.0,-w),new Point3D(0.0,w,-d), new Point3D(0.0, -w, -d)));
		triangleList[0].list.add(new Triangle(new Point3D(d,0.0,-w),new Point3D(w,-d,0.0), new Point3D(0.0, -w, -d)));
		triangleList[0].list.add(new Triangle(new Point3D(-w,-d,0.0),new Point3D(w,-d,0.0), new Point3D(0.0, -w, -d)));
		triangleList[0].list.add(new Triangle(new Point3D(-w,-d,0.0),new Point3D(-d,0.0,-w), new Point3D(0.0, -w, -d)));
		triangleList[0].list.add(new Triangle(new Point3D(-w,d,0.0),new Point3D(0.0,w,-d), new Point3D(-d,0.0,-w)));
		triangleList[0].list.add(new Triangle(new Point3D(-w,d,0.0),new Point3D(0.0,w,-d), new Point3D(w,d,0.0)));
		triangleList[0].list.add(new Triangle(new Point3D(w,d,0.0),new Point3D(d,0.0,-w), new Point3D(0.0, w, -d)));

		triangleList[0].list.add(new Triangle(new Point3D(d,0.0,w),new Point3D(0.0,w,d), new Point3D(0.0, -w, d)));
		triangleList[0].list.add(new Triangle(new Point3D(-d,0.0,w),new Point3D(0.0,w,d), new Point3D(0.0, -w, d)));
		triangleList[0].list.add(new Triangle(new Point3D(-d,0.0,w),new Point3D(-w,-d,0.0), new Point3D(0.0, -w, d)));
		triangleList[0].list.add(new Triangle(new Point3D(w,-d,0.0),new Point3D(-w,-d,0.0), new Point3D(0.0, -w, d)));
		triangleList[0].list.add(new Triangle(new Point3D(w,-d,0.0),new Point3D(d,0.0,w), new Point3D(0.0, -w, d)));
		triangleList[0].list.add(new Triangle(new Point3D(w,-d,0.0),new Point3D(d,0.0,w), new Point3D(0.0, -w, d)));

		
		int sourceList = 0;
		int destList = 1;
		// Each pass reads the list at sourceList, writes the other one, then swaps both indices,
		// so the newest list is always at sourceList; with ittr of 1 or less the loop does not run
		// and the base list is returned.
		for(int i=0; i<ittr-1; i++) {
			triangleList[1-sourceList].list.clear();
			for(Triangle triangle : triangleList[sourceList].list) {
				
				// Edge midpoints are pushed out to the unit sphere so the subdivided mesh stays
				// round rather than flat.
				Point3D pi0 = notmalizedSum(triangle.pts[1], triangle.pts[0]);
				Point3D pi1 = notmalizedSum(triangle.pts[2], triangle.pts[1]);
				Point3D pi2 = notmalizedSum(triangle.pts[0], triangle.pts[2]);
				
				// Three corner triangles plus the middle one replace each source triangle, so
				// every pass multiplies the triangle count by four.
				triangleList[destList].list.add(new Triangle(triangle.pts[0], pi0, pi2));
				triangleList[destList].list.add(new Triangle(triangle.pts[1], pi1, pi0));
				triangleList[destList].list.add(new Triangle(triangle.pts[2], pi2, pi1));
				
				triangleList[destList].list.add(new Triangle(pi0, pi1, pi2));
			}
			
			destList = 1-destList;
			sourceList = 1-sourceList;
			
		}
		
		return triangleList[sourceList];
	}
	
	/**
	 * Places latitudeCount-1 rings of segmentCount points between two poles, then joins adjacent
	 * rings into band polygons and each pole to its nearest ring with triangles.
	 */
	private void buildUVSphere(int latitudeCount, int segmentCount) {
		shapeList.clear();
		
		if(latitudeCount < 3 || segmentCount < 4) return;
		
		final double scaleX = (bounds.x2 - bounds.x) * 0.5;
		final double scaleY = (bounds.y2 - bounds.y) * 0.5;
		final double scaleZ = (bounds.z2 - bounds.z) * 0.5;

		// Poles sit at the top and bottom centers of bounds; only the x and z of center are used
		// for ring points, and y comes from center.y.
		Point3D topPole = new Point3D(bounds.x + scaleX, bounds.y2, bounds.z + scaleZ);
		Point3D bottomPole = new Point3D(bounds.x + scaleX, bounds.y, bounds.z + scaleZ);
		Point3D center = new Point3D(bounds.x + scaleX, bounds.y + scaleY, bounds.z + scaleZ);
		
		

		double segmentAngle = 2.0 * Math.PI / segmentCount;
		
		// Rings exclude the poles, which is why there are latitudeCount-1 of them.
		Point3D [][] pts = new Point3D[latitudeCount-1][segmentCount];
		
		{
			double latitudeAngle = 0.0;
			
			for(int latitude=0; latitude < latitudeCount-1; latitude++) {
				// Ring k sits at angle (k+1)π/latitudeCount; with latitudeCount 7 that spans π/7
				// to 6π/7, so y = cos·scaleY and the ring radius sin shrink toward both poles
				// without reaching them.
				latitudeAngle += Math.PI / latitudeCount;
				double y = StrictMath.cos(latitudeAngle) * scaleY;
				double r = StrictMath.sin(latitudeAngle);
				double a = 0.0;
				
				for(int i=0; i<segmentCount; i++) {
					double x = StrictMath.cos(a) * r;
					double z = StrictMath.sin(a) * r;
					
					x = x * scaleX + center.x;
					z = z * scaleZ + center.z;
					
					pts[latitude][i] = new Point3D(x, y + center.y, z);
					
					a += segmentAngle;
				}								
			}
		}
		
		
		// Each band between neighbouring rings becomes one polygon whose points come in groups of
		// four per segment (upper and lower ring at s0, then at s1), giving latitudeCount-2 band
		// polygons.
		for(int lat=0; lat < latitudeCount-2; lat++) {
			Polygon poly = new Polygon();
			int l0 = lat;
			int l1 = lat+1;
			
			for(int seg=0; seg < segmentCount;) {
				int s0 = seg++;
				int s1 = seg;
				// the last segment wraps around to the first one
				if(seg == segmentCount) {
					s1 = s0;
					s0 = 0;
				}
				
				poly.addPoint(pts[l0][s0]);
				poly.addPoint(pts[l1][s0]);
				poly.addPoint(pts[l0][s1]);
				poly.addPoint(pts[l1][s1]);
			}
			shapeList.add(poly);
		}		
		
		{
			// Two triangles per segment: one from the top pole to the first ring and one from the
			// bottom pole to the last ring, index latitudeCount-2.
			for(int seg=0; seg < segmentCount;) {
				int s0 = seg++;
				int s1 = seg;
				if(seg == segmentCount) {
					s1 = s0;
					s0 = 0;
				}
				
				Polygon poly = new Polygon();
				poly.addPoint(topPole);
				poly.addPoint(pts[0][s0]);
				poly.addPoint(pts[0][s1]);
				shapeList.add(poly);				
				
				poly = new Polygon();
				poly.addPoint(bottomPole);
				poly.addPoint(pts[latitudeCount-2][s0]);
				poly.addPoint(pts[latitudeCount-2][s1]);
				shapeList.add(poly);
			}
		}
	}
	
	/**
	 * Returns the direction of a+b scaled to length 1, which is the midpoint of a and b pushed
	 * onto the unit sphere; (1,0,0) and (0,1,0) give about (0.707,0.707,0).
	 */
	private static Point3D notmalizedSum(Point3D a, Point3D b) {
		Point3D p = new Point3D(a.x+b.x, a.y+b.y, a.z+b.z);
		double len = 1.0/Math.sqrt(p.x*p.x+p.y*p.y+p.z*p.z);
		p.x*=len;
		p.y*=len;
		p.z*=len;
		return p;
	}

	@Override
	protected void initShape() {
		// Dispatches to the builder for the chosen type using the current counts.
		switch(sphereType) {
		case UV_SPHERE:
			buildUVSphere(ringCount, segmentCount);
			break;
		case ICO_SPHERE:
			buildICOSphere(iterationCount);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Mutable holder so the two ping-pong lists in the subdivision can be swapped by index.
	 */
	private static class TriangleList {
		public ArrayList<Triangle> list = new ArrayList<Triangle>();
	}
	
	/**
	 * Three vertex references; subdivided triangles share corner points with their source
	 * triangle.
	 */
	private static class Triangle {
		public Point3D [] pts = new Point3D[3];
		public Triangle(Point3D a, Point3D b, Point3D c) {
			pts[0] = a;
			pts[1] = b;
			pts[2] = c;
		}
	}
	
	/**
	 * Stored only; the ico cache is rebuilt when initShape next sees a different value.
	 */
	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}
	
	public void setRingCount(int ringCount) {
		this.ringCount = ringCount;
	}
	
	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}
}
