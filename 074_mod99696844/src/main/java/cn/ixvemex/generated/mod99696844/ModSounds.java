/*
 * Registers a single sound event, the rat cough, whose registry name and sound location are both
 * entity.rat.cough in the mod's namespace; CoughSystem plays it with a random pitch when a cough
 * starts.
 */
package cn.ixvemex.generated.mod99696844;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

	public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
			DeferredRegister.create(ForgeRegistries.Keys.SOUND_EVENTS, "mod_99696844");

	public static final RegistryObject<SoundEvent> RAT_COUGH =
			SOUND_EVENTS.register("entity.rat.cough",
					() -> SoundEvent.m_262824_(
							new ResourceLocation("mod_99696844", "entity.rat.cough")));

	private ModSounds() {
	}
}
