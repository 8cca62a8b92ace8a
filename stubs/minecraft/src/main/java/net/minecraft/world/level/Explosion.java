// Stand-in for Minecraft's Explosion: where it goes off and what caused it (the blast itself,
// blocks broken and entities pushed, is the engine's), with Forge's getters and the damage it deals.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private DamageSource damageSource;

    /** An explosion with its own damage source (null: the plain explosion's). */
    public Explosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z, float radius) {
        this(level, source, x, y, z, radius);
        this.damageSource = damageSource;
    }

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** 1.21's name for its position. */
    public Vec3 center() {
        return getPosition();
    }

    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    /** The entity that exploded. */
    public Entity getDirectSourceEntity() {
        return source;
    }

    /** The entity that exploded (Forge's name). */
    public Entity getExploder() {
        return source;
    }

    /** The living entity behind it: the exploder, or the owner of an exploding projectile. */
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof LivingEntity living) {
            return living;
        }
        // Lit TNT gives null here; Minecraft gives the TNT's owner.
        return source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner ? owner : null;
    }

    public DamageSource getDamageSource() {
        // one source for the whole blast, as vanilla's (part 003's suits count a blast once across their part entities)
        if (damageSource == null) {
            damageSource = level.damageSources().explosion(source, getIndirectSourceEntity());
        }
        return damageSource;
    }

    public float radius() {
        return radius;
    }

}
