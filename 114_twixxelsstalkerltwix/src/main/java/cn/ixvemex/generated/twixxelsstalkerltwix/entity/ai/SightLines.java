package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared sight-occlusion tests.
 *
 * <p>{@link #boardAllBlocked} / {@link #boardAllClear} fire a board of rays
 * from an eye position toward points spread around a center, so a single
 * clear or blocked ray does not decide the result on its own.
 */
public final class SightLines {
    /** Lateral offsets of the board, as fractions of {@code boardHalfWidth}. */
    private static final double[] LATERAL_FRACTIONS = {-0.7, 0.0, 0.7};
    /** Vertical fractions of the board height (low/chest/head/top). */
    private static final double[] HEIGHT_FRACTIONS = {0.06, 0.32, 0.60, 0.90};

    private SightLines() {
    }

    /** Whether any occluder stops the straight line from {@code from} to {@code to}. */
    public static boolean blocked(Level level, Entity source, Vec3 from, Vec3 to, boolean ignoreGlass) {
        return blocker(level, source, from, to, ignoreGlass) != null;
    }

    /**
     * The block stopping the straight line from {@code from} to {@code to}, or
     * {@code null} when the path is clear. Walks past non-occluding hits hop by
     * hop, up to 8 hops.
     */
    public static BlockPos blocker(Level level, Entity source, Vec3 from, Vec3 to, boolean ignoreGlass) {
        // Distances under 1.0e-4 count as clear, so a ray from a point to itself never reports a
        // blocker.
        double total = from.m_82554_(to);
        if (total < 1.0e-4) {
            return null;
        }
        Vec3 cur = from;
        for (int i = 0; i < 8; i++) {
            ClipContext ctx = new ClipContext(cur, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, source);
            BlockHitResult hit = level.m_45547_(ctx);
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                return null;
            }
            BlockPos pos = hit.m_82425_();
            BlockState block = level.m_8055_(pos);
            if (BlockFilters.isSightOccluder(level, pos, block)
                    && !(ignoreGlass && BlockFilters.isSightTransparent(block))) {
                return pos;
            }
            // Unit vector from the current point to the target; the 1.0e-4 floor keeps the
            // division finite when cur has reached to.
            Vec3 dir = to.m_82546_(cur).m_82490_(1.0 / Math.max(1.0e-4, cur.m_82554_(to)));
            // Restart 1.05 blocks past the hit point so the next clip leaves the non-occluding
            // block instead of hitting it again.
            cur = hit.m_82450_().m_82549_(dir.m_82490_(1.05));
            // Once the restart point lies at or beyond the target, no occluder sits on the
            // segment.
            if (cur.m_82554_(from) >= total) {
                return null;
            }
        }
        // After 8 passable hits in a row the path counts as clear, not blocked.
        return null;
    }

    /** True when every board ray from {@code eye} toward the points around {@code center} is occluded. */
    public static boolean boardAllBlocked(Level level, Entity source, Vec3 eye, Vec3 center,
                                          double halfWidth, double bottom,
                                          double height, boolean ignoreGlass) {
        return boardTest(level, source, eye, center, halfWidth, bottom, height, ignoreGlass, true);
    }

    /** True when every board ray from {@code eye} reaches its point without touching any occluder. */
    public static boolean boardAllClear(Level level, Entity source, Vec3 eye, Vec3 center,
                                        double halfWidth, double bottom,
                                        double height, boolean ignoreGlass) {
        return boardTest(level, source, eye, center, halfWidth, bottom, height, ignoreGlass, false);
    }

    private static boolean boardTest(Level level, Entity self, Vec3 eye, Vec3 center,
                                     double boardHalfWidth, double boardFloorHeight,
                                     double bodyHeight, boolean ignoreGlass, boolean wantBlocked) {
        Vec3 horiz = horizontal(center.m_82546_(eye));
        // Perpendicular to the flat eye-to-center direction; when the eye is straight above or
        // below the center the board falls back to the x axis.
        Vec3 lateral = horiz == null ? new Vec3(1.0, 0.0, 0.0) : new Vec3(-horiz.f_82481_, 0.0, horiz.f_82479_);
        for (double lat : LATERAL_FRACTIONS) {
            for (double height : HEIGHT_FRACTIONS) {
                // Twelve rays: 3 lateral offsets times 4 heights. With halfWidth 0.5 the lateral
                // spread is -0.35, 0, 0.35.
                Vec3 target = center.m_82549_(lateral.m_82490_(lat * boardHalfWidth))
                        .m_82520_(0.0, boardFloorHeight + bodyHeight * height, 0.0);
                // Stops at the first ray that disagrees, so both tests are all-or-nothing.
                if (blocked(level, self, eye, target, ignoreGlass) != wantBlocked) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Vec3 horizontal(Vec3 v) {
        Vec3 flat = new Vec3(v.f_82479_, 0.0, v.f_82481_);
        // Returns null for near-vertical vectors so callers can pick their own fallback.
        return flat.m_82556_() < 1.0e-6 ? null : flat.m_82541_();
    }
}
