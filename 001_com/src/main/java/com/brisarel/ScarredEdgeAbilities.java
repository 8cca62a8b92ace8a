package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stage abilities of the Scarred Edge.
 *
 * <ul>
 *   <li>Stage 2 Devour -- kills with it feed the blade 15% of the fallen's remaining effective max.
 *   <li>Stage 3 Absorb -- it heals the wielder back 1:1 for the amount carved.
 *   <li>Stage 4 Rend -- applies against targets that sit at their life-scar cap.
 *   <li>Stage 5 Apex -- carve scales with the target's effective max, an Edge-scar marker can be set and
 *       consumed, and a cooldown-gated save can fire.
 * </ul>
 */
public final class ScarredEdgeAbilities {

    // --- Numbers ---
    public static final double DEVOUR_RATIO = 0.15;          // of the slain target's remaining max
    public static final double ABSORB_RATIO = 1.0;           // heal back 1:1 on hit
    public static final double REND_MULTIPLIER = 1.5;        // +50%
    public static final double APEX_DETONATION_MULTIPLIER = 2.0;
    public static final double APEX_ATTACK_BONUS = 3.0;      // flat attack damage bonus
    public static final int APEX_SAVE_COOLDOWN_TICKS = 6_000;
    public static final double STAGE5_SCAR_RATIO = 0.05;     // default stage-5 carve share of the target's max

    private static final String TAG_EDGE_SCAR = "EternityEdgeScar";

    private ScarredEdgeAbilities() {}

    // --- Stage gates ------------------------------------------------------------------------------------

    /** Carve amount for a stage; at the apex it is never less than a share of the target's effective max. */
    public static double carveAmount(LivingEntity target, int stage, double base) {
        if (!hasApex(stage)) {
            return base;
        }
        double floor = EternityConfig.get(EternityConfig.SCARRED_EDGE_STAGE5_RATIO, STAGE5_SCAR_RATIO)
                * LifeScar.effectiveMax(target);
        // At the apex the carve is raised to a config share of effective max; for example, with
        // ratio 0.05 and a max of 40 a base of 1 becomes 2.
        return Math.max(base, floor);
    }

    public static boolean devoursOnKill(int stage) { return stage >= 2; }

    public static boolean absorbsOnHit(int stage) { return stage >= 3; }

    public static boolean rendsCappedTargets(int stage) { return stage >= 4; }

    public static boolean hasApex(int stage) { return stage >= 5; }

    /** The entity's scarred edge in either hand (main first), or EMPTY. */
    public static ItemStack heldBlade(LivingEntity entity) {
        // Main hand is checked first, so when both hands hold a blade the main-hand one is used.
        ItemStack main = entity.m_21205_();
        if (main.m_41720_() instanceof ScarredEdgeItem) return main;
        ItemStack off = entity.m_21206_();
        if (off.m_41720_() instanceof ScarredEdgeItem) return off;
        return ItemStack.f_41583_;
    }

    // --- Devour (Stage 2): kill credit routed into the blade --------------------------------------------

    /** Kill credit: 15% of the fallen's remaining effective max, added to the held blade's progress.
     *  Returns the amount fed. */
    public static double devour(LivingEntity dying, LivingEntity killer) {
        if (killer == null) return 0.0;
        ItemStack blade = heldBlade(killer);
        if (blade.m_41619_() || !devoursOnKill(ScarredEdgeItem.stageOf(blade))) return 0.0;
        // Example: effective max 40 with 30 already scarred leaves 10, which feeds 1.5 progress.
        double remaining = LifeScar.effectiveMax(dying) - LifeScar.of(dying);
        if (remaining <= 0.0) return 0.0; // nothing left to feed on
        double gain = remaining * DEVOUR_RATIO;
        if (gain <= 0.0) return 0.0;
        ScarredEdgeItem.addProgress(blade, gain);
        return gain;
    }

    // --- Absorb (Stage 3): heal from what was carved ----------------------------------------------------

    /** Blood credit: heal back 1:1 of what the edge just carved. Returns the amount healed. */
    public static double absorb(LivingEntity wielder, double carved) {
        if (wielder == null || carved <= 0.0) return 0.0;
        ItemStack blade = heldBlade(wielder);
        if (blade.m_41619_() || !absorbsOnHit(ScarredEdgeItem.stageOf(blade))) return 0.0;
        // A wielder already at full health gets nothing back, and the carve is not banked.
        if (wielder.m_21223_() >= wielder.m_21233_()) return 0.0;
        float heal = (float) (carved * ABSORB_RATIO);
        if (heal <= 0.0F) return 0.0;
        float before = wielder.m_21223_();
        wielder.m_5634_(heal);
        // Returns the health actually gained, which can be less than the heal when the wielder
        // nears max health.
        return wielder.m_21223_() - before;
    }

    // --- Rend (Stage 4): fully capped targets ------------------------------------------------------------

    /** True when the target's life scar has reached its cap. */
    public static boolean isCapped(LivingEntity target) {
        double cap = LifeScar.capFor(target);
        // The 1e-6 tolerance absorbs floating-point drift at the cap; a cap of zero or less never
        // counts as capped.
        return cap > 0.0 && LifeScar.of(target) >= cap - 1e-6;
    }

