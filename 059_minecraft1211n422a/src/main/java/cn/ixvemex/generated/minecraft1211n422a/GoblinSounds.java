/*
 * Registers nine goblin sound events through GeneratedMod.SOUNDS and looks them up by a short id.
 * register must run before get. It registers each id under the name goblin_<id> in the namespace
 * dimensional_mana and stores the holder under the bare id.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class GoblinSounds {
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> SOUNDS = new LinkedHashMap<>();

    public static void register() {
        for (String id : new String[]{"ambient", "hurt", "death", "young", "shaman", "chief", "panic", "roar", "attack"}) {
            String name = "goblin_" + id;
            SOUNDS.put(id, GeneratedMod.SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dimensional_mana", name))));
        }
    }

    /**
     * An id not in the list, or a call made before register, finds no entry, and the chained get
     * then throws NullPointerException.
     */
    public static SoundEvent get(String id) {
        return SOUNDS.get(id).get();
    }

    private GoblinSounds() {}
}
