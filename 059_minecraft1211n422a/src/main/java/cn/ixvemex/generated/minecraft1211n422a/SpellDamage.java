package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Spell damage that is classified and can bypass invulnerability frames. */
public final class SpellDamage {
    private SpellDamage() { }

    private static final ResourceKey<DamageType> PIERCE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "spell_pierce"));
    private static final ResourceKey<DamageType> SONIC = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "sonic_pierce"));
    // One damage type per element id, plus the arcane type.
    private static final Map<String, ResourceKey<DamageType>> ELEMENT_TYPES =
            createElementTypes();

    /**
     * Insertion order is kept because elementIdOf returns the first matching type. The map cannot
     * be changed after creation.
     */
    private static Map<String, ResourceKey<DamageType>> createElementTypes() {
        Map<String, ResourceKey<DamageType>> types = new LinkedHashMap<>();
        for (ElementType element : ElementType.values()) {
            // Each element's damage type id is spell_<element id> in this mod's namespace.
            types.put(element.id(), key("spell_" + element.id()));
        }
        // Arcane is not an element type but has its own damage type.
        types.put("arcane", key("spell_arcane"));
        return Collections.unmodifiableMap(types);
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("dimensional_mana", path));
    }

    /**
     * Damage types come from registry data, so a key may be absent. Callers check first and fall
     * back instead of failing.
     */
    private static boolean registered(Level level, ResourceKey<DamageType> type) {
        return level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .containsKey(type);
    }

    public static DamageSource source(Level level, LivingEntity caster) {
        if (registered(level, PIERCE)) {
            // The caster is both the direct and the causing entity.
            return level.damageSources().source(PIERCE, caster, caster);
        }
        // Fall back to vanilla indirect magic when the spell type is not registered.
        return level.damageSources().indirectMagic(caster, caster);
    }

    /**
     * Returns the typed spell source for an element id. Null, unknown or
     * unregistered ids fall back to {@link #source}.
     */
    public static DamageSource elementSource(Level level, LivingEntity caster, String elementId) {
        ResourceKey<DamageType> type = elementId == null ? null : ELEMENT_TYPES.get(elementId);
        if (type != null && registered(level, type)) {
            return level.damageSources().source(type, caster, caster);
        }
        return source(level, caster);
    }

    /** Whether a hit landed and whether it landed as a critical. */
    private record SpellHit(boolean landed, boolean critical) { }

    /** Deals spell damage while bypassing standard invulnerability frames. */
    public static boolean hit(Level level, LivingEntity caster,
                              LivingEntity target, float amount) {
        // Applies the crit roll, caster modifiers and the after-damage trigger, but adds no
        // resonance.
        return applyDetailed(target, source(level, caster), caster, amount, true, true).landed();
    }

    /**
     * Deals a typed element hit. Like {@link #hit}, it bypasses invulnerability
     * frames, applies caster modifiers once, and feeds resonance only when the
     * strike actually landed.
     */
    public static boolean hitElement(Level level, LivingEntity caster,
                                     LivingEntity target, String elementId, float amount) {
        SpellHit hit = applyDetailed(target, elementSource(level, caster, elementId),
                caster, amount, true, true);
        if (hit.landed()) {
            // Resonance stacks only on a hit that landed.
            ResonanceCore.onElementDamage(caster, elementId, hit.critical());
        }
        return hit.landed();
    }

    public static DamageSource sonicSource(Level level, LivingEntity caster) {
        // The order of preference is the sound element type, then sonic_pierce, then the generic
        // spell source.
        ResourceKey<DamageType> sound = ELEMENT_TYPES.get(ElementType.SOUND.id());
        if (sound != null && registered(level, sound)) {
            return level.damageSources().source(sound, caster, caster);
        }
        if (registered(level, SONIC)) {
            return level.damageSources().source(SONIC, caster, caster);
        }
        return source(level, caster);
    }

    public static boolean isSonic(DamageSource source) {
        if (source == null) return false;
        if (source.is(SONIC)) return true;
        ResourceKey<DamageType> sound = ELEMENT_TYPES.get(ElementType.SOUND.id());
        return sound != null && source.is(sound);
    }

    /** Which element a spell damage source carries, or null when not one. */
    public static String elementIdOf(DamageSource source) {
        if (source == null) return null;
        for (java.util.Map.Entry<String, ResourceKey<DamageType>> entry
                : ELEMENT_TYPES.entrySet()) {
            // An element source whose type also matches another key reports the first key in
            // element order.
            if (source.is(entry.getValue())) return entry.getKey();
        }
        return null;
    }

    /** Whether the damage source is one of the spell damage types. */
    public static boolean isSpell(DamageSource source) {
        if (source == null) return false;
        return source.is(PIERCE) || source.is(SONIC)
                || elementIdOf(source) != null;
    }

    /**
     * Applies sonic damage with invulnerability frames and absorption cleared
     * for the hit; both are restored afterwards, never lower than before.
     */
    public static boolean hitSonic(Level level, LivingEntity caster,
                                   LivingEntity target, float amount) {
        // Client-side calls, a missing target and non-positive amounts never deal damage.
        if (target == null || target.level().isClientSide || amount <= 0.0F) {
            return false;
        }
        SpellAttributes.SpellCriticalResult critical =
                SpellAttributes.rollSpellCritical(caster, target, amount);
        // The crit is rolled first, then the etching amplifies it, then the transparency
        // multiplier applies.
        float finalAmount = MagicEtchingSystem.amplifySpellDamage(
                caster, critical.damage())
                * (float) ResonanceCore.transparencyDamageMultiplier(caster);
        if (finalAmount <= 0.0F) return false;
        int protectionBeforeSpell = target.invulnerableTime;
        // Absorption is cleared so the sonic hit goes straight to health.
        float absorptionBefore = target.getAbsorptionAmount();
        target.invulnerableTime = 0;
        target.setAbsorptionAmount(0.0F);
        try {
            boolean landed = target.hurt(sonicSource(level, caster), finalAmount);
            if (landed) {
                ResonanceCore.onElementDamage(caster, ElementType.SOUND.id(),
                        critical.critical());
            }
            if (landed && caster != null && critical.critical()) {
                SpellAttributes.showSpellCritical(caster, target);
            }
            if (landed && caster != null) {
                MagicEtchingSystem.afterSpellDamage(caster, target);
            }
            return landed;
        } finally {
            // Keeps the larger of the saved and current values. Absorption the target had before
            // the hit is therefore restored, not consumed.
            target.invulnerableTime =
                    Math.max(protectionBeforeSpell, target.invulnerableTime);
            target.setAbsorptionAmount(Math.max(absorptionBefore,
                    target.getAbsorptionAmount()));
        }
    }

    /**
     * Deals an amount the caller has already resolved, without a critical
     * roll, caster modifiers or the after-damage trigger.
     */
    public static boolean hitResolved(Level level, LivingEntity caster,
                                      LivingEntity target, float amount) {
        // The caster is used only for attribution. No crit, no modifiers and no after-damage
        // trigger apply.
        return applyDetailed(target, source(level, caster), caster, amount, false, false).landed();
    }

    public static boolean hitResolvedElement(Level level, LivingEntity caster,
                                             LivingEntity target, String elementId,
                                             float amount) {
        return applyDetailed(target, elementSource(level, caster, elementId),
                caster, amount, false, false).landed();
    }

    /**
     * Deals one spell payload split across two sources. A single critical is
     * rolled for the combined amount and the result is scaled onto both parts.
     */
    public static boolean hitSplit(Level level, LivingEntity caster,
                                   LivingEntity target, float spellAmount,
                                   DamageSource secondarySource,
                                   float secondaryAmount) {
        return hitSplit(level, caster, target, source(level, caster),
                spellAmount, secondarySource, secondaryAmount);
    }

    public static boolean hitSplitElement(Level level, LivingEntity caster,
                                          LivingEntity target, String elementId,
                                          float spellAmount,
                                          DamageSource secondarySource,
                                          float secondaryAmount) {
        return hitSplit(level, caster, target,
                elementSource(level, caster, elementId),
                spellAmount, secondarySource, secondaryAmount);
    }

    private static boolean hitSplit(Level level, LivingEntity caster,
                                    LivingEntity target,
                                    DamageSource spellSource,
                                    float spellAmount,
                                    DamageSource secondarySource,
                                    float secondaryAmount) {
        if (target == null || target.level().isClientSide) return false;
        // Negative parts count as zero in the total. Their scaled amounts stay non-positive and
        // are skipped by applyDetailed.
        float total = Math.max(0.0F, spellAmount)
                + Math.max(0.0F, secondaryAmount);
        if (total <= 0.0F) return false;
        SpellAttributes.SpellCriticalResult critical =
                SpellAttributes.rollSpellCritical(caster, target, total);
        float resolved = MagicEtchingSystem.amplifySpellDamage(
                caster, critical.damage())
                * (float) ResonanceCore.transparencyDamageMultiplier(caster);
        // Example: spell 6 and secondary 4 give a total of 10. A crit of 15 gives a scale of 1.5,
        // so the parts become 9 and 6.
        float scale = resolved / total;
        // Both parts skip caster modifiers so the crit and after-damage effects happen once per
        // payload. The cooldown reset in applyDetailed lets the second part land right after the
        // first.
        boolean spellLanded = applyDetailed(target, spellSource, caster,
                spellAmount * scale, false, false).landed();
        boolean secondaryLanded = applyDetailed(target, secondarySource, caster,
                secondaryAmount * scale, false, false).landed();
        // The payload counts as landed if either part landed.
        boolean landed = spellLanded || secondaryLanded;
        if (landed && critical.critical()) {
            SpellAttributes.showSpellCritical(caster, target);
        }
        if (landed) {
            MagicEtchingSystem.afterSpellDamage(caster, target);
        }
        return landed;
    }

    /** Returns whether damage was consumed and is safe to count as a hit. */
    public static boolean apply(LivingEntity target, DamageSource source, float amount) {
        // The caster is taken from the source. Without a living source entity there is no crit, no
        // modifiers and no after-damage trigger.
        LivingEntity caster = source.getEntity() instanceof LivingEntity living
                ? living : null;
        return applyDetailed(target, source, caster, amount, caster != null,
                caster != null).landed();
    }

    /**
     * Resets invulnerableTime for this damage event so that every target of
     * one spell can be hit even while on a hit cooldown.
     */
    private static SpellHit applyDetailed(LivingEntity target, DamageSource source,
                                         LivingEntity caster, float amount,
                                         boolean applyCasterModifiers,
                                         boolean triggerAfterDamage) {
        if (target == null || target.level().isClientSide || amount <= 0.0F) {
            return new SpellHit(false, false);
        }
        SpellAttributes.SpellCriticalResult critical =
                new SpellAttributes.SpellCriticalResult(amount, false);
        float finalAmount = amount;
        // The crit and modifiers apply only when there is a caster and the caller asked for them.
        if (caster != null && applyCasterModifiers) {
            critical = SpellAttributes.rollSpellCritical(caster, target, finalAmount);
            finalAmount = MagicEtchingSystem.amplifySpellDamage(caster, critical.damage());
            finalAmount *= (float) ResonanceCore.transparencyDamageMultiplier(caster);
        }
        int protectionBeforeSpell = target.invulnerableTime;
        // Cleared so a cooldown from an earlier hit does not block this one.
        target.invulnerableTime = 0;
        try {
            boolean landed = target.hurt(source, finalAmount);
            if (landed && caster != null && critical.critical()) {
                SpellAttributes.showSpellCritical(caster, target);
            }
            if (landed && caster != null && triggerAfterDamage) {
                MagicEtchingSystem.afterSpellDamage(caster, target);
            }
            // A crit is reported only when the hit landed.
            return new SpellHit(landed, landed && critical.critical());
        } finally {
            // Keep the longer of the previous cooldown and the one set by this hit.
            target.invulnerableTime = Math.max(
                    protectionBeforeSpell, target.invulnerableTime);
        }
    }
}
