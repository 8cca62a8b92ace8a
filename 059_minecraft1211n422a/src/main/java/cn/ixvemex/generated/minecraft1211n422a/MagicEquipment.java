/*
 * Turns equipped Curios accessories into numeric bonuses and triggered effects. Almost every query
 * goes through equippedCount, which looks up an item by id in GeneratedMod.MOD_ITEMS and counts
 * matching stacks only in the named slot types. The multiplier methods then combine those counts,
 * often multiplicatively, and some also scale by relic bonuses from RelicEffects. The two hooks,
 * onSpellCritical and tryReflect, do nothing on the client and throttle themselves by storing in
 * the entity's persistent data the game tick at which they may fire again. The orb toggle is also
 * stored there, inverted, so an absent flag means enabled.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.CuriosApi;

/** Shared formulas for rings, cloaks, amulet, gloves, and the magic-trade items. */
public final class MagicEquipment {
    public static final String ARCANE = "arcane";
    public static final String RING_SLOT = "ring";
    public static final String AMULET_SLOT = "charm";
    public static final String HANDS_SLOT = "hands";
    public static final String MAGIC_ACCESSORY_SLOT = "magic_accessory";
    /**
     * Kept as a list so cloakCount can pass every cloak slot to equippedCount as varargs.
     */
    public static final List<String> CLOAK_SLOTS = List.of("back");

    public static final String MAGIC_CLOTH = "magic_cloth";
    public static final String MAGIC_SILK = "magic_silk";
    public static final String UNIVERSAL_COMPONENT = "universal_magic_component";
    public static final String FOCUS_CLOAK = "magic_focus_cloak";
    public static final String DEFLECT_CLOAK = "damage_deflect_cloak";
    public static final String MASTER_CLOAK = "magic_master_cloak";
    public static final String MANA_AMULET = "mana_enhance_amulet";
    public static final String ENHANCE_RING = "element_enhance_ring";

    public static final double RING_SPELL_DAMAGE = 0.14;
    public static final double RING_ATTACHMENT = 0.14;
    public static final double RING_REACTION = 0.07;
    public static final double ENHANCE_SPELL_DAMAGE = 0.18;
    public static final double ENHANCE_ATTACHMENT = 0.18;
    public static final double ENHANCE_REACTION = 0.18;
    public static final double MASTER_ORB_CHANCE = 0.45;

    private static final String ORB_DISABLED_KEY = "DimensionalManaMasterOrbDisabled";
    private static final double AMULET_CRIT_HEAL_PERCENT = 0.0128;
    private static final double AMULET_CRIT_HEAL_FLAT = 22.0;
    private static final int AMULET_CRIT_HEAL_COOLDOWN = 44;
    private static final int REFLECT_COOLDOWN = 46;
    private static final String CRIT_HEAL_KEY = "DimensionalManaAmuletCritHeal";
    private static final String REFLECT_KEY = "DimensionalManaCloakReflect";

    /**
     * Element items are found by appending a suffix to the element id, so registered ring and
     * crystal ids must follow this naming.
     */
    public static String ringId(String elementId) {
        return elementId + "_element_ring";
    }

    public static String crystalId(String elementId) {
        return elementId + "_element_crystal";
    }

    /**
     * Returns 0 for a null entity or id, for an unregistered id, or when the entity has no Curios
     * inventory. A stack counts only if its slot identifier is one of the given slots, so the same
     * item worn elsewhere is ignored, and with no slots given the result is 0. Each matching slot
     * result counts once, whatever its stack size.
     */
    public static int equippedCount(LivingEntity entity, String itemId, String... slots) {
        if (entity == null || itemId == null) return 0;
        var holder = GeneratedMod.MOD_ITEMS.get(itemId);
        if (holder == null) return 0;
        Item item = holder.get();
        List<String> allowed = List.of(slots);
        return CuriosApi.getCuriosInventory(entity).map(inv -> (int) inv
                .findCurios(stack -> stack.is(item)).stream()
                .filter(result -> allowed.contains(result.slotContext().identifier())).count()).orElse(0);
    }