    public static void markEdgeScar(LivingEntity target) {
        target.getPersistentData().m_128379_(TAG_EDGE_SCAR, true);
    }

    /** Consumes the marker; true if it was set. */
    public static boolean consumeEdgeScarBonus(LivingEntity target) {
        // A missing tag reads as false, so an unset marker is never consumed.
        if (!target.getPersistentData().m_128471_(TAG_EDGE_SCAR)) return false;
        target.getPersistentData().m_128473_(TAG_EDGE_SCAR);
        return true;
    }

    public static void clearEdgeScar(LivingEntity target) {
        target.getPersistentData().m_128473_(TAG_EDGE_SCAR);
    }

    // --- Apex (Stage 5): flat attack bonus ---------------------------------------------------------------

    private static final UUID APEX_ATTACK_ID =
            UUID.fromString("7c4f2a18-9d3b-4e57-8a61-2f0d6b9c4e17");

    /**
     * Idempotent: the fixed UUID means the modifier is added at most once and removed only if
     * present.
     */
    public static void syncApexAttack(LivingEntity entity, boolean shouldHave) {
        AttributeInstance atk =
                entity.m_21051_(Attributes.f_22281_);
        if (atk == null) return;
        if (!shouldHave) {
            if (atk.m_22111_(APEX_ATTACK_ID) != null) atk.m_22120_(APEX_ATTACK_ID);
            return;
        }
        // Adding the same UUID twice would clash, so the modifier is added only when absent.
        if (atk.m_22111_(APEX_ATTACK_ID) == null) {
            atk.m_22125_(new AttributeModifier(APEX_ATTACK_ID,
                    "eternity_scarred_edge_apex", APEX_ATTACK_BONUS,
                    AttributeModifier.Operation.ADDITION));
        }
    }

    // --- Guixu synergy: flat attack bonus -----------------------------------------------------------------

    private static final UUID SYNERGY_ATTACK_ID =
            UUID.fromString("3e8b1d47-6a92-4c05-b73f-9d1e4a8c2f60");

    /** Keeps the synergy attack bonus at {@code bonus}, removing it when the bonus is not positive.
     *  An unchanged value is left alone; a changed one is re-applied. */
    public static void syncSynergyAttack(LivingEntity entity, double bonus) {
        AttributeInstance atk =
                entity.m_21051_(Attributes.f_22281_);
        if (atk == null) return;
        AttributeModifier existing =
                atk.m_22111_(SYNERGY_ATTACK_ID);
        if (bonus <= 0.0) {
            if (existing != null) atk.m_22120_(SYNERGY_ATTACK_ID);
            return;
        }
        // The value is compared with a tolerance so repeated calls with the same bonus do not
        // replace the modifier each time.
        if (existing != null && Math.abs(existing.m_22218_() - bonus) < 1e-6) return; // steady state
        // A modifier's amount cannot be changed in place, so the old one is removed before the new
        // value is added.
        if (existing != null) atk.m_22120_(SYNERGY_ATTACK_ID);
        atk.m_22125_(new AttributeModifier(SYNERGY_ATTACK_ID,
                "eternity_scarred_edge_guixu", bonus,
                AttributeModifier.Operation.ADDITION));
    }

    // --- Apex save cooldown, per player, in game ticks ---------------------------------------------------

    private static final Map<UUID, Long> APEX_SAVE_READY_AT = new ConcurrentHashMap<>();

    public static boolean apexSaveReady(Player player, long gameTime) {
        Long readyAt = APEX_SAVE_READY_AT.get(player.m_20148_());
        return readyAt == null || gameTime >= readyAt;
    }

    public static long apexSaveRemainingSeconds(Player player, long gameTime) {
        Long readyAt = APEX_SAVE_READY_AT.get(player.m_20148_());
        if (readyAt == null) return 0L;
        // 20 ticks per second; the division rounds down, so 6,000 ticks read as 300 seconds.
        return Math.max(0L, (readyAt - gameTime) / 20L);
    }

    public static void triggerApexSave(Player player, long gameTime) {
        APEX_SAVE_READY_AT.put(player.m_20148_(), gameTime + APEX_SAVE_COOLDOWN_TICKS);
    }

    /** Clears every cooldown; they are kept in memory only. */
    public static void resetApexCooldowns() {
        APEX_SAVE_READY_AT.clear();
    }

    /** Starts the save cooldown and plays its message, effects and particles. */
    public static void playApexSave(Player player, long gameTime) {
        // Must run before the message so the minutes shown come from the fresh cooldown: 300 s /
        // 60 + 1 gives 6.
        triggerApexSave(player, gameTime);
        player.m_5661_(Component.m_237110_(
                        "item.eternity.scarred_edge.apex_save",
                        (apexSaveRemainingSeconds(player, gameTime) / 60L + 1L))
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        // Durations are in ticks at 20 per second, and amplifiers start at zero.
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19606_, 40, 4, false, false, true)); // 2s, level V
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19617_, 60, 1, false, false, true)); // 3s, level II
        // Particles are spawned only when the player's level is a server level, at the centre of
        // the player's bounding box.
        if (player.m_9236_() instanceof ServerLevel server) {
            SpellVfx.bloodReckoningEmpty(server, player.m_20191_().m_82399_());
        }
    }
}
