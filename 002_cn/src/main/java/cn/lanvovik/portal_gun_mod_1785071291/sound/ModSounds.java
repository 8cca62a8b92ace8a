/*
 * Registers three sound events (portal open, portal close and laser shot) through a
 * `DeferredRegister`. Each id is both the registry name and the sound location in this namespace.
 */
package cn.lanvovik.portal_gun_mod_1785071291.sound;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    /**
     * The holders resolve only after this register is attached to the mod event bus.
     * `createVariableRangeEvent` makes each sound's audible range scale with its playback volume.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "portal_gun_mod_1785071291");

    // 传送门开启音效
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_GUN_OPEN = SOUND_EVENTS.register(
            "portal_gun_open", 
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_gun_open"))
    );

    // 传送门关闭音效
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_CLOSE = SOUND_EVENTS.register(
            "portal_close", 
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_close"))
    );

    // 激光枪射击音效
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_GUN_SHOOT = SOUND_EVENTS.register(
            "laser_gun_shoot", 
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "laser_gun_shoot"))
    );
}
