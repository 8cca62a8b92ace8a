/*
 * Plays the swarm hum: two looping sounds at different pitches whose loudness follows the number
 * of drones near the local player. Each client tick counts drones in a box around the player and
 * computes a target volume. It starts both voices if either is missing or stopped, and hands the
 * target to each voice. Each voice then eases its actual volume toward that target. The hum
 * voices, the empty-tick counter and the intro progress are shared static state, and stopAll
 * resets all three together.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端【虫群嗡鸣】持续环境音，按玩家周围的无人机数量驱动。
 *
 * <p>两股音高错开的循环音同时播放，不做距离衰减；音量只随周围 140 格内的无人机数量变化，
 * 再乘开场渐强与配置的无人机音量。
 *
 * <p><b>开场渐强</b>：无人机出现后，音量在 100 tick 内从 0 线性升满，随 {@link #introTicks} 累进；
 * 连续 {@link #STOP_AFTER} tick 周围没有无人机即停止全部嗡鸣并归零，再来再从 0 起。
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwarmAmbientAudio {

    /** 嗡鸣图层数（低高两股错拍制造厚度）。 */
    private static final int HUM_VOICES = 2;
    /** 两股的基准 pitch（错拍，避免单振荡器死板）。 */
    private static final float[] HUM_PITCH = {0.86f, 1.14f};

    /** 所有可停的句柄在此统一存放。 */
    private static final Voice[] hum = new Voice[HUM_VOICES];
    /** 周围连续没有无人机的 tick 数。 */
    private static int emptyTicks = 0;
    /** 连续无无人机超过此数才完全停止（≈1.5s），此前只逐 tick 降低音量。 */
    private static final int STOP_AFTER = 30;
    /** 渐强进度（tick）：满 100 tick（≈5s）即满音量。 */
    private static long introTicks = 0;

    private SwarmAmbientAudio() {
    }

    /**
     * 可停、音量平滑变化的循环嗡鸣。
     */
    private static final class Voice extends SimpleSoundInstance implements TickableSoundInstance {
        /**
         * Once set, it is never cleared; a killed voice is replaced, never revived.
         */
        private boolean dead = false;
        /** 目标音量：每 tick 让 curVolume 向它逼近。 */
        private float targetVolume = 0f;
        /**
         * Starts at 0 so a new voice fades in rather than starting loud.
         */
        private float curVolume = 0f;

        Voice(ResourceLocation loc, float pitch) {
            // Starts at volume 0, looping, with no distance attenuation, matching the count-only
            // loudness.
            super(loc, SoundSource.HOSTILE, 0f, pitch,
                    SoundInstance.m_235150_(), true, 0,
                    SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, false);
        }

        void setVolume(float v) {
            this.targetVolume = v;
        }

        void kill() {
            this.dead = true;
        }

        @Override
        public void m_7788_() {
            // 逼近渐变：防突变啪音；0.25 步进 ≈几 tick 收敛。
            curVolume += (targetVolume - curVolume) * 0.25f;
            // Example: from 0 toward 0.5 the volume goes 0.125, 0.219, 0.289 over the first three
            // ticks.
            this.f_119573_ = curVolume;
        }

        @Override
        public boolean m_7801_() {
            // This returns true only after kill().
            return dead;
        }

        @Override
        public boolean m_7784_() {
            return true;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        final Minecraft mc = Minecraft.m_91087_();
        // With no level or player, everything stops and the intro resets, so the next world fades
        // in from zero.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stopAll();
            return;
        }
        final LocalPlayer player = mc.f_91074_;

        // player 周边 SwarmDroneEntity 计数：数量驱嗡鸣强度。
        final double r = 140.0;
        // The search area is a box reaching 140 blocks each way from the player, not a sphere.
        final AABB box = new AABB(player.m_20182_(), player.m_20182_()).m_82400_(r);
        final List<SwarmDroneEntity> drones = mc.f_91073_.m_45976_(SwarmDroneEntity.class, box);
        final int dn = drones.size();

        if (dn <= 0) {
            // 连续无无人机才停音；在此之前每 tick 把目标音量降 0.12。
            if (++emptyTicks > STOP_AFTER) {
                // At the 0.12 fall rate a target of 0.75 hits 0 after 7 ticks; the voices are
                // killed on the 31st empty tick, and stopAll resets the counter to 0.
                stopAll();
            } else {
                for (Voice h : hum)
                    if (h != null) h.setVolume(Math.max(0f, h.targetVolume - 0.12f));
            }
            return;
        }
        emptyTicks = 0; // 一见无人机即复位计数
        // 开场渐强：单调累进到 100 tick。
        if (introTicks < 100) introTicks++;
        // The first tick with drones gives ramp 0.01; it reaches 1 after 100 ticks.
        final float ramp = Mth.m_14036_(introTicks / 100f, 0f, 1f);

        // 数量 → 嗡鸣强度：线性归一，24 架及以上为满。
        final float t = Mth.m_14036_(dn / 24f, 0f, 1f);
        final float droneVol = SwarmConfig.droneVolume();
        // Example: 12 drones give t = 0.5, so the base is 0.30 + 0.225 = 0.525 before the volume
        // and ramp factors; even one drone gives about 0.319.
        final float humVol = (0.30f + 0.45f * t) * droneVol * ramp;

        // 确保两股嗡鸣都在播，再统一设定目标音量。
        ensureStarted();
        for (Voice h : hum) h.setVolume(humVol);
    }

    private static boolean alive(Voice h) {
        return h != null && !h.dead;
    }

    private static void ensureStarted() {
        for (Voice h : hum) {
            // One missing or dead voice restarts both, so the two layers always start together.
            if (!alive(h)) {
                stopAll();
                final ResourceLocation loop = ModContent.DRONE_LOOP.get().m_11660_();
                for (int i = 0; i < HUM_VOICES; i++) {
                    hum[i] = new Voice(loop, HUM_PITCH[i]);
                    // Each new voice is handed to the client's sound manager as soon as it is
                    // created.
                    Minecraft.m_91087_().m_91106_().m_120367_(hum[i]);
                }
                return;
            }
        }
    }

    private static void stopAll() {
        for (Voice h : hum) if (h != null) h.kill();
        // Clearing the slots makes ensureStarted build fresh voices next time, and resetting
        // introTicks restarts the fade-in.
        for (int i = 0; i < HUM_VOICES; i++) hum[i] = null;
        emptyTicks = 0;
        introTicks = 0;
    }
}
