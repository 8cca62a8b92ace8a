/*
 * Holds the offhand attack key mapping as a shared static that client tick handlers poll for held
 * and clicked state, and registers it on the mod event bus when key mappings are collected.
 */
package cn.ixvemex.generated.mod28dd4a60.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The offhand attack keybind, default binding = mouse button 1. */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DualWieldKeybinds {

    public static final KeyMapping ATTACK_OFFHAND = new KeyMapping(
            "key.dualwield.attack_offhand",
            InputConstants.Type.MOUSE,
            1,
            "key.category.dualwield"
    );

    private DualWieldKeybinds() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // Registration adds the mapping to the game options, so players can rebind it on the
        // controls screen.
        event.register(ATTACK_OFFHAND);
    }
}
