/*
 * Runs a channelled debuff spell for a player. request checks the slot, the equipped spell, the
 * cooldown, the essence and a target, then records a pending cast. tick counts that cast down once
 * per tick and, when it ends, spends essence, writes the bubble expiry, hit count, caster and orb
 * UUID into the target's persistent data, spawns the orb and stores a cooldown in the player's
 * flags. onGreatswordHit reads that same target data to count the caster's hits and set off the
 * burst. The per-player maps CASTS and SYNCED are shared across calls, and forget drops both
 * entries. sync throttles the progress packets sent to the client.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Spell 0 of the Eschaton wheel: cast a 10-second orbiting bubble around the nearest target in
 * front. Each attack by the caster carves one layer away; the seventh hit consumes the bubble,
 * doubles that hit and erupts from the orb itself. Casting leaves a one-minute cooldown.
 */
public final class AbyssalBubbleSpell {
    /**
     * request ignores any wheel slot other than this one.
     */
    public static final int SLOT = 0;
    /**
     * Channel length, at 20 ticks per second.
     */
    public static final int CAST_TICKS = 20;
    /**
     * 60 seconds, or 1200 ticks.
     */
    public static final int COOLDOWN_TICKS = 60 * 20;
    public static final float ESSENCE_COST = 80.0f;
    /**
     * Stored as an absolute game-time expiry, not a countdown.
     */
    public static final int BUBBLE_TICKS = 200;
    public static final int MAX_HITS = 7;
    public static final float BURST_MULTIPLIER = 2.0f;

    /**
     * Length of the aiming ray and of the sweep box used by findTarget.
     */
    private static final double CAST_RANGE = 16.0d;
    /**
     * A pending cast is dropped if the target gets farther than this; the check uses squared
     * distance.
     */
    private static final double KEEP_RANGE = 32.0d;
    /**
     * While the state is unchanged, sync resends only on player ticks divisible by this.
     */
    private static final int SYNC_INTERVAL = 20;
    /**
     * Keys on the target's persistent data, shared with other classes in this package.
     */
    static final String UNTIL_KEY = "eschaton_bubble_until";
    static final String HITS_KEY = "eschaton_bubble_hits";
    static final String CASTER_KEY = "eschaton_bubble_caster";
    static final String ORB_KEY = "eschaton_bubble_orb";
    /**
     * Lives in the player's persisted flags as the game time at which the cooldown ends.
     */
    private static final String COOLDOWN_KEY = "eschaton_bubble_cooldown";

    /**
     * The target is kept as a UUID and looked up again on every tick.
     */
    private record Cast(int remaining, UUID target) {}

    /**
     * Pending casts keyed by player UUID.
     */
    private static final Map<UUID, Cast> CASTS = new ConcurrentHashMap<>();
    /**
     * Last state sent to each player: positive for cast ticks, negative for cooldown ticks, 0 for
     * idle.
     */
    private static final Map<UUID, Integer> SYNCED = new ConcurrentHashMap<>();

    private AbyssalBubbleSpell() {}

    /**
     * Essence is only checked here; it is spent when the channel completes, and tick checks it
     * again at that point.
     */
    public static void request(ServerPlayer player, int targetSlot) {
        if (targetSlot != SLOT) {
            return;
        }
        if (!EschatonSpellAccess.hasEquippedSpell(player, EschatonSpellIds.ABYSSAL_BUBBLE)) {
            return;
        }
        // A second request during a channel cancels it and clears the client bar rather than
        // restarting it.
        if (CASTS.remove(player.getUUID()) != null) {
            sync(player, 0, 0, false, 0);
            return;
        }
        int cooldown = remainingCooldown(player);
        if (cooldown > 0) {
            // Cooldown is shown in seconds, so 300 ticks becomes "15.0".
            player.displayClientMessage(Component.translatable(
                    "eschaton_dragon.wheel.cooldown", String.format("%.1f", cooldown / 20.0f)), true);
            return;
        }
        if (!EschatonMana.hasEssence(player) || EschatonMana.get(player) < ESSENCE_COST) {
            player.displayClientMessage(
                    Component.translatable("eschaton_dragon.wheel.no_essence"), true);
            return;
        }
        LivingEntity target = findTarget(player);
        if (target == null) {
            player.displayClientMessage(Component.translatable("eschaton_dragon.spell.no_target"), true);
            return;
        }

        CASTS.put(player.getUUID(), new Cast(CAST_TICKS, target.getUUID()));
        sync(player, CAST_TICKS, CAST_TICKS, false, target.getId());
    }

