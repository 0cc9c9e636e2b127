/*
 * Maps values onto a radar chart's polar coordinates by passing them to the wrapped axisMapper and
 * scaling the result by 0.4 to get a radius. Angles come either from the caller plus initAngle, or
 * from an axis index spread evenly over axisCount. mapBack undoes the scaling, and getting or
 * setting the range only works when the axis mapper is a MathAxisMapper.
 */
package lt.selmera.chart.mapper;

import lt.selmera.math.geom.PolarPoint;

public class RadarMapper extends AbstractRadarMapper {

    private static final long serialVersionUID = 3367360288053654448L;

    public RadarMapper( AxisMapper axisMapper ) {
        
        super( axisMapper );
    }

    public Range< Double > getRange() {
        
        // For any other kind of axis mapper there is no range to report, so null is returned.
        if ( axisMapper instanceof MathAxisMapper ) {
            
            return ( ( MathAxisMapper )axisMapper ).getRange();
        }
        
        return null;
    }

    @Override
    public double map( Object x ) {
        
        // Example: an axis value that the axis mapper maps to 1.0 gives a radius of 0.4.
        return axisMapper.map( x ) * 0.4;
    }

    @Override
    public PolarPoint map( Double angle, Object radius ) {
        
        final double r = map( radius );
        final double a = angle + initAngle;
        
        return new PolarPoint( a, r );
    }

    public PolarPoint mapAxis( Integer axisIndex, Double level, PolarPoint result ) {
        
        final double r = level * 0.4;
        // Example: axisIndex 1 with axisCount 4 gives 2π·1/4 = π/2, and then initAngle is added;
        // the double cast keeps the division from truncating.
        final double a = 2 * Math.PI * ( double )axisIndex / axisCount + initAngle;
        return new PolarPoint( a, r );
    }

    @Override
    public PolarPoint mapAxis( Integer axisIndex, Object level ) {
        final double r = axisMapper.map( level ) * 0.4;
        final double a = 2 * Math.PI * ( double )axisIndex / axisCount + initAngle;
        return new PolarPoint( a, r );
    }

    @Override
    public Object mapBack( double x ) {

        // Dividing by 0.4 reverses the scaling in map, so a radius of 0.4 goes back to the axis
        // mapper as 1.0.
        return axisMapper.mapBack( x / 0.4 );
    }

    public void setRange( double minimum, double maximum ) {

        // Axis mappers that are not MathAxisMapper ignore the call.
        if ( axisMapper instanceof MathAxisMapper ) {
            
            ( ( MathAxisMapper )axisMapper ).setRange( minimum, maximum );
        }
    }
}
