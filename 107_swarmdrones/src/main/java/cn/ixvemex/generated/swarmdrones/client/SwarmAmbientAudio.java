/*
 * Drives a two-voice looping drone hum on the client from how many recently seen drones are near
 * the local player. Each client tick at END phase advances a local tick clock, stamps each nearby
 * drone id with the tick it was first seen, and counts only drones still younger than the maximum
 * age. A non-zero count restarts any missing voice and sets a target volume scaled by crowd size
 * and a 100-tick intro ramp. A zero count lowers the targets step by step and tears everything
 * down after a grace period. The voices, counters and first-seen map are static state shared by
 * these steps.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 局部环境声：群体低频 hum，音量按附近"近期出现"的无人机数量驱动。
 *
 * <p>每架无人机按客户端首次看到它的时间计龄，超过 {@link #humMaxAgeTicks()} 的不再计入；
 * 范围内连续 {@link #STOP_AFTER} tick 没有计入的单位时才真正停止声音，期间先淡出。
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwarmAmbientAudio {

    /**
     * Two voices at fixed pitches, one lower and one higher, sound together as one hum; the pitch
     * table must have one entry per voice.
     */
    private static final int HUM_VOICES = 2;
    private static final float[] HUM_PITCH = {0.86F, 1.14F};

    private static final Voice[] hum = new Voice[HUM_VOICES];
    private static int emptyTicks = 0;
    /** 范围内无单位时先降音量，超过这么多 tick 后才真正关闭。 */
    private static final int STOP_AFTER = 30;
    /**
     * Counts up to 100 while drones are present to scale the volume in; stopAll resets it, so
     * every restart fades in again.
     */
    private static long introTicks = 0L;
    /** 客户端本地 tick 计数，作为计龄时钟。 */
    private static long clientTicks = 0L;
    /** 实体 id → 首次看到时的 {@link #clientTicks}。 */
    private static final Map<Integer, Long> FIRST_SEEN = new HashMap<>();

    /** 单位计入 hum 的最大年龄（tick），由 {@code SwarmConfig.DRONE_LIFETIME} 推得。 */
    private static long humMaxAgeTicks() {
        // Example: a lifetime of 60 s gives 1200 + 600 = 1800 ticks, lifted to the 3200 floor; 300
        // s gives 6000 + 600 = 6600. If reading the config throws, 2400 ticks is used, which
        // yields 3200.
        long lifetimeTicks;
        try {
            lifetimeTicks = (long) SwarmConfig.DRONE_LIFETIME.get() * 20L;
        } catch (Throwable t) {
            lifetimeTicks = 2400L;
        }
        // 在寿命之外再多给 30 秒缓冲
        return Math.max(lifetimeTicks + 600L, 3200L);
    }

    private SwarmAmbientAudio() {}

    /**
     * Starts at volume 0 and eases toward a target each tick, so volume changes never jump.
     */
    private static final class Voice extends SimpleSoundInstance implements TickableSoundInstance {
        private boolean dead = false;
        private float targetVolume = 0.0F;
        private float curVolume = 0.0F;

        Voice(ResourceLocation loc, float pitch) {
            // Starts silent and looping with no delay; attenuation NONE makes loudness independent
            // of the zero position, so only the computed target sets it.
            super(loc, SoundSource.HOSTILE, 0.0F, pitch,
                    SoundInstance.m_235150_(),
                    true, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, false);
        }

        void setVolume(float v) { this.targetVolume = v; }
        void kill() { this.dead = true; }

        @Override
        public void m_7788_() {
            if (this.dead) { this.curVolume = 0f; this.f_119573_ = 0f; return; }
            // Moves a quarter of the remaining gap each tick. Example: target 0.6 from 0 gives
            // 0.15, then 0.2625, then about 0.35.
            this.curVolume += (this.targetVolume - this.curVolume) * 0.25F;
            this.f_119573_ = this.curVolume;
        }

        @Override
        public boolean m_7801_() { return this.dead; }

        @Override
        public boolean m_7784_() { return true; }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, after the client has updated.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level or player, for example on the menu, the hum is torn down at once.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stopAll();
            return;
        }

        // 1) 客户端本地 tick（作为计龄时钟）
        clientTicks++;

        // 2) 扫 140 格范围内的 drone，只算 maxAge 内出现的
        LocalPlayer player = mc.f_91074_;
        // The box reaches 140 blocks from the player along each axis.
        AABB box = new AABB(player.m_20182_(), player.m_20182_()).m_82400_(140.0D);
        int count = 0;
        List<SwarmDroneEntity> near = mc.f_91073_.m_45976_(SwarmDroneEntity.class, box);
        if (!near.isEmpty()) {
            final long maxAge = humMaxAgeTicks();
            for (SwarmDroneEntity d : near) {
                // The first sighting fixes the age baseline. Example: first seen at tick 100 with
                // max age 3200, the drone counts until tick 3300 and then stops adding to the hum
                // while it stays in range.
                long first = FIRST_SEEN.computeIfAbsent(d.m_19879_(), id -> clientTicks);
                if (clientTicks - first <= maxAge) count++;
            }
        }

        // 3) 每 200 tick 清理已不存在的实体 id
        if (clientTicks % 200L == 0L) {
            // Drops ids the level can no longer resolve, so the map does not grow without bound.
            FIRST_SEEN.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        }

        // 4) 没有近期单位 → 让音量淡出，不直接关
        if (count <= 0) {
            emptyTicks++;
            if (emptyTicks > STOP_AFTER) {
                stopAll();
            } else {
                // Each empty tick lowers the target by 0.12. Example: 0.75 reaches 0 after seven
                // ticks, well before the grace period ends.
                for (Voice v : hum) if (v != null) v.setVolume(Math.max(0f, v.targetVolume - 0.12F));
            }
            return;
        }
        emptyTicks = 0;

        // 5) 逐渐淡入
        if (introTicks < 100) introTicks++;
        // Reaches full ramp after 100 present ticks; 50 ticks give 0.5.
        float ramp = Mth.m_14036_(introTicks / 100F, 0.0F, 1.0F);

        float pressure = Mth.m_14036_(count / 24.0F, 0.0F, 1.0F);
        float droneVol = SwarmConfig.droneVolume();
        // Example: 12 drones give pressure 0.5, so volume is (0.30 + 0.225) × drone volume × ramp
        // = 0.525 at full ramp and drone volume 1.
        float humVol = (0.30F + 0.45F * pressure) * droneVol * ramp;

        ensureStarted();
        for (Voice v : hum) v.setVolume(humVol);
    }

    private static boolean alive(Voice v) { return v != null && !v.dead; }

    /**
     * If any voice is missing or killed, both are stopped and recreated, so the two always run as
     * a matched pair.
     */
    private static void ensureStarted() {
        for (Voice v : hum) {
            if (!alive(v)) {
                stopAll();
                ResourceLocation loop = ModContent.DRONE_LOOP.get().m_11660_();
                for (int i = 0; i < HUM_VOICES; i++) {
                    hum[i] = new Voice(loop, HUM_PITCH[i]);
                    Minecraft.m_91087_().m_91106_().m_120367_(hum[i]);
                }
                return;
            }
        }
    }

    private static void stopAll() {
        for (Voice v : hum) {
            // Marks the voice dead before asking the sound manager to stop it; any error from that
            // call is ignored.
            if (v != null) { v.kill(); try { Minecraft.m_91087_().m_91106_().m_120399_(v); } catch (Throwable ignored) {} }
        }
        for (int i = 0; i < HUM_VOICES; i++) hum[i] = null;
        emptyTicks = 0;
        introTicks = 0;
        // 这里不清 FIRST_SEEN；失效 id 由 onClientTick 定期清理。
    }
}
