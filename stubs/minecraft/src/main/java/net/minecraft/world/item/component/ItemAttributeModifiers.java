// Stand-in for Minecraft's ItemAttributeModifiers component (1.21): the attribute modifiers an item
// gives in its slots.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    /** Hands on each modifier given in that slot. */
    public void forEach(net.minecraft.world.entity.EquipmentSlot slot, java.util.function.BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot)) {
                action.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries));
        }
    }
    // part 090 (nether army)
    /** The same modifiers, with their tooltip lines shown or not (tooltips are the engine's). */
    public ItemAttributeModifiers withTooltip(boolean showInTooltip) {
        // The flag is dropped and no tooltip setting is kept, while the game's component stores
        // it.
        return new ItemAttributeModifiers(modifiers);
    }


    /** The value of an attribute of that base with the modifiers of the slot applied, in vanilla's order (part 059). */
    public double compute(double base, net.minecraft.world.entity.EquipmentSlot slot) {
        double value = base;
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot) && entry.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) value += entry.modifier().amount();
        }
        double total = value;
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot) && entry.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += value * entry.modifier().amount();
        }
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot) && entry.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1.0 + entry.modifier().amount();
        }
        return total;
    }
}
