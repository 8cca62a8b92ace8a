// Stand-in for Minecraft's Attribute: a number an entity has, with its default; its own holder.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attribute implements Holder<Attribute> {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    /** Whether clients are told its value (the stand-in's client shares the server's entities). */
    private boolean syncable;

    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    public boolean isClientSyncable() {
        return syncable;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    @Override
    public Attribute value() {
        return this;
    }

    /** The value as the attribute allows it (a plain attribute allows any). */
    public double sanitizeValue(double value) {
        return value;
    }
}
