package cn.ixvemex.generated.netherarmy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entry point for the Nether Army Flag "impact" wither area effect.
 *
 * <p>When a flag holder strikes an entity, every living entity within
 * {@value #WITHER_AOE_RADIUS} blocks of the struck entity's hitbox, except the
 * attacker and wither-faction members, receives {@link MobEffects#WITHER} for
 * {@value #WITHER_DURATION_TICKS} ticks.
 *
 * <p>Several channels can report the same swing ({@link AttackEntityEvent},
 * {@link LivingIncomingDamageEvent}, the item's {@code postHurtEnemy} and the
 * mob melee hook); {@link #claim} lets only the first one per attacker and
 * game tick through.
 */
public final class NetherArmyFlagWitherAoeHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("netherarmy");

    /** Radius around the struck entity's hitbox. */
    private static final double WITHER_AOE_RADIUS = 5.0D;

    /** 10 seconds of Wither. */
    private static final int WITHER_DURATION_TICKS = 200;

    /** Wither I (display tier = amplifier+1). */
    private static final int WITHER_AMPLIFIER = 0;

    /** Entries older than this many ticks are pruned from the claim map. */
    private static final long CLAIM_TTL_TICKS = 20L;

    /**
     * Maps attacker UUID to the game tick of its last accepted impact. Plain HashMap with no
     * locking, so it is only touched from the server thread via the handlers below.
     */
    private static final Map<UUID, Long> LAST_IMPACT_TICK = new HashMap<>();

    /**
     * Channels already logged once. It grows by at most one entry per distinct channel string, so
     * it stays small.
     */
    private static final Set<String> ANNOUNCED_CHANNELS = new HashSet<>();

    private NetherArmyFlagWitherAoeHandler() {}

    /**
     * Player melee channel. Multi-part hitboxes are unwrapped to their parent
     * so the effect centers on the living entity.
     */
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        // A cancelled swing lands no hit, so it must not spread Wither either.
        if (event.isCanceled()) return;
        Player attacker = event.getEntity();
        if (attacker.level().isClientSide()) return;
        // A multi-part hitbox is never a LivingEntity itself, so without the unwrap, hits on parts
        // would fail the check below.
        Entity rawTarget = unwrap(event.getTarget());
        if (!(rawTarget instanceof LivingEntity target)) return;
        tryImpact(attacker, target, "AttackEntityEvent");
    }

    /**
     * Incoming-damage channel, restricted to {@link DamageTypes#PLAYER_ATTACK},
     * {@link DamageTypes#MOB_ATTACK} and {@link DamageTypes#MOB_ATTACK_NO_AGGRO};
     * the credited attacker is {@link DamageSource#getEntity()}.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.isCanceled()) return;
        DamageSource source = event.getSource();
        // Only melee damage counts. Arrows, explosions and other sources from a flag holder do not
        // trigger the area.
        if (!source.is(DamageTypes.PLAYER_ATTACK)
                && !source.is(DamageTypes.MOB_ATTACK)
                && !source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)) return;
        // getEntity() is the credited attacker, not the direct hitter. A null or non-living source
        // returns here.
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;
        LivingEntity target = event.getEntity();
        tryImpact(attacker, target, "LivingIncomingDamageEvent");
    }

    /** Item melee channel, called from the item's {@code postHurtEnemy}. */
    public static void onItemMeleeHit(LivingEntity attacker, LivingEntity target) {
        // No client-side or flag check here; tryImpact performs both.
        tryImpact(attacker, target, "Item#postHurtEnemy");
    }

    /** Mob melee channel, called from a mob's {@code doHurtTarget}. */
    public static void onMobMeleeSwing(Mob attacker, Entity rawTarget) {
        if (attacker.level().isClientSide()) return;
        // The flag check runs early so mobs without the flag skip the unwrap and the tryImpact
        // call.
        if (!holdsFlag(attacker)) return;
        Entity unwrapped = unwrap(rawTarget);
        if (!(unwrapped instanceof LivingEntity target)) return;
        tryImpact(attacker, target, "Mob#doHurtTarget");
    }

    /**
     * Resolves a multi-part hitbox to its parent; if the part has no parent
     * the part itself is returned.
     */
    private static Entity unwrap(Entity entity) {
        if (!(entity instanceof PartEntity<?> part)) return entity;
        Entity parent = part.getParent();
        // A part with no parent falls back to itself, which then fails the LivingEntity check in
        // callers.
        return parent != null ? parent : entity;
    }

    /**
     * Gates the effect on a server-side attacker holding the flag, a target
     * other than the attacker that is still present, and a non-duplicate hit
     * in this tick. The struck entity is the center of the area.
     */
    private static void tryImpact(LivingEntity attacker, LivingEntity target, String channel) {
        // Both side checks are needed. A server level that is not a ServerLevel is also rejected.
        if (attacker.level().isClientSide()) return;
        if (!(attacker.level() instanceof ServerLevel level)) return;
        if (!holdsFlag(attacker)) return;
        // A removed target is skipped, so a killing blow reported after removal spreads no Wither.
        if (target == attacker || target.isRemoved()) return;
        // Claim comes last, so a rejected hit (no flag, self, removed) never uses up the
        // attacker's slot for this tick.
        if (!claim(attacker, level)) return;
        applyImpact(level, attacker, target, channel);
    }

    /**
     * True if the flag is in the main hand, or, for non-players with an empty
     * main hand, in the off hand.
     */
    static boolean holdsFlag(LivingEntity attacker) {
        ItemStack main = attacker.getMainHandItem();
        if (main.is(GeneratedMod.NETHER_ARMY_FLAG.get())) return true;
        // Players never count an off-hand flag. Mobs count it only when the main hand is empty, so
        // a mob with any other main-hand item does not qualify.
        if (main.isEmpty() && !(attacker instanceof Player)) {
            return attacker.getOffhandItem().is(GeneratedMod.NETHER_ARMY_FLAG.get());
        }
        return false;
    }

    /** Per-attacker gate — drop a second hit inside the same tick. */
    private static boolean claim(LivingEntity attacker, ServerLevel level) {
        long tick = level.getGameTime();
        // put records the new tick even when the hit is rejected; that is harmless because the
        // stored tick is unchanged.
        Long prev = LAST_IMPACT_TICK.put(attacker.getUUID(), tick);
        // Same tick means another channel already reported this swing. A later tick always passes,
        // even one tick later.
        if (prev != null && prev == tick) return false;
        // Pruning runs only past 64 entries. Entries more than 20 ticks old are dropped: at tick
        // 1000, one stored at 979 goes and one at 980 stays.
        if (LAST_IMPACT_TICK.size() > 64) {
            LAST_IMPACT_TICK.values().removeIf(t -> tick - t > CLAIM_TTL_TICKS);
        }
        return true;
    }

    /**
     * Centers the area on the struck entity's hitbox and applies Wither to
     * every living, non-faction entity inside it other than the attacker.
     */
    private static void applyImpact(ServerLevel level, LivingEntity attacker, LivingEntity center, String channel) {
        level.sendParticles(ParticleTypes.SMOKE,
                center.getX(), center.getY() + center.getBbHeight() * 0.5, center.getZ(),
                14, center.getBbWidth() * 0.6, center.getBbHeight() * 0.35, center.getBbWidth() * 0.6, 0.02D);
        // inflate grows every side, so the reach is 5 blocks past the hitbox edge. A 0.6-wide mob
        // gives a box about 10.6 blocks across.
        AABB box = center.getBoundingBox().inflate(WITHER_AOE_RADIUS);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != attacker && e.isAlive() && !isWitherFaction(e));
        for (LivingEntity e : targets) {
            e.addEffect(new MobEffectInstance(
                    MobEffects.WITHER, WITHER_DURATION_TICKS, WITHER_AMPLIFIER, false, true), attacker);
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    e.getX(), e.getY() + e.getBbHeight() * 0.7, e.getZ(),
                    8, e.getBbWidth() * 0.45, e.getBbHeight() * 0.3, e.getBbWidth() * 0.45, 0.03D);
        }
        // The count includes entities whose addEffect was refused, for example effect-immune mobs.
        announceOnce(channel, attacker, targets.size());
    }

    /**
     * Entry point for the Blitz dullahan horse charge; applies the effect
     * without the flag and duplicate-hit checks.
     */
    public static void triggerBlitzMountImpact(ServerLevel level, LivingEntity attacker, LivingEntity center) {
        // No side, flag, self or duplicate checks, so the caller must pass a ServerLevel and a
        // valid center.
        applyImpact(level, attacker, center, "blitz_dullahan_horse");
    }

    /** Faction membership per {@link WitherFactionRoster}. */
    static boolean isWitherFaction(LivingEntity e) {
        return WitherFactionRoster.isMember(e);
    }

    private static void announceOnce(String channel, LivingEntity attacker, int hits) {
        // Set.add returns false for a channel already seen, so each channel logs only once per
        // server run.
        if (!ANNOUNCED_CHANNELS.add(channel)) return;
        LOGGER.info("[netherarmy] nether_army_flag wither aura fired (channel={}, attacker={}, radius={} blocks, duration={} ticks, affected entities={})",
                channel, EntityType.getKey(attacker.getType()),
                WITHER_AOE_RADIUS, WITHER_DURATION_TICKS, hits);
    }
}
