// Stand-in for Iron's Spellbooks' SoundRegistry: the mod's sounds spells play.
package io.redspace.ironsspellbooks.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Registers each sound straight into the vanilla sound registry when the class first loads, unlike
 * the mod, which registers through a deferred register.
 */
public final class SoundRegistry {
    public static final Supplier<SoundEvent> KEEPER_SWING = register("entity.keeper.swing");
    public static final Supplier<SoundEvent> HEARTSTOP_CAST = register("cast.heartstop");
    public static final Supplier<SoundEvent> DARK_SPELL_02 = register("cast.generic.dark_spell_02");
    public static final Supplier<SoundEvent> EARTHQUAKE_CAST = register("cast.earthquake");
    public static final Supplier<SoundEvent> BLOOD_EXPLOSION = register("cast.blood_explosion");

    private SoundRegistry() {
    }

    private static Supplier<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("irons_spellbooks", name);
        SoundEvent sound = Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        return () -> sound;
    }
}
