/*
 * Clamps a single movement step against a vertical cylinder given by its centre, radius and
 * ceiling height, using no world state. clamp chooses one of three cases from the box before the
 * move: inside the circle with its bottom below the ceiling, inside the circle horizontally but
 * above the ceiling, or outside the circle. It returns null when the target needs no change.
 * Horizontal tests use the box centre and vertical tests use the box bottom or top, converted back
 * to a foot position through fixed offsets.
 */
package cn.ixvemex.generated.idxianidxianaquapir.util;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 雷云的纯数学边界钳制（不依赖 Minecraft 世界状态）。
 * <p>
 * 圈内实体不能越出圆柱侧面与顶面；水平在圈内、位于顶面之上的实体不能落到顶面以下；
 * 圈外且不高于顶面的实体不能进入圆柱。
 */
public final class ThunderGeometry {

    private ThunderGeometry() {}

    /** 边界判定容差。 */
    public static final double EPSILON = 0.001D;

    /**
     * 钳制后的修正结果。
     *
     * @param position 新的位置（脚底位置，非包围盒）
     */
    public record Correction(Vec3 position) {}

    /**
     * 对一次移动做圆侧钳制、圆顶钳制与圈外推出。
     *
     * @param box   移动前的包围盒
     * @param from  移动前的位置（脚底位置，非包围盒）
     * @param to    移动目标（脚底位置）
     * @return 钳制后的目标位置，无需修正时 {@code null}
     */
    @Nullable
    public static Correction clamp(double centerX, double centerZ, double ceiling,
                                   double radius, Vec3 from, AABB box, Vec3 to) {
        // 脚底到包围盒中心的偏移：包围盒语义的各判定一律换算回脚底位置。
        Vec3 center = box.m_82399_();
        // The offsets map foot positions to box positions. For a box centred on the feet, offX and
        // offZ are 0, and offY is the box bottom relative to the feet, usually 0.
        double offX = center.f_82479_ - from.f_82479_;
        double offY = box.f_82289_ - from.f_82480_;
        double offZ = center.f_82481_ - from.f_82481_;
        // footTop is the box height above the feet, so ty + footTop is where the top of the box
        // would be after the move.
        double footTop = box.f_82292_ - from.f_82480_;
        Vec3 boxFrom = center;
        Vec3 boxTo = to.m_82520_(offX, 0.0D, offZ);
        double fromDist = horizontalDistance(centerX, centerZ, boxFrom);
        double toDist = horizontalDistance(centerX, centerZ, boxTo);
        // 圈内且底面低于顶面：侧面与顶面都不可越过。
        boolean insideFrom = fromDist <= radius && box.f_82289_ < ceiling - EPSILON;
        if (insideFrom) {
            double tx = to.f_82479_;
            double ty = to.f_82480_;
            double tz = to.f_82481_;
            boolean corrected = false;
            // 横向：包围盒中心钳到半径内侧。
            double innerLimit = radius - EPSILON;
            if (toDist > innerLimit) {
                // Scaling pulls the box centre back along its radial line to just inside the wall.
                // With radius 10 and a target distance of 12, the factor is 9.999 / 12. The 1e-6
                // floor only guards the division.
                double scale = innerLimit / Math.max(toDist, 1.0E-6D);
                tx = centerX + (boxTo.f_82479_ - centerX) * scale - offX;
                tz = centerZ + (boxTo.f_82481_ - centerZ) * scale - offZ;
                corrected = true;
            }
            // Only upward overshoot is corrected; moving down inside the cylinder is never
            // limited.
            if (ty + footTop > ceiling) {
                ty = ceiling - footTop;
                corrected = true;
            }
            return corrected ? new Correction(new Vec3(tx, ty, tz)) : null;
        }
        if (fromDist <= radius) {
            // 水平在圈内、位于顶面之上：落点低于顶面时抬回顶面。
            if (to.f_82480_ + offY < ceiling) {
                return new Correction(new Vec3(to.f_82479_, ceiling - offY, to.f_82481_));
            }
            return null;
        }
        // Entities outside the circle and higher than the ceiling are never pushed, so they can
        // move over the top freely.
        if (to.f_82480_ + offY <= ceiling + EPSILON) {
            // 圈外且不高于顶面：落点离圆心太近时沿径向推到圈外。
            double halfX = (box.f_82291_ - box.f_82288_) / 2.0D;
            double halfZ = (box.f_82293_ - box.f_82290_) / 2.0D;
            // The edge adds the box's horizontal half-diagonal so the whole box, not just its
            // centre, stays out. A 0.6-wide box has a half-diagonal of about 0.424, so radius 10
            // gives an edge of about 10.425.
            double edge = radius + Math.sqrt(halfX * halfX + halfZ * halfZ) + EPSILON;
            if (toDist < edge) {
                double dirX = boxTo.f_82479_ - centerX;
                double dirZ = boxTo.f_82481_ - centerZ;
                // With the target at the centre, the target gives no direction. The pre-move
                // direction is used instead, and if that is also zero, the +X direction is used.
                if (toDist < EPSILON) {
                    // 落点恰在圆心，改用移动前位置的方向推出。
                    dirX = boxFrom.f_82479_ - centerX;
                    dirZ = boxFrom.f_82481_ - centerZ;
                    double fromLen = fromDist;
                    if (fromLen < EPSILON) {
                        dirX = 1.0D;
                        dirZ = 0.0D;
                    } else {
                        dirX /= fromLen;
                        dirZ /= fromLen;
                    }
                } else {
                    dirX /= toDist;
                    dirZ /= toDist;
                }
                double tx = centerX + dirX * edge - offX;
                double tz = centerZ + dirZ * edge - offZ;
                // Only the horizontal position is pushed out; the target height is kept.
                return new Correction(new Vec3(tx, to.f_82480_, tz));
            }
        }
        return null;
    }

    private static double horizontalDistance(double centerX, double centerZ, Vec3 position) {
        double dx = position.f_82479_ - centerX;
        double dz = position.f_82481_ - centerZ;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
