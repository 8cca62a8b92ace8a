/*
 * Registers the mod's sound events through a Forge deferred register under the
 * re0_mc_1_20_1forge4_a4af namespace. register(IEventBus) has to be called during mod setup, or
 * the AROSA entry is never created.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RegulusSounds {

    private RegulusSounds() {}

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "re0_mc_1_20_1forge4_a4af");

    /** 亚罗莎的音效。 */
    public static final RegistryObject<SoundEvent> AROSA = register("arosa");

    /**
     * Each entry's registry name and sound location use the same name. For example, "arosa"
     * resolves to re0_mc_1_20_1forge4_a4af:arosa.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () ->
                SoundEvent.m_262824_(
                        ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", name)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
