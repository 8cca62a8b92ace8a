/*
 * Forwards client world loads and end-of-tick events to speaker playback.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.sound.VillagerSpeakerPlayback;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "villager_vehicle", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientSpeakerHooks {
    private ClientSpeakerHooks() {
    }

    @SubscribeEvent
    public static void onClientLevelLoaded(LevelEvent.Load event) {
        // LevelEvent.Load also fires for server levels, so only client levels reach playback.
        if (event.getLevel() instanceof ClientLevel) {
            VillagerSpeakerPlayback.onClientLevelReady();
        }
    }


    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs every client tick; level is null when no world is loaded and is passed on
        // unchecked.
        VillagerSpeakerPlayback.tickLoops(Minecraft.getInstance().level);
    }
}
