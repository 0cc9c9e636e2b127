/*
 * Anti-aliasing modes mapped to a supersampling factor: 2 for SuperSampling2x, otherwise 1.
 */
package lt.selmera.chart.chart3D;

public enum AntiAliasing {

    None,
    SuperSampling2x;

    public int getScale() {
        switch (this) {
            case SuperSampling2x:
                return 2;
            case None:
            default:
                return 1;
        }
    }

}
