/*
 * Builds a 7-by-7 column (x -3..3, z -105..-99, from y -3) of cracked brick walls, an east-facing
 * ladder and cave air, with heights clamped by the given surface and rise.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.function.IntBinaryOperator;

/** 骑士地牢入口斜坡的地形方块。 */
final class KnightEntranceTerrain {

    private KnightEntranceTerrain() {
    }

    static boolean contains(int x, int z) {
        return Math.abs(x) <= 3 && z >= -105 && z <= -99;
    }

    static String stateAt(int x, int y, int z, IntBinaryOperator surface, int rise) {
        if (!contains(x, z) || y < -3) {
            return null;
        }
        int natural = surface.applyAsInt(x, z);
        if (x == -3 && z == -103) {
            // 梯子旁的外墙格不低于梯子所在格的地表高度。
            natural = Math.max(natural, surface.applyAsInt(-2, -103));
        }
        // Top takes the lower of rise and the surface, so rise 5 with surface 8 gives 5.
        int top = Math.min(rise, natural);
        boolean edge = Math.abs(x) == 3 || z == -99 || z == -105;
        if (edge) {
            return y <= top ? "twilightforest:cracked_underbrick" : null;
        }
        // Interior air extends up to two blocks above top but never past rise.
        if (y > Math.min(rise, top + 2)) {
            return null;
        }
        if (x == -2 && z == -103 && y <= top) {
            return "twilightforest:iron_ladder[facing=east]";
        }
        return "minecraft:cave_air";
    }
}
