// Stand-in for Minecraft's AttributeInstance: one entity's value of an attribute, its base and the
// modifiers on it by id, added up as the game does (add, then multiply the base, then the total).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    /** Adds the modifier (not saved); one of the same id already there is an error, as in the game. */
    public void addTransientModifier(AttributeModifier modifier) {
        addPermanentModifier(modifier);
    }

    /** Adds the modifier; one of the same id already there is an error, as in the game. */
    public void addPermanentModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(key(modifier), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        return modifiers.remove(id) != null;
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            value += (m.operation() == AttributeModifier.Operation.ADD_VALUE || m.operation() == AttributeModifier.Operation.ADDITION) ? m.amount() : 0.0;
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            result += (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE || m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) ? value * m.amount() : 0.0;
        }
        for (AttributeModifier m : modifiers.values()) {
            result *= (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL || m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) ? 1.0 + m.amount() : 1.0;
        }
        // Returned unclamped; the game passes the total through the attribute's sanitizeValue, so
        // a ranged attribute stays in range.
        return result;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    /** 1.20's modifiers are known by their UUID. */
    public AttributeModifier getModifier(java.util.UUID uuid) {
        return modifiers.get(new ResourceLocation("uuid", uuid.toString()));
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(key(modifier));
    }

    /** 1.20's modifiers are known by their UUID. */
    public boolean removeModifier(java.util.UUID uuid) {
        return modifiers.remove(new ResourceLocation("uuid", uuid.toString())) != null;
    }

    private static ResourceLocation key(AttributeModifier modifier) {
        return modifier.id() != null ? modifier.id() : new ResourceLocation("uuid", modifier.getId().toString());
    }

    /** The modifiers on it. */
    public java.util.Set<AttributeModifier> getModifiers() {
        return java.util.Set.copyOf(modifiers.values());
    }
    // part 090 (nether army)
    /** Adds the modifier for good, replacing one of its id. */
    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
        addPermanentModifier(modifier);
    }
}
