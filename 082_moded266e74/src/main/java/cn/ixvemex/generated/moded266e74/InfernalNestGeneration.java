/*
 * Picks a base height for the nest from 25 OCEAN_FLOOR_WG heightmap samples around (x, z), then
 * builds its pieces at that point with a seed mixed from the context.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Places the infernal nest at the averaged ocean-floor height sampled around its centre. */
public final class InfernalNestGeneration {
    private InfernalNestGeneration() {}

    public static List<GrandLandmarkPiece> create(Structure.GenerationContext context, int x, int z) {
        int floor = 0;
        int samples = 0;
        // This is a 5 by 5 grid at offsets −40, −20, 0, 20 and 40 on each axis, so samples ends at
        // 25. Each height is lowered by one before it is summed.
        for (int dx = -40; dx <= 40; dx += 20) for (int dz = -40; dz <= 40; dz += 20) {
            floor += context.f_226622_().m_214096_(x + dx, z + dz,
                    Heightmap.Types.OCEAN_FLOOR_WG,
                    context.f_226629_(), context.f_226624_()) - 1;
            samples++;
        }
        // The rounded mean is clamped to the range from the first bound plus 13 to the second
        // bound minus 20. If those limits cross, the lower one wins because max is applied last.
        int y = Math.max(context.f_226629_().m_141937_() + 13,
                Math.min(context.f_226629_().m_151558_() - 20, Math.round((float) floor / samples)));
        long seed = context.f_226627_() + context.f_226628_().f_45578_ * 25117L + context.f_226628_().f_45579_ * 151121L;
        return GrandLandmarkPiece.pieces(RenewedLandmarkPiece.Kind.INFERNAL, new BlockPos(x, y, z), seed);
    }
}
