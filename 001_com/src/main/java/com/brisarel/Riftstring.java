package com.brisarel;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

/**
 * The Riftstring's arrows: tags them when they are fired, steers and tracks
 * them, and turns their hits into rend damage dealt through
 * {@link PiercingDamage}.
 */
public final class Riftstring {


    /**
     * Holds only static event handlers and helpers, so it is never instantiated.
     */
    private Riftstring() {
    }

    /** The damage type, by registry key. */
    public static final ResourceKey<DamageType> REND_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_,
                    new ResourceLocation("eternity", "rend"));


    /**
     * Looks up the rend damage type in the level's registry each call and credits the damage to
     * the given entity as attacker.
     */
    public static DamageSource source(Level level, LivingEntity alchemist) {
        Holder.Reference<DamageType> type = level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(REND_DAMAGE);
        return new DamageSource(type, alchemist);
    }

    /** True for damage dealt by the Riftstring's own strikes. */
    public static boolean isRend(DamageSource source) {
        // Compares the source's type against the rend key, so it also matches rend sources built
        // elsewhere from the same registry entry.
        return source.m_276093_(REND_DAMAGE);
    }

    /**
     * Rends a living thing with the Riftstring, without a pure tear.
     */
    public static boolean strike(ServerPlayer alchemist, LivingEntity target,
                                 ServerLevel level, float damage) {
        return strike(alchemist, target, level, damage, false);
    }

    /**
     * The real strike: piercing rend damage, capped by {@link #pierceCap}.
     */
    public static boolean strike(ServerPlayer alchemist, LivingEntity target,
                                 ServerLevel level, float damage, boolean pureTear) {
        // The label passed along is the Riftstring's name; every strike goes through the piercing
        // path, so no rend damage is dealt through vanilla hurt.
        return PiercingDamage.pierce(source(level, alchemist), target, damage, "裂弦",
                pierceCap(alchemist, target, pureTear));
    }

    /**
     * How many layers this strike may pierce: four for a pure tear, otherwise
     * whatever {@link PiercingDamage} grants the attacker against the target.
     */
    public static int pierceCap(ServerPlayer alchemist, LivingEntity target, boolean pureTear) {
        // A pure tear ignores the attacker's earned level and always asks for four layers.
        return pureTear ? 4 : PiercingDamage.levelFor(alchemist, target);
    }

    /**
     * Damage of a Riftstring shot: scaled by draw power, the bow's Power level,
     * the shooter's projectile damage attributes and the configured multiplier.
     */
    public static float energyDamage(ServerPlayer alchemist, ItemStack bow,
                                     float poured) {
        // Base damage is 2 per unit of draw power; a full draw of 1.0 gives 2.
        double damage = 2.0 * poured;
        int power = EnchantmentHelper
                .m_44843_(Enchantments.f_44988_, bow);
        // Power 0 leaves the base untouched; at Power III a base of 2 becomes 2 + 2*3*0.25 + 1 =
        // 4.5.
        if (power > 0) {
            // 25% per Power level, plus a flat 1 from level II on.
            damage += damage * power * 0.25D + (power > 1 ? 1.0D : 0.0D);
        }
        // Attribute gains add to the multiplier, so a total gain of 0.5 scales damage by 1.5.
        double bonusSum = projectileDamageBonus(alchemist);
        damage *= 1.0D + bonusSum;
        damage *= EternityConfig.RIFTSTRING_DAMAGE_MULTIPLIER.get();
        // Damage never drops below 1, even with a zero draw or a zero or negative multiplier.
        return (float) Math.max(1.0D, damage);
    }

    /** The gains projectile damage attributes add over their base values. */
    private static double projectileDamageBonus(ServerPlayer alchemist) {
        // Starts at zero, so a failed attribute walk leaves the shot unboosted.
        double bonusSum = 0.0D;
        try {
            for (AttributeInstance inst
                    : alchemist.m_21204_().m_22170_()) {
                ResourceLocation id =
                        ForgeRegistries.ATTRIBUTES.getKey(inst.m_22099_());
                // Any attribute whose registry path contains "projectile_damage" counts, whatever
                // mod registers it.
                if (id == null || !id.m_135815_().contains("projectile_damage")) continue;
                double gained = inst.m_22135_() - inst.m_22115_();
                // Only gains over base are summed; a reduced attribute never lowers the shot.
                if (gained <= 0.0D) continue;
                bonusSum += gained;
            }
        } catch (Throwable ignored) {
        }
        return bonusSum;
    }

    // -----------------------------------------------------------------------
    // Converting arrow hits
    // -----------------------------------------------------------------------

    /**
     * Replaces the hurt event of a Riftstring arrow with a rend strike of the
     * same amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Rend damage raises this event too; returning here keeps the strike from converting
        // itself again.
        if (isRend(event.getSource())) return;

        // Only Riftstring arrows, or hits by a player holding the Riftstring.
        if (!isRiftstringArrow(event.getSource())) return;
        // Only a player shooter can be credited, since the strike needs a ServerPlayer.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer alchemist)) return;

        LivingEntity target = event.getEntity();
        // A player's own arrows never rend the player.
        if (target == alchemist) return;
        if (!(target.m_9236_() instanceof ServerLevel level)) return;

        float damage = event.getAmount();

        // The scar level and the pure-tear flag travel on the arrow itself.
        boolean pureTear = false;
        // This is the direct entity, the arrow, not the shooter; a melee hit has no arrow data, so
        // no scar and no pure tear.
        Entity src = event.getSource().m_7640_();
        if (src != null) {
            int scarLevel = src.getPersistentData().m_128451_(TAG_SCAR_LEVEL);
            // An unset tag reads as 0 and leaves no scar.
            if (scarLevel > 0) {
                RiftScar.mark(target, scarLevel);
            }
            pureTear = src.getPersistentData().m_128471_(TAG_PURE_TEAR);
            if (pureTear) diag("onLivingHurt: this arrow is a PURE TEAR -> asking for every layer");
        }

        diag("onLivingHurt: arrow landed on " + target.m_7755_().getString()
                + " hp=" + target.m_21223_()
                + " amount=" + damage + " -> converting to rend");

        // Cancel the vanilla hit and deal the rend strike instead.
        event.setCanceled(true);
        // The canceled amount is reused unchanged as the rend damage.
        strike(alchemist, target, level, damage, pureTear);
    }

    /**
     * Tagged arrows always count; otherwise any hit by a player holding the Riftstring in the main
     * hand counts, melee included.
     */
    private static boolean isRiftstringArrow(DamageSource source) {
        Entity arrow = source.m_7640_();
        if (arrow instanceof AbstractArrow tagged && tagged.getPersistentData().m_128471_(TAG_ARROW)) {
            return true;
        }
        if (source.m_7639_() instanceof ServerPlayer holder && holder.m_21205_().m_150930_(ModItems.RIFTSTRING.get())) {
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Tagging the arrows we fire
    // -----------------------------------------------------------------------

    /** Marks an arrow fired from the Riftstring. */
    public static final String TAG_ARROW = "EternityRiftstringArrow";

    /**
     * Rift Scar level of the bow that fired the arrow, carried on the arrow to
     * the hit. 0, or an unset tag, leaves no scar.
     */
    public static final String TAG_SCAR_LEVEL = "EternityRiftstringScarLevel";

    /**
     * Set when the shooter wears the Rend Mark: the arrow steers toward targets
     * and builds rend stacks.
     */
    public static final String TAG_HOMING = "EternityRiftstringHoming";

    /**
     * Set on the arrow that completes the rend stacks; its strike pierces every
     * layer.
     */
    public static final String TAG_PURE_TEAR = "EternityRiftstringPureTear";

    /** Verbose logging, switched on with the system property {@code eternity.arrowdiag}. */
    public static final boolean DIAGNOSTIC = Boolean.getBoolean("eternity.arrowdiag");

    /**
     * Does nothing unless the property was set at startup, since the flag is read once when the
     * class loads.
     */
    static void diag(String msg) {
        if (DIAGNOSTIC) LoggerFactory.getLogger("eternity-riftstring").info("[rift] {}", msg);
    }


    /**
     * The bow's Power bonus, 0.25 per level, added to the arrow's base damage.
     */
    public static final String TAG_POWER_BONUS = "EternityRiftstringPower";

    /**
     * Tags arrows from any source that joins the level, not only those fired by the Riftstring
     * item.
     */
    @SubscribeEvent
    public static void onArrowSpawn(EntityJoinLevelEvent event) {
        // Client copies are skipped so the tags live only on the server entity.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer alchemist)) return;
        // Holding the bow in either hand is enough to claim the arrow.
        boolean ours = alchemist.m_21205_().m_150930_(ModItems.RIFTSTRING.get())
                || alchemist.m_21206_().m_150930_(ModItems.RIFTSTRING.get());
        if (!ours) return;

        arrow.getPersistentData().m_128379_(TAG_ARROW, true);

        // Power is read from the main hand only, so a Riftstring held in the off hand gives a
        // bonus of 0. Power II stores 0.5.
        float pwr = EnchantmentHelper
                .m_44843_(Enchantments.f_44988_, alchemist.m_21205_()) * 0.25f;
        arrow.getPersistentData().m_128350_(TAG_POWER_BONUS, pwr);

        // Homing is decided once at firing; taking the Rend Mark off later does not stop an arrow
        // already in flight.
        if (wearsRendMark(alchemist)) {
            arrow.getPersistentData().m_128379_(TAG_HOMING, true);
        }
    }

    /**
     * Whether the player wears the Rend Mark curio; false if the lookup fails.
     */
    public static boolean wearsRendMark(Player player) {
        // Any failure in the curio lookup counts as not wearing the mark.
        try {
            return CurioCompat.wornCurioStacks(player).stream()
                    .anyMatch(stack -> stack.m_150930_(ModItems.REND_MARK.get()));
        } catch (Throwable t) {
            return false;
        }
    }

    // -----------------------------------------------------------------------
    // Homing
    // -----------------------------------------------------------------------

    /** Search radius for homing targets, in blocks. */
    public static final double HOMING_RANGE = 16.0D;

    /**
     * How far a homing arrow may turn toward its target in one tick, in degrees.
     */
    public static final double HOMING_TURN_DEGREES = 12.0D;

    /**
     * At the end of each server tick: resolves pending hits, steers homing
     * arrows and checks live Riftstring arrows for nearby targets.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the end phase, so each pending hit counts down once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            // Pending hits are global, but each level's pass counts down only the hits recorded
            // in that level.
            watchHits(level);
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (!(entity instanceof AbstractArrow arrow)) continue;
                // Dead arrows and untagged arrows are skipped before any steering or hit checks.
                if (!arrow.m_6084_() || !arrow.getPersistentData().m_128471_(TAG_ARROW)) continue;
                if (arrow.getPersistentData().m_128471_(TAG_HOMING)) {
                    steer(arrow, level);
                }
                touchCheck(arrow, level);
            }
        }
    }

    /**
     * Turns a homing arrow a little toward the nearest valid target in range,
     * keeping its speed.
     */
    private static void steer(AbstractArrow arrow, ServerLevel level) {
        // The owner may be null; it is then neither excluded nor used for the ally check.
        Entity owner = arrow.m_19749_();
        Vec3 here = arrow.m_20182_();
        LivingEntity best = null;
        // Starts at the squared range, so only candidates nearer than 16 blocks can win.
        double bestDist = HOMING_RANGE * HOMING_RANGE;
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, arrow.m_20191_().m_82400_(HOMING_RANGE))) {
            // Dead entities, spectators and the shooter are never homing targets.
            if (!candidate.m_6084_() || candidate.m_5833_() || candidate == owner) continue;
            if (owner != null && candidate.m_7307_(owner)) continue;
            double dist = candidate.m_20238_(here);
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        // Keeps the arrow's current course when nothing is in range.
        if (best == null) return;

        Vec3 current = arrow.m_20184_();
        double speed = current.m_82553_();
        // A nearly still arrow is left alone, since normalizing its velocity is undefined.
        if (speed < 0.0001) return;

        // Aims at the box centre: half the height up, and half the width added to x and z.
        Vec3 want = new Vec3(best.m_20185_() + best.m_20205_() * 0.5, best.m_20186_() + best.m_20206_() * 0.5,
                best.m_20189_() + best.m_20205_() * 0.5).m_82546_(here).m_82541_();
        // HOMING_TURN_DEGREES in radians, used as the blend weight toward the target.
        double t = Math.min(1.0, 0.20943951023931953);
        // Blends 79% of the current direction with 21% of the target direction, then restores the
        // old speed.
        Vec3 blended = current.m_82541_().m_82490_(1.0 - t).m_82549_(want.m_82490_(t));
        // Gives up when the two directions almost cancel, which would leave nothing to normalize.
        if (blended.m_82556_() < 1e-08) return;
        arrow.m_20256_(blended.m_82541_().m_82490_(speed));
    }

    /** Records a hit on a living entity within 1.5 blocks of the arrow. */
    private static void touchCheck(AbstractArrow arrow, ServerLevel level) {
        // An arrow already waiting on a hit records no second one.
        if (PENDING_HITS.containsKey(arrow.m_20148_())) return;
        AABB box = arrow.m_20191_().m_82400_(1.5);
        // Stops at the first candidate that records a hit; skipped candidates fall through to the
        // next.
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, box)) {
            recordHit(arrow, candidate);
            if (PENDING_HITS.containsKey(arrow.m_20148_())) return;
        }
    }

    // -----------------------------------------------------------------------
    // Pending hits
    // -----------------------------------------------------------------------
    //
    // A hit is held for two ticks. If the target's health has not changed by
    // then, the vanilla damage did not land and the rend strike is dealt instead.

    /**
     * A recorded hit waiting to see whether vanilla damage landed.
     */
    static final class PendingHit {
        /**
         * The numeric id is only a last resort when the target cannot be found by UUID.
         */
        final int targetId;
        final UUID targetUUID;
        final String dimension;
        /** Target health when the hit was recorded. */
        public final float healthBefore;
        /** Damage to deal if vanilla damage did not land. */
        public final float damage;
        /** The shooter. */
        public final UUID ownerId;
        /** Whether the arrow was a pure tear. */
        final boolean pureTear;
        /** Ticks to wait before checking. */
        int ticksLeft = 2;

        /**
         * Two ticks pass between the hit and the health check, since the count drops each tick
         * before it is compared.
         */
        PendingHit(int targetId, UUID targetUUID, String dimension,
                   float healthBefore, float damage, UUID ownerId, boolean pureTear) {
            this.targetId = targetId;
            this.targetUUID = targetUUID;
            this.dimension = dimension;
            this.healthBefore = healthBefore;
            this.damage = damage;
            this.ownerId = ownerId;
            this.pureTear = pureTear;
        }
    }

    /**
     * Pending hits keyed by the arrow's UUID, so each arrow is recorded once.
     */
    static final Map<UUID, PendingHit> PENDING_HITS = new ConcurrentHashMap<>();

    /**
     * Rend stacks are kept in the target's persistent data; three within the
     * timeout make the next arrow a pure tear.
     */
    public static final String TAG_REND_STACKS = "EternityRendStacks";
    /**
     * Game time of the last stack; an unset tag reads as 0.
     */
    public static final String TAG_REND_TIME   = "EternityRendTime";
    public static final int    REND_STACKS_NEEDED = 3;
    /**
     * At 100 ticks, 3 stacks must land within 5 seconds of each other.
     */
    public static final int    REND_STACK_TIMEOUT = 100; // ticks

    /**
     * Records an arrow's hit on a living target, unless the target is dead, a
     * spectator, the shooter or allied to the shooter.
     */
    static void recordHit(AbstractArrow arrow, LivingEntity target) {
        // Each arrow makes at most one pending hit, whichever path sees it first.
        if (PENDING_HITS.containsKey(arrow.m_20148_())) return;
        if (!target.m_6084_() || target.m_5833_()) {
            diag("recordHit: SKIP " + target.m_7755_().getString() + " -- not alive or spectator");
            return;
        }
        // Arrows from non-players, or whose owner has left, are never recorded.
        if (!(arrow.m_19749_() instanceof ServerPlayer shooter)) {
            diag("recordHit: SKIP " + target.m_7755_().getString() + " -- arrow owner is NOT a ServerPlayer (owner=" + arrow.m_19749_() + ")");
            return;
        }
        if (target == shooter || shooter.m_7307_(target)) {
            diag("recordHit: SKIP " + target.m_7755_().getString() + " -- target is the shooter or ALLIED to them");
            return;
        }

        // Take the damage now, while the arrow still has its velocity.
        float dmg = arrowDamage(arrow);

        // The dimension is stored as text so the target can be searched in the right level later.
        String dim = target.m_9236_().m_46472_().m_135782_().toString();
        boolean pureTear = arrow.getPersistentData().m_128471_(TAG_PURE_TEAR);
        diag("recordHit: OK " + target.m_7755_().getString()
                + " class=" + target.getClass().getName()
                + " dim=" + dim
                + " hp=" + target.m_21223_()
                + " arrowDamage=" + dmg
                + " pureTear=" + pureTear
                + " -> pending");
        // Health is captured now; any later change means vanilla damage landed.
        PENDING_HITS.put(arrow.m_20148_(),
                new PendingHit(target.m_19879_(), target.m_20148_(), dim, target.m_21223_(), dmg, shooter.m_20148_(), pureTear));
    }

    /**
     * When a Riftstring arrow hits a living entity, counts a rend stack and
     * records the hit.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only arrows are handled; other projectiles are logged and ignored.
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            diag("onProjectileImpact: projectile is not an AbstractArrow ("
                    + event.getProjectile().getClass().getSimpleName() + ")");
            return;
        }
        if (!arrow.getPersistentData().m_128471_(TAG_ARROW)) {
            return;
        }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            diag("onProjectileImpact: hit a BLOCK, not an entity (" + event.getRayTraceResult().m_6662_() + ")");
            return;
        }
        if (!(hit.m_82443_() instanceof LivingEntity target)) {
            diag("onProjectileImpact: hit entity " + hit.m_82443_() + " but it is not a LivingEntity");
            return;
        }
        diag("onProjectileImpact: our arrow HIT " + target.m_7755_().getString() + " hp=" + target.m_21223_());
        // Stacks are counted before recording, so a completing arrow is marked pure before its hit
        // is stored.
        noteRendStack(arrow, target);
        recordHit(arrow, target);
    }

    /**
     * Adds a rend stack to the target for a homing arrow; the arrow that
     * completes the stacks becomes a pure tear.
     */
    private static void noteRendStack(AbstractArrow arrow, LivingEntity target) {
        // Only homing arrows build rend stacks.
        if (!arrow.getPersistentData().m_128471_(TAG_HOMING)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer shooter)) return;
        // Never the shooter or an ally.
        if (target == shooter || shooter.m_7307_(target)) return;
        // Read before stacking only for the log; the stack count resets when the tear completes.
        int before = rendStacks(target);
        boolean pure = stackRend(target);
        if (pure) {
            arrow.getPersistentData().m_128379_(TAG_PURE_TEAR, true);
        }
        diag("rend stack: " + target.m_7755_().getString() + " "
                + (pure ? REND_STACKS_NEEDED : before + 1) + "/" + REND_STACKS_NEEDED
                + (pure ? " -> PURE TEAR: this arrow goes through every layer" : ""));
    }

    /**
     * Finds the target of a hit: by UUID in its recorded dimension, then by UUID
     * in any level, then by entity id in the fallback level.
     */
    private static Entity lookup(MinecraftServer server,
                                 ServerLevel fallback, String dimension,
                                 UUID targetUUID, int targetId) {
        // First pass: only levels whose id matches the stored dimension.
        if (server != null && dimension != null) {
            for (ServerLevel lv : server.m_129785_()) {
                if (!lv.m_46472_().m_135782_().toString().equals(dimension)) continue;
                Entity found = lv.m_8791_(targetUUID);
                if (found != null) return found;
            }
        }
        if (server != null) {
            // Not found in its dimension, so every level is searched by UUID.
            for (ServerLevel lv : server.m_129785_()) {
                Entity found = lv.m_8791_(targetUUID);
                if (found != null) return found;
            }
        }
        // Entity ids are per level, so this last pass can only find the target in the fallback
        // level.
        return fallback.m_6815_(targetId);
    }

    /**
     * Lets a test run the hit watcher directly, without a running server tick.
     */
    public static void watchHitsForTest(ServerLevel level) {
        watchHits(level);
    }

    /**
     * Entries are removed through the iterator, which the concurrent map permits during the walk.
     */
    static void watchHits(ServerLevel level) {
        Iterator<Map.Entry<UUID, PendingHit>> it = PENDING_HITS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingHit> entry = it.next();
            if (!level.m_46472_().m_135782_().toString().equals(entry.getValue().dimension)) continue;
            // Counts down in place; the hit is taken out only once its wait is over.
            if (--entry.getValue().ticksLeft > 0) continue;
            // Removed before any check, so a missing target or shooter drops the hit for good.
            it.remove();

            Entity target = lookup(level.m_7654_(), level, entry.getValue().dimension,
                    entry.getValue().targetUUID, entry.getValue().targetId);

            if (!(target instanceof LivingEntity living)) {
                diag("watchHits: cannot find the target (uuid=" + entry.getValue().targetUUID
                        + ", id=" + entry.getValue().targetId
                        + ", dim=" + entry.getValue().dimension + ") -- skipping");
                continue;
            }

            // Vanilla damage landed; nothing to do.
            if (Math.abs(living.m_21223_() - entry.getValue().healthBefore) > 0.0001F) {
                diag("watchHits: " + living.m_7755_().getString()
                        + " DID lose health (" + entry.getValue().healthBefore + " -> " + living.m_21223_()
                        + ") -- vanilla landed, nothing to do");
                continue;
            }

            // Vanilla damage did not land: find the shooter and deal the rend
            // strike with the damage recorded at the hit.
            MinecraftServer server = level.m_7654_();
            ServerPlayer alchemist = (server == null) ? null
                    : server.m_6846_().m_11259_(entry.getValue().ownerId);
            // Falls back to the level when the shooter is not in the player list.
            if (alchemist == null) {
                Entity lost = level.m_8791_(entry.getValue().ownerId);
                if (lost instanceof ServerPlayer found) alchemist = found;
            }
            if (alchemist == null) {
                diag("watchHits: shooter is gone from both the player list AND the level, giving up");
                continue;
            }
            diag("watchHits: " + living.m_7755_().getString()
                    + " health UNCHANGED -> piercing with " + entry.getValue().damage);
            boolean pierced = PiercingDamage.pierce(source(level, alchemist), living,
                    entry.getValue().damage, "裂弦", pierceCap(alchemist, living, entry.getValue().pureTear));
            diag("watchHits: pierce returned " + pierced
                    + ", health is now " + living.m_21223_());

            // Remove the arrow that made the hit.
            Entity arrow = level.m_8791_(entry.getKey());
            if (arrow instanceof AbstractArrow spent) {
                spent.m_146870_();
            }
        }
    }

    /** Damage from the arrow's current speed and its Power bonus. */
    private static float arrowDamage(AbstractArrow arrow) {
        double velocity = arrow.m_20184_().m_82553_();
        // With Power II the base is 2.5; a speed of 3 then gives 7.5 damage.
        float base = 2.0f + arrow.getPersistentData().m_128457_(TAG_POWER_BONUS);
        // Never below 1, so a slow or stopped arrow still does 1.
        return (float) Math.max(1.0, velocity * base);
    }

    // -----------------------------------------------------------------------
    // Rend stacks
    // -----------------------------------------------------------------------

    /**
     * Adds a rend stack to the target. Returns true, and clears the stacks, when
     * the stack that completes them lands.
     */
    public static boolean stackRend(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        // Uses the target's own level time, so the timeout follows that level's clock.
        long now = target.m_9236_().m_46467_();
        int stacks = data.m_128451_(TAG_REND_STACKS);
        long last = data.m_128454_(TAG_REND_TIME);
        // Stacks older than the timeout have lapsed.
        if (now - last > REND_STACK_TIMEOUT) {
            stacks = 0;
        }
        // With 3 needed, the third stack inside the timeout completes and clears the count.
        if (++stacks >= REND_STACKS_NEEDED) {
            data.m_128405_(TAG_REND_STACKS, 0);
            data.m_128356_(TAG_REND_TIME, now);
            return true;
        }
        data.m_128405_(TAG_REND_STACKS, stacks);
        data.m_128356_(TAG_REND_TIME, now);
        return false;
    }

    /** The target's current rend stacks, 0 once they have timed out. */
    public static int rendStacks(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        // Applies the same lapse rule as stackRend without changing the stored data.
        if (now - data.m_128454_(TAG_REND_TIME) > REND_STACK_TIMEOUT) {
            return 0;
        }
        return data.m_128451_(TAG_REND_STACKS);
    }

}
