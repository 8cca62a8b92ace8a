/*
 * Keeps a timed resize effect on entities struck by a lamp beam, in a static map keyed by entity
 * UUID. apply installs scale, attack and health attribute modifiers derived from a stage
 * multiplier, then rescales health so its fraction of the maximum is kept. update either resets
 * the timer or rewrites the modifiers for a new stage. tick runs once per server world: it
 * rewrites the values each tick and tears the effect down on death or expiry. Tags written on the
 * entity record the hit, the mode and the stage, so that a death caused by a player can roll bonus
 * drops from them.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5134;

public final class BeamEffects {
    /**
     * 20 * 60 = 1200 ticks. refresh resets the timer to this, so the effect ends 1200 ticks after
     * the last beam contact.
     */
    private static final int DURATION_TICKS = 20 * 60;
    /**
     * Width of each stage in use ticks: 0-4 is stage 1, 5-9 is stage 2, 10-14 is stage 3, and 15
     * or more is stage 4.
     */
    private static final int STAGE_TICKS = 5;
    /**
     * Rolls are integers in [0, 10000), so drop chances resolve to steps of 0.0001.
     */
    private static final int DROP_ROLL_BOUND = 10_000;
    /**
     * This tag is what qualifies a death for bonus drops. The death handler removes it, so each
     * body rolls at most once.
     */
    private static final String BEAM_HIT_TAG = GeneratedMod.MOD_ID + ":beam_hit";
    /**
     * Each prefix is followed by the lowercase mode name or the stage number. The setters first
     * remove any older tag with the same prefix, so only one of each remains.
     */
    private static final String BEAM_MODE_TAG_PREFIX = GeneratedMod.MOD_ID + ":beam_mode_";
    private static final String BEAM_STAGE_TAG_PREFIX = GeneratedMod.MOD_ID + ":beam_stage_";

    /**
     * The same three ids are used to add, rewrite and remove, so each attribute holds at most one
     * modifier from this class.
     */
    private static final class_2960 SCALE_MODIFIER_ID = class_2960.method_60655(GeneratedMod.MOD_ID, "beam_scale");
    private static final class_2960 ATTACK_MODIFIER_ID = class_2960.method_60655(GeneratedMod.MOD_ID, "beam_attack");
    private static final class_2960 HEALTH_MODIFIER_ID = class_2960.method_60655(GeneratedMod.MOD_ID, "beam_health");

    /**
     * Each entry stores the target object as well as its UUID key. The identity checks against
     * target() ignore an entry whose stored object is not the entity passed in.
     */
    private static final Map<UUID, ActiveEffect> ACTIVE = new HashMap<>();

    private BeamEffects() {
    }

    /**
     * Returns false and changes nothing when this same entity already has an effect of the other
     * mode, so an expanded entity cannot be shrunk until its effect ends. Otherwise any existing
     * entry is dropped along with its modifiers, and fresh modifiers are added. Health is then
     * rescaled against the max health read before the old modifiers came off.
     */
    public static boolean apply(class_1309 target, BeamLampItem.Mode mode, int useTicks) {
        ActiveEffect existing = ACTIVE.get(target.method_5667());
        if (existing != null && existing.target() == target && existing.mode() != mode) {
            return false;
        }

        int stage = stageForUseTicks(useTicks);
        double multiplier = multiplierForStage(stage);
        float oldMaxHealth = target.method_6063();
        float oldHealth = target.method_6032();

        target.method_5780(BEAM_HIT_TAG);
        setModeTag(target, mode);
        setStageTag(target, stage);
        // Removing the previous entry and its modifiers before addModifiers means a repeated hit
        // never stacks a second modifier under the same id.
        removeActiveEffect(target);

        addModifiers(target, mode, multiplier);
        // Example: 10 of 20 health with a new max of 50 gives 10 * 50 / 20 = 25 health.
        setProportionalHealth(target, oldHealth, oldMaxHealth);
        ACTIVE.put(target.method_5667(), new ActiveEffect(target, mode, stage, DURATION_TICKS));
        return true;
    }

    /**
     * Called for each further tick of contact. With no entry or a different mode it defers to
     * apply, which refuses a mode clash on the same entity, so a clash leaves the effect
     * unchanged. An unchanged stage only resets the timer. A new stage rewrites the three values
     * in place and keeps the health fraction.
     */
    public static void update(class_1309 target, BeamLampItem.Mode mode, int useTicks) {
        ActiveEffect effect = ACTIVE.get(target.method_5667());
        int stage = stageForUseTicks(useTicks);
        if (effect == null || effect.mode() != mode) {
            apply(target, mode, useTicks);
            return;
        }

        if (effect.stage() == stage) {
            effect.refresh();
            return;
        }

        float oldMaxHealth = target.method_6063();
        float oldHealth = target.method_6032();
        double multiplier = multiplierForStage(stage);
        // updateModifier skips any attribute that lacks the modifier, so these calls only rewrite
        // what apply installed.
        updateModifier(target.method_5996(class_5134.field_47760), SCALE_MODIFIER_ID, scaleModifierValue(mode, multiplier), class_1322.class_1323.field_6330);
        updateModifier(target.method_5996(class_5134.field_23721), ATTACK_MODIFIER_ID, attackModifierValue(mode, multiplier), class_1322.class_1323.field_6331);
        updateModifier(target.method_5996(class_5134.field_23716), HEALTH_MODIFIER_ID, healthModifierValue(mode, multiplier), class_1322.class_1323.field_6330);
        setStageTag(target, stage);
        setProportionalHealth(target, oldHealth, oldMaxHealth);
        effect.setStage(stage);
        effect.refresh();
    }

    /**
     * Removing the hit tag is itself the check, so the tag is gone even when the killer is not a
     * class_1657 and nothing drops. The six items are rolled independently, each base chance
     * scaled by the stage factor. For example, stage 2 gives the second item 0.85 * 0.5 = 0.425,
     * which means a roll under 4250. EXPAND grants the listed counts and SHRINK grants one of
     * each. The ACTIVE entry is left for tick to remove.
     */
    public static void addBonusDropIfMarked(class_1309 entity, class_1282 source) {
        if (!entity.method_5752().remove(BEAM_HIT_TAG)) {
            return;
        }
        if (!(source.method_5529() instanceof class_1657)) {
            return;
        }

        // Both reads remove their tags. With no stage tag the stage is taken as 4, and with no
        // mode tag the mode is SHRINK.
        int stage = readStage(entity);
        BeamLampItem.Mode mode = readMode(entity);
        double chanceFactor = chanceFactorForStage(stage);
        rollAndDrop(entity, class_1802.field_27071, 1.00 * chanceFactor, bonusDropCount(mode, 64));
        rollAndDrop(entity, class_1802.field_8773, 0.85 * chanceFactor, bonusDropCount(mode, 50));
        rollAndDrop(entity, class_1802.field_8494, 0.65 * chanceFactor, bonusDropCount(mode, 30));
        rollAndDrop(entity, class_1802.field_8603, 0.50 * chanceFactor, bonusDropCount(mode, 10));
        rollAndDrop(entity, class_1802.field_22021, 0.30 * chanceFactor, bonusDropCount(mode, 5));
        rollAndDrop(entity, class_1802.field_22020, 0.20 * chanceFactor, bonusDropCount(mode, 2));
    }

    /**
     * Returns 1.0 when there is no effect. EXPAND returns the multiplier and SHRINK its
     * reciprocal, so stage 2 SHRINK gives 1 / 5.0 = 0.2.
     */
    public static double explosionMultiplier(class_1309 entity) {
        ActiveEffect effect = ACTIVE.get(entity.method_5667());
        if (effect == null || effect.target() != entity) {
            return 1.0;
        }

        double multiplier = effect.multiplier();
        return effect.mode() == BeamLampItem.Mode.EXPAND ? multiplier : 1.0 / multiplier;
    }

    /**
     * Only EXPAND adds range, and the bonus grows linearly with the multiplier: stage 1 gives (2.5
     * - 1) * 0.8284271247, about 1.243, and stage 4 gives about 7.456.
     */
    public static double attackRangeBonus(class_1309 entity) {
        ActiveEffect effect = ACTIVE.get(entity.method_5667());
        if (effect == null || effect.target() != entity || effect.mode() != BeamLampItem.Mode.EXPAND) {
            return 0.0;
        }

        return (effect.multiplier() - 1.0) * 0.8284271247;
    }

    /**
     * Runs once per world, so entries whose target is in another world are skipped here and
     * handled by that world's call. Dead targets lose their modifiers but keep their tags. Expired
     * targets also get their health rescaled and their tags cleared. Every remaining entry has its
     * modifier values rewritten from its stored mode and stage.
     */
    public static void tick(class_3218 world) {
        var iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            ActiveEffect effect = iterator.next().getValue();
            class_1309 target = effect.target();
            if (target.method_37908() != world) {
                continue;
            }

            if (!target.method_5805()) {
                removeModifiers(target);
                iterator.remove();
                continue;
            }

            // tick() decrements before returning, so a freshly refreshed entry is removed on the
            // 1200th call without contact.
            if (effect.tick() <= 0) {
                removeModifiersAndRestoreHealth(target);
                clearBeamTags(target);
                iterator.remove();
                continue;
            }

            updateModifier(target.method_5996(class_5134.field_47760), SCALE_MODIFIER_ID, scaleModifierValue(effect.mode(), effect.multiplier()), class_1322.class_1323.field_6330);
            updateModifier(target.method_5996(class_5134.field_23721), ATTACK_MODIFIER_ID, attackModifierValue(effect.mode(), effect.multiplier()), class_1322.class_1323.field_6331);
            updateModifier(target.method_5996(class_5134.field_23716), HEALTH_MODIFIER_ID, healthModifierValue(effect.mode(), effect.multiplier()), class_1322.class_1323.field_6330);
        }
    }

    /**
     * Example: 7 use ticks gives stage 2. Negative counts fall into stage 1.
     */
    public static int stageForUseTicks(int useTicks) {
        if (useTicks < STAGE_TICKS) {
            return 1;
        }
        if (useTicks < STAGE_TICKS * 2) {
            return 2;
        }
        if (useTicks < STAGE_TICKS * 3) {
            return 3;
        }
        return 4;
    }

    /**
     * Any stage outside 1 to 3 maps to 10.0, which matches the default that readStage returns.
     */
    public static double multiplierForStage(int stage) {
        return switch (stage) {
            case 1 -> 2.5;
            case 2 -> 5.0;
            case 3 -> 7.5;
            default -> 10.0;
        };
    }

    /**
     * Scales each base drop chance. As with the multiplier, stages outside 1 to 3 count as stage
     * 4.
     */
    private static double chanceFactorForStage(int stage) {
        return switch (stage) {
            case 1 -> 0.25;
            case 2 -> 0.50;
            case 3 -> 0.75;
            default -> 1.00;
        };
    }

    /**
     * Null attributes are skipped. The attack modifier uses a different operation from the other
     * two.
     */
    private static void addModifiers(class_1309 target, BeamLampItem.Mode mode, double multiplier) {
        addModifier(target.method_5996(class_5134.field_47760), new class_1322(SCALE_MODIFIER_ID, scaleModifierValue(mode, multiplier), class_1322.class_1323.field_6330));
        addModifier(target.method_5996(class_5134.field_23721), new class_1322(ATTACK_MODIFIER_ID, attackModifierValue(mode, multiplier), class_1322.class_1323.field_6331));
        addModifier(target.method_5996(class_5134.field_23716), new class_1322(HEALTH_MODIFIER_ID, healthModifierValue(mode, multiplier), class_1322.class_1323.field_6330));
    }

    /**
     * EXPAND adds multiplier - 1 and SHRINK adds 1 / multiplier - 1, so stage 4 gives 9.0 or -0.9.
     * Attack and health reuse this same value.
     */
    private static double scaleModifierValue(BeamLampItem.Mode mode, double multiplier) {
        return mode == BeamLampItem.Mode.EXPAND ? multiplier - 1.0 : (1.0 / multiplier) - 1.0;
    }

    private static double attackModifierValue(BeamLampItem.Mode mode, double multiplier) {
        return scaleModifierValue(mode, multiplier);
    }

    private static double healthModifierValue(BeamLampItem.Mode mode, double multiplier) {
        return scaleModifierValue(mode, multiplier);
    }

    /**
     * Keeps the health fraction across a max health change, capped at the new max. With a
     * non-positive old max, the old health is kept, still capped.
     */
    private static void setProportionalHealth(class_1309 target, float oldHealth, float oldMaxHealth) {
        float newMaxHealth = target.method_6063();
        if (oldMaxHealth > 0.0F) {
            target.method_6033(Math.min(newMaxHealth, oldHealth * newMaxHealth / oldMaxHealth));
        } else {
            target.method_6033(Math.min(newMaxHealth, oldHealth));
        }
    }

    private static void removeActiveEffect(class_1309 target) {
        ACTIVE.remove(target.method_5667());
        removeModifiers(target);
    }

    /**
     * Health is read while the modifiers still apply, so the fraction is taken against the
     * modified max: 25 of 50 becomes 10 if the max falls back to 20.
     */
    private static void removeModifiersAndRestoreHealth(class_1309 target) {
        float oldMaxHealth = target.method_6063();
        float oldHealth = target.method_6032();
        removeModifiers(target);
        setProportionalHealth(target, oldHealth, oldMaxHealth);
    }

    private static void addModifier(class_1324 attribute, class_1322 modifier) {
        if (attribute != null) {
            attribute.method_26835(modifier);
        }
    }

    /**
     * Returns early unless method_6196 reports the id on the attribute, so it never installs a
     * modifier that apply did not add or that has since been removed.
     */
    private static void updateModifier(class_1324 attribute, class_2960 id, double value, class_1322.class_1323 operation) {
        if (attribute == null || !attribute.method_6196(id)) {
            return;
        }
        attribute.method_55696(new class_1322(id, value, operation));
    }

    private static void removeModifiers(class_1309 target) {
        removeModifier(target.method_5996(class_5134.field_47760), SCALE_MODIFIER_ID);
        removeModifier(target.method_5996(class_5134.field_23721), ATTACK_MODIFIER_ID);
        removeModifier(target.method_5996(class_5134.field_23716), HEALTH_MODIFIER_ID);
    }

    private static void removeModifier(class_1324 attribute, class_2960 id) {
        if (attribute != null) {
            attribute.method_6200(id);
        }
    }

    /**
     * Clears the hit, mode and stage tags, after which a later death yields no bonus drop.
     */
    private static void clearBeamTags(class_1309 target) {
        target.method_5752().removeIf(tag -> tag.equals(BEAM_HIT_TAG) || tag.startsWith(BEAM_MODE_TAG_PREFIX) || tag.startsWith(BEAM_STAGE_TAG_PREFIX));
    }

    /**
     * Example tag: "generated_mod:beam_mode_expand".
     */
    private static void setModeTag(class_1309 target, BeamLampItem.Mode mode) {
        target.method_5752().removeIf(tag -> tag.startsWith(BEAM_MODE_TAG_PREFIX));
        target.method_5780(BEAM_MODE_TAG_PREFIX + mode.name().toLowerCase());
    }

    /**
     * Tries modes in declaration order and removes the first tag that matches.
     */
    private static BeamLampItem.Mode readMode(class_1309 entity) {
        for (BeamLampItem.Mode mode : BeamLampItem.Mode.values()) {
            if (entity.method_5752().remove(BEAM_MODE_TAG_PREFIX + mode.name().toLowerCase())) {
                return mode;
            }
        }
        return BeamLampItem.Mode.SHRINK;
    }

    private static void setStageTag(class_1309 target, int stage) {
        target.method_5752().removeIf(tag -> tag.startsWith(BEAM_STAGE_TAG_PREFIX));
        target.method_5780(BEAM_STAGE_TAG_PREFIX + stage);
    }

    /**
     * Checks stages 4 down to 1 and removes the first tag found.
     */
    private static int readStage(class_1309 entity) {
        for (int stage = 4; stage >= 1; stage--) {
            if (entity.method_5752().remove(BEAM_STAGE_TAG_PREFIX + stage)) {
                return stage;
            }
        }
        return 4;
    }

    /**
     * A chance of 1.0 or more always drops, since the roll is at most 9999. A chance of zero or
     * less never does.
     */
    private static void rollAndDrop(class_1309 entity, class_1792 item, double chance, int count) {
        if (entity.method_59922().method_43048(DROP_ROLL_BOUND) < chance * DROP_ROLL_BOUND) {
            entity.method_5775(new class_1799(item, count));
        }
    }

    private static int bonusDropCount(BeamLampItem.Mode mode, int expansionCount) {
        return mode == BeamLampItem.Mode.EXPAND ? expansionCount : 1;
    }

    /**
     * Target and mode are fixed for each entry; only the stage and the remaining ticks change.
     */
    private static final class ActiveEffect {
        private final class_1309 target;
        private final BeamLampItem.Mode mode;
        private int stage;
        private int ticksLeft;

        private ActiveEffect(class_1309 target, BeamLampItem.Mode mode, int stage, int ticksLeft) {
            this.target = target;
            this.mode = mode;
            this.stage = stage;
            this.ticksLeft = ticksLeft;
        }

        private class_1309 target() {
            return target;
        }

        private BeamLampItem.Mode mode() {
            return mode;
        }

        private int stage() {
            return stage;
        }

        /**
         * Derived from the current stage on each call, so it follows setStage at once.
         */
        private double multiplier() {
            return BeamEffects.multiplierForStage(stage);
        }

        private void setStage(int stage) {
            this.stage = stage;
        }

        private void refresh() {
            ticksLeft = DURATION_TICKS;
        }

        private int tick() {
            return --ticksLeft;
        }
    }
}
