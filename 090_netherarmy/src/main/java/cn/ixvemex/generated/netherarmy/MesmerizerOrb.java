/*
 * Defines a gravity-free thrown orb. On the server, it puts the living entity it hits under the
 * control of the Mesmerizer that threw it. canHitEntity first lets the orb pass through entities
 * already under control and through the wither-skeleton faction. Player hits get a five-second
 * rebellion effect instead. On any hit, super.onHit routes entity hits to onHitEntity, then onHit
 * plays the hit sound and removes the orb. An orb that hits nothing is removed once its age passes
 * 600 ticks.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class MesmerizerOrb extends ThrowableItemProjectile {
    /**
     * At 20 ticks per second, 600 ticks is 30 seconds of flight.
     */
    private static final int MAX_LIFETIME_TICKS = 600;

    public MesmerizerOrb(EntityType<MesmerizerOrb> type, Level level) {
        super(type, level);
    }

    /**
     * This constructor records owner as the thrower. onHitEntity only takes control when that
     * owner is a Mesmerizer.
     */
    public MesmerizerOrb(LivingEntity owner, Level level) {
        super(GeneratedMod.MESMERIZER_ORB.get(), owner, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Removal happens on the server only; tickCount must exceed 600, so the orb is discarded
        // on tick 601.
        if (!level().isClientSide() && tickCount > MAX_LIFETIME_TICKS) {
            discard();
        }
    }

    @Override
    protected Item getDefaultItem() {
        return GeneratedMod.MESMERIZER_ORB_ITEM.get();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        if (!super.canHitEntity(target)) {
            return false;
        }
        // Returning false here makes the orb fly through the entity instead of colliding with it.
        if (target instanceof LivingEntity living && MesmerizerControl.isControlled(living)) {
            return false;
        }
        return !MesmerizerControl.isWitherSkeletonFaction(target);
    }

    @Override
    protected double getDefaultGravity() {
        // With zero gravity the orb travels in a straight line at its launch velocity.
        return 0;
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        // Control state is changed on the server side only. Client copies of the orb return before
        // any hit logic runs.
        if (level().isClientSide()) {
            return;
        }
        Entity hit = hitResult.getEntity();
        Entity owner = getOwner();
        // Any hit that cannot be controlled just consumes the orb. This covers an owner that is
        // not a Mesmerizer, a non-living target, the thrower itself, another Mesmerizer, and
        // either boss type.
        if (!(owner instanceof Mesmerizer mesmerizer)
                || !(hit instanceof LivingEntity living)
                || hit == owner
                || hit instanceof Mesmerizer
                || hit instanceof WitherBoss
                || hit instanceof EnderDragon) {
            discard();
            return;
        }
        if (MesmerizerControl.isCrownProtected(living) || living instanceof SoulsandFigurine) {
            discard();
            return;
        }
        // Players get the rebellion effect instead of being taken under control
        if (living instanceof Player player) {
            // The effect lasts 100 ticks (five seconds), with the Mesmerizer recorded as its
            // source.
            player.addEffect(new MobEffectInstance(GeneratedMod.REBELLION, 100), mesmerizer);
            discard();
            return;
        }
        // The controller is assigned first. The two clearing calls then run on the same entity,
        // both in the level and in its stored memories.
        MesmerizerControl.setControlledBy(living, mesmerizer);
        MesmerizerControl.clearAllTargets(living.level(), living);
        MesmerizerControl.clearControlledTargetMemories(living);
        discard();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) {
            // The sound plays at the orb's position for block hits as well as entity hits. A null
            // player means no one is excluded from hearing it.
            level().playSound(null, getX(), getY(), getZ(), GeneratedMod.MESMERIZER_ORB_HIT.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
            discard();
        }
    }
}
