// Stand-in for Minecraft's AttributeModifier: a change to an attribute, in both forms: 1.20's (a UUID
// and a name, read with getters) and 1.21's (known by its id, read as a record's accessors).
package net.minecraft.world.entity.ai.attributes;

import java.util.Objects;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class AttributeModifier {
    private final UUID uuid;
    private final ResourceLocation id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this(uuid, null, name, amount, operation);
    }

    public AttributeModifier(ResourceLocation id, double amount, Operation operation) {
        this(null, id, id.toString(), amount, operation);
    }

    private AttributeModifier(UUID uuid, ResourceLocation id, String name, double amount, Operation operation) {
        this.uuid = uuid;
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getId() {
        return uuid;
    }

    public ResourceLocation id() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public double amount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    public Operation operation() {
        return operation;
    }

    /** Equal by value, as the 1.21 record is. */
    @Override
    public boolean equals(Object o) {
        // Compares every field; 1.20's modifier is equal to another with the same UUID alone.
        return o instanceof AttributeModifier other && Objects.equals(uuid, other.uuid) && Objects.equals(id, other.id)
            && name.equals(other.name) && amount == other.amount && operation == other.operation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, id, name, amount, operation);
    }

    /** 1.20's names, then 1.21's. */
    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL, ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }
}
