// Stand-in for Minecraft's AttributeMap: an entity's attribute instances; adds and takes away an
// item's modifiers together.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.function.Function;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Function<Holder<Attribute>, AttributeInstance> instances;

    public AttributeMap(Function<Holder<Attribute>, AttributeInstance> instances) {
        this.instances = instances;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.apply(attribute);
    }

    public void addTransientAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = instances.apply(attribute);
            instance.removeModifier(modifier);
            instance.addTransientModifier(modifier);
        });
    }

    public void removeAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> instances.apply(attribute).removeModifier(modifier));
    }

    private java.util.function.Supplier<java.util.Collection<AttributeInstance>> made = java.util.List::of;

    /** With the instances the entity has made so far (part 059). */
    public AttributeMap(Function<Holder<Attribute>, AttributeInstance> instances, java.util.function.Supplier<java.util.Collection<AttributeInstance>> made) {
        this(instances);
        this.made = made;
    }

    /** The instances the entity has (those it has made so far). */
    public java.util.Collection<AttributeInstance> getSyncableAttributes() {
        return made.get();
    }

    /** Whether the entity has the attribute: the stand-in's entities make any attribute they are asked for. */
    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.apply(attribute) != null;
    }
}
