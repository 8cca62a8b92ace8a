package cn.ixvemex.generated.eabalbrowser.client.nav;

/**
 * One physical elevator column: the exact x/z of the shaft, the y of the
 * stand-block it stops at on the layer "from" and on the layer "to", and
 * which vertical rides were actually observed across it.
 */
public record ElevatorEdge(int x, int z, int yFrom, int yTo, int dir) {

    /**
     * Bit flags. DIR_BOTH == DIR_UP | DIR_DOWN, so withRide accumulates both directions.
     */
    public static final int DIR_UP = 1, DIR_DOWN = 2, DIR_BOTH = 3, DIR_UNKNOWN = 0;

    public ElevatorEdge(int x, int z, int yFrom, int yTo) {
        this(x, z, yFrom, yTo, DIR_UNKNOWN);
    }

    public ElevatorEdge withRide(boolean up) {
        // Returns a new record, since records are immutable. Repeating the same direction leaves
        // dir unchanged.
        return new ElevatorEdge(x, z, yFrom, yTo, dir | (up ? DIR_UP : DIR_DOWN));
    }

    public boolean rideObserved(int from, int to) {
        // Equal from and to test DIR_DOWN.
        return (dir & (to > from ? DIR_UP : DIR_DOWN)) != 0;
    }

    public boolean sameColumn(int bx, int bz) {
        return x == bx && z == bz;
    }

    /** True when this column joins the two layers (either order). */
    public boolean connects(int layerA, int layerB, int tol) {
        // Example: yFrom 64, yTo 80, tol 2 connects (65, 79) and also (79, 65).
        return (Math.abs(yFrom - layerA) <= tol && Math.abs(yTo - layerB) <= tol)
                || (Math.abs(yTo - layerA) <= tol && Math.abs(yFrom - layerB) <= tol);
    }

    /** The destination stand-y when leaving from the given layer. */
    public int otherSide(int layer, int tol) {
        // yFrom is checked first, so when both ends lie within tol of the layer the result is yTo.
        if (Math.abs(yFrom - layer) <= tol) return yTo;
        if (Math.abs(yTo - layer) <= tol) return yFrom;
        return Integer.MIN_VALUE;
    }
}