    /**
     * Must run once per player tick. With no pending cast it only refreshes the cooldown display.
     */
    public static void tick(ServerPlayer player) {
        Cast cast = CASTS.get(player.getUUID());
        if (cast == null) {
            int cooldown = remainingCooldown(player);
            if (cooldown > 0) sync(player, cooldown, COOLDOWN_TICKS, true, 0);
            else sync(player, 0, 0, false, 0);
            return;
        }

        ServerLevel level = player.serverLevel();
        // A target that has unloaded or is in another level resolves to null and cancels the cast.
        LivingEntity target = level.getEntity(cast.target()) instanceof LivingEntity living ? living : null;
        if (target == null || !target.isAlive()
                || player.distanceToSqr(target) > KEEP_RANGE * KEEP_RANGE) {
            CASTS.remove(player.getUUID());
            sync(player, 0, 0, false, 0);
            return;
        }

        // From CAST_TICKS = 20 the stored value reaches 1 on the 19th tick, and the 20th tick
        // completes the cast.
        int remaining = cast.remaining() - 1;
        if (remaining > 0) {
            CASTS.put(player.getUUID(), new Cast(remaining, cast.target()));
            sync(player, remaining, CAST_TICKS, false, target.getId());
            return;
        }

        CASTS.remove(player.getUUID());
        // The cooldown is checked again because it may have been set while the channel ran.
        int cooldown = remainingCooldown(player);
        if (cooldown > 0) {
            sync(player, cooldown, COOLDOWN_TICKS, true, 0);
            return;
        }
        // Essence may have been spent during the channel, so it is checked again before deducting.
        if (EschatonMana.get(player) < ESSENCE_COST) {
            player.displayClientMessage(
                    Component.translatable("eschaton_dragon.wheel.no_essence"), true);
            sync(player, 0, 0, false, 0);
            return;
        }
        EschatonMana.setAndSync(player, EschatonMana.get(player) - ESSENCE_COST);
        applyBubble(player, target);
        EschatonCurses.persistedFlags(player).putLong(
                COOLDOWN_KEY, level.getGameTime() + COOLDOWN_TICKS);
        sync(player, COOLDOWN_TICKS, COOLDOWN_TICKS, true, 0);
    }

    /**
     * Removes both per-player map entries for the given UUID.
     */
    public static void forget(UUID playerId) {
        CASTS.remove(playerId);
        SYNCED.remove(playerId);
    }

    /**
     * Returns true only on the hit that consumes the bubble, and the caller uses this to scale its
     * own extra damage. An expired bubble is removed here on the next hit. Hits from anyone other
     * than the stored caster leave the count unchanged.
     */
    public static boolean onGreatswordHit(Player caster, LivingEntity target, LivingDamageEvent.Pre event) {
        if (!(target.level() instanceof ServerLevel level)) return false;
        CompoundTag data = target.getPersistentData();
        long now = level.getGameTime();
        long until = data.getLong(UNTIL_KEY);
        if (until <= 0L) return false;
        if (until <= now) {
            clearBubble(level, data, false);
            return false;
        }
        if (!data.hasUUID(CASTER_KEY) || !caster.getUUID().equals(data.getUUID(CASTER_KEY))) {
            return false;
        }

        // With 6 stored hits this hit makes 7, reaching MAX_HITS, so it bursts instead of storing
        // the count.
        int hits = data.getInt(HITS_KEY) + 1;
        if (hits < MAX_HITS) {
            data.putInt(HITS_KEY, hits);
            return false;
        }

        // The damage already in the event is doubled, so earlier modifiers to this hit are doubled
        // too.
        event.setNewDamage(EschatonBalance.finite(event.getNewDamage() * BURST_MULTIPLIER, 0.0f));
        clearBubble(level, data, true);
        return true;
    }

    /**
     * Works on the server only. It compares the expiry to game time, so an expired bubble reads
     * false even before its keys are cleared.
     */
    public static boolean hasBubble(LivingEntity target) {
        if (target == null || target.level().isClientSide()) return false;
        return target.getPersistentData().getLong(UNTIL_KEY) > target.level().getGameTime();
    }

