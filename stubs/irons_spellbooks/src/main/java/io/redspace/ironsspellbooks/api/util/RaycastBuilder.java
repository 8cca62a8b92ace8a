// Stand-in for Iron's Spellbooks' RaycastBuilder: one raycast for entities (and blocks) along a line.
package io.redspace.ironsspellbooks.api.util;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class RaycastBuilder {
    private final Level level;
    private Entity originEntity;
    private final Vec3 start;
    private Vec3 end;
    private final boolean checkForBlocks;
    private final float bbInflation;
    private Predicate<? super Entity> filter;

    public RaycastBuilder(Level level, Entity originEntity, Vec3 start, Vec3 end, boolean checkForBlocks, float bbInflation, Predicate<? super Entity> filter) {
        this.level = level;
        this.originEntity = originEntity;
        this.start = start;
        this.end = end;
        this.checkForBlocks = checkForBlocks;
        this.bbInflation = bbInflation;
        this.filter = filter;
    }

    public HitResult performRaycast() {
        Vec3 to = end;
        HitResult blockHit = null;
        if (checkForBlocks) {
            blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, originEntity));
            if (blockHit.getType() != HitResult.Type.MISS) {
                to = blockHit.getLocation();
            }
        }
        Predicate<? super Entity> accept = filter;
        EntityHitResult entityHit = null;
        double best = Double.MAX_VALUE;
        AABB range = new AABB(start, to).inflate(1.0D + bbInflation);
        for (Entity entity : level.getEntities(originEntity, range, e -> e.isAlive() && (accept == null || accept.test(e)))) {
            java.util.Optional<Vec3> hit = entity.getBoundingBox().inflate(bbInflation).clip(start, to);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < best) {
                best = start.distanceToSqr(hit.get());
                entityHit = new EntityHitResult(entity, hit.get());
            }
        }
        if (entityHit != null) {
            return entityHit;
        }
        return blockHit != null ? blockHit : BlockHitResult.miss(to, net.minecraft.core.Direction.UP, net.minecraft.core.BlockPos.containing(to));
    }
}
