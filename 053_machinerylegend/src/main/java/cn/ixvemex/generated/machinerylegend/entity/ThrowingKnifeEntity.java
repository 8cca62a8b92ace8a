/*
 * Implements a thrown knife that flies like an arrow but sets its own damage, piercing and expiry.
 * On an entity hit it deals 2 or 4 damage depending on armour, adds bonuses against undead and
 * werewolves, and either passes through a lightly armoured non-machine target or stops. Hits the
 * target refuses make the knife bounce back slowed. Optional settings let it ignore
 * hurt-invulnerability, hit only what machine projectiles may hit, and despawn after a set number
 * of ticks; all three are saved with the entity. Pierced entity ids are remembered so canHitEntity
 * skips them afterwards.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrowingKnifeEntity extends Arrow {
    /**
     * Ids of entities already pierced; the set is created on the first pierce, and canHitEntity
     * refuses any id in it.
     */
    private IntOpenHashSet piercedEntities;
    private int expireTicks = -1;
    private boolean ignoresInvulnerability;
    private boolean onlyHitsHostile;

    public ThrowingKnifeEntity(EntityType<? extends ThrowingKnifeEntity> type, Level level) {
        super(type, level);
    }

    /** When set, hits clear the target's hurt-invulnerability window. */
    public void setIgnoresInvulnerability(boolean value) {
        this.ignoresInvulnerability = value;
    }

    /** When set, the knife only hits targets that machine projectiles may hit. */
    public void setOnlyHitsHostile(boolean value) {
        this.onlyHitsHostile = value;
    }

    /** Despawn timer; negative means never expires (the default). */
    public void setExpireTicks(int ticks) {
        this.expireTicks = ticks;
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down on the server only; a positive timer that reaches zero discards the knife,
        // while 0 or a negative value is never counted down.
        if (!this.level().isClientSide && expireTicks > 0) {
            if (--expireTicks == 0) {
                discard();
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only a non-negative timer is written; with no key, readAdditionalSaveData leaves the
        // default of -1.
        if (expireTicks >= 0) {
            tag.putInt("KnifeExpireTicks", expireTicks);
        }
        if (ignoresInvulnerability) {
            tag.putByte("KnifeIgnoresInvulnerability", (byte) 1);
        }
        if (onlyHitsHostile) {
            tag.putByte("KnifeOnlyHitsHostile", (byte) 1);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("KnifeExpireTicks")) {
            expireTicks = tag.getInt("KnifeExpireTicks");
        }
        // A missing byte reads as 0, so knives saved without these flags load with them off.
        this.ignoresInvulnerability = tag.getByte("KnifeIgnoresInvulnerability") != 0;
        this.onlyHitsHostile = tag.getByte("KnifeOnlyHitsHostile") != 0;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(GeneratedMod.THROWING_KNIFE.get());
    }

    @Override
    protected void onDeflection(Entity deflector, boolean fromAttack) {
        super.onDeflection(deflector, fromAttack);
        // A deflected knife always falls under gravity afterwards, even if it was thrown without
        // it.
        this.setNoGravity(false);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The hostility filter runs before the normal arrow checks, and already pierced ids are
        // refused, so one knife hits each target at most once.
        if (onlyHitsHostile && !RebellionLogic.canMachineProjectileHit(getOwner(), target)) {
            return false;
        }
        return super.canHitEntity(target)
                && (piercedEntities == null || !piercedEntities.contains(target.getId()));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        // Damage, sounds and removal are all handled on the server.
        if (level().isClientSide) {
            return;
        }
        Entity owner = getOwner();
        // With no owner, the knife itself is credited as the attacker.
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (target instanceof LivingEntity living) {
            float armor = living.getArmorValue();
            // Lightly armoured targets are pierced; machines never are.
            boolean pierce = armor < 4.0F && !(living instanceof MachineryEntity);
            // Example: a target with 2 armour takes 4 damage, 6 if undead, and is pierced; with 8
            // armour it takes 2 and the knife stops.
            float damage = armor < 4.0F ? 4.0F : 2.0F;
            if (living.getType().is(EntityTypeTags.UNDEAD)) {
                damage += 2.0F;
            }
            if (living instanceof WerewolfEntity) {
                damage += 2.0F;
            }
            // Fire ticks are read before hurt so a refused hit can put them back.
            int fireTicks = target.getRemainingFireTicks();
            if (ignoresInvulnerability) {
                // Zeroing the hurt-invulnerability window lets this hit land even right after
                // other damage.
                target.invulnerableTime = 0;
            }
            if (target.hurt(source, damage)) {
                if (owner instanceof LivingEntity shooter) {
                    shooter.setLastHurtMob(target);
                }
                // Tells the shooting player they hit another player, as vanilla arrows do.
                if (owner instanceof ServerPlayer serverPlayer && target instanceof Player) {
                    serverPlayer.connection.send(new ClientboundGameEventPacket(
                            ClientboundGameEventPacket.ARROW_HIT_PLAYER, 0.0F));
                }
                // A pierced target is recorded so the knife keeps flying without hitting it again;
                // otherwise the knife is removed.
                if (pierce) {
                    playSound(GeneratedMod.KNIFE_SLICE.get(), 1.0F, 1.0F);
                    if (piercedEntities == null) {
                        piercedEntities = new IntOpenHashSet(5);
                    }
                    piercedEntities.add(target.getId());
                } else {
                    // The pitch is 1.2 divided by a value from 0.9 to 1.1, so about 1.09 to 1.33.
                    playSound(SoundEvents.TRIDENT_HIT, 1.0F, 1.2F / (random.nextFloat() * 0.2F + 0.9F));
                    discard();
                }
            } else {
                target.setRemainingFireTicks(fireTicks);
                // A refused hit sends the knife back, restores gravity and cuts its speed to a
                // fifth; a knife whose squared speed falls below 1e-7 is removed.
                deflect(ProjectileDeflection.REVERSE, target, owner, false);
                setNoGravity(false);
                setDeltaMovement(getDeltaMovement().scale(0.2));
                if (getDeltaMovement().lengthSqr() < 1.0E-7) {
                    discard();
                }
            }
        } else {
            if (ignoresInvulnerability) {
                target.invulnerableTime = 0;
            }
            // Non-living targets always take a flat 2 damage and end the knife, whether or not the
            // damage lands.
            target.hurt(source, 2.0F);
            playSound(SoundEvents.TRIDENT_HIT, 1.0F, 1.2F / (random.nextFloat() * 0.2F + 0.9F));
            discard();
        }
    }
}
