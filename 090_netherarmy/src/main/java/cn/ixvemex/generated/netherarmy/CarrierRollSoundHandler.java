/*
 * Client-side manager for two looping sounds, a roll and a whistle, on every rolling carrier
 * within 64 blocks of the local player. tick must be called once per client tick: it stops
 * everything when there is no level or player, or when the level changes. It then starts or stops
 * each visible carrier's sound pair and prunes pairs whose carrier is gone. The pairs are kept in
 * a static map keyed by carrier UUID, and each sound also stops itself when its carrier is
 * removed, dies or goes silent.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * 方块载体滚动时的循环音效：每辆滚动中的载体在客户端同时播放滚动声与哨声两条循环，
 * 载体停止滚动、静音、失效或超出距离时停止。
 */
public final class CarrierRollSoundHandler {
    /** 滚动声与哨声的音量。 */
    public static final float ROLL_VOLUME = 1.0f;
    /**
     * Whistle volume and the pitch shared by both loops.
     */
    public static final float WHISTLE_VOLUME = 0.9f;
    public static final float PITCH = 1.0f;
    /** 超出此距离的载体不播放。 */
    public static final double TRACK_DISTANCE = 64.0;

    /** uuid → 该载体当前播放中的循环对。 */
    private static final java.util.Map<java.util.UUID, LoopPair> ACTIVE =
            new java.util.HashMap<>();
    /**
     * The level seen on the previous tick; a different level means every tracked pair belongs to
     * the old one.
     */
    private static net.minecraft.client.multiplayer.ClientLevel lastLevel;

    private CarrierRollSoundHandler() {}

    public static void tick() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.sounds.SoundManager sm = mc.getSoundManager();
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        net.minecraft.client.player.LocalPlayer player = mc.player;
        // With no level or player there is nothing to track, so every loop is stopped.
        if (level == null || player == null) {
            stopAll(sm);
            lastLevel = null;
            return;
        }
        if (level != lastLevel) {
            stopAll(sm);
            lastLevel = level;
        }
        // Squared range for comparing against squared distances: 64 × 64 = 4096.
        double rangeSq = TRACK_DISTANCE * TRACK_DISTANCE;
        for (net.minecraft.world.entity.Entity e : level.entitiesForRendering()) {
            if (!(e instanceof NetherCarrier c)) continue;
            java.util.UUID id = c.getUUID();
            LoopPair pair = ACTIVE.get(id);
            // A carrier keeps its sound only while it is rolling, alive, not removed, not silent
            // and within range.
            boolean want = c.isRolling() && c.isAlive() && !c.isRemoved() && !c.isSilent()
                    && c.distanceToSqr(player) <= rangeSq;
            if (want) {
                // 已在播放则保持；没有或已停止时才重新播放。
                if (pair == null || pair.isStopped()) {
                    if (pair != null) pair.stop(sm);
                    pair = new LoopPair(c);
                    ACTIVE.put(id, pair);
                    pair.play(sm);
                }
            } else if (pair != null) {
                ACTIVE.remove(id);
                pair.stop(sm);
            }
        }
        // 收拾已离开/不在本 level 的载体声。
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, LoopPair>> it =
                ACTIVE.entrySet().iterator();
        // This second pass covers carriers no longer listed for rendering, which the first loop
        // never reached.
        while (it.hasNext()) {
            LoopPair pair = it.next().getValue();
            if (pair.carrier.isRemoved() || pair.carrier.level() != level || !pair.carrier.isAlive()) {
                pair.stop(sm);
                it.remove();
            }
        }
    }

    /**
     * Stops every tracked pair and empties the map.
     */
    private static void stopAll(net.minecraft.client.sounds.SoundManager sm) {
        for (LoopPair pair : ACTIVE.values()) pair.stop(sm);
        ACTIVE.clear();
    }

    /** 一辆载体的两条循环声实例。 */
    private static final class LoopPair {
        private final NetherCarrier carrier;
        private final CarrierLoopSound roll;
        private final CarrierLoopSound whistle;

        private LoopPair(NetherCarrier carrier) {
            this.carrier = carrier;
            this.roll = new CarrierLoopSound(carrier, GeneratedMod.NETHER_CARRIER_ROLL.get(), ROLL_VOLUME);
            this.whistle = new CarrierLoopSound(carrier, GeneratedMod.NETHER_CARRIER_WHISTLE.get(), WHISTLE_VOLUME);
        }

        private void play(net.minecraft.client.sounds.SoundManager sm) {
            sm.play(this.roll);
            sm.play(this.whistle);
        }

        private void stop(net.minecraft.client.sounds.SoundManager sm) {
            sm.stop(this.roll);
            sm.stop(this.whistle);
        }

        /**
         * A pair counts as stopped if either loop has stopped, which makes the caller replay both.
         */
        private boolean isStopped() {
            return this.roll.isStopped() || this.whistle.isStopped();
        }
    }

    /** 单条跟随载体位置的循环声。 */
    private static final class CarrierLoopSound extends AbstractTickableSoundInstance {
        private final NetherCarrier carrier;

        private CarrierLoopSound(NetherCarrier carrier, SoundEvent event, float volume) {
            // Plays in the hostile sound category with an unseeded random.
            super(event, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
            this.carrier = carrier;
            this.looping = true;
            this.volume = volume;
            this.pitch = PITCH;
            this.attenuation = Attenuation.LINEAR;
            // A non-relative sound at world coordinates, fading linearly with distance from the
            // listener.
            this.relative = false;
            this.syncPosition();
        }

        @Override
        public boolean canPlaySound() {
            // The sound manager will not start the sound for a removed or silent carrier.
            return !this.carrier.isRemoved() && !this.carrier.isSilent();
        }

        @Override
        public void tick() {
            // The loop stops itself as soon as the carrier is removed, dies or is muted, without
            // waiting for the handler.
            if (this.carrier.isRemoved() || !this.carrier.isAlive() || this.carrier.isSilent()) {
                this.stop();
                return;
            }
            this.syncPosition();
        }

        private void syncPosition() {
            this.x = this.carrier.getX();
            // The sound sits at half the carrier's bounding-box height above its feet.
            this.y = this.carrier.getY() + this.carrier.getBbHeight() * 0.5;
            this.z = this.carrier.getZ();
        }
    }
}
