/*
 * Collects the rules for mobs that carry a star shard: which mobs qualify, how carrier status is
 * recorded and checked, and how a dropped shard is set up. markPending first marks a mob with a
 * persistent tag. applyCarrier then turns that mark into carrier status held in three places: a
 * persistent tag, an infinite hidden carrier effect and a data attachment flag. isCarrier accepts
 * any one of the three, so a mob still counts as a carrier if another is lost.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.StarShardCarrierEffect;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public final class StarShardCarrier {
    /**
     * Persistent-data key marking a mob as a confirmed carrier.
     */
    public static final String CARRIER_KEY = "machinery_legend_star_shard_carrier";
    /**
     * Persistent-data key set by markPending and removed by applyCarrier.
     */
    public static final String PENDING_KEY = "machinery_legend_star_shard_pending";
    /**
     * Persistent-data key that prepareDrop puts on the dropped shard item.
     */
    public static final String DROP_KEY = "machinery_legend_star_shard_drop";
    /**
     * A probability between 0 and 1; 0.05 is a 5% chance.
     */
    public static final float CARRY_CHANCE = 0.05F;
    /**
     * 300 ticks is 15 seconds at the normal 20 ticks per second.
     */
    public static final int DROP_LIFETIME_TICKS = 300;

    private StarShardCarrier() {
    }

    /**
     * Machinery Legend monsters, plus a fixed list of vanilla monsters.
     */
    public static boolean canCarry(Entity entity) {
        // Only mobs qualify; players, items and other entities never do.
        if (!(entity instanceof Mob)) {
            return false;
        }
        EntityType<?> type = entity.getType();
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Any monster-category type registered under the machinery_legend namespace qualifies
        // without further checks.
        if (id != null && "machinery_legend".equals(id.getNamespace())
                && type.getCategory() == MobCategory.MONSTER) {
            return true;
        }
        // Vanilla types must also implement Enemy before the twelve-type list is checked.
        if (!(entity instanceof Enemy)) {
            return false;
        }
        return type == EntityType.ZOMBIE
                || type == EntityType.HUSK
                || type == EntityType.DROWNED
                || type == EntityType.ZOMBIE_VILLAGER
                || type == EntityType.SKELETON
                || type == EntityType.STRAY
                || type == EntityType.BOGGED
                || type == EntityType.WITHER_SKELETON
                || type == EntityType.SPIDER
                || type == EntityType.CAVE_SPIDER
                || type == EntityType.CREEPER
                || type == EntityType.ENDERMAN;
    }

    /** Configures a dropped shard: default pickup delay, glow, and a drop marker tag. */
    public static ItemEntity prepareDrop(ItemEntity shard) {
        shard.setDefaultPickUpDelay();
        shard.setGlowingTag(true);
        shard.getPersistentData().putBoolean(DROP_KEY, true);
        return shard;
    }

    /** Plays the shard drop sound at the given position. */
    public static void playDropSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.7F, 1.0F);
    }

    public static boolean isCarrier(LivingEntity entity) {
        // The attachment flag is checked first; the persistent tag and the effect scan are
        // fallbacks.
        if (entity.getData(GeneratedMod.STAR_SHARD_CARRIER_FLAG)) {
            return true;
        }
        return entity.getPersistentData().getBoolean(CARRIER_KEY) || hasCarrierEffect(entity);
    }

    public static boolean hasCarrierEffect(LivingEntity entity) {
        // Matches by effect class, so any StarShardCarrierEffect instance counts whatever its
        // duration or visibility.
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            if (instance.getEffect().value() instanceof StarShardCarrierEffect) {
                return true;
            }
        }
        return false;
    }

    public static void markPending(Mob mob) {
        mob.getPersistentData().putBoolean(PENDING_KEY, true);
    }

    public static void syncCarrierFlag(Mob mob) {
        // The attachment is written on the server only, and only when it is not already true;
        // nothing here clears it.
        if (mob.level().isClientSide()) {
            return;
        }
        if (!mob.getData(GeneratedMod.STAR_SHARD_CARRIER_FLAG)) {
            mob.setData(GeneratedMod.STAR_SHARD_CARRIER_FLAG, Boolean.TRUE);
        }
    }

    public static void applyCarrier(Mob mob) {
        // Clears the pending mark, then hides any visible carrier effect before the effect check,
        // so a visible instance is replaced rather than duplicated.
        mob.getPersistentData().remove(PENDING_KEY);
        mob.getPersistentData().putBoolean(CARRIER_KEY, true);
        hideCarrierParticles(mob);
        if (!hasCarrierEffect(mob)) {
            mob.addEffect(createHiddenCarrierEffect());
        }
        syncCarrierFlag(mob);
    }

    public static MobEffectInstance createHiddenCarrierEffect() {
        // A duration of -1 makes the effect infinite; it has amplifier 0, is not ambient and shows
        // no particles, but its icon still shows.
        return new MobEffectInstance(GeneratedMod.STAR_SHARD_CARRIER, -1, 0, false, false, true);
    }

    public static void hideCarrierParticles(LivingEntity entity) {
        // Iterates over a copy because removing and adding effects changes the live collection. A
        // visible carrier effect is swapped for the hidden infinite one, so its old duration and
        // amplifier are not kept.
        for (MobEffectInstance instance : List.copyOf(entity.getActiveEffects())) {
            if (instance.isVisible() && instance.getEffect().value() instanceof StarShardCarrierEffect) {
                entity.removeEffect(instance.getEffect());
                entity.addEffect(createHiddenCarrierEffect());
            }
        }
    }
}
