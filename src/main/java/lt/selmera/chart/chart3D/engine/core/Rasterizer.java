package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Software rasterizer that keeps a color buffer, a z buffer (smaller is nearer) and an optional
 * per-pixel id buffer. Call prepare before drawing and getImage after.
 */
final class Rasterizer {

	/**
	 * Opaque spans replace a pixel only when their depth is at least 0.2 smaller (nearer) than the
	 * stored one. So of two coplanar faces, the one drawn first keeps the pixel.
	 */
	private static final float			Z_BUFFER_TOLERANCE				= -0.2f;
	/**
	 * Lines pass the depth test even when up to 3 units behind the stored depth. This keeps them
	 * visible where they lie on, or just behind, an already drawn face.
	 */
	private static final float			Z_BUFFER_TOLERANCE_LINES		= 3f;
	/**
	 * Transparent spans are accepted up to 2 units behind the stored depth. They never write the z
	 * buffer themselves.
	 */
	private static final float			Z_BUFFER_TOLERANCE_TRANSPARENT	= 2f;

	/**
	 * The clear color has no alpha byte, unlike the pixels the span code writes with 0xFF000000.
	 * The flat transparent path relies on this exact value to tell untouched pixels apart.
	 */
	private final int					CLEAR_COLOR						= 0xffffff;
	/**
	 * Positive infinity lets every finite depth pass the first test, and infinity plus any
	 * tolerance stays infinity.
	 */
	private final float					zClearValue						= Float.POSITIVE_INFINITY;

	private boolean						selectionBufferEnabled			= false;

	private int							width, height;

	private BufferedImage				image;

	private int							pixels[];
	private float						zBuffer[];
	private int							selectionBuffer[];

	/**
	 * Row buffer for renderImageMask, grown on demand.
	 */
	private int							tempLinePixels[];
	private boolean						needsBufferUpdate				= false;

	// memory for temporary objects, used by different renderer methods
	// (avoid allocations)
	private Color						tempTextColorKey				= new Color( 0 );
	/**
	 * Glyphs are drawn in the clear color (white) on the key color (black). renderImageMask reads
	 * the low byte of each text pixel as coverage.
	 */
	private Color						tempTextColor					= new Color( CLEAR_COLOR );
	private BufferedImage				tempTextImage;
	private Graphics2D					tempTextImageGraphics;
	private Vertex						tempRenderVertex1				= new Vertex();
	private Vertex						tempRenderVertex2				= new Vertex();
	private Vertex						tempRenderVertex3				= new Vertex();
	private Rectangle2D					lineClipTempRect				= new Rectangle2D();
	private Rectangle2D					lineClipTempScreenRect			= new Rectangle2D();

	/**
	 * The diffuse table is set by setLightmap. Flat triangles look up their lighting in it.
	 */
	private int[]						diffuse;

	/**
	 * Fills the array with its first element, doubling the copied block on
	 * each step.
	 * 
	 * @param array
	 *            the array to be filled
	 * @param limit
	 *            the number of elements after the first one to fill
	 */
	private static void fillArrayWithFirstValue( final Object array, int limit ) {
		// index always equals step, so each copy reads the already filled prefix [0, step) and
		// writes directly after it without overlap. Example, limit 9: copies of 1, 2 and 4 fill
		// indices 1..7, then the final copy of the remaining 2 fills 8..9. A limit of 0 skips the
		// loop and the last copy moves nothing.
		int step = 1;
		int index = 1;

		while ( step < limit ) {
			System.arraycopy( array, 0, array, index, step );

			limit -= step;
			index += step;

			step <<= 1;
		}

		System.arraycopy( array, 0, array, index, limit );
	}

	private void clearColorBuffer() {
		// The buffers must already exist and hold at least one element. prepare only allocates
		// them when width and height are positive.
		pixels[ 0 ] = CLEAR_COLOR;
		fillArrayWithFirstValue( pixels, pixels.length - 1 );
	}

	private void clearIdBuffer() {
		if ( selectionBufferEnabled ) {
			selectionBuffer[ 0 ] = -1;
			fillArrayWithFirstValue( selectionBuffer, selectionBuffer.length - 1 );
		}
	}

	private void clearZBuffer() {
		zBuffer[ 0 ] = zClearValue;
		fillArrayWithFirstValue( zBuffer, zBuffer.length - 1 );
	}

	private boolean clipLine( final Line l, final int scaleFactor ) {
		// The line gets fresh vertex copies before clipping. Clipping moves the line's own
		// endpoints, even when it returns false, but leaves the vertex objects it held before
		// untouched.
		l.setVertices( l.vertex1.getCopy(), l.vertex2.getCopy() );

		Vertex ev1 = l.vertex1;
		Vertex ev2 = l.vertex2;

		final double xl = 0;
		// Bounds are in unscaled coordinates; the render methods multiply x and y by scaleFactor
		// later. Example: width 400 at scaleFactor 2 gives xr = 199.
		final double xr = ( width / scaleFactor ) - 1.0;
		final double yb = 0;
		final double yt = ( height / scaleFactor ) - 1.0;

		if ( ev1.vec.x > ev2.vec.x ) {
			Vertex vinternal = ev1;
			ev1 = ev2;
			ev2 = vinternal;
		}

		Vector3d v1 = ev1.vec;
		Vector3d v2 = ev2.vec;

		// A zero x difference becomes 1e-7, so the division cannot produce NaN or infinity from
		// 0/0 or n/0.
		double xdiff = sanatizeZero( v2.x - v1.x );
		double ydiff = v2.y - v1.y;
		double zdiff = v2.z - v1.z;
		double ydivx = ydiff / xdiff;
		double zdivx = zdiff / xdiff;

		if ( v1.x < xl ) {
			double dx = xl - v1.x;
			v1.y += ydivx * dx;
			v1.z += zdivx * dx;
			v1.x += dx;
		}
		if ( v2.x > xr ) {
			double dx = v2.x - xr;
			v2.y -= ydivx * dx;
			v2.z -= zdivx * dx;
			v2.x -= dx;
		}
		// After x clipping, a line with both ends on the same side outside the y range cannot
		// cross the screen.
		if ( ( ( v1.y < yb ) && ( v2.y < yb ) ) || ( ( v1.y > yt ) && ( v2.y > yt ) ) ) {
			return false;
		}
		// The ends are re-sorted by y, because the x sort above says nothing about which end is
		// higher.
		if ( ev1.vec.y > ev2.vec.y ) {
			Vertex vinternal = ev1;
			ev1 = ev2;
			ev2 = vinternal;
		}

		v1 = ev1.vec;
		v2 = ev2.vec;
		ydiff = sanatizeZero( v2.y - v1.y );
		xdiff = v2.x - v1.x;
		zdiff = v2.z - v1.z;
		double xdivy = xdiff / ydiff;
		double zdivy = zdiff / ydiff;

		if ( v1.y < yb ) {
			double dy = yb - v1.y;
			v1.x += xdivy * dy;
			v1.z += zdivy * dy;
			v1.y += dy;
		}
		if ( v2.y > yt ) {
			double dy = v2.y - yt;
			v2.x -= xdivy * dy;
			v2.z -= zdivy * dy;
			v2.y -= dy;
		}

		// True when at least part of the line lies within the screen columns after both clipping
		// passes.
		return ( !( ( v1.x < xl ) && ( v2.x < xl ) ) && !( ( v1.x > xr ) && ( v2.x > xr ) ) );
	}

