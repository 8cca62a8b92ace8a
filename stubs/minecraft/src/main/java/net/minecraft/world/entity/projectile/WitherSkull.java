// Stand-in for Minecraft's WitherSkull: the wither's skull. It flies along its motion (the projectile
// stand-in's flight); on an entity it deals 8 (its owner heals 5 if that kills it), or 5 magic damage
// without a living owner, then on Normal 10 s, on Hard 40 s of Wither II. It is gone after a hit (its
// small explosion is the engine's).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WitherSkull extends Projectile {
    /** The acceleration it gains each tick (as its flight is the engine's, kept for the mods). */
    public double xPower;
    public double yPower;
    public double zPower;
    private boolean dangerous;

    /** A blue skull, whose blast breaks even hard blocks. */
    public boolean isDangerous() {
        return dangerous;
    }

    public void setDangerous(boolean dangerous) {
        this.dangerous = dangerous;
    }

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) {
        this(EntityType.WITHER_SKULL, level);
        setOwner(owner);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(movement.normalize().scale(0.1D));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level() instanceof ServerLevel level) {
            Entity entity = result.getEntity();
            boolean hurt;
            if (getOwner() instanceof LivingEntity owner) {
                hurt = entity.hurtServer(level, damageSources().witherSkull(this, owner), 8.0F);
                if (hurt && !entity.isAlive()) {
                    owner.heal(5.0F);
                }
            } else {
                hurt = entity.hurtServer(level, damageSources().magic(), 5.0F);
            }
            if (hurt && entity instanceof LivingEntity living) {
                int seconds = level.getDifficulty() == Difficulty.NORMAL ? 10 : level.getDifficulty() == Difficulty.HARD ? 40 : 0;
                if (seconds > 0) {
                    Holder<MobEffect> wither = MobEffects.WITHER;
                    living.addEffect(new MobEffectInstance(wither, 20 * seconds, 1), this);
                }
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) {
            discard();
        }
    }
    // part 090 (nether army)
    private boolean dangerous090;

}
