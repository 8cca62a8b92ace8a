/*
 * Static catalogue of relics, recording for each one its equipment slot, tier, tint colour and any
 * attribute modifiers it carries. Tier fixes the item rarity and tooltip styling. Relic builds its
 * translation keys from its id, so renaming an id also changes which language keys it needs.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Rarity;

public final class Relics {
    private Relics() {}

    /**
     * The slot id is the string exposed for each slot. It is not always the constant's lowercase
     * name, since BROOCH maps to body.
     */
    public enum Slot {
        RING("ring"),
        CHARM("charm"),
        NECKLACE("necklace"),
        BRACELET("bracelet"),
        BROOCH("body"),
        BELT("belt"),
        HEAD("head");

        private final String id;
        Slot(String id) { this.id = id; }
        public String id() { return id; }
    }

    /**
     * Tiers run from T0, the highest, down to T3. T0 and T1 are epic and bold, only T0 has
     * enchantment glint, and T2 and T3 drop to rare and uncommon.
     */
    public enum Tier {
        T0(Rarity.EPIC, ChatFormatting.GOLD, true, true),
        T1(Rarity.EPIC, ChatFormatting.LIGHT_PURPLE, true, false),
        T2(Rarity.RARE, ChatFormatting.AQUA, false, false),
        T3(Rarity.UNCOMMON, ChatFormatting.GREEN, false, false);

        private final Rarity rarity;
        private final ChatFormatting color;
        private final boolean bold;
        private final boolean glint;

        Tier(Rarity rarity, ChatFormatting color, boolean bold, boolean glint) {
            this.rarity = rarity;
            this.color = color;
            this.bold = bold;
            this.glint = glint;
        }

        public Rarity rarity() { return rarity; }
        public ChatFormatting color() { return color; }
        public boolean bold() { return bold; }
        public boolean glint() { return glint; }
        /**
         * Lowercased constant name, so T2 gives t2 and translationKey gives
         * tooltip.dimensional_mana.relic.tier.t2.
         */
        public String id() { return name().toLowerCase(Locale.ROOT); }
        public String translationKey() { return "tooltip.dimensional_mana.relic.tier." + id(); }
    }

    /**
     * One attribute modifier a relic carries; how amount is applied depends on operation.
     */
    public record AttributeSpec(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {}

    /**
     * tint is an ARGB colour, and every entry in ALL uses full alpha 0xFF. Keys are built from id:
     * for green_amber_ring, lineKey(1) is tooltip.dimensional_mana.relic.green_amber_ring.1, and
     * obtainKey ends in .obtain.
     */
    public record Relic(String id, Slot slot, Tier tier, int tint, List<AttributeSpec> attributes) {
        public String nameKey() { return "item.dimensional_mana." + id; }
        public String lineKey(int index) { return "tooltip.dimensional_mana.relic." + id + "." + index; }
        public String obtainKey() { return "tooltip.dimensional_mana.relic." + id + ".obtain"; }
    }

    /**
     * ADD_MULTIPLIED_TOTAL scales the final attribute value by one plus amount. So 0.25 gives
     * ×1.25 movement speed, and the two health specs give ×0.75 and ×0.65 max health.
     */
    private static final AttributeSpec SPEED_25 = new AttributeSpec(
            Attributes.MOVEMENT_SPEED, 0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final AttributeSpec HEALTH_MINUS_25 = new AttributeSpec(
            Attributes.MAX_HEALTH, -0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final AttributeSpec HEALTH_MINUS_35 = new AttributeSpec(
            Attributes.MAX_HEALTH, -0.35D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    /**
     * ADD_VALUE adds the amount as a flat value, so spell crit chance rises by 0.35 on top of its
     * base.
     */
    private static final AttributeSpec SPELL_CRIT_35 = new AttributeSpec(
            SpellAttributes.SPELL_CRIT_CHANCE, 0.35D, AttributeModifier.Operation.ADD_VALUE);

    /**
     * Immutable list of 23 relics, grouped from T3 down to T0. Relics without stat modifiers have
     * empty attribute lists, and List.of would reject a null entry when the class initialises.
     */
    public static final List<Relic> ALL = List.of(
            new Relic("green_amber_ring", Slot.RING, Tier.T3, 0xFF3FBF7F, List.of(SPEED_25)),
            new Relic("smuggler_ring", Slot.RING, Tier.T3, 0xFFC8A24A, List.of()),
            new Relic("venom_ring", Slot.RING, Tier.T3, 0xFF9ACD45, List.of()),
            new Relic("strength_charm", Slot.CHARM, Tier.T3, 0xFFD8D8D8, List.of()),
            new Relic("moonlight_blessing", Slot.RING, Tier.T3, 0xFFA8ECFF, List.of()),
            new Relic("blazing_blessing", Slot.RING, Tier.T2, 0xFFFFC24A, List.of()),
            new Relic("risk_bracelet", Slot.BRACELET, Tier.T2, 0xFFE8B23A, List.of()),
            new Relic("choice_ring", Slot.RING, Tier.T2, 0xFFB366E8, List.of()),
            new Relic("nameless_charm", Slot.CHARM, Tier.T2, 0xFF8E8E8E, List.of()),
            new Relic("lost_charm", Slot.CHARM, Tier.T2, 0xFF5E6E8E, List.of()),
            new Relic("bloodthirst_brooch", Slot.BROOCH, Tier.T2, 0xFFB01818, List.of(HEALTH_MINUS_25)),
            new Relic("serene_bracelet", Slot.BRACELET, Tier.T2, 0xFF6FD6C8, List.of()),
            new Relic("seraphis_charm", Slot.NECKLACE, Tier.T1, 0xFFF0E6C8, List.of()),
            new Relic("cosetas_charm", Slot.NECKLACE, Tier.T1, 0xFF7FE0B0, List.of()),
            new Relic("aurora_charm", Slot.CHARM, Tier.T1, 0xFFE8C8FF, List.of(HEALTH_MINUS_35)),
            new Relic("seal_blindfold", Slot.HEAD, Tier.T1, 0xFF3A2A5A, List.of(SPELL_CRIT_35)),
            new Relic("mage_delight", Slot.RING, Tier.T1, 0xFFC85BFF, List.of()),
            new Relic("element_absorption_charm", Slot.NECKLACE, Tier.T1, 0xFF86C8FF, List.of()),
            new Relic("detective_charm", Slot.CHARM, Tier.T1, 0xFFB08A55, List.of()),
            new Relic("universal_belt", Slot.BELT, Tier.T0, 0xFFE8E8E8, List.of()),
            new Relic("scarlet_spirit_charm", Slot.CHARM, Tier.T0, 0xFFE03030, List.of()),
            new Relic("angel_crown", Slot.HEAD, Tier.T0, 0xFFFFE88A, List.of()),
            new Relic("omniscient_shard", Slot.CHARM, Tier.T0, 0xFF9FE8FF, List.of())
    );
}
