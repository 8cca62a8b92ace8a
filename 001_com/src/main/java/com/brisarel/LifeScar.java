package com.brisarel;

import cn.ixvemex.generated.bboss9.BlackSunEntity;
import cn.ixvemex.generated.mod4a201094.QuetzalEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Shared bookkeeping for the <em>life scar</em> effect — compounding obstruction that
 * <em>actually lowers</em> an entity's max health.
 *
 * <p>The scar is applied as a {@code -N} {@link AttributeModifier} on
 * {@link Attributes#f_22276_} (max health) tagged with {@link #MODIFIER_ID}:
 * <ul>
 *   <li>Current health is clamped down to the new effective max
 *       ({@link LivingEntity#m_21153_(float)}).</li>
 *   <li>Once a scar drives the effective max down to {@link #MIN_MAX_HEALTH}, the
 *       entity is killed (see {@link #add}).</li>
 *   <li>Non-player deaths {@linkplain #clear(LivingEntity) remove} the scar; players
 *       keep theirs in {@code PlayerPersisted}.</li>
 * </ul>
 *
 * <p>Shown in {@link LifeBarRenderer}.
 */
public final class LifeScar {

    private LifeScar() {
    }

    /** Stable id of the scar's {@link AttributeModifier} (lets us find/replace/remove it). */
    private static final UUID MODIFIER_ID = UUID.fromString("7c4a1e05-3b82-4d69-9f17-2a6e8d5b0c34");
    /** Modifier name. */
    public static final String MODIFIER_NAME = "eternity:life_scar";

    /** Max fraction of base max health a scar may obstruct below {@link #APEX_STAGE}. */
    public static final double MAX_OBSTRUCTION_RATIO = 0.9;

    /** Floor a scar may leave the effective max health at. */
    public static final double MIN_MAX_HEALTH = 1.0;

    /**
     * Stage from which the cap expands from {@link #MAX_OBSTRUCTION_RATIO} to everything above
     * {@link #MIN_MAX_HEALTH}.
     */
    public static final int APEX_STAGE = 5;

    /**
     * Hard cap on total obstruction for a given pre-scar base max health, below apex:
     * {@code min(baseMax × 0.9, baseMax − 1)}.
     *
     * @param baseMax pre-scar base max health
     */
    public static double capFor(double baseMax) {
        // Stage 0, so this is always the below-apex cap.
        return capFor(baseMax, 0);
    }

    /**
     * Stage-aware cap.
     * <ul>
     *   <li><strong>Below apex</strong> — {@code min(baseMax × 0.9, baseMax − 1)}.</li>
     *   <li><strong>At apex ({@link #APEX_STAGE}) and above</strong> — {@code max(0, baseMax − 1)}.</li>
     * </ul>
     */
    public static double capFor(double baseMax, int stage) {
        if (stage >= APEX_STAGE) return Math.max(0, baseMax - MIN_MAX_HEALTH);
        // Worked numbers: baseMax 20 gives min(18, 19) = 18, leaving 2. baseMax 8 gives min(7.2,
        // 7) = 7, leaving exactly 1. At or below 10 the "−1" term is the one that binds.
        return Math.min(baseMax * MAX_OBSTRUCTION_RATIO, baseMax - MIN_MAX_HEALTH);
    }

    /**
     * Hard cap for {@code entity}'s total obstruction, derived from its pre-scar base max
     * health: its effective max health plus its current scar.
     */
    public static double capFor(LivingEntity entity) {
        return capFor(entity, 0);
    }

    /** Stage-aware variant; {@code 0} for a null entity. */
    public static double capFor(LivingEntity entity, int stage) {
        if (entity == null) return 0;
        // The scar is a flat subtraction, so base = effective + scar. For example, effective 12
        // with a scar of 8 gives a base of 20.
        return capFor(entity.m_21233_() + of(entity), stage);
    }

    /**
     * A player wearing Guixu, or a complete {@link CurseRing}, is immune to scarring.
     * Non-players are never immune.
     */
    public static boolean immune(LivingEntity entity) {
        if (entity instanceof Player player) {
            if (GuixuItem.isWearing(player)) return true;
            ItemStack ring = CurseRingEvents.wornRing(player);
            // An empty ring slot short-circuits before the completeness check.
            return !ring.m_41619_() && CurseRing.isComplete(ring);
        }
        return false;
    }

    /** Current scar amount (reduction, ≥ 0) the attached {@link #MODIFIER_ID} imposes. */
    public static double of(LivingEntity entity) {
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        if (instance == null) return 0;
        AttributeModifier modifier = instance.m_22111_(MODIFIER_ID);
        // The modifier stores a negative amount; negating it reports a positive reduction. No
        // attribute or no modifier reads as 0.
        return modifier == null ? 0 : -modifier.m_22218_();
    }

    /** Effective max health AFTER the scar. */
    public static double effectiveMax(LivingEntity entity) {
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        return instance == null ? entity.m_21233_() : instance.m_22135_();
    }

    /**
     * Increases {@code entity}'s scar by {@code amount} (a positive reduction), capped at
     * {@link #capFor}. If the resulting effective max is at or below
     * {@link #MIN_MAX_HEALTH}, the entity is killed.
     *
     * @return the scar actually applied by this call; {@code 0} when the cap was already met.
     */
    public static double add(LivingEntity entity, double amount) {
        return add(entity, amount, null);
    }

    /** {@link #add(LivingEntity, double)} with an optional {@code source}. */
    public static double add(LivingEntity entity, double amount, LivingEntity source) {
        // Quetzal takes only a tenth of the scar.
        if (entity instanceof QuetzalEntity) amount *= 0.1;
        // Always stage 0 here, so this path never exceeds the below-apex cap.
        return add(entity, amount, source, 0);
    }

    /**
     * {@link #add(LivingEntity, double, LivingEntity)} with a stage: the ceiling is the
     * stage-aware {@link #capFor(double, int)}.
     */
    public static double add(LivingEntity entity, double amount, LivingEntity source, int stage) {
        // Zero or negative requests never shrink a scar; only set lowers it.
        if (amount <= 0) return 0;
        if (immune(entity)) return 0;
        // Scale by the source's carve multiplier.
        amount *= UnfulfilledSet.carveMultiplier(source,
                entity.m_9236_() instanceof ServerLevel serverLevel ? serverLevel.m_46467_() : 0L);
        // Convergence entities carve their core instead of max health; a depleted core dies.
        if (entity instanceof ConvergenceEntity conv) {
            // These entities bypass the cap, the max-health modifier, persistence, the
            // death-at-floor path and harvesting; the core absorbs the amount instead.
            double absorbed = conv.carveCore(amount);
            if (conv.coreDepleted()) {
                conv.m_21153_(0f);
                if (source != null) conv.m_6667_(source.m_269291_().m_287172_());
            }
            return absorbed;
        }
        // Black sun: carves its core; dies once the core is down to 1.
        if (entity instanceof BlackSunEntity blackSun) {
            double absorbed = blackSun.carveCore(amount);
            // The 1.0001 tolerance absorbs float error at the floor of 1.
            if (blackSun.coreMax() <= 1.0001) {
                blackSun.killFromScar(source == null ? null : source.m_269291_().m_287172_());
            }
            return absorbed;
        }
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        if (instance == null) {
            // No max-health attribute to scar: no effect, reported to HealthProbe.
            HealthProbe.reportImmune(entity, "命痕", source);
            return 0;
        }
        // Both values are read before apply, which changes the effective max they derive from.
        double baseMax = entity.m_21233_() + of(entity);
        double cap = capFor(baseMax, stage);
        double current = of(entity);
        // This happens when the cap shrank, for example a scar carved at apex (cap 19 on base 20)
        // meeting a stage-0 add (cap 18). The scar drops to 18 and nothing counts as carved.
        if (current > cap + 1.0E-6) {
            // Already past the cap: pull the scar back to exactly the cap.
            apply(entity, instance, cap);
            persist(entity);
            if (entity.m_21223_() > instance.m_22135_()) entity.m_21153_((float) instance.m_22135_());
            return 0;
        }
        // Example: cap 18, current 15, amount 5 gives next 18, so 3 is newly carved.
        double next = Math.min(cap, current + amount);
        // Obstruction actually added by this hit.
        double newlyCarved = next - current;
        if (newlyCarved <= 0) return 0; // already at the cap
        apply(entity, instance, next);
        persist(entity);
        ModSounds.playAt(entity, ModSounds.SCAR_APPLIED, 0.5f, 1.0f);
        if (entity.m_21223_() > instance.m_22135_()) entity.m_21153_((float) instance.m_22135_());
        // Effective max = base − scar, with scar ≤ cap. This is therefore reachable at apex for
        // any base, or below apex when base ≤ 10 (base 8, cap 7, leaves 1).
        if (instance.m_22135_() <= 1.0001) {
            // Effective max is down to the floor: the entity dies, credited to a player source when possible.
            if (source instanceof Player scarPlayer && scarPlayer != entity) {
                entity.m_6598_(scarPlayer);
            }
            boolean ceased = false;
            if (source instanceof Player attacker && attacker != entity) {
                float before = entity.m_21223_();
                // Health is sampled on both sides to tell a refused hit from one that landed but
                // removed nothing.
                boolean hit = entity.m_6469_(entity.m_269291_().m_269075_(attacker), Float.MAX_VALUE);
                float after = entity.m_21223_();
                if (!entity.m_6084_()) {
                    ceased = true;
                } else if (hit && after >= before - 1.0E-4F) {
                    // The hit landed but took no health.
                    HealthProbe.reportImmune(entity, "命痕", attacker);
                    ceased = true;
                }
            }
            // Otherwise fall back to generic damage, forcing death if that is refused.
            if (!ceased) {
                DamageSource overflow = entity.m_269291_().m_287172_();
                // If generic damage is also refused, health is zeroed and death is invoked
                // directly with the same source.
                if (!entity.m_6469_(overflow, Float.MAX_VALUE)) {
                    entity.m_21153_(0);
                    entity.m_6667_(overflow);
                }
            }
            ModSounds.playAt(entity, ModSounds.SCAR_APPLIED, 1.0f, 0.6f);
            // A scar that kills returns here, so the killing blow is never harvested.
            return newlyCarved;
        }
        // Harvest applies only to a player source scarring someone other than themselves.
        if (source instanceof Player player && entity != player) {
            if (GuixuItem.isWearing(player)) {
                // Guixu wearer harvests the whole applied scar.
                GuixuItem.harvest(player, newlyCarved);
            } else {
                // Otherwise a share from the scarweave set, if any.
                double ratio = ArmorSetEvents.scarweaveHarvestRatio(player);
                if (ratio > 0) GuixuItem.grantHarvest(player, newlyCarved * ratio);
            }
        }
        return newlyCarved;
    }

    /**
     * Overwrites the scar to {@code amount}, clamped to {@code [0, }{@link #capFor}{@code ]}.
     * {@code 0} fully removes the scar modifier and restores max health.
     */
    public static void set(LivingEntity entity, double amount) {
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        if (instance == null) return;
        // A positive request on an immune entity becomes 0; an explicit 0 still clears.
        if (amount > 0 && immune(entity)) amount = 0;
        double baseMax = entity.m_21233_() + of(entity);
        // Uses the stage-0 cap, so set trims any apex-level scar above it. Example: on base 20, a
        // request of 19 becomes 18.
        double clamped = Math.max(0.0, Math.min(capFor(baseMax), amount));
        apply(entity, instance, clamped);
        persist(entity);
        if (entity.m_21223_() > instance.m_22135_()) entity.m_21153_((float) instance.m_22135_());
    }

    /** Removes the scar entirely. */
    public static void clear(LivingEntity entity) {
        set(entity, 0);
    }

    /**
     * Idempotently makes the scar modifier exactly {@code amount} ({@code 0} removes
     * it) via remove-then-add — never stacks — then re-sets current health so it is
     * clamped to the new max.
     */
    private static void apply(LivingEntity entity, AttributeInstance instance, double amount) {
        instance.m_22120_(MODIFIER_ID);
        if (amount > 0) {
            instance.m_22118_(new AttributeModifier(MODIFIER_ID, MODIFIER_NAME, -amount,
                    AttributeModifier.Operation.ADDITION));
        }
        entity.m_21153_(entity.m_21223_());
    }

    /** Damage source crediting a player {@code source} other than the entity itself, else a generic one. */
    private static DamageSource killCredit(LivingEntity entity, LivingEntity source) {
        if (source instanceof Player player && player != entity) {
            return entity.m_269291_().m_269075_(player);
        }
        return entity.m_269291_().m_287172_();
    }

    /** Non-player entities carrying a persisted scar — the tick-watchdog set. */
    private static final Set<LivingEntity> CARVED = Collections.newSetFromMap(new WeakHashMap<>());

    /** Persisted scar amount: in a non-player's persistent data, or in a player's {@code PlayerPersisted}. */
    public static final String TAG = "EternityLifeScar";
    /** Life scars are permanent ({@link #setExpiry} no-ops). */
    public static final int PERMANENT_ICON_TICKS = 0x6666666;
    /** Tag name for a scar expiry. */
    public static final String TAG_EXPIRY = "EternityLifeScarExpiry";

    private static void persist(LivingEntity entity) {
        double amount = of(entity);
        if (entity instanceof Player player) {
            CompoundTag store = player.getPersistentData().m_128469_("PlayerPersisted");
            if (amount > 0) {
                store.m_128347_(TAG, amount);
            } else {
                store.m_128473_(TAG);
            }
            player.getPersistentData().m_128365_("PlayerPersisted", store);
        } else {
            CompoundTag tag = entity.getPersistentData();
            if (amount > 0) {
                tag.m_128347_(TAG, amount);
                // Only non-players join the watchdog set; players are kept in sync by
                // LifeScarEvents.onLivingTick.
                CARVED.add(entity);
            } else {
                tag.m_128473_(TAG);
                CARVED.remove(entity);
            }
        }
    }

    /** Reads the persisted scar amount (0 when none). */
    public static double fromSave(LivingEntity entity) {
        CompoundTag store = entity instanceof Player p
                ? p.getPersistentData().m_128469_("PlayerPersisted")
                : entity.getPersistentData();
        // Missing tag reads as 0.
        return store.m_128441_(TAG) ? store.m_128459_(TAG) : 0;
    }

    /**
     * Re-applies the persisted scar when the live modifier is below it. Never invents a
     * scar without a persisted value. Returns the amount restored, 0 when nothing changed.
     */
    public static double reapply(LivingEntity entity) {
        double want = fromSave(entity);
        // With nothing stored, the entity also leaves the watchdog set.
        if (want <= 0) { CARVED.remove(entity); return 0; }
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        if (instance == null) return 0;
        double have = of(entity);
        // One-way: this only raises the live scar up to the stored value. A live scar above the
        // stored value is left alone.
        if (have >= want - 1e-4) return 0;           // already consistent
        // Restores the stored amount as is, with no re-cap, immunity check or persist.
        apply(entity, instance, want);
        CARVED.add(entity);
        return want - have;
    }

    /**
     * The scar watchdog: re-applies the persisted scar for every living, non-player entity in
     * the carved set and drops removed ones. Returns how many needed restoring this pass.
     */
    public static int tickCarved() {
        if (CARVED.isEmpty()) return 0;
        int fixed = 0;
        // Iterates over a copy because the loop removes entries.
        for (LivingEntity e : new ArrayList<>(CARVED)) {
            // Removed entities leave the set. Dead ones stay but are skipped, since onDeath clears
            // them.
            if (e == null || e.m_213877_()) { CARVED.remove(e); continue; }
            if (!e.m_6084_()) continue;
            // Players are restored through LifeScarEvents instead.
            if (e instanceof Player) continue;
            if (reapply(e) > 0) fixed++;
        }
        return fixed;
    }

    /** Carved set live size (debug panel). */
    public static int carvedCount() { return CARVED.size(); }

    /** Wipes the LIVE scar attribute only (keeps the persisted store and the carved set). */
    public static void forgetAttributes(LivingEntity entity) {
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        // Nothing is persisted here, so reapply or the player tick can put the scar back later.
        if (instance != null) apply(entity, instance, 0);
    }

    /**
     * Restores a player's scar from {@code PlayerPersisted} as {@code min(stored, cap)}
     * ({@link #capFor}). An immune player has the stored scar and the modifier cleared instead.
     */
    public static void restoreFromPersistent(Player player) {
        CompoundTag store = player.getPersistentData().m_128469_("PlayerPersisted");
        double value = store.m_128441_(TAG) ? store.m_128459_(TAG) : 0.0;
        AttributeInstance instance = player.m_21051_(Attributes.f_22276_);
        if (instance == null) return;
        // The immunity branch runs before the value check, wiping the stored scar permanently, not
        // just the live one.
        if (immune(player)) {
            store.m_128473_(TAG);
            player.getPersistentData().m_128365_("PlayerPersisted", store);
            apply(player, instance, 0);
            return;
        }
        // With nothing stored, a live modifier is left as it is.
        if (value <= 0) return;
        double baseMax = player.m_21233_() + of(player);
        // Stage-0 cap, so a stored apex-level scar comes back trimmed. Example: base 20 with 19
        // stored restores 18.
        apply(player, instance, Math.min(value, capFor(baseMax)));
        if (player.m_21223_() > instance.m_22135_()) player.m_21153_((float) instance.m_22135_());
    }

    /**
     * Splits the life bar into three segment fractions. Returns
     * {@code [current, obstruction, remaining]}:
     *
     * <ul>
     *   <li>{@code current} — {@code health / originalMax}.</li>
     *   <li>{@code obstruction} — {@code scar / originalMax}.</li>
     *   <li>{@code remaining} — {@code (effectiveMax − health) / originalMax}.</li>
     * </ul>
     *
     * where {@code originalMax = effectiveMax + scar}. Each fraction is clamped to
     * {@code [0, 1]} and the three are then renormalized over their sum.
     */
    public static float[] barSegments(float current, float effectiveMax, double scar) {
        float original = (float) (effectiveMax + scar);
        // Guards the divisions below against zero.
        if (original <= 0) return new float[]{0f, 0f, 0f};
        float cur = Math.max(0f, Math.min(1f, current / original));
        float obs = Math.max(0f, Math.min(1f, (float) scar / original));
        // Negative when health exceeds the effective max; clamped to 0.
        float rem = Math.max(0f, Math.min(1f, (effectiveMax - current) / original));
        float sum = cur + obs + rem;
        // Example: effective 12, scar 8, health 6 gives original 20 and fractions 0.3/0.4/0.3.
        // With health 14 instead, 0.7/0.4/0 sums to 1.1 and becomes 0.636/0.364/0.
        if (sum > 0f) {
            cur /= sum;
            obs /= sum;
            rem /= sum;
        }
        return new float[]{cur, obs, rem};
    }

    /** No-op — life scars are permanent. */
    @Deprecated
    public static void setExpiry(LivingEntity entity, int durationTicks) {
    }

    /** {@code -1} = never. */
    public static long expiryOf(LivingEntity entity) {
        return -1L;
    }

    /** {@code false} — scars never expire. */
    public static boolean expired(LivingEntity entity) {
        return false;
    }

    /** Writes {@code entity}'s live scar amount into an NBT {@code tag} when positive. */
    public static void save(LivingEntity entity, CompoundTag tag) {
        double amount = of(entity);
        // A zero scar writes nothing and leaves any earlier value in the tag untouched.
        if (amount > 0) {
            tag.m_128347_(TAG, amount);
        }
    }
}
