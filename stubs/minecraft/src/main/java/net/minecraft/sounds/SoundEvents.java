// Stand-in for Minecraft's SoundEvents: some vanilla sounds.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ARROW_HIT = register("entity.arrow.hit");
    public static final SoundEvent TRIDENT_HIT = register("item.trident.hit");
    public static final SoundEvent TRIDENT_THUNDER = register("item.trident.thunder");

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        return SoundEvent.createVariableRangeEvent(new ResourceLocation(id));
    }
}
