// Stand-in for Iron's Spellbooks' AttributeContainer: an attribute, an amount and its operation, as an item gives them.
package io.redspace.ironsspellbooks.item.weapons;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record AttributeContainer(Supplier<Attribute> attribute, double value, AttributeModifier.Operation operation) {
    /** The modifier it makes under the id. */
    public AttributeModifier createModifier(UUID id, String name) {
        return new AttributeModifier(id, name, value, operation);
    }
}
