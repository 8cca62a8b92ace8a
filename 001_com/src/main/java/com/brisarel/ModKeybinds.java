package com.brisarel;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keybinds owned by this mod. */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeybinds {

    /**
     * Rebindable "release relic" key. Default V.
     */
    public static final KeyMapping RELEASE_RELIC = new KeyMapping(
            "key.eternity.release_relic", InputConstants.Type.KEYSYM,
            86, "key.categories.eternity");

    /**
     * Holder class only; never instantiated.
     */
    private ModKeybinds() {
    }

    /**
     * Runs on the mod bus and only on the client, since KeyMapping is a client class. Without this
     * call the key is not listed in the controls screen.
     */
    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent event) {
        event.register(RELEASE_RELIC);
    }

    /** A press of the key asks the server to release the worn relic (game bus, client only). */
    @Mod.EventBusSubscriber(modid = "eternity", value = Dist.CLIENT)
    public static final class Press {
        @SubscribeEvent
        public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            while (event.phase == net.minecraftforge.event.TickEvent.Phase.END && RELEASE_RELIC.m_90859_()) {
                RelicNetwork.requestRelease();
            }
        }
    }
}
