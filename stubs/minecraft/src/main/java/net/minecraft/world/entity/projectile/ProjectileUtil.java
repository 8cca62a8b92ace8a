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
        // This stub searches only a server level, so on a client it gives null, while Minecraft
        // searches on either side.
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
        // Minecraft's six-argument form grows each box by 0.3 in the given level, while this stub
        // uses no margin and the shooter's level.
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
                return entityOnView(entity, filter, eye, at, view, range, new BlockHitResult(at, face, pos, false));
            }
            last = pos;
        }
        Vec3 end = new Vec3(eye.x + view.x * range, eye.y + view.y * range, eye.z + view.z * range);
        return entityOnView(entity, filter, eye, end, view, range, BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x, end.y, end.z)));
    }

    /** As the game: an entity the filter takes on the view before the block (or the range's end) is hit instead. */
    private static HitResult entityOnView(Entity entity, Predicate<Entity> filter, Vec3 eye, Vec3 to, Vec3 view, double range, HitResult blockHit) {
        AABB box = entity.getBoundingBox().expandTowards(view.x * range, view.y * range, view.z * range).inflate(1.0);
        EntityHitResult hit = getEntityHitResult(entity.level(), entity, eye, to, box, filter, 0.0F);
        return hit != null ? hit : blockHit;
    }

    /** What the projectile meets over its next step (part 003): the first block on the way, or nearer an entity the filter takes. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        HitResult blockHit = projectile.level().clip(new net.minecraft.world.level.ClipContext(from, to,
            net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, projectile));
        if (blockHit.getType() != HitResult.Type.MISS) {
            to = blockHit.getLocation();
        }
        EntityHitResult entityHit = getEntityHitResult(projectile.level(), projectile, from, to,
            projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1.0D), filter, 0.3F);
        return entityHit != null ? entityHit : blockHit;
    }
    // part 090 (nether army)
    /** The arrow a mob shoots from the ammo and weapon (its power is the weapon's enchantments', the engine's). */
    public static AbstractArrow getMobArrow(net.minecraft.world.entity.LivingEntity shooter, net.minecraft.world.item.ItemStack ammo, float velocity,
            net.minecraft.world.item.ItemStack weapon) {
        // This stub always makes a plain Arrow, whatever the ammo, while Minecraft has the ammo's
        // arrow item make it, so spectral ammo shoots a spectral arrow.
        Arrow arrow = new Arrow(shooter.level(), shooter, ammo.copyWithCount(1), weapon);
        arrow.setBaseDamage(velocity * 2.0F + shooter.getRandom().nextGaussian() * 0.25 + shooter.level().getDifficulty().getId() * 0.11F);
        return arrow;
    }

    /** The hand that holds an item that matches: the main hand unless only the off hand does. */
    public static net.minecraft.world.InteractionHand getWeaponHoldingHand(net.minecraft.world.entity.LivingEntity entity,
            java.util.function.Predicate<net.minecraft.world.item.Item> predicate) {
        return predicate.test(entity.getMainHandItem().getItem()) ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND;
    }

    /** Turns the projectile towards its motion, by the share of the turn. */
    public static void rotateTowardsMovement(Entity projectile, float share) {
        Vec3 motion = projectile.getDeltaMovement();
        if (motion.lengthSqr() == 0.0) {
            return;
        }
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        float yRot = (float) (Math.atan2(motion.z, motion.x) * 180.0F / (float) Math.PI) + 90.0F;
        float xRot = (float) (Math.atan2(horizontal, motion.y) * 180.0F / (float) Math.PI) - 90.0F;
        projectile.setXRot(net.minecraft.util.Mth.lerp(share, projectile.getXRot(), xRot));
        projectile.setYRot(net.minecraft.util.Mth.lerp(share, projectile.getYRot(), yRot));
    }
}
