// Stand-in for Minecraft's AttributeMap: an entity's attribute instances; adds and takes away an
// item's modifiers together.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.function.Function;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Function<Holder<Attribute>, AttributeInstance> instances;

    /** The instances made so far (those the entity has used). */
    private final java.util.function.Supplier<java.util.Collection<AttributeInstance>> made;

    public AttributeMap(Function<Holder<Attribute>, AttributeInstance> instances) {
        this(instances, java.util.List::of);
    }

    public AttributeMap(Function<Holder<Attribute>, AttributeInstance> instances, java.util.function.Supplier<java.util.Collection<AttributeInstance>> made) {
        this.instances = instances;
        this.made = made;
    }

    /** The instances sent to clients: those the entity has used. */
    public java.util.Collection<AttributeInstance> getSyncableAttributes() {
        return java.util.List.copyOf(made.get());
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.apply(attribute);
    }

    public void addTransientAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            // A null instance throws here and in removeAttributeModifiers; the game skips that
            // attribute.
            AttributeInstance instance = instances.apply(attribute);
            instance.removeModifier(modifier);
            instance.addTransientModifier(modifier);
        });
    }

    public void removeAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> instances.apply(attribute).removeModifier(modifier));
    }

    /** Whether the entity has the attribute: the stand-in's entities make any attribute they are asked for. */
    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.apply(attribute) != null;
    }
}
