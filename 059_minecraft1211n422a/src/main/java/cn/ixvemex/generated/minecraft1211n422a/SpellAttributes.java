/*
 * Registers six ranged spell attributes, adds them to every living entity type the
 * attribute-modification event offers, and turns their values into the numbers spells use. Reads
 * go through value, which returns a caller-given fallback when an entity has no instance of the
 * attribute. The cost, haste and damage helpers add the held staff's stats, relic and etching cuts
 * and resonance bonuses on top. A critical roll consumes any glove guarantee and fires the
 * equipment hooks before the target overload may still cancel it. Crit chance can also be forced
 * through one transient modifier that is replaced, not stacked.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom attributes used for spell scaling, costs, criticals and resistance. */
public final class SpellAttributes {
    /**
     * Holds the attribute entries under the dimensional_mana namespace; the holders below resolve
     * only once this register has run on the mod event bus.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "dimensional_mana");

    /**
     * Each entry gives default, minimum and maximum; RangedAttribute clamps the computed value
     * into that range, so spell power tops out at 10000.
     */
    public static final DeferredHolder<Attribute, Attribute> SPELL_POWER = register("spell_power",
            1.0, 0.0, 10000.0);
    /**
     * The floor of 0.05 keeps the attribute part of hasteMultiplier above zero; the staff's haste
     * is added after the clamp.
     */
    public static final DeferredHolder<Attribute, Attribute> SPELL_HASTE = register("spell_haste",
            1.0, 0.05, 100.0);
    /**
     * A probability: the default 0.005 is a 0.5% critical chance.
     */
    public static final DeferredHolder<Attribute, Attribute> SPELL_CRIT_CHANCE = register("spell_crit_chance",
            0.005, 0.0, 1.0);
    /**
     * Extra damage on a critical: the default 0.5 turns 10 damage into 10 + 10 * 0.5 = 15.
     */
    public static final DeferredHolder<Attribute, Attribute> SPELL_CRIT_DAMAGE = register("spell_crit_damage",
            0.5, 0.0, 100.0);
    /**
     * The 0.95 cap matches the cap that reducedManaCost applies to the summed rate.
     */
    public static final DeferredHolder<Attribute, Attribute> MANA_COST_REDUCTION = register("mana_cost_reduction",
            0.0, 0.0, 0.95);
    /**
     * The cap means resistance always lets at least 5% through: 20 damage at 0.95 leaves 1.0.
     */
    public static final DeferredHolder<Attribute, Attribute> SPELL_RESISTANCE = register("spell_resistance",
            0.0, 0.0, 0.95);

    /**
     * The translation key is "attribute.name.dimensional_mana." plus the name, and setSyncable
     * sends the values to clients.
     */
    private static DeferredHolder<Attribute, Attribute> register(
            String name, double defaultValue, double minimum, double maximum) {
        return ATTRIBUTES.register(name, () -> new RangedAttribute(
                "attribute.name.dimensional_mana." + name, defaultValue, minimum, maximum).setSyncable(true));
    }

