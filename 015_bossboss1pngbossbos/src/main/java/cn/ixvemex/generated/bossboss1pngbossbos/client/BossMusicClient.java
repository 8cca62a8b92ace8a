package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the boss battle music.
 * <p>
 * Starts and stops arrive from the server through {@link Phase2Network}'s music receiver. Every
 * active entry is tracked by key and the loop stops only once all keys are gone. The sound is a
 * looping, non-attenuated music instance; a periodic client tick restarts it if it stopped, and
 * the state is cleared whenever no level is loaded.
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BossMusicClient {
    private static final ResourceLocation MUSIC_EVENT = new ResourceLocation(
            "boss_boss_1_png_boss_bos", "phase2_battle_music");

    /**
     * A set of keys, so several sources can request the music at once; repeating the same key does
     * not stack.
     */
    private static final Set<String> ACTIVE = new HashSet<>();
    private static SimpleSoundInstance current;
    private static int clientTicks;

    /** Register the server->client packet receiver. */
    public static void installNetworkReceiver() {
        Phase2Network.musicReceiver = (on, key) -> {
            if (on) start(key);
            else stop(key);
        };
    }

    private static void start(String key) {
        ACTIVE.add(key);
        ensurePlaying();
    }

    private static void stop(String key) {
        ACTIVE.remove(key);
        if (ACTIVE.isEmpty()) {
            stopCurrent();
        }
    }

    private static void ensurePlaying() {
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // No new instance is created while the current one is still playing, which keeps the loop
        // from being started twice.
        if (current != null && mc.m_91106_().m_120403_(current)) return;
        current = new SimpleSoundInstance(MUSIC_EVENT, SoundSource.MUSIC, 1.0F, 1.0F,
                SoundInstance.m_235150_(), true, 0, SoundInstance.Attenuation.NONE,
                0.0D, 0.0D, 0.0D, true);
        mc.m_91106_().m_120367_(current);
    }

    private static void stopCurrent() {
        if (current != null) {
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(current);
            } catch (Throwable ignored) {
                // failures while stopping are ignored
            }
            // The reference is cleared even if stopping threw an exception, so ensurePlaying can
            // start fresh next time.
            current = null;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            clientTicks = 0;
            if (!ACTIVE.isEmpty()) ACTIVE.clear();
            current = null;
            return;
        }
        // About once a second, at 20 ticks, the music is restarted if the sound engine dropped it
        // while keys are still active.
        if ((++clientTicks) % 20 == 0) {
            ensurePlaying();
        }
    }
}
