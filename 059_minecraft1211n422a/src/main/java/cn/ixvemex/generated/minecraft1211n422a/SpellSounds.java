/*
 * Registers the spell sound events through GeneratedMod.SOUNDS and keeps their holders by name, in
 * registration order, for lookup later.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class SpellSounds {
    private SpellSounds() {}
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> SOUNDS = new LinkedHashMap<>();
    /**
     * Must run before get. It adds four fixed names, one sound for each spell whose isNewSpell is
     * false, and one impact sound for each of twelve mediums.
     */
    public static void register() { add("spell_charge"); add("spell_shatter"); add("spell_sky_rift"); add("spell_flying_sword"); for (var spell : SpellDefinition.values()) if (!spell.isNewSpell()) add("spell_" + spell.id()); for (String medium : new String[]{"arcane", "fire", "water", "ice", "lightning", "wind", "earth", "nature", "metal", "light", "poison", "sound"}) add("spell_impact_" + medium); }
    private static void add(String name) { SOUNDS.put(name, GeneratedMod.SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dimensional_mana", name)))); }
    /**
     * A name that was never registered makes SOUNDS.get return null, and the call then throws
     * NullPointerException.
     */
    public static SoundEvent get(String name) { return SOUNDS.get(name).get(); }
}
