package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side moon effects: every sound is muted while in the Moon dimension, and a light dust of particles
 * drifts down near the player there. Registered for the client only.
 */
@Mod.EventBusSubscriber(modid = RegulusMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RegulusMoonClient {
    private RegulusMoonClient() {
    }

    /** Mutes every sound while the client is on the Moon. */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        if (RegulusMoon.isMoon(mc.f_91073_)) {
            // Clearing the sound cancels it; this covers every sound, music included.
            event.setSound(null);
        }
    }

    /** Dust grains drifting down near the player; on roughly one tick in three, spawns a few grains. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase only; paused games and menus without a level spawn
        // nothing.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || mc.m_91104_()) {
            return;
        }
        if (!RegulusMoon.isMoon(level)) {
            return;
        }
        // One in DUST_INTERVAL ticks passes, about a third at 3.
        if (level.f_46441_.m_188503_(DUST_INTERVAL) != 0) {
            return;
        }
        Vec3 playerPos = player.m_20182_();
        for (int i = 0; i < DUST_PER_TICK; i++) {
            // Offset spans -DUST_RANGE..+DUST_RANGE, so -24..24 blocks at 24.
            double ox = (level.f_46441_.m_188500_() - 0.5D) * DUST_RANGE * 2.0D;
            double oz = (level.f_46441_.m_188500_() - 0.5D) * DUST_RANGE * 2.0D;
            int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
                    Mth.m_14107_(playerPos.f_82479_ + ox), Mth.m_14107_(playerPos.f_82481_ + oz));
            // Columns with no surface above the world bottom get no grain.
            if (surfaceY <= level.m_141937_()) {
                continue;
            }
            // Grains start 0.15 to 1.65 blocks above the surface and sink at 0.015 per tick with
            // slight sideways drift.
            double oy = surfaceY + 0.15D + level.f_46441_.m_188500_() * 1.5D;
            level.m_7106_(ParticleTypes.f_123790_, playerPos.f_82479_ + ox, oy, playerPos.f_82481_ + oz,
                    (level.f_46441_.m_188500_() - 0.5D) * 0.02D, -0.015D, (level.f_46441_.m_188500_() - 0.5D) * 0.02D);
        }
    }

    /** Grains per spawning tick. */
    private static final int DUST_PER_TICK = 3;
    /** A client tick spawns dust with a chance of one in this many. */
    private static final int DUST_INTERVAL = 3;
    /** Horizontal spawn radius around the player. */
    private static final double DUST_RANGE = 24.0D;
}
