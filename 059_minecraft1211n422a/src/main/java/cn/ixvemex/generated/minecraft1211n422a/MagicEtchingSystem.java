/*
 * Implements a greater etching accessory that raises spell damage by 35 percent and, after a spell
 * hits, may deal extra damage of a custom damage type equal to 2.25 percent of the target's
 * maximum health. The caster's proc window and count, and the target's heal lock, are separate
 * compound tags under the same DATA key in each entity's persistent data. Health removed by procs
 * accumulates into a locked loss that caps the target's health through both tickLiving and
 * limitHealing until 200 ticks after the latest proc.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

/**
 * Greater magic etching: amplified spell damage, occasional true-damage procs and a temporary
 * lock that keeps the target from healing back the health those procs removed.
 */
public final class MagicEtchingSystem {
    private static final String DATA = "DimensionalManaGreaterEtching";
    private static final String WINDOW = "ProcWindow";
    private static final String COUNT = "ProcCount";
    private static final String HEAL_LOCK_UNTIL = "HealLockUntil";
    private static final String LOCKED_HEALTH_LOSS = "LockedHealthLoss";
    private static final ResourceKey<DamageType> TRUE_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "etching_true"));

    public static boolean equipped(LivingEntity entity) {
        return MagicTrinketItem.isEquipped(entity, "greater_magic_etching");
    }

    public static float amplifySpellDamage(LivingEntity caster, float amount) {
        return equipped(caster) ? amount * 1.35F : amount;
    }

    public static void afterSpellDamage(LivingEntity caster, LivingEntity target) {
        // Runs only server side, on a live target, when the caster wears the etching.
        if (!(target.level() instanceof ServerLevel level) || !target.isAlive() || !equipped(caster)) return;
        long now = level.getGameTime();
        CompoundTag etching = caster.getPersistentData().getCompound(DATA);
        long window = etching.getLong(WINDOW);
        int count = etching.getInt(COUNT);
        // At most two procs fit in a 20-tick window; the window restarts when it has run out or
        // when the stored tick is later than now.
        if (now - window >= 20L || now < window) {
            window = now;
            count = 0;
        }
        // Each hit has a 20 percent chance, and the window and count are saved only on a
        // successful roll, so a window reset by a failed roll is not stored.
        if (count >= 2 || caster.getRandom().nextFloat() >= 0.20F) return;
        etching.putLong(WINDOW, window);
        etching.putInt(COUNT, count + 1);
        caster.getPersistentData().put(DATA, etching);

        // Example: a target with 200 maximum health takes 4.5. The proc is already counted even if
        // the damage type is missing or the hit is rejected below.
        float amount = Math.max(0F, target.getMaxHealth() * 0.0225F);
        if (amount <= 0F) return;
        var damageTypes = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE);
        if (!damageTypes.containsKey(TRUE_DAMAGE)) return;
        float before = target.getHealth();
        // The caster is both the direct and the causing entity. The loss is measured from the real
        // change in health, so only what health actually lost gets locked.
        boolean accepted = target.hurt(level.damageSources().source(TRUE_DAMAGE, caster, caster), amount);
        if (!accepted) return;
        float loss = before - target.getHealth();
        if (loss <= 0F) return;

        CompoundTag targetData = target.getPersistentData().getCompound(DATA);
        // An active lock adds to its previous loss, while an expired one starts from zero.
        // Example: two procs of 4.5 within 200 ticks lock 9 health, and the lock ends 200 ticks
        // after the second.
        float locked = targetData.getLong(HEAL_LOCK_UNTIL) > now ? targetData.getFloat(LOCKED_HEALTH_LOSS) : 0F;
        targetData.putLong(HEAL_LOCK_UNTIL, now + 200L);
        targetData.putFloat(LOCKED_HEALTH_LOSS, locked + loss);
        target.getPersistentData().put(DATA, targetData);
    }

    public static boolean isTrueDamage(DamageSource source) {
        return source.is(TRUE_DAMAGE);
    }

    /** Clamps health to the locked ceiling while the heal lock is active. */
    public static void tickLiving(LivingEntity entity) {
        if (entity.level().isClientSide) return;
        CompoundTag data = entity.getPersistentData().getCompound(DATA);
        long now = entity.level().getGameTime();
        // The lock holds while its end tick is after now; an expired lock is left in the tag here
        // and removed by limitHealing.
        if (data.getLong(HEAL_LOCK_UNTIL) <= now) return;
        // Example: maximum health 40 with 9 locked gives a ceiling of 31, clamped at 0 if the
        // locked loss exceeds maximum health.
        float ceiling = Math.max(0F, entity.getMaxHealth() - data.getFloat(LOCKED_HEALTH_LOSS));
        if (entity.getHealth() > ceiling) entity.setHealth(ceiling);
    }

    /** Caps healing so health never rises above the locked ceiling; clears an expired lock. */
    public static void limitHealing(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        CompoundTag data = entity.getPersistentData().getCompound(DATA);
        long now = entity.level().getGameTime();
        // An expired lock is cleared on the next heal, which then goes through unchanged.
        if (data.getLong(HEAL_LOCK_UNTIL) <= now) {
            data.remove(HEAL_LOCK_UNTIL);
            data.remove(LOCKED_HEALTH_LOSS);
            entity.getPersistentData().put(DATA, data);
            return;
        }
        float ceiling = Math.max(0F, entity.getMaxHealth() - data.getFloat(LOCKED_HEALTH_LOSS));
        // The heal shrinks to the gap below the ceiling, or to zero when health is already at or
        // above it.
        float allowed = Math.max(0F, ceiling - entity.getHealth());
        event.setAmount(Math.min(event.getAmount(), allowed));
    }

    private MagicEtchingSystem() {}
}