    /**
     * Adds all six attributes to each type the event offers, so value finds an instance on those
     * entities.
     */
    public static void attachToLivingEntities(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            add(event, type, SPELL_POWER);
            add(event, type, SPELL_HASTE);
            add(event, type, SPELL_CRIT_CHANCE);
            add(event, type, SPELL_CRIT_DAMAGE);
            add(event, type, MANA_COST_REDUCTION);
            add(event, type, SPELL_RESISTANCE);
        }
    }

    private static void add(EntityAttributeModificationEvent event,
                            EntityType<? extends LivingEntity> type,
                            Holder<Attribute> attribute) {
        // Only add the attribute to types that do not already have it.
        if (!event.has(type, attribute)) {
            event.add(type, attribute);
        }
    }

    /**
     * The fallbacks that callers pass match the registered defaults, so an entity without the
     * attribute reads as if it were untouched.
     */
    public static double value(LivingEntity entity, Holder<Attribute> attribute, double fallback) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? fallback : instance.getValue();
    }

    /**
     * Does nothing when the entity has no such attribute.
     */
    public static void setSkillBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }

    /** Spell Power ten is 1.021x for all magic. */
    public static double powerMultiplier(LivingEntity caster) {
        // Sync the held staff's bonus into the attribute before reading it.
        MagicStaffItem.syncSpellPowerAttribute(caster);
        // Each point adds 0.21%: the default 1.0 gives 1.0021, 100 gives 1.21 and the cap of 10000
        // gives 22.0.
        return 1.0 + value(caster, SPELL_POWER, 1.0) * 0.0021;
    }

    public static double hasteMultiplier(LivingEntity caster) {
        // The staff's haste is added, not multiplied: attribute 1.0 with a staff giving 0.2 yields
        // 1.2.
        return value(caster, SPELL_HASTE, 1.0) + MagicStaffItem.heldStats(caster).spellHaste();
    }

    public static double reducedManaCost(LivingEntity caster, SpellDefinition spell) {
        // Both steps in order: the spell's base cost (with any charm halving), then the attribute,
        // staff and etching cuts.
        return reducedManaCost(caster, baseManaCost(caster, spell));
    }

    /** The spell's cost before the cuts below (ManaData.spendMana makes them itself). */
    public static double baseManaCost(LivingEntity caster, SpellDefinition spell) {
        // A null spell costs nothing and never counts as divination.
        double cost = spell == null ? 0.0 : spell.manaCost();
        // Divination spells cost half while the detective charm is worn.
        return "divination".equals(spell == null ? "" : spell.school())
                && RelicEffects.worn(caster, "detective_charm") ? cost * 0.5D : cost;
    }

    public static double reducedManaCost(LivingEntity caster, double rawCost) {
        // Attribute and staff reductions add up, capped at 95%.
        double rate = value(caster, MANA_COST_REDUCTION, 0.0)
                + MagicStaffItem.heldStats(caster).manaCostReduction();
        // Example: a raw cost of 100 with rate 0.3 + 0.2 costs 50, and 31 with an etching. A rate
        // of 1.2 is capped to 0.95, giving 5, or 3.1 with an etching; the result is never
        // negative.
        double reduced = Math.max(0.0, rawCost * (1.0 - Math.min(0.95, rate)));
        // An equipped etching cuts the cost by a further 38%.
        return MagicEtchingSystem.equipped(caster) ? reduced * 0.62D : reduced;
    }

    public static double applySpellResistance(LivingEntity target, double damage) {
        double resistance = value(target, SPELL_RESISTANCE, 0.0);
        // Damage 40 against resistance 0.25 becomes 30; the floor keeps the result non-negative.
        return Math.max(0.0, damage * (1.0 - resistance));
    }

    /**
     * Scales base damage by spell power, adds the held staff's flat bonus and
     * applies the target's spell resistance.
     */
    public static float calculateSpellDamage(LivingEntity caster,
                                             LivingEntity target,
                                             float baseDamage) {
        return (float) applySpellResistance(target,
                calculateRawSpellDamage(caster, target, baseDamage, 1.0));
    }

    /**
     * Secondary hits get half the staff's flat bonus on the first instance
     * and none afterwards.
     */
    public static float calculateSecondarySpellDamage(LivingEntity caster,
                                                      LivingEntity target,
                                                      float baseDamage,
                                                      boolean firstInstance) {
        return (float) applySpellResistance(target, calculateRawSpellDamage(
                caster, target, baseDamage, firstInstance ? 0.5D : 0.0D));
    }

    public static float calculateUnresistedSpellDamage(LivingEntity caster,
                                                       LivingEntity target,
                                                       float baseDamage) {
        // The same raw damage as calculateSpellDamage with the full staff bonus, but the target's
        // resistance is not applied.
        return (float) calculateRawSpellDamage(caster, target, baseDamage, 1.0);
    }

    private static double calculateRawSpellDamage(LivingEntity caster,
                                                  LivingEntity target,
                                                  float baseDamage,
                                                  double staffBonusScale) {
        // Example: base 10 at spell power 10 gives 10 * 1.021 = 10.21; a staff bonus of 4 at scale
        // 0.5 adds 2, for 12.21. Each call also re-syncs the staff's spell power through
        // powerMultiplier.
        return baseDamage * powerMultiplier(caster)
                + MagicStaffItem.heldStats(caster).spellDamage() * staffBonusScale;
    }

    /** The result of one spell-damage critical roll. */
    public record SpellCriticalResult(float damage, boolean critical) { }

    /**
     * Rolls a spell critical. Non-positive damage, a missing caster or an
     * arcane-silenced caster never crit.
     */
    public static SpellCriticalResult rollSpellCritical(LivingEntity caster,
                                                        float damage) {
        if (damage <= 0.0F || caster == null
                || caster.hasEffect(NewSpellContent.ARCANE_SILENCE)) {
            return new SpellCriticalResult(damage, false);
        }
        // A glove charge guarantees this critical regardless of the chance.
        boolean guaranteed = CastingGloveItem.consumeGuaranteedCrit(caster);
        double chance = critChance(caster);
        // nextDouble lies in [0, 1), so chance 0 never crits and chance 1 always does.
        if (!guaranteed && caster.getRandom().nextDouble() >= chance) {
            return new SpellCriticalResult(damage, false);
        }
        // Example: crit damage 0.5 plus a resonance bonus of 0.25 turns 10 into 17.5; the floor
        // stops a negative sum from shrinking the hit.
        double critMultiplier = Math.max(0.0,
                value(caster, SPELL_CRIT_DAMAGE, 0.5)
                        + ResonanceCore.transparencyCritDamage(caster));
        double critical = damage + damage * critMultiplier;
        // The equipment hooks run only on a critical that happened.
        MagicEquipment.onSpellCritical(caster);
        MagicEquipment.onRelicSpellCritical(caster);
        // The product is computed in double and clamped so the cast to float cannot overflow to
        // infinity.
        return new SpellCriticalResult((float) Math.min(
                Float.MAX_VALUE, critical), true);
    }

    public static SpellCriticalResult rollSpellCritical(LivingEntity caster,
                                                        LivingEntity target,
                                                        float damage) {
        SpellCriticalResult result = rollSpellCritical(caster, damage);
        // A target may cancel the critical, which restores the uncritted damage; the glove charge
        // and the equipment hooks have already fired by this point.
        if (result.critical() && target != null
                && MobCombatSystem.cancelsSpellCritical(target)) {
            return new SpellCriticalResult(damage, false);
        }
        return result;
    }

    /** Current spell critical probability after resonance transparency. */
    public static double critChance(LivingEntity caster) {
        double chance = value(caster, SPELL_CRIT_CHANCE, 0.005)
                + ResonanceCore.transparencyCritChance(caster);
        // Example: 0.005 + 0.02 gives 0.025; a sum of 1.3 clamps to 1.0, a negative one to 0.
        return Math.max(0.0, Math.min(1.0, chance));
    }

    /**
     * Plays the critical sound, hit animations and particles for every
     * nearby client.
     */
    public static void showSpellCritical(LivingEntity caster, LivingEntity target) {
        // Effects are sent only from the server, and only for a target.
        if (target == null || !(target.level() instanceof ServerLevel level)) return;
        // The sound plays in the caster's sound category, or in the players' category when there
        // is no caster.
        SoundSource source = caster == null ? SoundSource.PLAYERS : caster.getSoundSource();
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, source, 1f, 1f);
        // Action 4 is the vanilla critical-hit animation and 5 the magic one; broadcastAndSend
        // reaches the players tracking the target and the target itself if it is a player.
        level.getChunkSource().broadcastAndSend(target,
                new ClientboundAnimatePacket(target, 4));
        level.getChunkSource().broadcastAndSend(target,
                new ClientboundAnimatePacket(target, 5));
        // Eight crit particles at mid-body height, spread in proportion to the target's box.
        level.sendParticles(ParticleTypes.CRIT, target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 8,
                target.getBbWidth() * 0.4, target.getBbHeight() * 0.3,
                target.getBbWidth() * 0.4, 0.12);
    }

    /**
     * The fixed id means there is at most one cheat modifier per entity, which the methods below
     * replace or remove.
     */
    private static final ResourceLocation CHEAT_CRIT_CHANCE = ResourceLocation
            .fromNamespaceAndPath("dimensional_mana", "cheat_spell_crit_chance");

    /**
     * Sets the total spell critical chance attribute value. The difference
     * from the natural value is kept as a transient cheat modifier, so
     * repeatedly editing the value does not accumulate.
     */
    public static void setCheatCritChance(LivingEntity entity, double chance) {
        AttributeInstance instance = entity.getAttribute(SPELL_CRIT_CHANCE);
        if (instance == null) return;
        // Removes the old cheat amount from the current total. Example: a total of 0.15 with an
        // old cheat of 0.1 gives a natural 0.05, so setting 0.3 adds a modifier of 0.25.
        double natural = instance.getValue() - cheatCritChance(entity);
        instance.removeModifier(CHEAT_CRIT_CHANCE);
        instance.addOrUpdateTransientModifier(new AttributeModifier(
                CHEAT_CRIT_CHANCE, chance - natural,
                AttributeModifier.Operation.ADD_VALUE));
    }

    public static boolean clearCheatCritChance(LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(SPELL_CRIT_CHANCE);
        // True only if a cheat modifier was present and was removed.
        return instance != null && instance.removeModifier(CHEAT_CRIT_CHANCE);
    }

    public static double cheatCritChance(LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(SPELL_CRIT_CHANCE);
        if (instance == null) return 0.0;
        AttributeModifier modifier = instance.getModifier(CHEAT_CRIT_CHANCE);
        // 0 when the entity has no crit-chance attribute or no cheat modifier.
        return modifier == null ? 0.0 : modifier.amount();
    }

    private SpellAttributes() { }
}
