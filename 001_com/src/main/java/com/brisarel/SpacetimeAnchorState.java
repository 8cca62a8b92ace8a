package com.brisarel;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * State helpers for the Spacetime Anchor: the anchor snapshot, the cooldown, the
 * {@link #rescue} / {@link #rewind} restores, and the queued cross-dimension teleports.
 */
public final class SpacetimeAnchorState {

    private static final String TAG_ANCHOR = "EternitySpacetimeAnchor";
    private static final String TAG_READY_AT = "EternitySpacetimeAnchorReadyAt";

    private SpacetimeAnchorState() {}

    // ---- snapshot -----------------------------------------------------------

    /** A marked spot: dimension + full coordinates + view + vitals to restore. */
    public record Anchor(ResourceKey<Level> dimension, double x, double y, double z,
                         float yaw, float pitch, float health, int food, float saturation) {

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimension.location().toString());
            tag.putDouble("X", x);
            tag.putDouble("Y", y);
            tag.putDouble("Z", z);
            tag.putFloat("Yaw", yaw);
            tag.putFloat("Pitch", pitch);
            tag.putFloat("Health", health);
            tag.putInt("Food", food);
            tag.putFloat("Saturation", saturation);
            return tag;
        }

        @Nullable
        public static Anchor load(CompoundTag tag) {
            ResourceLocation dimId = ResourceLocation.tryParse(tag.getString("Dimension"));
            // An unparsable dimension id makes the whole anchor read as absent, not as a broken
            // anchor.
            if (dimId == null) return null;
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, dimId);
            return new Anchor(dim,
                    tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"),
                    tag.getFloat("Yaw"), tag.getFloat("Pitch"),
                    tag.getFloat("Health"), tag.getInt("Food"), tag.getFloat("Saturation"));
        }
    }

    /** Snapshot the player's CURRENT position + view + vitals. */
    public static Anchor snapshot(ServerPlayer player) {
        Vec3 p = player.position();
        return new Anchor(player.level().dimension(), p.x, p.y, p.z,
                player.getYRot(), player.getXRot(), player.getHealth(),
                player.getFoodData().getFoodLevel(), player.getFoodData().getSaturationLevel());
    }

    // ---- persistent read/write ---------------------------------------------

    @Nullable
    public static Anchor getAnchor(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // Requires a compound under the key; a value of any other type is treated as no anchor.
        if (!root.contains(TAG_ANCHOR, Tag.TAG_COMPOUND)) return null;
        return Anchor.load(root.getCompound(TAG_ANCHOR));
    }

    public static void setAnchor(ServerPlayer player, Anchor anchor) {
        player.getPersistentData().put(TAG_ANCHOR, anchor.save());
    }

    public static void clearAnchor(ServerPlayer player) {
        player.getPersistentData().remove(TAG_ANCHOR);
    }

    public static long getReadyAt(ServerPlayer player) {
        return player.getPersistentData().getLong(TAG_READY_AT);
    }

    public static void startCooldown(ServerPlayer player, int seconds) {
        // Stored as an absolute game tick (20 ticks per second), so the cooldown keeps running
        // while the item is not used. Example: 60 seconds at game time 1000 gives 2200.
        long readyAt = player.level().getGameTime() + seconds * 20L;
        player.getPersistentData().putLong(TAG_READY_AT, readyAt);
    }

    /** Seconds left on the active-rewind cooldown; 0 means off cooldown. */
    public static int cooldownLeft(ServerPlayer player) {
        long left = getReadyAt(player) - player.level().getGameTime();
        // Example: 30 ticks left gives ceil(1.5) = 2 seconds; zero or negative gives 0.
        return left <= 0 ? 0 : (int) Math.ceil(left / 20.0);
    }

    public static boolean isReady(ServerPlayer player) {
        return cooldownLeft(player) == 0;
    }

    /** Clears the rewind cooldown. */
    public static void clearCooldown(ServerPlayer player) {
        // With the key gone getLong returns 0, which is always in the past, so the anchor reads as
        // ready.
        player.getPersistentData().remove(TAG_READY_AT);
    }

    // ---- delayed (cross-dimension) restore ----------------------------------

    /**
     * A restore that must cross dimensions changes dimension immediately, then QUEUES the
     * position restore and applies it on a later tick, once the player has arrived in the
     * anchor's dimension.
     */
    private record Pending(Anchor anchor, long deadline) {}
    /**
     * Keyed by player UUID, so a second cross-dimension restore replaces the first one still
     * waiting. A concurrent map, because entries are added and removed from separate calls.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private static void queueTeleport(ServerPlayer player, Anchor anchor) {
        /* Deadline: if arrival does not happen within 2s, the queued restore is dropped. */
        PENDING.put(player.getUUID(), new Pending(anchor, player.level().getGameTime() + 40L));
    }

    /**
     * Fires the queued teleport only once the player is standing in the anchor's dimension.
     * @return 1 if the restore fired this tick, 0 otherwise.
     */
    public static int tickPending(ServerPlayer player) {
        Pending pending = PENDING.get(player.getUUID());
        if (pending == null) return 0;
        Anchor a = pending.anchor();
        // The deadline is only checked while the player is in the wrong dimension; on arrival the
        // restore fires however late it is.
        if (!player.level().dimension().equals(a.dimension())) {
            // Still in transit; give up once the deadline has passed.
            if (player.level().getGameTime() > pending.deadline()) PENDING.remove(player.getUUID());
            return 0;
        }
        PENDING.remove(player.getUUID());
        player.teleportTo(a.x(), a.y(), a.z());
        player.setYRot(a.yaw());
        player.setXRot(a.pitch());
        // Cleared so that fall distance built up before the restore does not deal damage after it.
        player.fallDistance = 0;
        return 1;
    }

    /** How many restores are waiting. */
    public static int pendingCount() { return PENDING.size(); }

    /** Drops ALL queued restores. */
    public static void clearPending() { PENDING.clear(); }

    // ---- the rescue restore --------------------------------------------------

    /**
     * Moves {@code player} to {@code anchor}'s dimension/position, floors HP to the configured
     * minimum, restores the saved hunger, and strips harmful effects.
     *
     * <p>If the anchor's dimension can't be resolved, the player is left exactly where they are.
     *
     * @return {@code true} if the restore was applied, {@code false} if it could not.
     */
    public static boolean rescue(ServerPlayer player) {
        Anchor anchor = getAnchor(player);
        if (anchor == null) return false;

        ServerLevel target = player.server.getLevel(anchor.dimension());
        // An anchor whose dimension is not loaded is kept, and the call returns false.
        if (target == null) return false; // dimension missing — refuse rather than orphan the player

        if (player.level() != target) {
            player.teleportTo(target, anchor.x(), anchor.y(), anchor.z(), anchor.yaw(), anchor.pitch());
            // Health, food and effects below are applied now, before the queued position restore.
            queueTeleport(player, anchor); // lands on a later tick, once actually arrived
        } else {
            player.teleportTo(anchor.x(), anchor.y(), anchor.z());
            player.setYRot(anchor.yaw());
            player.setXRot(anchor.pitch());
            // Squared distance greater than 4 means more than 2 blocks away; moveTo is the
            // fallback when teleportTo has not placed the player there.
            if (player.distanceToSqr(anchor.x(), anchor.y(), anchor.z()) > 4) {
                player.moveTo(anchor.x(), anchor.y(), anchor.z(), anchor.yaw(), anchor.pitch());
            }
        }

        // Never restore below the configured fraction of max health.
        float healthFloor = (float) (EternityConfig.ANCHOR_RESCUE_MIN_HEALTH.get() * player.getMaxHealth());
        // Saved health is capped at the current max first, so a lowered max health cannot be
        // exceeded.
        float restoredHealth = Math.max(healthFloor, Math.min(anchor.health(), player.getMaxHealth()));
        player.setHealth(Math.min(restoredHealth, player.getMaxHealth()));
        player.getFoodData().setFoodLevel(anchor.food());
        player.getFoodData().setSaturation(anchor.saturation());

        // The loop runs over a copy, because removeEffect changes the active-effect collection.
        for (MobEffectInstance effect : new java.util.ArrayList<>(player.getActiveEffects())) {
            if (effect.getEffect().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect()); // strip ALL harmful effects
            }
        }

        player.fallDistance = 0;
        player.hurtTime = 0;
        player.invulnerableTime = EternityConfig.ANCHOR_RESCUE_INVULNERABLE_TICKS.get();
        player.clearFire();
        // The literal is the same key as TAG_GRACE_UNTIL; both must stay equal for inGrace to see
        // this window.
        player.getPersistentData().putLong("EternityAnchorGraceUntil",
                player.level().getGameTime() + EternityConfig.ANCHOR_RESCUE_GRACE_SECONDS.get() * 20L);
        return true;
    }

    /** Game time until which the post-restore grace window stays open. */
    public static final String TAG_GRACE_UNTIL = "EternityAnchorGraceUntil";

    /** True while the grace window is open. */
    public static boolean inGrace(ServerPlayer player) {
        // A missing key reads as 0, so a player with no grace window is never in grace.
        return player.getPersistentData().getLong(TAG_GRACE_UNTIL) > player.level().getGameTime();
    }

    public static void clearGrace(ServerPlayer player) {
        player.getPersistentData().remove(TAG_GRACE_UNTIL);
    }

    // ---- the active rewind ---------------------------------------------------

    /**
     * Rewinds {@code player} to the anchor: same move as {@link #rescue}, but restores the
     * saved health without a floor and uses the rewind invulnerability and grace settings.
     *
     * @return true if the rewind was applied.
     */
    public static boolean rewind(ServerPlayer player) {
        Anchor anchor = getAnchor(player);
        if (anchor == null) return false;

        ServerLevel target = player.server.getLevel(anchor.dimension());
        if (target == null) return false; // leave the player where they are

        if (player.level() != target) {
            player.teleportTo(target, anchor.x(), anchor.y(), anchor.z(), anchor.yaw(), anchor.pitch());
            queueTeleport(player, anchor); // lands on a later tick, once actually arrived
        } else {
            player.teleportTo(anchor.x(), anchor.y(), anchor.z());
            player.setYRot(anchor.yaw());
            player.setXRot(anchor.pitch());
            if (player.distanceToSqr(anchor.x(), anchor.y(), anchor.z()) > 4) {
                player.moveTo(anchor.x(), anchor.y(), anchor.z(), anchor.yaw(), anchor.pitch());
            }
        }

        // Unlike rescue there is no health floor, so a rewind can return the player to low health.
        player.setHealth(Math.min(anchor.health(), player.getMaxHealth()));
        player.getFoodData().setFoodLevel(anchor.food());
        player.getFoodData().setSaturation(anchor.saturation());
        for (MobEffectInstance effect : new java.util.ArrayList<>(player.getActiveEffects())) {
            if (effect.getEffect().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
            }
        }
        player.fallDistance = 0;
        player.hurtTime = 0;
        player.invulnerableTime = EternityConfig.ANCHOR_REWIND_INVULNERABLE_TICKS.get();
        // The literal must stay equal to TAG_GRACE_UNTIL.
        player.getPersistentData().putLong("EternityAnchorGraceUntil",
                player.level().getGameTime() + EternityConfig.ANCHOR_REWIND_GRACE_SECONDS.get() * 20L);
        player.clearFire();
        return true;
    }

    // ---- clone copy on death ------------------------------------------------

    public static void copyOnClone(ServerPlayer original, ServerPlayer replacement) {
        // Only the anchor and cooldown go to the new player entity; the grace window and any
        // queued restore are not copied.
        CompoundTag from = original.getPersistentData();
        CompoundTag to = replacement.getPersistentData();
        if (from.contains(TAG_ANCHOR)) to.put(TAG_ANCHOR, from.getCompound(TAG_ANCHOR).copy());
        if (from.contains(TAG_READY_AT)) to.putLong(TAG_READY_AT, from.getLong(TAG_READY_AT));
    }
}
