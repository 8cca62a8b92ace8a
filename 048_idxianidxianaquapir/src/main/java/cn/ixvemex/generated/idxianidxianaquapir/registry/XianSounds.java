/*
 * Registers two sound events under "immortal_spells", each created from an id built by XianMod.id
 * with the same path as its registry name; the private constructor keeps the holder class from
 * being instantiated.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class XianSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "immortal_spells");

    /**
     * Renaming an entry means changing both strings, since the registry name and the id are
     * written separately.
     */
    public static final RegistryObject<SoundEvent> THUNDER_BOLT_CRACK = SOUNDS.register(
            "thunder_bolt_crack",
            () -> SoundEvent.m_262824_(XianMod.id("thunder_bolt_crack"))
    );

    public static final RegistryObject<SoundEvent> THUNDER_ARC_FIZZ = SOUNDS.register(
            "thunder_arc_fizz",
            () -> SoundEvent.m_262824_(XianMod.id("thunder_arc_fizz"))
    );

    private XianSounds() {
    }
}