    public static boolean orbEnabled(LivingEntity entity) {
        // A missing flag reads as false, so entities start enabled, and a null entity is treated
        // as enabled.
        return entity == null || !entity.getPersistentData().getBoolean(ORB_DISABLED_KEY);
    }

    /**
     * Stores the inverse of the request and echoes the requested value back, even for a null
     * entity where nothing is stored.
     */
    public static boolean setOrbEnabled(LivingEntity entity, boolean enabled) {
        if (entity == null) return enabled;
        entity.getPersistentData().putBoolean(ORB_DISABLED_KEY, !enabled);
        return enabled;
    }

    public static int enhanceRingCount(LivingEntity entity) {
        return equippedCount(entity, ENHANCE_RING, RING_SLOT);
    }

    public static int ringCount(LivingEntity entity, String elementId) {
        return equippedCount(entity, ringId(elementId), RING_SLOT);
    }

    public static int cloakCount(LivingEntity entity, String itemId) {
        return equippedCount(entity, itemId, CLOAK_SLOTS.toArray(new String[0]));
    }

    public static int amuletCount(LivingEntity entity) {
        return equippedCount(entity, MANA_AMULET, AMULET_SLOT);
    }

    public static double affinityMultiplier(LivingEntity entity) {
        // Any number of resonance cores in that slot gives the same doubling.
        return equippedCount(entity, "resonance_core", MAGIC_ACCESSORY_SLOT) > 0 ? 2.0 : 1.0;
    }

    /**
     * Rings stack additively within each kind and multiply across kinds, then scale by the relic
     * multiplier. Example: two rings of the element plus one enhance ring give (1 + 0.28) × 1.18 =
     * 1.5104 before the relic factor. With neither ring the relic factor is returned unchanged.
     */
    public static double spellDamageMultiplier(LivingEntity caster, String elementId) {
        int rings = ringCount(caster, elementId);
        int enhance = enhanceRingCount(caster);
        double relic = RelicEffects.elementDamageMultiplier(caster, elementId);
        if (rings == 0 && enhance == 0) return relic;
        return (1.0 + rings * RING_SPELL_DAMAGE) * (1.0 + enhance * ENHANCE_SPELL_DAMAGE) * relic;
    }

    /**
     * Same stacking as spell damage but without a relic factor, giving exactly 1.0 when no
     * relevant ring is worn.
     */
    public static double attachmentMultiplier(LivingEntity caster, String elementId) {
        int rings = ringCount(caster, elementId);
        int enhance = enhanceRingCount(caster);
        if (rings == 0 && enhance == 0) return 1.0;
        return (1.0 + rings * RING_ATTACHMENT) * (1.0 + enhance * ENHANCE_ATTACHMENT);
    }

    /** A reaction is strengthened by its strongest participating element and every enhancer. */
    public static double reactionMultiplier(LivingEntity caster, String... elementIds) {
        // Only the largest ring count among the participating elements counts, not their sum, and
        // null ids are skipped. Example: one ring for each of two elements with no enhancer gives
        // 1.07, not 1.14.
        int best = 0;
        for (String elementId : elementIds) {
            if (elementId != null) best = Math.max(best, ringCount(caster, elementId));
        }
        int enhance = enhanceRingCount(caster);
        if (best == 0 && enhance == 0) return 1.0;
        return (1.0 + best * RING_REACTION) * (1.0 + enhance * ENHANCE_REACTION);
    }

    /**
     * Each deflect cloak multiplies by 1.08 and each master cloak by 1.25, so stacking compounds:
     * two master cloaks give 1.5625, not 1.5.
     */
    public static double maxManaMultiplier(Player player) {
        double multiplier = 1.0;
        int deflect = cloakCount(player, DEFLECT_CLOAK);
        int master = cloakCount(player, MASTER_CLOAK);
        for (int i = 0; i < deflect; i++) multiplier *= 1.08;
        for (int i = 0; i < master; i++) multiplier *= 1.25;
        return multiplier * RelicEffects.maxManaMultiplier(player);
    }

    public static double manaRegenPerSecond(LivingEntity entity) {
        // Linear in amulet count: two amulets give 2.5 per second.
        return amuletCount(entity) * 1.25;
    }

