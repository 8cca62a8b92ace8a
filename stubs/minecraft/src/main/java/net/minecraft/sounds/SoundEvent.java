// Stand-in for Minecraft's SoundEvent: a sound by its name (the stand-in plays none, it records them).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** A registry object is its own holder (the sounds 1.20 holds as Holder.Reference). */
public class SoundEvent implements Holder<SoundEvent> {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    @Override
    public SoundEvent value() {
        return this;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    /** A sound heard within a fixed range (the range is the engine's; part 003). */
    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        // The range is dropped here; Minecraft's SoundEvent keeps it.
        return new SoundEvent(location);
    }
}
