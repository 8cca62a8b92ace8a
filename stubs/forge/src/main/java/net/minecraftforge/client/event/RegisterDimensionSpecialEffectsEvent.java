// Stand-in for Forge's RegisterDimensionSpecialEffectsEvent: on the mod bus at the client's start,
// the mods give the sky and fog effects of their dimensions' effects ids.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterDimensionSpecialEffectsEvent extends Event {
    public void register(ResourceLocation effectsId, DimensionSpecialEffects effects) {
        DimensionSpecialEffects.EFFECTS.put(effectsId, effects);
    }
}
