/*
 * Stateless checks. repath is true once the refresh tick arrives and the path is done or the
 * target moved one block or more; groundRush needs |dy| of at most 2.5.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Predicates for pursuit path refresh and ground rushes. */
public final class MyriadTactics {
    private MyriadTactics() {}

    public static boolean repath(int serverTick, int nextRefresh, boolean done,
                                 double targetMovedSq) {
        return serverTick >= nextRefresh && (done || targetMovedSq >= 1.0D);
    }

    public static boolean groundRush(double dy) {
        return Double.isFinite(dy) && Math.abs(dy) <= 2.5D;
    }
}
