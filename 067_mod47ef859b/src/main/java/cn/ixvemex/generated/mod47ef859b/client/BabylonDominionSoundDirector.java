/*
 * Schedules the one-shot sounds of a timed cast on the client, with one track per caster. `start`
 * creates a seeded track and `update` advances it from the last elapsed time it saw to the current
 * one. Any single beat or periodic slot that falls in that window triggers its sounds. `stop` and
 * `clearAll` cut a track's playing sounds, and each sound also stops itself once
 * `ClientBabylonDominionState` no longer reports its caster as casting. Loudness scales with the
 * listener's distance from the cast.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class BabylonDominionSoundDirector {
    /**
     * Shared state keyed by caster UUID, holding at most one track per caster.
     */
    private static final Map<UUID, AudioTrack> TRACKS = new HashMap<>();

    private BabylonDominionSoundDirector() {
    }

    public static void start(UUID casterId, long seed) {
        // Stopping first silences a previous track's sounds before the map entry is replaced, so a
        // restarted cast never leaves orphaned sounds playing.
        stop(casterId);
        TRACKS.put(casterId, new AudioTrack(casterId, seed));
    }

    public static void stop(UUID casterId) {
        AudioTrack track = TRACKS.remove(casterId);
        if (track != null) track.stopAll();
    }

    public static void clearAll() {
        for (AudioTrack t : TRACKS.values()) t.stopAll();
        TRACKS.clear();
    }

    /**
     * Does nothing for casters without a started track, and nothing while the game is paused, when
     * the track's last time is left untouched.
     */
    public static void update(ClientBabylonDominionState.CastInstance cast) {
        AudioTrack track = TRACKS.get(cast.casterId);
        if (track == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) return;
        float gain = computeListenerGain(mc, cast);
        // When the cast is nearly inaudible, time still moves forward, so the cues in this window
        // are dropped instead of all firing at once when the listener comes into range.
        if (gain <= 0.02f) {
            track.prevT = cast.getElapsedSeconds();
            return;
        }
        track.advance(mc, cast.getElapsedSeconds(), gain);
    }

    /**
     * Gain is 1 for the local caster and 0 with no player. Otherwise it falls off linearly from
     * the nearer of origin and target center: d=95 gives 0.5, and d>=190 gives 0.
     */
    private static float computeListenerGain(Minecraft mc, ClientBabylonDominionState.CastInstance cast) {
        if (cast.isLocalCaster) return 1.0f;
        if (mc.player == null) return 0.0f;
        Vec3 pos = mc.player.position();
        double d = Math.min(pos.distanceTo(cast.origin), pos.distanceTo(cast.targetCenter));
        return (float) Mth.clamp(1.0 - d / 190.0, 0.0, 1.0);
    }

    private static final class AudioTrack {
        private final UUID casterId;
        private final Random rng;
        private final List<CinemaOneShot> activeSounds = new ArrayList<>(32);
        /**
         * Starting just below zero lets the first call with t=0 pass the `t <= p` check and keeps
         * the 0.06 beat reachable.
         */
        private double prevT = -0.01;

        AudioTrack(UUID casterId, long seed) {
            this.casterId = casterId;
            // The seed is mixed with a fixed constant, and equal seeds still yield equal sequences
            // of random draws.
            this.rng = new Random(seed ^ 0x4A7C15E92B1D30F7L);
        }

        void advance(Minecraft mc, double t, float gain) {
            double p = prevT;
            // A time that hasn't moved forward plays nothing and keeps `prevT`.
            if (t <= p) return;
            // Finished sounds are pruned so the list holds only live shots for `stopAll`.
            Iterator<CinemaOneShot> it = activeSounds.iterator();
            while (it.hasNext()) {
                if (it.next().isStopped()) it.remove();
            }

            // Each cue tests the window (p, t], so a beat fires once per pass even when frames
            // skip over it. When several beats in one OR or several periodic steps are crossed in
            // a single call, the cue still plays only once.
            if (crossed(p, t, 0.06)) {
                play(mc, SoundRegistry.EA_RUNE_BASS.get(), 0.78f * gain, 0.88f);
                play(mc, SoundRegistry.GATE_OPEN.get(), 1.05f * gain, 0.76f);
            }
            if (periodic(p, t, 0.50, 4.75, 0.48)) {
                // u ramps from 0 to 1 over 0.50 to 4.75 s. At t=2.625, u=0.5, which gives volume
                // 0.975*gain and pitch 0.98 plus up to ±0.05 jitter.
                float u = (float) Mth.clamp((t - 0.50) / 4.25, 0.0, 1.0);
                float pitch = 0.80f + u * 0.36f + jitter(0.05f);
                play(mc, SoundRegistry.GATE_OPEN.get(), (0.85f + 0.25f * u) * gain, pitch);
            }
            if (crossed(p, t, 2.25) || crossed(p, t, 3.85)) {
                play(mc, SoundRegistry.GATE_OPEN.get(), 1.0f * gain, 0.70f + jitter(0.04f));
            }
            if (periodic(p, t, 4.80, 7.35, 0.44)) {
                float u = (float) Mth.clamp((t - 4.80) / 2.55, 0.0, 1.0);
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), (0.62f + 0.28f * u) * gain,
                        0.76f + u * 0.24f + jitter(0.04f));
            }
            if (crossed(p, t, 5.55) || crossed(p, t, 6.65)) {
                play(mc, SoundRegistry.UBW_TRACE_SPARKS.get(), 0.45f * gain, 0.86f + jitter(0.06f));
            }

            if (crossed(p, t, 8.10)) {
                play(mc, SoundRegistry.EA_RUNE_BASS.get(), 0.96f * gain, 0.84f);
                play(mc, SoundRegistry.CALADBOLG_FIRE.get(), 1.10f * gain, 0.84f);
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 1.15f * gain, 0.78f);
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 1.05f * gain, 1.14f);
            }
            // Random draws happen in call order, so adding, removing or reordering a random cue
            // shifts every later pitch and chance.
            if (periodic(p, t, 8.22, 9.42, 0.14)) {
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 0.96f * gain, 0.84f + rng.nextFloat() * 0.42f);
            }
            if (periodic(p, t, 8.28, 9.42, 0.26)) {
                play(mc, SoundRegistry.CALADBOLG_FIRE.get(), 0.72f * gain, 1.12f + rng.nextFloat() * 0.30f);
            }
            if (periodic(p, t, 8.62, 9.42, 0.18)) {
                play(mc, SoundRegistry.GATE_IMPACT.get(), 0.86f * gain, 0.82f + rng.nextFloat() * 0.28f);
                // About 55% of these slots add a sword impact on top of the gate impact.
                if (rng.nextFloat() < 0.55f) {
                    play(mc, SoundRegistry.UBW_SWORD_IMPACT.get(), 0.74f * gain, 0.86f + rng.nextFloat() * 0.28f);
                }
            }
            if (crossed(p, t, 9.46)) {
                play(mc, SoundRegistry.CALADBOLG_FIRE.get(), 1.08f * gain, 1.24f);
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 1.10f * gain, 1.18f);
            }
            if (periodic(p, t, 9.56, 10.96, 0.17)) {
                // The sweep is not clamped. At t=9.56 it is about 0.07 and the pitch about 1.24.
                // At t=10.96 it is about 0.97 and the pitch about 0.97, before jitter.
                float sweep = (float) ((t - 9.45) / 1.55);
                float pitch = 1.26f - sweep * 0.30f + jitter(0.10f);
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 1.04f * gain, pitch);
            }
            if (periodic(p, t, 9.68, 10.92, 0.27)) {
                play(mc, SoundRegistry.CALADBOLG_FIRE.get(), 0.88f * gain, 1.02f + rng.nextFloat() * 0.28f);
            }
            if (periodic(p, t, 9.60, 10.92, 0.22)) {
                play(mc, SoundRegistry.GATE_IMPACT.get(), 0.78f * gain, 0.82f + rng.nextFloat() * 0.26f);
            }

            if (crossed(p, t, 11.15)) {
                play(mc, SoundRegistry.BROKEN_PHANTASM_EXPLODE.get(), 1.02f * gain, 0.86f);
                play(mc, SoundRegistry.GATE_IMPACT.get(), 1.18f * gain, 0.76f);
                play(mc, SoundRegistry.UBW_SWORD_IMPACT.get(), 1.14f * gain, 0.80f);
            }
            if (periodic(p, t, 11.02, 11.92, 0.11)) {
                play(mc, SoundRegistry.GATE_IMPACT.get(), 1.02f * gain, 0.78f + rng.nextFloat() * 0.34f);
                play(mc, SoundRegistry.UBW_SWORD_IMPACT.get(), 0.94f * gain, 0.80f + rng.nextFloat() * 0.36f);
            }
            if (crossed(p, t, 11.48)) {
                play(mc, SoundRegistry.BROKEN_PHANTASM_EXPLODE.get(), 0.88f * gain, 0.92f);
            }
            if (crossed(p, t, 11.98)) {
                play(mc, SoundRegistry.CALADBOLG_FIRE.get(), 1.08f * gain, 0.70f);
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 1.06f * gain, 0.68f);
            }
            if (crossed(p, t, 12.28)) {
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 1.04f * gain, 0.76f);
                play(mc, SoundRegistry.CALADBOLG_FIRE.get(), 0.94f * gain, 0.82f);
            }
            if (crossed(p, t, 12.68)) {
                play(mc, SoundRegistry.BROKEN_PHANTASM_EXPLODE.get(), 1.22f * gain, 0.68f);
                play(mc, SoundRegistry.GATE_IMPACT.get(), 1.20f * gain, 0.70f);
                play(mc, SoundRegistry.UBW_SWORD_IMPACT.get(), 1.10f * gain, 0.74f);
                play(mc, SoundRegistry.EA_RUNE_BASS.get(), 0.92f * gain, 0.76f);
            }
            if (periodic(p, t, 12.80, 15.10, 0.13)) {
                // The fade stays 1 until 14.30, then drops to a floor of 0.35 by 14.85. At
                // t=14.725 the clamp gives 0.5, so the fade is 0.5.
                float fade = 1.0f - (float) Mth.clamp((t - 14.30) / 0.85, 0.0, 0.65);
                play(mc, SoundRegistry.GATE_IMPACT.get(), 1.02f * fade * gain, 0.76f + rng.nextFloat() * 0.34f);
                if (rng.nextFloat() < 0.75f) {
                    play(mc, SoundRegistry.UBW_SWORD_IMPACT.get(), 0.92f * fade * gain,
                            0.78f + rng.nextFloat() * 0.34f);
                }
            }
            if (periodic(p, t, 12.84, 14.85, 0.22)) {
                // This fade floors at 0.40, which it reaches at t=14.65.
                float fade = 1.0f - (float) Mth.clamp((t - 14.20) / 0.75, 0.0, 0.60);
                play(mc, SoundRegistry.GATE_UNSHEATHE.get(), 0.86f * fade * gain, 0.82f + rng.nextFloat() * 0.36f);
            }
            if (crossed(p, t, 13.18) || crossed(p, t, 13.72) || crossed(p, t, 14.28)) {
                play(mc, SoundRegistry.BROKEN_PHANTASM_EXPLODE.get(), 0.94f * gain, 0.74f + rng.nextFloat() * 0.16f);
            }

            if (crossed(p, t, 15.45) || crossed(p, t, 16.10) || crossed(p, t, 16.80)) {
                // The quieter level depends on the current time, not on which beat was crossed. A
                // single frame spanning 16.5 plays the 16.10 cue at 0.62.
                float fade = t > 16.5 ? 0.62f : 0.88f;
                play(mc, SoundRegistry.GATE_DISSOLVE.get(), fade * gain, 0.90f + rng.nextFloat() * 0.18f);
            }

            // Saved last so the next call's window begins exactly where this one ended.
            prevT = t;
        }

        /**
         * Each shot is recorded before it is played so `stopAll` can reach it.
         */
        private void play(Minecraft mc, net.minecraft.sounds.SoundEvent event, float volume, float pitch) {
            CinemaOneShot shot = new CinemaOneShot(casterId, event, volume, pitch);
            activeSounds.add(shot);
            mc.getSoundManager().play(shot);
        }

        /**
         * Returns a uniform offset in [-amp, amp).
         */
        private float jitter(float amp) {
            return (rng.nextFloat() - 0.5f) * 2f * amp;
        }

        /**
         * True only when the beat lies in (prev, cur], so a beat equal to prev does not fire
         * again.
         */
        private static boolean crossed(double prev, double cur, double beat) {
            return prev < beat && cur >= beat;
        }

        /**
         * Slot index is floor((time - start) / step), with cur capped at end and a prev before
         * start counted as -1 so the slot at start fires. Example: start 0.50, step 0.48, p=0.95,
         * t=1.0 gives indices 0 and 1, which is true.
         */
        private static boolean periodic(double prev, double cur, double start, double end, double step) {
            if (cur < start || prev >= end) return false;
            int prevIdx = prev < start ? -1 : (int) Math.floor((prev - start) / step);
            int curIdx = (int) Math.floor((Math.min(cur, end) - start) / step);
            return curIdx > prevIdx;
        }

        void stopAll() {
            for (CinemaOneShot s : activeSounds) s.forceStop();
            activeSounds.clear();
        }
    }

    /**
     * A listener-relative sound at offset zero with no attenuation, so it plays at full mix
     * regardless of where the cast is. Distance is handled only through the computed gain.
     */
    private static final class CinemaOneShot extends AbstractTickableSoundInstance {
        private final UUID casterId;

        CinemaOneShot(UUID casterId, net.minecraft.sounds.SoundEvent event, float volume, float pitch) {
            super(event, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.casterId = casterId;
            this.looping = false;
            this.delay = 0;
            // Volume is kept between 0.02 and 1.4 and pitch between 0.5 and 2.0, so a faded cue
            // never goes fully silent.
            this.volume = Mth.clamp(volume, 0.02f, 1.4f);
            this.pitch = Mth.clamp(pitch, 0.5f, 2.0f);
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.x = 0;
            this.y = 0;
            this.z = 0;
        }

        @Override
        public void tick() {
            // Each tick checks the cast state, so sounds end with the cast even if `stop` is never
            // called.
            if (!ClientBabylonDominionState.isCasting(casterId)) stop();
        }

        void forceStop() { stop(); }
    }
}