	/**
	 * Draw raster triangle rows of pixels with interpolated colors.
	 */
	private void drawRasterTriangleSpan( double x1, double xslope1, double x2, double xslope2, double z1, double zslope1, double z2, double zslope2, int y1, int y2, double r1, double rslope1, double r2, double rslope2, double g1,
			double gslope1, double g2, double gslope2, double b1, double bslope1, double b2, double bslope2, final int const_a, final int selectionId, boolean finalRender ) {
		// Local version of class variable.
		final int width = this.width;
		final int height = this.height;

		// Local version of screen buffer.
		final int[] pixelBuffer = pixels;
		final float[] zBuffer = this.zBuffer;

		// Distance from left side of viewport in pixels
		double xleft, xright, zleft, zright;
		double rleft, rright, gleft, gright, bleft, bright;
		double xleftslope, xrightslope;
		double zleftslope, zrightslope;
		double rleftslope, rrightslope;
		double gleftslope, grightslope;
		double bleftslope, brightslope;

		// The edge with the smaller x goes on the left. When both edges start at the same x, as at
		// a shared apex, the x one row further down decides.
		if ( ( ( x1 == x2 ) && ( ( x1 + xslope1 ) > ( x2 + xslope2 ) ) ) || ( x1 > x2 ) ) {
			xleftslope = xslope2;
			xrightslope = xslope1;
			xleft = x2;
			xright = x1;
			zleftslope = zslope2;
			zrightslope = zslope1;
			zleft = z2;
			zright = z1;
			rleftslope = rslope2;
			rrightslope = rslope1;
			rleft = r2;
			rright = r1;
			gleftslope = gslope2;
			grightslope = gslope1;
			gleft = g2;
			gright = g1;
			bleftslope = bslope2;
			brightslope = bslope1;
			bleft = b2;
			bright = b1;
		} else {
			xleftslope = xslope1;
			xrightslope = xslope2;
			xleft = x1;
			xright = x2;
			zleftslope = zslope1;
			zrightslope = zslope2;
			zleft = z1;
			zright = z2;
			rleftslope = rslope1;
			rrightslope = rslope2;
			rleft = r1;
			rright = r2;
			gleftslope = gslope1;
			grightslope = gslope2;
			gleft = g1;
			gright = g2;
			bleftslope = bslope1;
			brightslope = bslope2;
			bleft = b1;
			bright = b2;
		}

		// last pixel column on screen
		final double lastX = width - 1;
		double zdepth;

		// clip top of triangle
		if ( y1 < 0 ) {
			// Rows above the screen are skipped by advancing every edge value by -y1 rows. For
			// example, y1 = -3 moves all values 3 rows down and starts at row 0.
			final double delta = -y1;
			xleft += xleftslope * delta;
			xright += xrightslope * delta;
			zleft += zleftslope * delta;
			zright += zrightslope * delta;
			rleft += rleftslope * delta;
			rright += rrightslope * delta;
			gleft += gleftslope * delta;
			gright += grightslope * delta;
			bleft += bleftslope * delta;
			bright += brightslope * delta;
			y1 = 0;
		}

		// Rows end at height - 2, so triangle spans never fill the bottom row.
		int ytop = y1;

		// scan convert from top to bottom one row at a time
		final int ybot = Math.min( y2, height - 2 );

		// scan line conversion loop top to bottom for this poly
		for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope, rleft += rleftslope, rright += rrightslope, gleft += gleftslope, gright += grightslope, bleft += bleftslope, bright += brightslope ) {
			// width of this scan line
			final double zlinedepth = xright - xleft;

			double zslope;
			double rscanslope, gscanslope, bscanslope;
			// compute horizontal slopes
			if ( zlinedepth != 0 ) {
				zslope = ( zright - zleft ) / zlinedepth;
			} else {
				zslope = 0;
			}

			if ( zlinedepth != 0 ) {
				rscanslope = ( rright - rleft ) / zlinedepth;
			} else {
				rscanslope = 0;
			}
			if ( zlinedepth != 0 ) {
				gscanslope = ( gright - gleft ) / zlinedepth;
			} else {
				gscanslope = 0;
			}
			if ( zlinedepth != 0 ) {
				bscanslope = ( bright - bleft ) / zlinedepth;
			} else {
				bscanslope = 0;
			}

			// clip right end of the line to the last pixel on screen
			final double xrint = Math.min( xright, lastX );

			double xlint;
			double rint, gint, bint;
			// clip left end of the line to the first pixel on screen
			if ( xleft < 0 ) {
				xlint = 0;
				// When the left edge is off screen, depth and color are moved from xleft to x = 0
				// along the row slopes. xleft is negative, so subtracting moves them right.
				zdepth = zleft - ( ( xleft - 0 ) * zslope );
				rint = rleft - ( ( xleft - 0 ) * rscanslope );
				gint = gleft - ( ( xleft - 0 ) * gscanslope );
				bint = bleft - ( ( xleft - 0 ) * bscanslope );
			} else {
				xlint = xleft;
				// fill in constant values and slopes
				zdepth = zleft;
				rint = rleft;
				gint = gleft;
				bint = bleft;
			}
			// compute start and end pixel of horizontal screen line
			final int xlstart = ( int ) Math.ceil( xlint );
			// Only pixels whose integer x lies in [xleft, xright] are filled. Example: xleft 2.3,
			// xright 5.7 gives xlstart 3 and xlend 2, so pixels 3, 4 and 5. If xright < xleft,
			// pscreenend is below pscreen and nothing is drawn.
			final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

			// start and end index in the buffers
			int pscreen = ( ytop * width ) + xlstart;
			final int pscreenend = pscreen + xlend;

			// const_a 0 means fully opaque: pixels are written directly and the z buffer is
			// updated.
			if ( const_a == 0 ) {// draw without alpha

				if ( finalRender ) {
					// if selection buffer disabled
					if ( !selectionBufferEnabled ) {
						while ( pscreen <= pscreenend ) {
							// The negated form also accepts a NaN depth, which then gets written.
							if ( !( zdepth >= ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE ) ) ) {
								zBuffer[ pscreen ] = ( float ) zdepth;
								// write pixel
								pixelBuffer[ pscreen ] = PackedColor.pack( rint, gint, bint );
							}
							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
							zdepth += zslope;
						}
					} else {
						final int[] ids = this.selectionBuffer;
						while ( pscreen <= pscreenend ) {
							if ( !( zdepth >= ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE ) ) ) {
								zBuffer[ pscreen ] = ( float ) zdepth;
								// write pixel
								pixelBuffer[ pscreen ] = PackedColor.pack( rint, gint, bint );
								ids[ pscreen ] = selectionId;
							}
							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
							zdepth += zslope;
						}
					}
				} else {
					// if selection buffer disabled
					if ( !selectionBufferEnabled ) {
						// Without finalRender, color and depth are overwritten with no depth test.
						while ( pscreen <= pscreenend ) {
							zBuffer[ pscreen ] = ( float ) zdepth;
							// write pixel
							pixelBuffer[ pscreen ] = PackedColor.pack( rint, gint, bint );
							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
							zdepth += zslope;
						}
					} else {
						final int[] ids = this.selectionBuffer;
						while ( pscreen <= pscreenend ) {
							zBuffer[ pscreen ] = ( float ) zdepth;
							// write pixel
							pixelBuffer[ pscreen ] = PackedColor.pack( rint, gint, bint );
							ids[ pscreen ] = selectionId;
							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
							zdepth += zslope;
						}
					}
				}

			} else {// draw with transparent
				int r, g, b; // scaled rgb values
				if ( finalRender ) {
					if ( !selectionBufferEnabled ) {
						while ( pscreen <= pscreenend ) {
							// Transparent pixels leave the z buffer untouched. Anything drawn
							// afterwards is therefore tested only against opaque depth.
							if ( zdepth > ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE_TRANSPARENT ) ) {
								pscreen++;
								rint += rscanslope;
								gint += gscanslope;
								bint += bscanslope;
								zdepth += zslope;
								continue;
							}

							// Interpolated color can drift slightly outside 0..1, so each channel
							// is clamped after scaling to 0..255.
							r = ( int ) ( rint * 255 );
							if ( r < 0 ) {
								r = 0;
							} else if ( r > 255 ) {
								r = 255;
							}
							g = ( int ) ( gint * 255 );
							if ( g < 0 ) {
								g = 0;
							} else if ( g > 255 ) {
								g = 255;
							}
							b = ( int ) ( bint * 255 );
							if ( b < 0 ) {
								b = 0;
							} else if ( b > 255 ) {
								b = 255;
							}
							int existingColor = pixelBuffer[ pscreen ];
							// Each channel becomes src + ((dst - src) * a >> 8). Example: src 64,
							// dst 192, a 128 gives 128. A negative difference still works because
							// ">>" rounds toward minus infinity. The clamping above keeps every
							// channel inside its byte before shifting.
							pixelBuffer[ pscreen ] = ( 0xff << 24 ) | ( ( r + ( ( ( ( ( existingColor >> 16 ) & 0xff ) - r ) * const_a ) >> 8 ) ) << 16 ) | ( ( g + ( ( ( ( ( existingColor >> 8 ) & 0xff ) - g ) * const_a ) >> 8 ) ) << 8 ) | ( b + ( ( ( ( existingColor & 0xff ) - b ) * const_a ) >> 8 ) );

							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
							zdepth += zslope;
						}

					} else {
						final int[] ids = this.selectionBuffer;
						while ( pscreen <= pscreenend ) {
							if ( zdepth > ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE_TRANSPARENT ) ) {
								pscreen++;
								rint += rscanslope;
								gint += gscanslope;
								bint += bscanslope;
								zdepth += zslope;
								continue;
							}

							r = ( int ) ( rint * 255 );
							if ( r < 0 ) {
								r = 0;
							} else if ( r > 255 ) {
								r = 255;
							}
							g = ( int ) ( gint * 255 );
							if ( g < 0 ) {
								g = 0;
							} else if ( g > 255 ) {
								g = 255;
							}
							b = ( int ) ( bint * 255 );
							if ( b < 0 ) {
								b = 0;
							} else if ( b > 255 ) {
								b = 255;
							}
							final int existingColor = pixelBuffer[ pscreen ];
							pixelBuffer[ pscreen ] = ( 0xff << 24 ) | ( ( r + ( ( ( ( ( existingColor >> 16 ) & 0xff ) - r ) * const_a ) >> 8 ) ) << 16 ) | ( ( g + ( ( ( ( ( existingColor >> 8 ) & 0xff ) - g ) * const_a ) >> 8 ) ) << 8 ) | ( b + ( ( ( ( existingColor & 0xff ) - b ) * const_a ) >> 8 ) );
							ids[ pscreen ] = selectionId;
							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
							zdepth += zslope;
						}
					}
				} else {
					// if selection buffer disabled
					if ( !selectionBufferEnabled ) {
						while ( pscreen <= pscreenend ) {
							r = ( int ) ( rint * 255 );
							if ( r < 0 ) {
								r = 0;
							} else if ( r > 255 ) {
								r = 255;
							}
							g = ( int ) ( gint * 255 );
							if ( g < 0 ) {
								g = 0;
							} else if ( g > 255 ) {
								g = 255;
							}
							b = ( int ) ( bint * 255 );
							if ( b < 0 ) {
								b = 0;
							} else if ( b > 255 ) {
								b = 255;
							}
							final int existingColor = pixelBuffer[ pscreen ];
							pixelBuffer[ pscreen ] = ( 0xff << 24 ) | ( ( r + ( ( ( ( ( existingColor >> 16 ) & 0xff ) - r ) * const_a ) >> 8 ) ) << 16 ) | ( ( g + ( ( ( ( ( existingColor >> 8 ) & 0xff ) - g ) * const_a ) >> 8 ) ) << 8 ) | ( b + ( ( ( ( existingColor & 0xff ) - b ) * const_a ) >> 8 ) );

							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
						}

					} else {
						final int[] ids = this.selectionBuffer;
						while ( pscreen <= pscreenend ) {
							r = ( int ) ( rint * 255 );
							if ( r < 0 ) {
								r = 0;
							} else if ( r > 255 ) {
								r = 255;
							}
							g = ( int ) ( gint * 255 );
							if ( g < 0 ) {
								g = 0;
							} else if ( g > 255 ) {
								g = 255;
							}
							b = ( int ) ( bint * 255 );
							if ( b < 0 ) {
								b = 0;
							} else if ( b > 255 ) {
								b = 255;
							}
							final int existingColor = pixelBuffer[ pscreen ];
							pixelBuffer[ pscreen ] = ( 0xff << 24 ) | ( ( r + ( ( ( ( ( existingColor >> 16 ) & 0xff ) - r ) * const_a ) >> 8 ) ) << 16 ) | ( ( g + ( ( ( ( ( existingColor >> 8 ) & 0xff ) - g ) * const_a ) >> 8 ) ) << 8 ) | ( b + ( ( ( ( existingColor & 0xff ) - b ) * const_a ) >> 8 ) );

							ids[ pscreen ] = selectionId;
							pscreen++;
							rint += rscanslope;
							gint += gscanslope;
							bint += bscanslope;
						}
					}
				}
			}
		}
	}

	/**
	 * Draw raster triangle rows of pixels with a single color.
	 */
	private void drawRasterTriangleSpan( double x1, double xslope1, double x2, double xslope2, double z1, double zslope1, double z2, double zslope2, int y1, int y2, final int color, final int const_a, final int selectionId,
			boolean finalRender ) {
		// determine colors for transparent poly

		int r2, g2, b2, r, g, b, clearBlend;
		// const_a weights the existing pixel: 0 gives the face color, and values near 256 leave
		// the background. Channels are premultiplied in place, one byte higher than their normal
		// position, so a single mask and ">>> 8" per word recovers all three. clearBlend is the
		// same blend precomputed against a white background, for example red 64 with const_a 128
		// gives (64*128 + 255*128) >> 8 = 159.
		if ( const_a != 0 ) {
			r2 = color & 0xFF0000;
			g2 = color & 0xFF00;
			b2 = color & 0xFF;
			r = r2 << 8;
			g = g2 << 8;
			b = b2 << 8;
			// color blended over the clear color
			clearBlend = ( ( ( ( 0xFF0000 - r2 ) * const_a + r ) & 0xFF000000 ) | ( ( ( 0xFF00 - g2 ) * const_a + g ) & 0xFF0000 ) | ( ( ( 0xFF - b2 ) * const_a + b ) & 0xFF00 ) ) >>> 8 | 0xFF000000;
		} else {
			r2 = g2 = b2 = r = g = b = clearBlend = 0;
		}

		// Local version of class variable.
		final int width = this.width;
		final int height = this.height;

		final int[] pixelBuffer = pixels;
		final float[] zBuffer = this.zBuffer;

		// Distance from left side of viewport in pixels
		double xleft, xright, zleft, zright;

		double xleftslope, xrightslope;
		double zleftslope, zrightslope;

		if ( ( ( x1 == x2 ) && ( ( x1 + xslope1 ) > ( x2 + xslope2 ) ) ) || ( x1 > x2 ) ) {
			xleftslope = xslope2;
			xrightslope = xslope1;
			xleft = x2;
			xright = x1;
			zleftslope = zslope2;
			zrightslope = zslope1;
			zleft = z2;
			zright = z1;
		} else {
			xleftslope = xslope1;
			xrightslope = xslope2;
			xleft = x1;
			xright = x2;
			zleftslope = zslope1;
			zrightslope = zslope2;
			zleft = z1;
			zright = z2;
		}

		// last pixel column on screen
		final double lastX = width - 1;
		double zdepth;

		// clip top of triangle
		if ( y1 < 0 ) {
			final double delta = -y1;

			xleft += xleftslope * delta;
			xright += xrightslope * delta;
			zleft += zleftslope * delta;
			zright += zrightslope * delta;

			y1 = 0;

		}

		// As in the interpolated version, rows stop at height - 2. The top clip above only shifts
		// x and z because this span has a single color.
		int ytop = y1;

		// scan convert from top to bottom one row at a time
		final int ybot = Math.min( y2, height - 2 );

		// scan line conversion loop top to bottom for this poly
		if ( const_a == 0 ) {// draw without alpha
			if ( finalRender ) {
				// if selection buffer disabled
				if ( !selectionBufferEnabled ) {

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							if ( !( zdepth >= ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE ) ) ) {
								zBuffer[ pscreen ] = ( float ) zdepth;
								// write pixel
								pixelBuffer[ pscreen ] = color;
							}
							pscreen++;
							zdepth += zslope;
						}
					}
				} else {
					final int[] ids = this.selectionBuffer;

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							if ( !( zdepth >= ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE ) ) ) {
								zBuffer[ pscreen ] = ( float ) zdepth;
								// write pixel
								pixelBuffer[ pscreen ] = color;
								ids[ pscreen ] = selectionId;
							}

							zdepth += zslope;
							pscreen++;
						}
					}
				}
				// without depth test
			} else {
				// if selection buffer disabled
				if ( !selectionBufferEnabled ) {

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							zBuffer[ pscreen ] = ( float ) zdepth;
							// write pixel
							pixelBuffer[ pscreen ] = color;
							pscreen++;
							zdepth += zslope;
						}
					}
				} else {
					final int[] ids = this.selectionBuffer;

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							zBuffer[ pscreen ] = ( float ) zdepth;
							// write pixel
							pixelBuffer[ pscreen ] = color;
							ids[ pscreen ] = selectionId;
							pscreen++;
							zdepth += zslope;
						}
					}
				}
			}

		} else {// draw with transparent
			if ( finalRender ) {
				// if selection buffer disabled
				if ( !selectionBufferEnabled ) {

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							if ( !( zdepth >= ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE_TRANSPARENT ) ) ) {
								// apply transparent mask
								final int existingColor = pixelBuffer[ pscreen ];
								// A pixel still equal to the alpha-less clear color has not been
								// drawn since prepare. It takes the precomputed blend over white.
								if ( existingColor == 0xffffff ) {
									pixelBuffer[ pscreen ] = clearBlend;
								} else {
									// Each channel becomes (src*(256-a) + dst*a) >> 8. Example:
									// src 64, dst 192, a 128 gives 128. The unsigned shift is
									// needed because the red result sits in the top byte and a
									// signed shift would smear the sign bit.
									pixelBuffer[ pscreen ] = ( ( ( ( ( existingColor & 0xFF0000 ) - r2 ) * const_a + r ) & 0xFF000000 ) | ( ( ( ( existingColor & 0xFF00 ) - g2 ) * const_a + g ) & 0xFF0000 ) | ( ( ( ( existingColor & 0xFF ) - b2 ) * const_a + b ) & 0xFF00 ) ) >>> 8 | 0xFF000000;
								}
							}
							pscreen++;
							zdepth += zslope;
						}
					}
				} else {

					final int[] ids = this.selectionBuffer;

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							if ( !( zdepth >= ( zBuffer[ pscreen ] + Z_BUFFER_TOLERANCE_TRANSPARENT ) ) ) {
								// apply transparent mask
								final int existingColor = pixelBuffer[ pscreen ];
								if ( existingColor == 0xffffff ) {
									pixelBuffer[ pscreen ] = clearBlend;
								} else {
									pixelBuffer[ pscreen ] = ( ( ( ( ( existingColor & 0xFF0000 ) - r2 ) * const_a + r ) & 0xFF000000 ) | ( ( ( ( existingColor & 0xFF00 ) - g2 ) * const_a + g ) & 0xFF0000 ) | ( ( ( ( existingColor & 0xFF ) - b2 ) * const_a + b ) & 0xFF00 ) ) >>> 8 | 0xFF000000;
								}

								ids[ pscreen ] = selectionId;
							}
							pscreen++;
							zdepth += zslope;
						}
					}
				}
				// without depth test
			} else {

				// if selection buffer disabled
				if ( !selectionBufferEnabled ) {

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							// apply transparent mask
							final int existingColor = pixelBuffer[ pscreen ];
							if ( existingColor == 0xffffff ) {
								pixelBuffer[ pscreen ] = clearBlend;
							} else {
								pixelBuffer[ pscreen ] = ( ( ( ( ( existingColor & 0xFF0000 ) - r2 ) * const_a + r ) & 0xFF000000 ) | ( ( ( ( existingColor & 0xFF00 ) - g2 ) * const_a + g ) & 0xFF0000 ) | ( ( ( ( existingColor & 0xFF ) - b2 ) * const_a + b ) & 0xFF00 ) ) >>> 8 | 0xFF000000;
							}
							pscreen++;
						}
					}
				} else {
					final int[] ids = this.selectionBuffer;

					for ( ; ytop <= ybot; ytop++, xleft += xleftslope, xright += xrightslope, zleft += zleftslope, zright += zrightslope ) {
						// width of this scan line
						final double zlinedepth = xright - xleft;

						double zslope;

						// compute horizontal z slope
						if ( zlinedepth != 0 ) {
							zslope = ( zright - zleft ) / zlinedepth;
						} else {
							zslope = 0;
						}

						// clip right end of the line to the last pixel on screen
						final double xrint = Math.min( xright, lastX );

						double xlint;

						// clip left end of the line to the first pixel on screen
						if ( xleft < 0 ) {
							xlint = 0;
							zdepth = zleft - ( ( xleft - 0 ) * zslope );
						} else {
							xlint = xleft;
							zdepth = zleft;
						}

						// compute start and end pixel of horizontal
						// screen line
						final int xlstart = ( int ) Math.ceil( xlint );
						final int xlend = ( int ) ( Math.floor( xrint ) - xlstart );

						// start and end index in the buffers
						int pscreen = ( ytop * width ) + xlstart;
						final int pscreenend = pscreen + xlend;

						while ( pscreen <= pscreenend ) {
							// apply transparent mask
							final int existingColor = pixelBuffer[ pscreen ];
							if ( existingColor == 0xffffff ) {
								pixelBuffer[ pscreen ] = clearBlend;
							} else {
								pixelBuffer[ pscreen ] = ( ( ( ( ( existingColor & 0xFF0000 ) - r2 ) * const_a + r ) & 0xFF000000 ) | ( ( ( ( existingColor & 0xFF00 ) - g2 ) * const_a + g ) & 0xFF0000 ) | ( ( ( ( existingColor & 0xFF ) - b2 ) * const_a + b ) & 0xFF00 ) ) >>> 8 | 0xFF000000;
							}

							ids[ pscreen ] = selectionId;
							pscreen++;
						}
					}
				}
			}
		}
	}

	private int flatTriangleLitColor( int color, Vector3d n ) {
		// n.x and n.y are mapped from [-1, 1] to column and row 0..254 of the diffuse table, at
		// 256 entries per row. Example: n = (0, 0, z) gives 127 + 127*256 = 32639. Components
		// outside [-1, 1] give indices outside that range, and setLightmap must have supplied
		// diffuse first.
		final int r = ( int ) ( ( n.x + 1.0 ) * 127.0 );
		final int g = ( int ) ( ( n.y + 1.0 ) * 127.0 );
		final int lval = diffuse[ r + ( g << 8 ) ];
		return PackedColor.multiply( color, lval );
	}

	private void renderFlatTriangle( Vertex v1, Vertex v2, Vertex v3, Vector3d n, int color, int const_a, int selectionId, boolean finalRender, final int scaleFactor ) {
		// The three shared temp vertices avoid allocation, so this method must not run for two
		// triangles at once. It also means one Rasterizer must not be used from two threads.
		Vertex tv1 = tempRenderVertex1;
		Vertex tv2 = tempRenderVertex2;
		Vertex tv3 = tempRenderVertex3;

		tv1.setPosition( v1.vec.x * scaleFactor, v1.vec.y * scaleFactor, v1.vec.z );
		tv2.setPosition( v2.vec.x * scaleFactor, v2.vec.y * scaleFactor, v2.vec.z );
		tv3.setPosition( v3.vec.x * scaleFactor, v3.vec.y * scaleFactor, v3.vec.z );

		Vertex ev1, ev2, ev3, other;
		double xslope;
		double zb;

		double ylow, ymid, yhigh;
		double xlow, xhigh;

		// sort vertices: ev1 has the highest y, ev2 the lowest, ev3 the middle one
		if ( tv1.vec.y > tv2.vec.y ) {
			ev1 = tv1;
			ev2 = tv2;
		} else {
			ev1 = tv2;
			ev2 = tv1;
		}

		if ( ev1.vec.y > tv3.vec.y ) {
			other = tv3;
		} else {
			other = ev1;
			ev1 = tv3;
		}

		if ( ev2.vec.y > other.vec.y ) {
			ev3 = ev2;
			ev2 = other;
		} else {
			ev3 = other;
		}

		// Triangles entirely below, above, left or right of the screen are dropped, and so are
		// those less than 1e-5 tall. The latter also keeps yhigh - ylow away from zero in the
		// division below.
		if ( ( ev2.vec.y >= height ) || ( ev1.vec.y < 0 ) || ( ( ev1.vec.y - ev2.vec.y ) <= 1e-5 ) || ( Math.max( Math.max( ev2.vec.x, ev3.vec.x ), ev1.vec.x ) < 0 ) || ( Math.min( Math.min( ev2.vec.x, ev3.vec.x ), ev1.vec.x ) >= width ) ) {
			return;
		}

		int color4Render = flatTriangleLitColor( color, n );

		// sort data
		ylow = ev2.vec.y;
		xlow = ev2.vec.x;
		zb = ev2.vec.z;
		ymid = ev3.vec.y;
		yhigh = ev1.vec.y;
		xhigh = ev1.vec.x;

		// compute position on great slope
		xslope = ( ymid - ylow ) / ( yhigh - ylow );
		// xi and zi are the point on the long edge (ev2 to ev1) at height ymid, where the triangle
		// is split into two halves. Example: ylow 0, ymid 5, yhigh 10, xlow 0, xhigh 20 gives
		// xslope 0.5 and xi 10.
		double xi = xlow + ( xslope * ( xhigh - xlow ) ); // point of
		// splitting
		double zi = zb + ( xslope * ( ev1.vec.z - zb ) );

		// render top half
		if ( ymid - ylow > 1e-5 ) {
			// Only rows whose integer y lies inside the half are filled. When ymid is an integer,
			// both halves fill that row.
			final double yFrom = Math.ceil( ylow );
			final double yTo = Math.floor( ymid );
			if ( yFrom <= yTo ) {
				final double recip = 1.0 / ( ymid - ylow );
				// theta moves the edge start values from ylow down to the first filled row yFrom.
				// The slopes passed on are per-row steps, equal to the edge difference times
				// recip.
				final double theta = ( yFrom - ylow ) * recip;
				final double _xFrom = xlow + sanatizeZero( ev3.vec.x - xlow ) * theta;
				final double _xTo = xlow + sanatizeZero( xi - xlow ) * theta;
				final double _zFrom = zb + ( ev3.vec.z - zb ) * theta;
				final double _zTo = zb + ( zi - zb ) * theta;

				final double xFrom = sanatizeZero( ev3.vec.x - xlow );
				final double xTo = sanatizeZero( xi - xlow );
				final double zFrom = ev3.vec.z - zb;
				final double zTo = zi - zb;

				drawRasterTriangleSpan( _xFrom, xFrom * recip, _xTo, xTo * recip, _zFrom, zFrom * recip, _zTo, zTo * recip, ( int ) yFrom, ( int ) yTo, color4Render, const_a, selectionId, finalRender );
			}
		}

		// render bottom half
		if ( yhigh - ymid > 1e-5 ) {
			final double yFrom = Math.ceil( ymid );
			final double yTo = Math.floor( yhigh );
			if ( yFrom <= yTo ) {
				final double recip = 1.0 / ( yhigh - ymid );
				final double theta = ( yFrom - ymid ) * recip;

				final double _xFrom = ev3.vec.x + sanatizeZero( xhigh - ev3.vec.x ) * theta;
				final double _xTo = xi + sanatizeZero( xhigh - xi ) * theta;
				final double _zFrom = ev3.vec.z + ( ev1.vec.z - ev3.vec.z ) * theta;
				final double _zTo = zi + ( ev1.vec.z - zi ) * theta;

				final double xdiff1 = sanatizeZero( xhigh - ev3.vec.x );
				final double xdiff2 = sanatizeZero( xhigh - xi );
				final double zdiff1 = ev1.vec.z - ev3.vec.z;
				final double zdiff2 = ev1.vec.z - zi;

				drawRasterTriangleSpan( _xFrom, xdiff1 * recip, _xTo, xdiff2 * recip, _zFrom, zdiff1 * recip, _zTo, zdiff2 * recip, ( int ) yFrom, ( int ) yTo, color4Render, const_a, selectionId, finalRender );
			}
		}
	}

	private void renderGouraudTriangle( Vertex v1, Vertex v2, Vertex v3, Vector3d n, final int const_a, final int selectionId, final boolean finalRender, final int scaleFactor ) {
		// copy vertex objects (dont change them) and change scale factor
		v1 = v1.getCopy();
		v1.setPosition( v1.vec.x * scaleFactor, v1.vec.y * scaleFactor, v1.vec.z );
		v2 = v2.getCopy();
		v2.setPosition( v2.vec.x * scaleFactor, v2.vec.y * scaleFactor, v2.vec.z );
		v3 = v3.getCopy();
		v3.setPosition( v3.vec.x * scaleFactor, v3.vec.y * scaleFactor, v3.vec.z );

		Vertex ev1, ev2, ev3, other;
		double xslope;
		double zb;

		double ylow, ymid, yhigh;
		double xlow, xhigh;

		double rb, gb, bb;

		// sort vertices: ev1 has the highest y, ev2 the lowest, ev3 the middle one
		if ( v1.vec.y > v2.vec.y ) {
			ev1 = v1;
			ev2 = v2;
		} else {
			ev1 = v2;
			ev2 = v1;
		}

		if ( ev1.vec.y > v3.vec.y ) {
			other = v3;
		} else {
			other = ev1;
			ev1 = v3;
		}

		if ( ev2.vec.y > other.vec.y ) {
			ev3 = ev2;
			ev2 = other;
		} else {
			ev3 = other;
		}

		if ( ( ev2.vec.y >= height ) || ( ev1.vec.y < 0 ) || ( ( ev1.vec.y - ev2.vec.y ) <= 1e-5 ) || ( Math.max( Math.max( ev2.vec.x, ev3.vec.x ), ev1.vec.x ) < 0 ) || ( Math.min( Math.min( ev2.vec.x, ev3.vec.x ), ev1.vec.x ) >= width ) ) {
			return;
		}

		// get all colors and normalize
		int tcolor = ev1.color;
		double r1 = ( ( tcolor >> 16 ) & 0xff ) / 255.0;
		double g1 = ( ( tcolor >> 8 ) & 0xff ) / 255.0;
		double b1 = ( ( tcolor ) & 0xff ) / 255.0;
		tcolor = ev2.color;
		double r2 = ( ( tcolor >> 16 ) & 0xff ) / 255.0;
		double g2 = ( ( tcolor >> 8 ) & 0xff ) / 255.0;
		double b2 = ( ( tcolor ) & 0xff ) / 255.0;
		tcolor = ev3.color;
		double r3 = ( ( tcolor >> 16 ) & 0xff ) / 255.0;
		double g3 = ( ( tcolor >> 8 ) & 0xff ) / 255.0;
		double b3 = ( ( tcolor ) & 0xff ) / 255.0;

		// sort data
		ylow = ev2.vec.y;
		xlow = ev2.vec.x;
		zb = ev2.vec.z;
		rb = r2;
		gb = g2;
		bb = b2;
		ymid = ev3.vec.y;
		yhigh = ev1.vec.y;
		xhigh = ev1.vec.x;

		// compute position on great slope
		xslope = ( ymid - ylow ) / ( yhigh - ylow );
		double xi = xlow + ( xslope * ( xhigh - xlow ) ); // point of
		// splitting
		double zi = zb + ( xslope * ( ev1.vec.z - zb ) );
		double ri = rb + ( xslope * ( r1 - rb ) );
		double gi = gb + ( xslope * ( g1 - gb ) );
		double bi = bb + ( xslope * ( b1 - bb ) );

		// render top half
		if ( ymid - ylow > 1e-5 ) {
			final double yFrom = Math.ceil( ylow );
			final double yTo = Math.floor( ymid );
			if ( yFrom <= yTo ) {
				final double recip = 1.0 / ( ymid - ylow );
				final double theta = ( yFrom - ylow ) * recip;

				final double _xFrom = xlow + sanatizeZero( ev3.vec.x - xlow ) * theta;
				final double _xTo = xlow + sanatizeZero( xi - xlow ) * theta;

				final double _z1 = zb + ( ev3.vec.z - zb ) * theta;
				final double _z2 = zb + ( zi - zb ) * theta;

				final double _rLeft = rb + ( r3 - rb ) * theta;
				final double _rRight = rb + ( ri - rb ) * theta;

				final double _gLeft = gb + ( g3 - gb ) * theta;
				final double _gRight = gb + ( gi - gb ) * theta;

				final double _bLeft = bb + ( b3 - bb ) * theta;
				final double _bRight = bb + ( bi - bb ) * theta;

				final double xdiff1 = sanatizeZero( ev3.vec.x - xlow );

				final double xdiff2 = sanatizeZero( xi - xlow );
				final double zdiff1 = ev3.vec.z - zb;
				final double zdiff2 = zi - zb;
				final double rdiff1 = r3 - rb;
				final double rdiff2 = ri - rb;
				final double gdiff1 = g3 - gb;
				final double gdiff2 = gi - gb;
				final double bdiff1 = b3 - bb;
				final double bdiff2 = bi - bb;

				drawRasterTriangleSpan( _xFrom, xdiff1 * recip, _xTo, xdiff2 * recip, _z1, zdiff1 * recip, _z2, zdiff2 * recip, ( int ) yFrom, ( int ) yTo, _rLeft, rdiff1 * recip, _rRight, rdiff2 * recip, _gLeft, gdiff1 * recip, _gRight, gdiff2 * recip,
						_bLeft, bdiff1 * recip, _bRight, bdiff2 * recip, const_a, selectionId, finalRender );
			}
		}
		// render bottom half
		if ( yhigh - ymid > 1e-5 ) {
			final double yFrom = Math.ceil( ymid );
			final double yTo = Math.floor( yhigh );
			if ( yFrom <= yTo ) {

				final double recip = 1.0 / ( yhigh - ymid );
				final double theta = ( yFrom - ymid ) * recip;

				final double _xFrom = ( ev3.vec.x ) + ( ( xhigh - ev3.vec.x ) * theta );
				final double _xTo = ( xi ) + ( ( xhigh - xi ) * theta );

				// _z2 follows the ev3 edge and so goes with _xFrom. The names are swapped relative
				// to the top half, but the argument order in the call below matches.
				final double _z2 = ev3.vec.z + ( ( ev1.vec.z - ev3.vec.z ) * theta );
				final double _z1 = zi + ( ( ev1.vec.z - zi ) * theta );

				final double _rFrom = r3 + ( ( r1 - r3 ) * theta );
				final double _rTo = ri + ( ( r1 - ri ) * theta );

				final double _gFrom = g3 + ( ( g1 - g3 ) * theta );
				final double _gTo = gi + ( ( g1 - gi ) * theta );

				final double _bFrom = b3 + ( ( b1 - b3 ) * theta );
				final double _bTo = bi + ( ( b1 - bi ) * theta );

				final double xdiff1 = xhigh - ev3.vec.x;
				final double xdiff2 = xhigh - xi;
				final double zdiff1 = ev1.vec.z - ev3.vec.z;
				final double zdiff2 = ev1.vec.z - zi;
				final double rdiff1 = r1 - r3;
				final double rdiff2 = r1 - ri;
				final double gdiff1 = g1 - g3;
				final double gdiff2 = g1 - gi;
				final double bdiff1 = b1 - b3;
				final double bdiff2 = b1 - bi;

				drawRasterTriangleSpan( _xFrom, xdiff1 * recip, _xTo, xdiff2 * recip, _z2, zdiff1 * recip, _z1, zdiff2 * recip, ( int ) yFrom, ( int ) yTo, _rFrom, rdiff1 * recip, _rTo, rdiff2 * recip, _gFrom, gdiff1 * recip, _gTo, gdiff2 * recip,
						_bFrom, bdiff1 * recip, _bTo, bdiff2 * recip, const_a, selectionId, finalRender );

			}
		}
	}

	private void renderImageMask( final Rectangle2D textbb, final BufferedImage renderedText, final int color, final int idColor, final boolean antiAliased, final int scaleFactor ) {
		// The cast applies before the multiplication, so fractional box positions are truncated
		// first. Example: x 10.7 at scaleFactor 2 gives 20, not 21.
		int leftX = ( int ) textbb.x * scaleFactor;
		int topY = ( int ) textbb.y * scaleFactor;
		int h = ( int ) textbb.height * scaleFactor;
		int w = ( int ) textbb.width * scaleFactor;

		int pw = this.width;
		int ph = this.height;

		int[] pbuff = this.pixels;
		int[] selectionBuffer = this.selectionBuffer;
		int[] linebuff = this.tempLinePixels;

		// The row buffer only grows and is reused across text draws.
		if ( linebuff == null || linebuff.length < w ) {
			linebuff = this.tempLinePixels = new int[ w ];
		}

		// if render with antialias
		if ( antiAliased ) {
			final int red = ( color >> 16 ) & 0xff;
			final int green = ( color >> 8 ) & 0xff;
			final int blue = ( color ) & 0xff;

			if ( selectionBufferEnabled ) {

				// for each line
				for ( int j = 0; j < h; topY++, j++ ) {

					if ( topY < 0 || topY >= ph ) {
						continue;
					}

					// get pixels from the line
					renderedText.getRGB( 0, j, w, 1, linebuff, 0, linebuff.length );
					for ( int i = 0, leftXTmp = leftX; i < w; ++leftXTmp, ++i ) {

						// Rows and columns outside the screen are skipped one by one, so text
						// partly off screen is clipped rather than rejected.
						if ( leftXTmp < 0 || leftXTmp >= pw ) {
							continue;
						}

						// use last byte as the alpha value (0-255)
						final int alpha = linebuff[ i ] & 0xff;

						// no need to copy pixel - it is fully transparent
						if ( alpha == 0 ) {
							continue;
						}

						// The text image has white glyphs on a black key, so its low (blue) byte
						// works as glyph coverage. The result is ((255-a)*dst + a*src) >> 8.
						// Example: a 128, dst 255, src 0 gives 126. Text is not depth tested and
						// covers everything drawn before it.
						final int transCompliment = 0xff - alpha;
						// index of the pixel
						final int index = ( topY * pw ) + leftXTmp;

						int existingColor = pbuff[ index ];
						int r = ( existingColor >> 16 ) & 0xff;
						int g = ( existingColor >> 8 ) & 0xff;
						int b = ( existingColor ) & 0xff;
						// copy pixel
						pbuff[ index ] = ( 0xff << 24 ) | ( ( transCompliment * r + alpha * red ) >> 8 ) << 16 | ( ( transCompliment * g + alpha * green ) >> 8 ) << 8 | ( ( transCompliment * b + alpha * blue ) >> 8 );
						// copy id
						selectionBuffer[ index ] = idColor;
					}
				}

			} else {

				// for each line
				for ( int j = 0; j < h; topY++, j++ ) {

					if ( topY < 0 || topY >= ph ) {
						continue;
					}

					// get pixels from the line
					renderedText.getRGB( 0, j, w, 1, linebuff, 0, linebuff.length );

					for ( int i = 0, leftXTmp = leftX; i < w; ++leftXTmp, ++i ) {

						if ( leftXTmp < 0 || leftXTmp >= pw ) {
							continue;
						}

						int alpha = linebuff[ i ] & 0xff;

						// no need to copy pixel - it is fully transparent
						if ( alpha == 0 ) {
							continue;
						}

						int transCompliment = 0xff - alpha;
						// index of the pixel
						int index = ( topY * pw ) + leftXTmp;

						int existingColor = pbuff[ index ];
						int r = ( existingColor >> 16 ) & 0xff;
						int g = ( existingColor >> 8 ) & 0xff;
						int b = ( existingColor ) & 0xff;

						pbuff[ index ] = ( 0xff << 24 ) | ( ( transCompliment * r + alpha * red ) >> 8 ) << 16 | ( ( transCompliment * g + alpha * green ) >> 8 ) << 8 | ( ( transCompliment * b + alpha * blue ) >> 8 );
					}
				}
			}
			// if render without antialias
		} else {
			// if idBuffer enabled
			if ( selectionBufferEnabled ) {

				// for each line
				for ( int j = 0; j < h; topY++, j++ ) {

					if ( topY < 0 || topY >= ph ) {
						continue;
					}

					// get pixels from the line
					renderedText.getRGB( 0, j, w, 1, linebuff, 0, linebuff.length );

					for ( int i = 0, leftXTemp = leftX; i < w; ++leftXTemp, ++i ) {

						if ( leftXTemp < 0 || leftXTemp >= pw ) {
							continue;
						}

						// use last byte as the alpha value (0-255)
						int transValue = linebuff[ i ] & 0xff;

						// no need to copy pixel - it is fully transparent
						if ( transValue == 0 ) {
							continue;
						}

						// index of the pixel
						int index = ( topY * pw ) + leftXTemp;
						// Without antialiasing, any nonzero coverage writes the full text color.
						pbuff[ index ] = color;
						// copy id
						selectionBuffer[ index ] = idColor;
					}
				}
				// if idBuffer disabled
			} else {

				// for each line
				for ( int j = 0; j < h; topY++, j++ ) {

					if ( topY < 0 || topY >= ph ) {
						continue;
					}

					// get pixels from the line
					renderedText.getRGB( 0, j, w, 1, linebuff, 0, linebuff.length );

					for ( int i = 0, leftXTemp = leftX; i < w; ++leftXTemp, ++i ) {

						if ( leftXTemp < 0 || leftXTemp >= pw ) {
							continue;
						}

						// use last byte as the alpha value (0-255)
						int transValue = linebuff[ i ] & 0xff;

						// no need to copy pixel - it is fully transparent
						if ( transValue == 0 ) {
							continue;
						}

						// index of the pixel
						int index = ( topY * pw ) + leftXTemp;
						pbuff[ index ] = color;
					}
				}
			}
		}
	}

	private void renderLineSimple( final Vertex vStart, final Vertex vEnd, final int color, final int selectionId, final boolean finalRender, int scaleFactor ) {
		final Vector3d vec1 = vStart.vec;
		final Vector3d vec2 = vEnd.vec;

		double x0 = vec1.x * scaleFactor;
		double y0 = vec1.y * scaleFactor;
		double z0 = vec1.z;

		double x1 = vec2.x * scaleFactor;
		double y1 = vec2.y * scaleFactor;
		double z1 = vec2.z;

		// Lines are drawn into pixels at scaled coordinates. The caller is expected to have
		// clipped them in unscaled coordinates with clipLine.
		final int pw = width;
		final int[] pbuff = pixels;

		// if line is horizontal
		if ( Math.abs( x1 - x0 ) >= Math.abs( y1 - y0 ) ) {

			// get the limits of x; afterwards y1 and z1 belong to the left end
			final double xFrom, xTo;
			if ( x0 > x1 ) {
				xFrom = x1;
				xTo = x0;
			} else {
				xFrom = x0;
				xTo = x1;
				final double dz = z0;
				z0 = z1;
				z1 = dz;
				final double dy = y0;
				y0 = y1;
				y1 = dy;
			}

			// horizontal line will be rendered from left to right
			final int fromX = ( int ) Math.ceil( xFrom );
			final int toX = ( int ) Math.floor( xTo );

			// A line that spans a single pixel column is not drawn at all.
			if ( ( toX - fromX ) == 0 ) {
				return;
			}

			final double divide = 1 / ( xTo - xFrom );
			final double theta = ( fromX - xFrom ) * divide;

			// ydiff and zdiff run from the left end to the right end. theta moves the start values
			// from xFrom to the first integer column.
			final double ydiff = y0 - y1;
			final double ydx = ydiff * divide;
			final double zdiff = z0 - z1;
			final double zdx = divide * zdiff;

			// values at the first rendered column
			double hy = y1 + ydiff * theta;
			double hz = z1 + theta * zdiff;

			// depth tested rendering
			if ( finalRender ) {
				final float[] zb = this.zBuffer;

				// with selection ids
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					// for each pixel on the line
					for ( int i = fromX; i <= toX; i++ ) {

						// get space in the pixels memory space
						final int index = ( ( int ) ( Math.floor( hy ) ) * pw ) + i;

						// draw if not hidden, else try the pixel below
						if ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index ] = color;
							idb[ index ] = selectionId;
						} else if ( hz <= zb[ index + pw ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index + pw ] = color;
							idb[ index + pw ] = selectionId;
						}

						// increase subpixels on x ticks
						hy += ydx;
						hz += zdx;
					}
				} else {

					// for each pixel on the line
					for ( int i = fromX; i <= toX; i++ ) {

						// get space in the pixels memory space
						int index = ( ( int ) ( Math.floor( hy ) ) * pw ) + i;

						// draw if not hidden, else try the pixel below
						if ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index ] = color;
						} else if ( hz <= zb[ index + pw ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index + pw ] = color;
						}

						// increase subpixels on x ticks
						hy += ydx;
						hz += zdx;
					}
				}
			} else {
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					// for each pixel on the line
					for ( int i = fromX; i <= toX; i++ ) {
						// get space in the pixels memory space
						int index = ( ( int ) ( Math.floor( hy ) ) * pw ) + i;
						// copy pixel at calculated memory space
						pbuff[ index ] = color;
						idb[ index ] = selectionId;
						// increase subpixels on x ticks
						hy += ydx;
					}
				} else {

					// for each pixel on the line
					for ( int i = fromX; i <= toX; i++ ) {
						// get space in the pixels memory space
						int index = ( ( int ) ( Math.floor( hy ) ) * pw ) + i;
						// copy pixel at calculated memory space
						pbuff[ index ] = color;
						// increase subpixels on x ticks
						hy += ydx;
					}
				}
			}

			// if line is vertical
		} else {
			// get the limits of y; afterwards x1 and z1 belong to the top end
			final double yFrom, yTo;
			if ( y0 > y1 ) {
				yFrom = y1;
				yTo = y0;
			} else {
				yFrom = y0;
				yTo = y1;
				final double dz = z0;
				z0 = z1;
				z1 = dz;
				final double dx = x0;
				x0 = x1;
				x1 = dx;
			}

			// vertical line will be rendered from top to bottom
			final int fromY = ( int ) Math.ceil( yFrom );
			final int toY = ( int ) Math.floor( yTo );

			if ( ( toY - fromY ) == 0 ) {
				return;
			}

			final double divide = 1 / ( yTo - yFrom );
			final double theta = ( fromY - yFrom ) * divide;

			// The x difference runs from the top end to the bottom end. hx is rounded to the nearest
			// column with Math.round, so for example an exact x of 3.2 is drawn at column 3.
			final double xdiff = x0 - x1;
			final double xdy = xdiff * divide;
			final double zdiff = z0 - z1;
			final double zdy = divide * zdiff;

			// values at the first rendered row
			double hx = x1 + xdiff * theta;
			double hz = z1 + theta * zdiff;

			// depth tested rendering
			if ( finalRender ) {
				final float[] zb = this.zBuffer;
				// with selection ids
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					// for each pixel on the line
					for ( int i = fromY; i <= toY; i++ ) {

						// get space in the pixels memory space
						final int index = ( i * pw ) + ( ( int ) Math.round( hx ) );

						// draw if not hidden
						if ( !( hz > zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) ) {
							pbuff[ index ] = color;
							idb[ index ] = selectionId;
						}

						// increase subpixels on y ticks
						hx += xdy;
						hz += zdy;
					}
				} else {

					// for each pixel on the line
					for ( int i = fromY; i <= toY; i++ ) {

						// get space in the pixels memory space
						int index = ( i * pw ) + ( ( int ) Math.round( hx ) );

						// draw if not hidden
						if ( !( hz > zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) ) {
							pbuff[ index ] = color;
						}

						// increase subpixels on y ticks
						hx += xdy;
						hz += zdy;
					}
				}
			} else {
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					// for each pixel on the line
					for ( int i = fromY; i <= toY; i++ ) {

						// get space in the pixels memory space
						int index = ( i * pw ) + ( ( int ) Math.round( hx ) );
						// copy pixel at calculated memory space
						pbuff[ index ] = color;
						idb[ index ] = selectionId;
						// increase subpixels on y ticks
						hx += xdy;
					}
				} else {

					// for each pixel on the line
					for ( int i = fromY; i <= toY; i++ ) {

						// get space in the pixels memory space
						int index = ( i * pw ) + ( ( int ) Math.round( hx ) );
						// copy pixel at calculated memory space
						pbuff[ index ] = color;
						// increase subpixels on y ticks
						hx += xdy;
					}
				}
			}
		}
	}

	private void renderLineWu( final Vertex vStart, final Vertex vEnd, final int color, final int selectionId, final boolean finalRender, final int scaleFactor ) {
		final Vector3d vec1 = vStart.vec;
		final Vector3d vec2 = vEnd.vec;

		double x0 = vec1.x * scaleFactor;
		double y0 = vec1.y * scaleFactor;
		double z0 = vec1.z;

		double x1 = vec2.x * scaleFactor;
		double y1 = vec2.y * scaleFactor;
		double z1 = vec2.z;

		final int pr = ( color >> 16 ) & 0xff;
		final int pg = ( color >> 8 ) & 0xff;
		final int pb = ( color ) & 0xff;

		final int pw = width;
		final int ph = height;

		final int[] pbuff = pixels;

		// if line is smooth
		if ( Math.abs( x1 - x0 ) >= Math.abs( y1 - y0 ) ) {
			double ny;

			// x0 becomes the left end; afterwards y1 and z1 belong to the left end
			if ( x1 < x0 ) {
				ny = x0;
				x0 = x1;
				x1 = ny;
			} else {
				ny = z0;
				z0 = z1;
				z1 = ny;
				ny = y0;
				y0 = y1;
				y1 = ny;
			}

			final double dx = x1 - x0;
			// Lines spanning less than one pixel along their major axis are not drawn.
			if ( dx < 1 ) {
				return;
			}

			// Both ends are rounded to whole columns, and theta moves y and z from x0 to the
			// rounded start column.
			final int _x0 = ( int ) Math.round( x0 );
			final int _x1 = ( int ) Math.round( x1 );

			final double divide = 1 / dx;
			final double theta = ( _x0 - x0 ) * divide;

			final double ydiff = y0 - y1;
			final double dy = ydiff * divide;
			final double zdiff = z0 - z1;
			final double dz = divide * zdiff;

			// values at the first rendered column
			double hy = y1 + ydiff * theta;
			double hz = z1 + theta * zdiff;

			// depth tested rendering
			if ( finalRender ) {
				final float[] zb = this.zBuffer;

				// with selection ids
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					int _y, index;
					double t;
					// for each pixel on the line
					for ( int i = _x0; i <= _x1; i++, hy += dy, hz += dz ) {
						// (int) truncates toward zero, so for hy = -0.3 _y would be 0 and hy - _y
						// negative. The check forces t to 0 in that case.
						_y = ( int ) hy;
						// fractional part used as blend weight
						t = hy < 0 ? 0 : hy - _y;

						// draw if not hidden
						index = ( _y * pw ) + i;
						if ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );
							idb[ index ] = selectionId;
						}

						index += pw; // move one line
						// The second pixel is drawn one row lower only if that row is on screen.
						// Its weight 1 - t complements the first pixel's weight, so the two pixels
						// share the line's coverage.
						if ( ( ++_y < ph ) && ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, 1 - t );
							idb[ index ] = selectionId;
						}
					}

				} else {
					int _y, index;
					double t;
					// for each pixel on the line
					for ( int i = _x0; i <= _x1; i++, hy += dy, hz += dz ) {
						_y = ( int ) hy;
						// fractional part used as blend weight
						t = hy < 0 ? 0 : hy - _y;

						// draw if not hidden
						index = ( _y * pw ) + i;
						if ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );
						}

						index += pw; // move one line
						if ( ( ++_y < ph ) && ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, 1 - t );
						}
					}
				}
			} else {
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					int _y, index;
					double t;
					// for each pixel on the line
					for ( int i = _x0; i <= _x1; i++, hy += dy ) {
						_y = ( int ) hy;
						// fractional part used as blend weight
						t = hy < 0 ? 0 : hy - _y;

						index = ( _y * pw ) + i;
						pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );
						idb[ index ] = selectionId;

						index += pw; // move one line
						if ( ++_y < ph ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, 1 - t );
							idb[ index ] = selectionId;
						}
					}
				} else {
					int _y, index;
					double t;
					// for each pixel on the line
					for ( int i = _x0; i <= _x1; i++, hy += dy ) {
						_y = ( int ) hy;
						// fractional part used as blend weight
						t = hy < 0 ? 0 : hy - _y;

						index = ( _y * pw ) + i;
						pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );

						index += pw; // move one line
						if ( ++_y < ph ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, 1 - t );
						}
					}
				}
			}
			// if line is not smooth
		} else {
			double ny;

			// y1 becomes the top end; afterwards x0 and z1 belong to the top end
			if ( y1 < y0 ) {
				ny = x0;
				x0 = x1;
				x1 = ny;
			} else {
				ny = z0;
				z0 = z1;
				z1 = ny;
				ny = y0;
				y0 = y1;
				y1 = ny;
			}

			// After the swap y0 is the bottom end. Lines less than one row tall are not drawn.
			final double dy = y0 - y1;
			if ( dy < 1 ) {
				return;
			}

			final int yFrom = ( int ) Math.round( y1 );
			final int yTo = ( int ) Math.round( y0 );

			final double divide = 1 / dy;
			final double theta = ( yFrom - y1 ) * divide;

			final double xdiff = x1 - x0;
			final double dx = xdiff * divide;
			final double zdiff = z0 - z1;
			final double dz = divide * zdiff;

			// values at the first rendered row
			double hx = x0 + xdiff * theta;
			double hz = z1 + theta * zdiff;

			// depth tested rendering
			if ( finalRender ) {
				final float[] zb = this.zBuffer;

				// with selection ids
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					int _x, index;
					double t;
					// for each pixel on the line
					for ( int i = yFrom; i <= yTo; i++, hx += dx, hz += dz ) {
						_x = ( int ) hx;

						// fractional part used as blend weight
						t = hx < 0 ? 0 : hx - _x;

						index = ( i * pw ) + _x;

						// draw if not hidden
						if ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );
							idb[ index ] = selectionId;
						}

						// next pixel, tested against the depth of the first one
						if ( ( _x + 1 < pw ) && ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) ) {
							pbuff[ index + 1 ] = PackedColor.blend( pbuff[ index + 1 ], pr, pg, pb, 1 - t );
							idb[ index + 1 ] = selectionId;
						}

					}

				} else {
					int _x, index;
					double t;
					// for each pixel on the line
					for ( int i = yFrom; i <= yTo; i++, hx += dx, hz += dz ) {

						_x = ( int ) hx;

						// fractional part used as blend weight
						t = hx < 0 ? 0 : hx - _x;

						index = ( i * pw ) + _x;

						// draw if not hidden
						if ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );
						}

						// next pixel, tested against the depth of the first one
						if ( ++_x < pw ) {
							if ( hz <= zb[ index ] + Z_BUFFER_TOLERANCE_LINES ) {
								pbuff[ index + 1 ] = PackedColor.blend( pbuff[ index + 1 ], pr, pg, pb, 1 - t );
							}
						}
					}
				}
			} else {
				if ( selectionBufferEnabled ) {
					final int idb[] = selectionBuffer;

					int _x, index;
					double t;
					// for each pixel on the line
					for ( int i = yFrom; i <= yTo; i++, hx += dx ) {
						_x = ( int ) hx;
						// fractional part used as blend weight
						t = hx < 0 ? 0 : hx - _x;

						index = ( i * pw ) + _x;
						pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );
						idb[ index ] = selectionId;

						// move one pixel
						++index;
						if ( ++_x < pw ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, 1 - t );
							idb[ index ] = selectionId;
						}
					}
				} else {
					int _x, index;
					double t;
					// for each pixel on the line
					for ( int i = yFrom; i <= yTo; i++, hx += dx ) {
						_x = ( int ) hx;
						// fractional part used as blend weight
						t = hx < 0 ? 0 : hx - _x;

						index = ( i * pw ) + _x;
						pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, t );

						// move one pixel
						++index;
						if ( ++_x < pw ) {
							pbuff[ index ] = PackedColor.blend( pbuff[ index ], pr, pg, pb, 1 - t );
						}
					}
				}
			}
		}
	}

	private void renderWideLine( Line l, double lineWidth, final boolean finalRender, final int scaleFactor ) {
		double halfUP = lineWidth / 2.0;

		final Vector3d n = new Vector3d( 0, 0, -1 );
		final Vertex v1 = l.vertex1;
		final Vertex v2 = l.vertex2;
		// u points from v2 to v1, and upv is perpendicular to it in the screen plane with length
		// halfUP.
		final Vector3d u = Vector3d.sub( v1.vec(), v2.vec() ).normalize();

		final Vector3d upv = Vector3d.scale( halfUP, Vector3d.crossProduct( u, n ).normalize() );

		// extend the line ends
		final Vector3d start = Vector3d.sub( v1.vec(), Vector3d.scale( -halfUP, u ) );
		// start lies halfUP beyond v1, away from v2, and end lies halfUP beyond v2. These move the
		// line's own vertices, not copies.
		if ( start.x < lineWidth ) {
			v1.setPosition( start );
		}
		final Vector3d end = Vector3d.sub( v2.vec(), Vector3d.scale( halfUP, u ) );
		if ( end.x < lineWidth ) {
			v2.setPosition( end );
		}

		// corners of the quad
		final Vertex a = v1.getCopy();
		a.setPosition( Vector3d.add( a.vec(), upv ) );
		final Vertex b = v1.getCopy();
		b.setPosition( Vector3d.sub( b.vec(), upv ) );
		final Vertex c = v2.getCopy();
		c.setPosition( Vector3d.add( c.vec(), upv ) );
		final Vertex d = v2.getCopy();
		d.setPosition( Vector3d.sub( d.vec(), upv ) );

		final int color = l.getColor();

		// The quad is split along the c-b diagonal into two opaque triangles with flat shading. n
		// is (0, 0, -1), so lighting uses the diffuse entry at index 32639.
		renderFlatTriangle( a, c, b, n, color, 0, l.selectionId, finalRender, scaleFactor );
		renderFlatTriangle( c, b, d, n, color, 0, l.selectionId, finalRender, scaleFactor );
	}

	private static double sanatizeZero( double n ) {
		// A zero divisor becomes 1e-7, so slopes stay finite. Other values, including tiny nonzero
		// ones, pass unchanged.
		return n == 0 ? 1e-7 : n;
	}

	/**
	 * @return int id at screen coordinate or -1
	 */
	public int getIdAt( int x, int y ) {
		// -1 is the value clearIdBuffer writes, so it also means no item drew there. It is
		// returned as well when ids are off or the point is off screen.
		if ( selectionBufferEnabled && x >= 0 && y >= 0 && x <= width - 1 && y <= height - 1 ) {
			return selectionBuffer[ width * y + x ];
		}
		return -1;
	}

	/**
	 * Call this method after all drawing operations.
	 */
	public Image getImage() {
		// Copies the whole color buffer into the image. The image exists only after a prepare call
		// with positive width and height.
		image.setRGB( 0, 0, width, height, pixels, 0, width );
		return image;
	}

	public boolean isSelectionBufferEnabeld() {
		return selectionBufferEnabled;
	}

	public boolean isZLessOrEqual( int x, int y, double z ) {
		if ( x >= 0 && y >= 0 && x <= width - 1 && y <= height - 1 ) {
			int index = width * y + x;
			// Smaller z is nearer in this buffer. Points off screen count as not hidden.
			return z <= zBuffer[ index ];
		}
		return true;
	}

	/**
	 * Call this method before all drawing operations.
	 */
	public void prepare() {
		// if buffers need update
		if ( needsBufferUpdate && width > 0 && height > 0 ) {
			// Buffers are reallocated only after setSize changed the size, and all of them
			// together. With a zero width or height the old buffers are kept and cleared.
			pixels = new int[ width * height ];
			zBuffer = new float[ width * height ];
			if ( selectionBufferEnabled ) {
				selectionBuffer = new int[ width * height ];
			}
			image = new BufferedImage( width, height, 2 );
			needsBufferUpdate = false;
		}

		// clear all buffers
		clearColorBuffer();
		clearZBuffer();
		clearIdBuffer();
	}

	public void prepareForText( double width, double height, int scaleFactor ) {
		int w = ( ( int ) width ) * scaleFactor;
		int h = ( ( int ) height ) * scaleFactor;
		// The text image is reused while it is at least as large as the requested text box. It
		// only ever grows.
		if ( tempTextImage != null && tempTextImage.getWidth() >= w && tempTextImage.getHeight() >= h ) {
			return;
		}

		// The previous graphics context is disposed before the image it draws on is replaced.
		if ( tempTextImageGraphics != null ) {
			tempTextImageGraphics.dispose();
		}
		tempTextImage = new BufferedImage( w, h, 1 );
		tempTextImageGraphics = tempTextImage.createGraphics();
	}

	public void renderDefferedText( final TextNode tn, final Graphics2D g, final boolean antiAliased, final int textId, final double scaleFactor, final int pw, final int ph ) {

		// The font is only enlarged for scale factors above 1; otherwise the node's font is used
		// as is.
		g.setFont( scaleFactor > 1 ? tn.font.deriveFont( ( float ) ( scaleFactor * tn.font.getSize() ) ) : tn.font );
		g.setColor( new Color( tn.color ) );
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, antiAliased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF );

		float x = ( float ) ( pw + tn.boundingBox.x - tn.offsetX );
		float y = ( float ) ( ph + tn.boundingBox.y - tn.offsetY );
		// The transform is undone in reverse order, so g keeps its translation and rotation for
		// the next call. Font, color and the antialiasing hint stay as set here.
		g.translate( x, y );
		g.rotate( tn.rotationAngle );
		g.drawString( tn.text, 0, 0 );
		g.rotate( -tn.rotationAngle );
		g.translate( -x, -y );
	}

	public void renderFace( final Face face, final boolean finalRender, final int scaleFactor ) {
		// Transparency 255 means fully see-through, so the face is skipped.
		if ( face.material.transparency == 255 ) {
			return;
		}

		if ( !face.material.flatShading ) {
			// Gouraud faces take their colors from the vertices, and flat faces use the material
			// color with the lightmap. A quad is split as v1-v2-v3 plus v1-v3-v4.
			renderGouraudTriangle( face.v1, face.v2, face.v3, face.normal, face.material.transparency, face.selectionId, finalRender, scaleFactor );
			// if is quad, draw 2 polys
			if ( face.v4 != null ) {
				renderGouraudTriangle( face.v1, face.v3, face.v4, face.normal, face.material.transparency, face.selectionId, finalRender, scaleFactor );
			}
		} else {
			renderFlatTriangle( face.v1, face.v2, face.v3, face.normal, face.material.color, face.material.transparency, face.selectionId, finalRender, scaleFactor );
			// draw 2 triangles if quad
			if ( face.v4 != null ) {
				renderFlatTriangle( face.v1, face.v3, face.v4, face.normal, face.material.color, face.material.transparency, face.selectionId, finalRender, scaleFactor );
			}
		}
	}

	public void renderLine( final Line l, final boolean finalRender, final int scaleFactor, final boolean antiAliased ) {
		// The screen rectangle is in unscaled coordinates to match the line's vertices.
		lineClipTempScreenRect.setFrame( 0, 0, width / scaleFactor - 1, height / scaleFactor - 1 );

		final Vector3d r = l.vertex1.vec;
		final Vector3d rp = l.vertex2.vec;
		lineClipTempRect.x = Math.floor( r.x < rp.x ? r.x : rp.x );
		lineClipTempRect.y = Math.floor( r.y < rp.y ? r.y : rp.y );
		lineClipTempRect.width = Math.ceil( r.x > rp.x ? r.x : rp.x ) - lineClipTempRect.x;
		lineClipTempRect.height = Math.ceil( r.y > rp.y ? r.y : rp.y ) - lineClipTempRect.y;
		// clipLine runs only for lines that touch the screen but do not lie fully inside it. Lines
		// fully inside keep their vertices untouched.
		if ( lineClipTempRect.intersects( lineClipTempScreenRect ) && ( lineClipTempScreenRect.contains( lineClipTempRect ) || clipLine( l, scaleFactor ) ) ) {
			if ( antiAliased ) {
				renderLineWu( l.vertex1, l.vertex2, l.color, l.selectionId, finalRender, scaleFactor );
			} else {
				renderLineSimple( l.vertex1, l.vertex2, l.color, l.selectionId, finalRender, scaleFactor );
			}
		}
	}

	public void renderText( final TextNode tn, final boolean antiAliased, final int scaleFactor, final double fontScale ) {
		final Rectangle2D textbb = tn.boundingBox;
		// get image to draw the text
		prepareForText( textbb.width, textbb.height, scaleFactor );
		// The key color (black) clears the text image, so coverage is zero wherever no glyph is
		// drawn.
		tempTextImageGraphics.setColor( tempTextColorKey );
		tempTextImageGraphics.fillRect( 0, 0, width, height );

		// put text on image
		tempTextImageGraphics.setColor( tempTextColor );
		final double newFontSize = fontScale * scaleFactor;
		// The font is only enlarged when fontScale times scaleFactor exceeds 1.
		tempTextImageGraphics.setFont( newFontSize > 1 ? tn.font.deriveFont( ( float ) ( newFontSize * tn.font.getSize() ) ) : tn.font );
		tempTextImageGraphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, antiAliased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF );
		final double moveX = -tn.offsetX * scaleFactor;
		final double moveY = -tn.offsetY * scaleFactor;
		// The rotation and translation are undone in reverse order so that the shared text
		// graphics starts untransformed for the next text.
		tempTextImageGraphics.translate( moveX, moveY );
		tempTextImageGraphics.rotate( tn.rotationAngle );
		tempTextImageGraphics.drawString( tn.text, 0, 0 );
		tempTextImageGraphics.rotate( -tn.rotationAngle );
		tempTextImageGraphics.translate( -moveX, -moveY );

		// The drawing must be complete before renderImageMask reads rows back with getRGB.
		tempTextImage.flush();

		// render image on screen with color mask
		renderImageMask( textbb, tempTextImage, tn.color, tn.selectionId, antiAliased, scaleFactor );
	}

	public void setLightmap( Lightmap lm ) {
		if ( lm != null ) {
			// A null lightmap keeps the previous diffuse table.
			this.diffuse = lm.diffuse;
		}
	}

	/**
	 * Enable or disable storage of item ids per pixel (used for picking).
	 */
	public void setSelectionBufferEnabled( final boolean enable ) {
		if ( selectionBufferEnabled == enable ) {
			return;
		}
		selectionBufferEnabled = enable;
		if ( enable ) {
			// The id buffer is sized from the current width and height. A later size change is
			// picked up by the next prepare.
			selectionBuffer = new int[ width * height ];
		} else {
			selectionBuffer = null;
		}
	}

	/**
	 * Changing the size only marks the buffers stale; they are rebuilt in the next prepare.
	 * Setting the same size keeps them.
	 */
	public void setSize( int width, int height ) {
		// check is same
		if ( this.width != width || this.height != height ) {
			// assign fields
			this.width = width;
			this.height = height;
			// buffers need update on first draw
			needsBufferUpdate = true;
		}
	}
}