    public static double magicDamageMultiplier(LivingEntity entity) {
        int cloaks = cloakCount(entity, DEFLECT_CLOAK);
        if (cloaks <= 0) return 1.0;
        // Each deflect cloak removes a quarter of incoming magic damage, and the clamp keeps the
        // result from going negative, so four or more cloaks give 0.
        return Math.max(0.0, 1.0 - 0.25 * cloaks);
    }

    public static double manaOrbChance(LivingEntity entity) {
        // Depends only on whether any master cloak is worn, not how many, and is zero while the
        // wearer has switched orbs off.
        return cloakCount(entity, MASTER_CLOAK) > 0 && orbEnabled(entity) ? MASTER_ORB_CHANCE : 0.0;
    }

    public static double cooldownMultiplier(LivingEntity entity) {
        int gloves = equippedCount(entity, CastingGloveItem.Kind.SWIFT.itemId(), HANDS_SLOT);
        // Each swift glove cuts cooldown by 15 percent linearly, floored at 0.1: three gloves give
        // 0.55, and from about six gloves on the floor applies.
        return gloves <= 0 ? 1.0 : Math.max(0.1, 1.0 - gloves * 0.15);
    }

    public static void onSpellCritical(LivingEntity caster) {
        if (caster == null || caster.level().isClientSide || amuletCount(caster) <= 0) return;
        long now = caster.level().getGameTime();
        var data = caster.getPersistentData();
        // The stored value is the first tick on which the restore may fire again, and a missing
        // key reads as 0, so the first critical passes. The cooldown is written before restoring,
        // and the amount does not scale with the number of amulets.
        if (data.getLong(CRIT_HEAL_KEY) > now) return;
        data.putLong(CRIT_HEAL_KEY, now + AMULET_CRIT_HEAL_COOLDOWN);
        double maxMana = ManaData.get(caster).maxMana();
        // Restores 1.28 percent of maximum mana plus 22: with 1000 maximum mana that is 12.8 + 22
        // = 34.8.
        ManaData.restoreMana(caster, maxMana * AMULET_CRIT_HEAL_PERCENT + AMULET_CRIT_HEAL_FLAT, false);
    }

    /** Applies the spell-critical effects owned by relics. */
    public static void onRelicSpellCritical(LivingEntity caster) {
        if (caster == null || caster.level().isClientSide) return;
        // The sealing blindfold restores mana on every critical, independently of the amulet throttle.
        if (RelicEffects.worn(caster, "seal_blindfold")) {
            ManaData.restoreMana(caster, 0.5, false);
        }
    }

    public static void tryReflect(LivingEntity victim, LivingEntity attacker, float damage) {
        if (victim == null || attacker == null || damage <= 0 || victim.level().isClientSide) return;
        // Self-inflicted hits are not reflected, and a victim needs at least one deflect cloak.
        if (attacker == victim || cloakCount(victim, DEFLECT_CLOAK) <= 0) return;
        long now = victim.level().getGameTime();
        var data = victim.getPersistentData();
        // Same tick-based throttle as the amulet restore but under its own key, so the two
        // cooldowns run independently; extra cloaks neither shorten it nor raise the reflected
        // amount.
        if (data.getLong(REFLECT_KEY) > now) return;
        data.putLong(REFLECT_KEY, now + REFLECT_COOLDOWN);
        // Sends 45 percent of the incoming damage back to the attacker through SpellDamage: a
        // 20-damage hit reflects 9.
        SpellDamage.hitResolved(victim.level(), victim, attacker, damage * 0.45F);
        if (victim.level() instanceof ServerLevel level) {
            // Particles are centred at half the attacker's bounding-box height; the sound uses a
            // null player so no nearby player is excluded from hearing it.
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, attacker.getX(),
                    attacker.getY() + attacker.getBbHeight() * .5, attacker.getZ(),
                    10, .3, .4, .3, .06);
            level.playSound(null, attacker.blockPosition(), SoundEvents.SHIELD_BLOCK,
                    SoundSource.PLAYERS, .8F, 1.45F);
        }
    }

    private MagicEquipment() {}
}
