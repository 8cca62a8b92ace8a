// Stand-in for Minecraft's Projectile: a shot entity with its owner. Each tick it moves by its
// motion; on the server, an entity within a block of that path (or whose box, grown by 0.3 as vanilla's,
// the path crosses) is hit, unless a loader's listener
// skips it (the projectile then flies through it, as Forge's SKIP_ENTITY does).
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import standin.GameEvents;

public abstract class Projectile extends Entity {
    private Entity owner;
    private final Set<Entity> ignoredEntities = new HashSet<>();

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }

    /** Shot along a rotation (degrees) at a speed, with the shooter's own motion added, as thrown items are. */
    public void shootFromRotation(Entity shooter, float x, float y, float z, float velocity, float inaccuracy) {
        double rad = Math.PI / 180.0D;
        shoot(-Math.sin(y * rad) * Math.cos(x * rad), -Math.sin((x + z) * rad), Math.cos(y * rad) * Math.cos(x * rad), velocity, inaccuracy);
        Vec3 motion = shooter.getDeltaMovement();
        Vec3 delta = getDeltaMovement();
        setDeltaMovement(delta.x + motion.x, delta.y + (shooter.onGround() ? 0.0D : motion.y), delta.z + motion.z);
    }

    /** The motion becomes the direction at the speed (the engine's random spread is left out). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }

    @Override
    public void tick() {
        Vec3 from = position();
        super.tick();
        if (isRemoved() || !(level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 path = position().subtract(from);
        for (Entity entity : level.getAllEntities()) {
            if (entity != this && canHitEntity(entity) && !ignoredEntities.contains(entity) && (distance(from, path, entity.position()) < 1.0D
                    || entity.getBoundingBox().inflate(0.3D).clip(from, position()).isPresent())) {
                EntityHitResult hit = new EntityHitResult(entity);
                if (GameEvents.any(l -> l.projectileImpact(this, hit))) {
                    ignoredEntities.add(entity);
                } else {
                    onHit(hit);
                }
                return;
            }
        }
    }

    /** Whether the projectile may hit the entity: a living one other than its owner. */
    protected boolean canHitEntity(Entity entity) {
        // Only living non-owners count here, while Minecraft also lets a projectile hit non-living
        // targets, and its owner once it has left it.
        return entity instanceof LivingEntity && entity != owner && !entity.isSpectator() && !entity.isRemoved();
    }

    private static double distance(Vec3 from, Vec3 path, Vec3 point) {
        double lengthSqr = path.lengthSqr();
        double t = lengthSqr == 0.0D ? 0.0D : Math.max(0.0D, Math.min(1.0D, point.subtract(from).dot(path) / lengthSqr));
        return point.subtract(from.add(path.scale(t))).length();
    }

    /** What the projectile does on a hit: by default, its entity hit. */
    protected void onHit(net.minecraft.world.phys.HitResult result) {
        if (result instanceof EntityHitResult hit) {
            onHitEntity(hit);
        } else if (result instanceof net.minecraft.world.phys.BlockHitResult hit) {
            onHitBlock(hit);
        }
    }

    /** What the projectile itself does on a block it hits. */
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult hit) {
    }

    /** What the projectile itself does to an entity it hits. */
    protected void onHitEntity(EntityHitResult hit) {
    }

    /** Turns this projectile by the deflection (unless NONE), then tells onDeflection. */
    public boolean deflect(ProjectileDeflection deflection, Entity entity, Entity owner, boolean byAttack) {
        if (deflection != ProjectileDeflection.NONE) {
            deflection.deflect(this, entity, random);
            if (owner != null) {
                setOwner(owner);
            }
            onDeflection(entity, byAttack);
        }
        return deflection != ProjectileDeflection.NONE;
    }

    protected void onDeflection(Entity entity, boolean byAttack) {
    }

    /** Turns the projectile to face its motion, as vanilla (eased from the old rotation; part 003). */
    protected void updateRotation() {
        Vec3 motion = getDeltaMovement();
        double horizontal = motion.horizontalDistance();
        setXRot(lerpRotation(xRotO, (float) (Math.atan2(motion.y, horizontal) * 180.0 / Math.PI)));
        setYRot(lerpRotation(yRotO, (float) (Math.atan2(motion.x, motion.z) * 180.0 / Math.PI)));
    }

    protected static float lerpRotation(float from, float to) {
        while (to - from < -180.0F) {
            from -= 360.0F;
        }
        while (to - from >= 180.0F) {
            from += 360.0F;
        }
        return net.minecraft.util.Mth.lerp(0.2F, from, to);
    }
}