    /**
     * Recasting on the same target resets the hit count and replaces the previous orb through
     * discardOrb.
     */
    private static void applyBubble(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        CompoundTag data = target.getPersistentData();
        long now = level.getGameTime();
        data.putLong(UNTIL_KEY, now + BUBBLE_TICKS);
        data.putInt(HITS_KEY, 0);
        data.putUUID(CASTER_KEY, player.getUUID());
        discardOrb(level, data);

        WaterOrbEntity orb = new WaterOrbEntity(GeneratedMod.WATER_ORB.get(), level);
        orb.bubble(target, BUBBLE_TICKS);
        // The orb is centred at half the target's height.
        orb.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5d, target.getZ());
        level.addFreshEntity(orb);
        data.putUUID(ORB_KEY, orb.getUUID());
        level.playSound(null, target.blockPosition(), SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 0.7f, 1.3f);
    }

    /**
     * The shockwave and splash happen only on a burst and only if the orb still exists in this
     * level; expiry clears the keys silently.
     */
    private static void clearBubble(ServerLevel level, CompoundTag data, boolean burst) {
        if (burst && data.hasUUID(ORB_KEY)
                && level.getEntity(data.getUUID(ORB_KEY)) instanceof WaterOrbEntity orb) {
            WaterOrbEntity.spawnShockwave(level, orb.position(), 3.0F);
            level.playSound(null, orb.blockPosition(), SoundEvents.GENERIC_SPLASH,
                    SoundSource.PLAYERS, 0.9f, 1.15f);
        }
        data.remove(UNTIL_KEY);
        data.remove(HITS_KEY);
        data.remove(CASTER_KEY);
        discardOrb(level, data);
    }

    /**
     * The orb key is removed even when no orb entity is found.
     */
    private static void discardOrb(ServerLevel level, CompoundTag data) {
        if (!data.hasUUID(ORB_KEY)) return;
        Entity entity = level.getEntity(data.getUUID(ORB_KEY));
        if (entity instanceof WaterOrbEntity orb) orb.kill();
        data.remove(ORB_KEY);
    }

    /**
     * Makes two passes over living entities in a sweep box. First it picks the entity whose
     * inflated box the eye ray hits nearest along the ray. Only if none is hit does it fall back
     * to a cone search that scores alignment and distance.
     */
    private static LivingEntity findTarget(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f).normalize();
        Vec3 reach = eye.add(look.scale(CAST_RANGE));
        // The player's box is stretched 16 blocks along the look direction and grown by 2 in every
        // direction.
        AABB sweep = player.getBoundingBox().expandTowards(look.scale(CAST_RANGE)).inflate(2.0d);

        LivingEntity direct = null;
        double nearest = Double.MAX_VALUE;
        for (LivingEntity candidate : player.level().getEntitiesOfClass(
                LivingEntity.class, sweep, entity -> validTarget(player, entity))) {
            // Each box is grown by the entity's pick radius plus 0.1 so that near misses still
            // register.
            AABB box = candidate.getBoundingBox().inflate(candidate.getPickRadius() + 0.1d);
            Optional<Vec3> hit = box.clip(eye, reach);
            if (hit.isEmpty()) continue;
            // Squared distances are enough here, since only their order matters.
            double distance = hit.get().distanceToSqr(eye);
            if (distance < nearest) {
                nearest = distance;
                direct = candidate;
            }
        }
        if (direct != null) return direct;

        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : player.level().getEntitiesOfClass(
                LivingEntity.class, sweep, entity -> validTarget(player, entity))) {
            Vec3 to = new Vec3(
                    candidate.getX() - eye.x,
                    candidate.getY() + candidate.getBbHeight() * 0.5d - eye.y,
                    candidate.getZ() - eye.z);
            double distance = to.length();
            // Centres up to half the entity's width beyond CAST_RANGE are still accepted.
            if (distance > CAST_RANGE + candidate.getBbWidth() * 0.5d) continue;
            // A centre at the eye would divide by zero, so it counts as straight ahead.
            double dot = distance < 1.0e-4d ? 1.0d : to.scale(1.0d / distance).dot(look);
            // Very close targets may sit somewhat behind the view direction; farther ones must
            // lie within a cone around the view direction.
            double minDot = distance < 2.5d ? -0.25d : 0.6d;
            if (dot < minDot) continue;
            // Alignment dominates: dot 0.9 at 10 blocks scores 0.1*16+0.5 = 2.1, while dot 1.0 at
            // 15 blocks scores 0.75 and wins.
            double score = (1.0d - dot) * CAST_RANGE + distance * 0.05d;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Excludes the caster, dead entities, spectators and entities allied to the caster.
     */
    private static boolean validTarget(ServerPlayer player, LivingEntity entity) {
        return entity != player && entity.isAlive() && !entity.isSpectator()
                && !entity.isAlliedTo(player);
    }

    /**
     * Returns 0 when there are no flags or no key. It removes a stored value that has already
     * passed, or one that lies more than 2400 ticks (twice the cooldown) ahead.
     */
    private static int remainingCooldown(ServerPlayer player) {
        CompoundTag data = EschatonCurses.persistedFlagsOrNull(player);
        if (data == null) return 0;
        long until = data.getLong(COOLDOWN_KEY);
        if (until <= 0L) return 0;
        long remaining = until - player.level().getGameTime();
        if (remaining <= 0L || remaining > COOLDOWN_TICKS * 2L) {
            data.remove(COOLDOWN_KEY);
            return 0;
        }
        return (int) remaining;
    }

    /**
     * Cooldowns are stored as negative values, so a switch between casting and cooldown counts as
     * a state change. Any positive remaining is sent at once on such a change or when the previous
     * state was idle, and otherwise every SYNC_INTERVAL ticks. Idle sends one clearing packet, and
     * only if the last state was not idle.
     */
    private static void sync(ServerPlayer player, int remaining, int total, boolean cooldown, int target) {
        int previous = SYNCED.getOrDefault(player.getUUID(), 0);
        if (remaining > 0) {
            int signed = cooldown ? -remaining : remaining;
            // Going from previous -1180 (cooldown) to a new cast of 20 flips the sign, so it is
            // sent immediately.
            boolean changedState = (previous > 0) != (signed > 0) || previous == 0;
            if (changedState || player.tickCount % SYNC_INTERVAL == 0) {
                SYNCED.put(player.getUUID(), signed);
                PacketDistributor.sendToPlayer(player,
                        new EschatonSpellCastPayload(remaining, total, cooldown, target));
            }
            return;
        }
        if (previous != 0) {
            SYNCED.put(player.getUUID(), 0);
            PacketDistributor.sendToPlayer(player, new EschatonSpellCastPayload(0, 0, false, 0));
        }
    }
}
