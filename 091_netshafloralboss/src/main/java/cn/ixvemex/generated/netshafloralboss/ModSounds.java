/*
 * Registers the boss mod's sound events in a Forge deferred register under the netsha_floral_boss
 * namespace: five Netsha creature sounds and six music tracks. Each public field is a handle that
 * resolves only once SOUNDS has been registered with the mod event bus, which this class does not
 * do itself.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS,
            "netsha_floral_boss");

    /**
     * Static initializers run in textual order, so SOUNDS must stay declared above these fields;
     * moving it below would make register() use a null register.
     */
    public static final RegistryObject<SoundEvent> NETSHA_STEP = register("netsha_step");
    public static final RegistryObject<SoundEvent> NETSHA_ATTACK = register("netsha_attack");
    public static final RegistryObject<SoundEvent> NETSHA_CAST = register("netsha_cast");
    public static final RegistryObject<SoundEvent> NETSHA_HURT = register("netsha_hurt");
    public static final RegistryObject<SoundEvent> NETSHA_DEATH = register("netsha_death");

    public static final RegistryObject<SoundEvent> MUSIC_DAILY = register("music_daily");
    public static final RegistryObject<SoundEvent> MUSIC_BATTLEFIELD = register("music_battlefield");
    public static final RegistryObject<SoundEvent> MUSIC_ANCIENT_FOREST = register("music_ancient_forest");
    public static final RegistryObject<SoundEvent> MUSIC_THORN_CITADEL = register("music_thorn_citadel");
    public static final RegistryObject<SoundEvent> MUSIC_BOSS_BATTLE = register("music_boss_battle");
    public static final RegistryObject<SoundEvent> MUSIC_TWISTED_BOSS = register("music_twisted_boss");

    /**
     * The sound name serves as both the registry entry name and the event id, e.g. "netsha_step"
     * becomes netsha_floral_boss:netsha_step. The supplier runs when the register fires, not when
     * the class loads.
     */
    private static RegistryObject<SoundEvent> register(String soundName) {
        return SOUNDS.register(soundName, () ->
                SoundEvent.m_262824_(new ResourceLocation("netsha_floral_boss", soundName)));
    }

    /**
     * Only holds static registrations, so it is never instantiated.
     */
    private ModSounds() {
    }
}
