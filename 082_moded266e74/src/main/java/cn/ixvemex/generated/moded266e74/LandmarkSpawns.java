/*
 * Gives a spawn index for a landmark position from two separate lookups. grandIndex covers the
 * MAZE deep hall and the KNIGHT crypt chambers listed by GrandKnightLayout. index covers fixed
 * KNIGHT and MAZE boxes.
 */
package cn.ixvemex.generated.moded266e74;

/**
 * 地标内各区域的刷怪索引：封闭区域返回 Integer.MAX_VALUE，云端地标返回 1，其余返回 0。
 */
public final class LandmarkSpawns {
    private LandmarkSpawns() {}

    public static int grandIndex(RenewedLandmarkPiece.Kind kind, int x, int y, int z) {
        if (kind == RenewedLandmarkPiece.Kind.MAZE
                && y >= -72 && y <= -51 && Math.abs(x) <= 30 && Math.abs(z) <= 30) {
            return Integer.MAX_VALUE;
        }
        if (kind == RenewedLandmarkPiece.Kind.KNIGHT) {
            for (GrandKnightLayout.Chamber room : GrandKnightLayout.chambers()) {
                // Any chamber type ending in "crypt" counts; Y runs from three below the floor up
                // to but not including y + h, so y=-20 and h=6 covers -23 to -15.
                if (room.type().endsWith("crypt")
                        && x >= room.x1() && x <= room.x2()
                        && z >= room.z1() && z <= room.z2()
                        && y >= room.y() - 3 && y < room.y() + room.h()) {
                    return Integer.MAX_VALUE;
                }
            }
        }
        return 0;
    }

    public static int index(RenewedLandmarkPiece.Kind kind, int x, int y, int z) {
        // CLOUD returns 1 before any box check.
        if (kind == RenewedLandmarkPiece.Kind.CLOUD) return 1;
        if (kind == RenewedLandmarkPiece.Kind.KNIGHT
                && x >= -28 && x <= 28 && z >= 18 && z <= 52 && y >= -24 && y <= -14) {
            return Integer.MAX_VALUE;
        }
        if (kind == RenewedLandmarkPiece.Kind.MAZE
                && Math.abs(x) <= 16 && Math.abs(z) <= 16 && y >= -28 && y <= -20) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }
}
