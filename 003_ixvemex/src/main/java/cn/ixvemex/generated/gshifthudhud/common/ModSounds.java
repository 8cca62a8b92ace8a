/*
 * Declares the mod's sound events in one deferred register under the "g_shift_hud_hud" namespace.
 * Each field calls one of two private helpers during static initialisation, and each helper builds
 * a matching resource id and registers a supplier that creates the event later. The helper used
 * decides how far a sound carries. Variable-range events scale with playback volume, while
 * fixed-range events carry a set distance, 96 blocks for every fixed-range sound here.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * The helpers use this field while the fields below are initialised, so it must stay declared
     * above them or those initialisers would see null.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "g_shift_hud_hud");

    public static final DeferredHolder<SoundEvent, SoundEvent> DODGE = register("dodge");
    /**
     * Fixed range keeps ascent, weapon, melee, activation and fall sounds audible up to 96 blocks
     * at any volume. By contrast, a variable-range sound at volume 1.0 fades out at about 16
     * blocks.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ASCEND = registerFixedRange("ascend", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> VULCAN = registerFixedRange("vulcan", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAM = registerFixedRange("beam", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> MINOVSKY_FLIGHT = register("minovsky_flight");
    public static final DeferredHolder<SoundEvent, SoundEvent> COCKPIT_IDLE = register("cockpit_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARNING = register("warning");
    public static final DeferredHolder<SoundEvent, SoundEvent> WALK = register("walk");
    public static final DeferredHolder<SoundEvent, SoundEvent> FULL_BURST = register("full_burst");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUNNEL_MISSILES = register("funnel_missiles");
    public static final DeferredHolder<SoundEvent, SoundEvent> FALL_DOWN = register("fall_down");
    public static final DeferredHolder<SoundEvent, SoundEvent> MELEE_SWING = registerFixedRange("melee_swing", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> PENELOPE_DODGE = register("penelope_dodge");
    public static final DeferredHolder<SoundEvent, SoundEvent> PENELOPE_BEAM = registerFixedRange("penelope_beam", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> PENELOPE_FLIGHT = register("penelope_flight");
    public static final DeferredHolder<SoundEvent, SoundEvent> PENELOPE_WALK = register("penelope_walk");
    public static final DeferredHolder<SoundEvent, SoundEvent> PENELOPE_FUNNEL_MISSILES = register("penelope_funnel_missiles");
    public static final DeferredHolder<SoundEvent, SoundEvent> PENELOPE_FALL_DOWN = registerFixedRange("penelope_fall_down", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> PENELOPE_MELEE_SWING = registerFixedRange("penelope_melee_swing", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> UNICORN_DODGE = register("unicorn_dodge");
    public static final DeferredHolder<SoundEvent, SoundEvent> UNICORN_BEAM = registerFixedRange("unicorn_beam", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> UNICORN_WALK = register("unicorn_walk");
    public static final DeferredHolder<SoundEvent, SoundEvent> UNICORN_NTD_WALK = register("unicorn_ntd_walk");
    public static final DeferredHolder<SoundEvent, SoundEvent> UNICORN_NTD_ACTIVATE = registerFixedRange("unicorn_ntd_activate", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> UNICORN_FALL_DOWN = registerFixedRange("unicorn_fall_down", 96.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> UNICORN_MELEE_SWING = registerFixedRange("unicorn_melee_swing", 96.0F);

    /**
     * The path is both the registry name and the sound id's path, and the namespace matches the
     * register's, so the two ids agree.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", path);
        // The id is built eagerly, but the SoundEvent itself is created only when the register
        // fires.
        return SOUND_EVENTS.register(path, () -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Uses the given range instead of volume scaling; for example, passing 96.0F makes the sound
     * audible to 96 blocks whether played quietly or loudly.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerFixedRange(String path, float range) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", path);
        return SOUND_EVENTS.register(path, () -> SoundEvent.createFixedRangeEvent(id, range));
    }

    private ModSounds() {
    }
}
