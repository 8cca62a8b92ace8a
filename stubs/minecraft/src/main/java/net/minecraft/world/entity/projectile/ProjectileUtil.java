// Stand-in for Minecraft's ProjectileUtil: what an entity's view, or a segment through a box, meets. The stand-in
// steps along the view from the eyes to the first non-air block (its world holds no other entities
// to hit; the predicate picks those).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the box that the predicate takes and the segment meets, within that squared distance; null if none. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult nearest = null;
        double best = maxDistanceSqr;
        if (shooter.level() instanceof ServerLevel level) {
            for (Entity entity : level.getEntities(shooter, box, filter)) {
                Optional<Vec3> hit = entity.getBoundingBox().clip(from, to);
                if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                    best = from.distanceToSqr(hit.get());
                    nearest = new EntityHitResult(entity, hit.get());
                }
            }
        }
        return nearest;
    }

    /** The nearest entity in the box that the predicate takes and the segment meets, each box grown by the margin; null if none. */
    public static EntityHitResult getEntityHitResult(net.minecraft.world.level.Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : level.getEntities(shooter, box, filter)) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(margin).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                best = from.distanceToSqr(hit.get());
                nearest = new EntityHitResult(entity, hit.get());
            }
        }
        return nearest;
    }

    /** 1.20's form in the shooter's level: the nearest such entity at any distance. */
    public static EntityHitResult getEntityHitResult(net.minecraft.world.level.Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return getEntityHitResult(shooter, from, to, box, filter, Double.MAX_VALUE);
    }

    public static HitResult getHitResultOnViewVector(Entity entity, Predicate<Entity> filter, double range) {
        Vec3 eye = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        Vec3 view = entity.getViewVector(1.0F);
        BlockPos last = BlockPos.containing(eye.x, eye.y, eye.z);
        for (double d = 0; d <= range; d += 0.01) {
            Vec3 at = new Vec3(eye.x + view.x * d, eye.y + view.y * d, eye.z + view.z * d);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!entity.level().getBlockState(pos).isAir()) {
                Direction face = pos.getY() != last.getY() ? (pos.getY() < last.getY() ? Direction.UP : Direction.DOWN)
                    : pos.getX() != last.getX() ? (pos.getX() < last.getX() ? Direction.EAST : Direction.WEST)
                    : pos.getZ() < last.getZ() ? Direction.SOUTH : Direction.NORTH;
                return new BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        Vec3 end = new Vec3(eye.x + view.x * range, eye.y + view.y * range, eye.z + view.z * range);
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x, end.y, end.z));
    }
}
